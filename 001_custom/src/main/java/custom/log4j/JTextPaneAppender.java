/*
 * Log4j appender that inserts each formatted event at the end of a Swing text pane, in a style
 * chosen by the event level. setTextPane must run first: it reads named styles from the pane into
 * a six-slot array indexed by level and fills any gaps with a Courier, black-on-white default that
 * it registers on the pane. append then picks the slot for the event level, inserts the text and
 * scrolls the caret to the end.
 */
package custom.log4j;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class JTextPaneAppender extends AppenderSkeleton
{
    private JTextPane textPane = null;
    private static final int TRACE_IDX = 0;
    private static final int DEBUG_IDX = 1;
    private static final int INFO_IDX = 2;
    private static final int WARN_IDX = 3;
    private static final int ERROR_IDX = 4;
    private static final int FATAL_IDX = 5;
    /**
     * One slot per level, indexed by the _IDX constants above; after setTextPane no slot is null.
     */
    private Style[] styles = new Style[6];
    private Style defaultStyle = null;
    
    public JTextPaneAppender()
    {
    }

    public JTextPaneAppender(JTextPane textPane)
    {
        setTextPane(textPane);
    }
    
    public void setTextPane(JTextPane textPane)
    {
        /**
         * If the style name "All" exists then the value for all styles dealing with appending text to
         * the JTextPane is set to that particular style constant.  Otherwise the JTextPane is checked
         * for each specific style.
         */
        Style style = null;
        
        // The pane must be non-null, since getStyle is called on it directly below.
        this.textPane = textPane;

        if((style = textPane.getStyle("All")) != null)
        {
            for(int i=0; i<styles.length; i++)
            {
                styles[i] = style;
            }//-for
        }//-if
        else
        {
            if((style = textPane.getStyle("Trace")) != null)
            {
                styles[TRACE_IDX] = style;
            }//-if

            if((style = textPane.getStyle("Debug")) != null)
            {
                styles[DEBUG_IDX] = style;
            }//-if

            if((style = textPane.getStyle("Info")) != null)
            {
                styles[INFO_IDX] = style;
            }//-if
            
            if((style = textPane.getStyle("Warn")) != null)
            {
                styles[WARN_IDX] = style;
            }//-if
            
            if((style = textPane.getStyle("Error")) != null)
            {
                styles[ERROR_IDX] = style;
            }//-if

            if((style = textPane.getStyle("Fatal")) != null)
            {
                styles[FATAL_IDX] = style;
            }//-if
        }//-else

        // The default style is created only after the named lookups, so any level left without a
        // named style gets it; for example, Trace does when the pane defines only Info and Error.
        initDefaultStyle();
        
        for(int i=0; i<styles.length; i++)
        {
            styles[i] = (styles[i] == null) ? defaultStyle: styles[i];
        }//-for
    }
    
    public JTextPane getTextPane()
    {
        return textPane;
    }
    
    private void initDefaultStyle()
    {
        // Registers the style on the pane under the name Default with no parent, then sets a
        // Courier font family and black text on white.
        defaultStyle = textPane.addStyle("Default", null);
        StyleConstants.setFontFamily(defaultStyle, "Courier");
        StyleConstants.setBackground(defaultStyle, Color.white);
        StyleConstants.setForeground(defaultStyle, Color.black);
    }
    
    protected void append(LoggingEvent le)
    {
        String logMsg = (layout != null) ? layout.format(le) : (String)le.getMessage();

        if(textPane != null)
        {
            // Levels are compared by identity with the Level constants, and an event with any
            // other level keeps the default style.
            Style s = defaultStyle;

            if(le.getLevel() == Level.TRACE)
            {
                s = styles[TRACE_IDX];
            }//-if
            else if(le.getLevel() == Level.DEBUG)
            {
                s = styles[DEBUG_IDX];
            }//-else
            else if(le.getLevel() == Level.INFO)
            {
                s = styles[INFO_IDX];
            }//-else
            else if(le.getLevel() == Level.WARN)
            {
                s = styles[WARN_IDX];
            }//-else
            else if(le.getLevel() == Level.ERROR)
            {
                s = styles[ERROR_IDX];
            }//-else
            else if(le.getLevel() == Level.FATAL)
            {
                s = styles[FATAL_IDX];
            }//-else
            
            Document doc = textPane.getStyledDocument();
            
            try
            {
                // Each insert goes at the current document length, which is the end, so output
                // keeps arrival order.
                doc.insertString(doc.getLength(), logMsg, s);
                
                if(layout != null)
                {
                    // When the layout ignores throwables, each trace line is inserted in the same
                    // level style, followed by a line separator.
                    if(layout.ignoresThrowable())
                    {
                        String[] lines = le.getThrowableStrRep();
                        if(lines != null)
                        {
                            for(String line: lines)
                            {
                                doc.insertString(doc.getLength(), line + System.getProperty("line.separator"), s);
                            }//-for
                        }//-if
                    }//-if
                }//-if
            }//-try
            catch(BadLocationException e)
            {
            }//-catch
            
            // A BadLocationException is discarded, and the caret is still moved to the end so the
            // pane scrolls to the newest text.
            textPane.setCaretPosition(doc.getLength());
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
