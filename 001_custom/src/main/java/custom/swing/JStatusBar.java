/*
 * Status bar panel split into a given number of equal-width label sections in one row, each
 * addressed by index for its text and border.
 */
package custom.swing;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class JStatusBar extends JPanel
{
    /**
     * Passed as the index to setBorder to give every section the same border.
     */
    public static final int SET_ALL_BORDERS = -1;
    private JLabel[] labels = null;
    
    public JStatusBar()
    {
        this(1);
    }
    
    public JStatusBar(int sectionCt)
    {
        labels = new JLabel[sectionCt];
        initialize();
    }
    
    private void initialize()
    {
        setLayout(new GridLayout(1, labels.length));
        
        for(int i=0; i < labels.length; i++)
        {
            labels[i] = new JLabel();
            labels[i].setHorizontalAlignment(SwingConstants.LEFT);
            add(labels[i]);
        }//-for
    }
    
    public void setMessage(String text, int idx) throws ArrayIndexOutOfBoundsException
    {
        labels[idx].setText(text);
    }
    
    public String getMessage(int idx) throws ArrayIndexOutOfBoundsException
    {
        return labels[idx].getText();
    }
    
    /**
     * Sets a section's border, not the panel's own border, which the one-argument setBorder still
     * sets; any index other than SET_ALL_BORDERS must lie between zero and the section count minus
     * one.
     */
    public void setBorder(Border border, int idx) throws ArrayIndexOutOfBoundsException
    {
        if(idx == SET_ALL_BORDERS)
        {
            for(int i=0; i < labels.length; i++)
            {
                labels[i].setBorder(border);
            }//-for
        }//-if
        else
        {
            labels[idx].setBorder(border);
        }//-else
    }
}
