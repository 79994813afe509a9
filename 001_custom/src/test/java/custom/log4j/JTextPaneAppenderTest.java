/*
 * Checks that JTextPaneAppender writes a logged event and its throwable into the pane's document
 * as separate lines, each ending in the platform line separator.
 */
package custom.log4j;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class JTextPaneAppenderTest
{
    @Test
    public void stackTraceKeepsOneLinePerRow() throws Exception
    {
        JTextPane textPane = new JTextPane();
        JTextPaneAppender appender = new JTextPaneAppender(textPane);
        // The layout gives only the message and a line break, so the rest of the expected text
        // comes from the exception.
        appender.setLayout(new PatternLayout("%m%n"));
        Exception e = new Exception("boom");
        // One frame keeps the expected trace to a single "\tat" line.
        e.setStackTrace(new StackTraceElement[] { new StackTraceElement("A", "b", "A.java", 1) });
        appender.doAppend(new LoggingEvent(Logger.class.getName(), Logger.getLogger("t"), Level.ERROR, "failed", e));

        String nl = System.getProperty("line.separator");
        assertEquals("failed" + nl + "java.lang.Exception: boom" + nl + "\tat A.b(A.java:1)" + nl,
                textPane.getDocument().getText(0, textPane.getDocument().getLength()));
    }
}
