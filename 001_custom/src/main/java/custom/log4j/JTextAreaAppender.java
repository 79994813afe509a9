/*
 * Log4j appender that writes each formatted event to the end of a Swing text area, then moves the
 * caret to the end so the newest output stays in view. Events are dropped while no text area is
 * set.
 */
package custom.log4j;

import javax.swing.JTextArea;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class JTextAreaAppender
    extends AppenderSkeleton
{
    private JTextArea textArea = null;
    
    public JTextAreaAppender()
    {
    }

    public JTextAreaAppender(JTextArea textArea)
    {
        setTextArea(textArea);
    }
    
    public void setTextArea(JTextArea textArea)
    {
        this.textArea = textArea;
    }
    
    public JTextArea getTextArea()
    {
        return textArea;
    }
    
    protected void append(LoggingEvent le)
    {
        String logOutput = (layout != null ? layout.format(le) : (String)le.getMessage());
            
        if(textArea != null)
        {
            textArea.append(logOutput);
        
            if(layout != null)
            {
                // Layout text can leave out the stack trace; when the layout says it ignores
                // throwables, the trace lines are appended one per line below the message.
                if(layout.ignoresThrowable())
                {
                    String[] lines = le.getThrowableStrRep();
                    if(lines != null)
                    {
                        for(String line: lines)
                        {
                            textArea.append(line + System.getProperty("line.separator"));
                        }//-for
                    }//-if
                }//-if
            }//-if
        
            textArea.setCaretPosition(textArea.getDocument().getLength());
        }//-if
    }
    
    public boolean requiresLayout()
    {
        return true;
    }
    
    public void close()
    {
    }
}
