/*
 * Opens a non-modal dialog, owned by the main frame, that shows a task's progress bar, a summary
 * line and a scrolling text area. As a property-change listener it updates these from 'progress',
 * 'state' and 'summaryRpt' events. Cancel clicks are relayed as a 'cancel' property change fired
 * from this panel, so the task must listen on the panel in order to stop. When a 'state' event
 * reports DONE, Cancel is disabled and OK, which disposes the dialog, is enabled.
 */
package filecopier.gui;

import filecopier.Singleton;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

public class ProgressBarPanel extends JPanel implements PropertyChangeListener
{
	private JButton okBtn = null;
	private JButton cancelBtn = null;
	private JDialog dialog = null;
	
	private JLabel summary = null;
	private JTextArea textArea = null;
	private JProgressBar progressBar = null;
	
	public ProgressBarPanel(String title)
	{
		// The child boxes are built before the dialog is created; their builders assign
		// progressBar, summary, okBtn and cancelBtn, which propertyChange needs to be non-null.
		super(new BorderLayout());
		
		this.add(getTopBox(), BorderLayout.NORTH);
		this.add(getBottomBox(), BorderLayout.CENTER);
		
		this.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		this.setOpaque(true);
		
		dialog = new JDialog(Singleton.getInstance().getFrame(), title);
		dialog.setContentPane(this);
		// Closing the window disposes the dialog directly and does not fire 'cancel'.
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setIconImage(Singleton.getInstance().getImage16());
		
		dialog.pack();
		dialog.setVisible(true);
	}
	
	private JProgressBar getProgressBar()
	{
		// The range 0 to 100 matches the 'progress' values received, and the painted string shows
		// that value as a percentage.
		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);

		return progressBar;
	}
	
	private JLabel getSummaryLabel()
	{
		summary = new JLabel();
		return summary;
	}
		
	private Box getTopBox()
	{
		Box topBox = Box.createVerticalBox();
		
		topBox.add(getProgressBar());
		topBox.add(getSummaryLabel());
		topBox.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		return topBox;
	}
	
	/**
	 * Created on the first call and shared with the scroll pane, so text written through the
	 * returned area appears in the dialog.
	 */
	public JTextArea getTextArea()
	{
		if(textArea==null)
		{
			textArea = new JTextArea(10,40);
			textArea.setEditable(false);
			textArea.setMargin(new Insets(5,5,5,5));
		}
		
		return textArea;
	}
	
	private JScrollPane getScrollPane()
	{
		JScrollPane scrollPane = new JScrollPane(getTextArea());
		
		return scrollPane;
	}
	
	private JButton getOKBtn()
	{
		okBtn = new JButton("OK");
		okBtn.setMnemonic(KeyEvent.VK_O);
		okBtn.setEnabled(false);
		okBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dialog.dispose();
			}
		});
		return okBtn;
	}
	
	private JButton getCancelBtn()
	{
		cancelBtn = new JButton("Cancel");
		cancelBtn.setMnemonic(KeyEvent.VK_C);
		cancelBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The old value false and the new value true always differ, so every click
				// notifies the listeners registered on this panel.
				firePropertyChange("cancel", false, true);
			}
		});
		return cancelBtn;
	}
	
	private Box getBtnBox()
	{
		Box btnBox = Box.createHorizontalBox();
		
		btnBox.add(getOKBtn());
		btnBox.add(Box.createHorizontalStrut(20));
		btnBox.add(getCancelBtn());
		
		return btnBox;
	}

	private Box getBottomBox()
	{
		Box bottomBox = Box.createVerticalBox();
		
		bottomBox.add(getScrollPane());
		bottomBox.add(getBtnBox());
		
		return bottomBox;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent pce)
	{
		if(pce.getPropertyName().equals("progress"))
		{
			int progress = (Integer)pce.getNewValue();
			progressBar.setValue(progress);
		}
		else if(pce.getPropertyName().equals("state") && ((SwingWorker.StateValue)pce.getNewValue()).equals(SwingWorker.StateValue.DONE))
		{
			okBtn.setEnabled(true);
			cancelBtn.setEnabled(false);
			// The title depends only on where the bar stopped: 100 gives Done!, and any other
			// value, such as 57, gives Cancelled!.
			dialog.setTitle((progressBar.getValue()==100)?"Done!":"Cancelled!");
		}
		else if(pce.getPropertyName().equals("summaryRpt"))
		{
			summary.setText((String)pce.getNewValue());
		}
	}
}
