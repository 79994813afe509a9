/*
 * Shows a non-modal help browser, owned by the application frame, that renders HTML help pages
 * from class resources in a read-only editor pane. Following a link and pressing Back or Forward
 * all load pages through setPage and keep two URL stacks in step. A successful move pushes the
 * page being left onto the opposite stack, and following a link also clears the forward history.
 * The enabled state of each button tracks whether its stack is empty, and closing only hides the
 * dialog, so the history is still there if the dialog is shown again.
 */
package filecopier.gui;

import filecopier.Singleton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

public class HelpDialog extends JDialog
{

	private JPanel contentPane = null;
	private JEditorPane textPane = null;
	/**
	 * Pages to return to with Back, with the most recently left page on top; Back is enabled only
	 * while this is non-empty.
	 */
	private Deque<URL> backDeque = null;
	/**
	 * Pages undone by Back, replayed by Forward; emptied whenever a hyperlink is followed.
	 */
	private Deque<URL> forwardDeque = null;
	private JButton backBtn = null;
	private JButton forwardBtn = null;
	private JButton closeBtn = null;
	
	/**
	 * This is the default constructor
	 */
	public HelpDialog()
	{
		super(Singleton.getInstance().getFrame());
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{

		// The stacks are created before any listener can fire, since the link and button handlers
		// use them without null checks.
		backDeque = new ArrayDeque<URL>();
		forwardDeque = new ArrayDeque<URL>();
		
		setTitle("File Copier Help");
		// The window's close control is routed to the listener below, which hides rather than
		// disposes, so the loaded page and both stacks remain for the next showing.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setContentPane(getJContentPane());
		
		addWindowListener(new WindowAdapter() 
		{
			public void windowClosing(WindowEvent e)
			{
				HelpDialog.this.setVisible(false);
			}
		});
		
		addComponentListener(new ComponentAdapter() 
		{
			public void componentShown(ComponentEvent e) 
			{
				// Grow the dialog to its preferred size if it is shown smaller.
				
				Dimension preferredSize = HelpDialog.this.getPreferredSize();
				Dimension actualSize = HelpDialog.this.getSize();
				
				// On each showing, if either side is below the preferred size, the whole preferred
				// size is applied; e.g. preferred 620 by 560 with actual 400 by 700 becomes 620 by
				// 560, so the taller height is lost too.
				if(actualSize.height<preferredSize.height || actualSize.width<preferredSize.width)
				{
					HelpDialog.this.setSize(preferredSize);
				}
			}
		});		
		
		// The constructor ends by showing the dialog, so creating a HelpDialog is what opens help.
		pack();
		this.setVisible(true);
	}

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane()
	{
		if(contentPane==null)
		{
			contentPane = new JPanel();
			contentPane.setLayout(new BorderLayout());
			contentPane.setOpaque(true);
			
			// The button box is built before the scroll pane, so backBtn and forwardBtn are
			// already assigned when the text pane's link listener can first run.
			contentPane.add(createBtnBox(), BorderLayout.NORTH);
			contentPane.add(createScrollPane(), BorderLayout.CENTER);
			contentPane.add(createCloseBtn(), BorderLayout.SOUTH);
		}
		return contentPane;
	}
	
	
	private JScrollPane createScrollPane()
	{
	
		JScrollPane editorScrollPane = new JScrollPane(createTextPane());
		editorScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		editorScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		editorScrollPane.setPreferredSize(new Dimension(600, 500));
		
		return editorScrollPane;
	}
	
	private JEditorPane createTextPane()
	{
		textPane = new JEditorPane();
		textPane.setEditable(false);
		
		textPane.addHyperlinkListener(new HyperlinkListener() 
		{
		    public void hyperlinkUpdate(HyperlinkEvent e) 
		    {
		        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) 
		        {
		            Document doc = textPane.getDocument();
		            
		            try 
		            {
		            	URL url = e.getURL();
		            	// The page being left is read before setPage, because afterwards getPage
		            	// returns the new URL.
		            	URL currentUrl = textPane.getPage();
		                // Clearing the stream description makes setPage load the URL afresh;
		                // otherwise a URL equal to the current page apart from its anchor would
		                // only scroll within the loaded document.
		                doc.putProperty(Document.StreamDescriptionProperty, null);
		                textPane.setPage(url);
		                
		                // History changes only after setPage returns without an IOException, so a
		                // failed link leaves both stacks and buttons as they were.
		                backDeque.push(currentUrl);
		                
		                if(!backBtn.isEnabled())
		                	backBtn.setEnabled(true);

		                if(!forwardDeque.isEmpty())
		                {
		                	forwardDeque.clear();
		                	forwardBtn.setEnabled(false);
		                }
		            } 
		            catch (IOException ioe) 
		            {
		                JOptionPane.showMessageDialog(null, "Can't follow link", "Invalid Input", JOptionPane.ERROR_MESSAGE);
		            }
		        }
			}
		});
		
		// Resolved relative to this class's package, so the start page must sit in a helpHtml
		// folder beside HelpDialog on the class path; if it is missing or unreadable the pane
		// stays empty.
		URL helpURL = HelpDialog.class.getResource("helpHtml/Index.html");
	    if(helpURL != null) 
	    {
	    	try 
	    	{
	    		textPane.setPage(helpURL);
	    	} 
	    	catch(IOException e) 
	    	{
	    		System.err.println("Attempted to read a bad URL: " + helpURL);
	    	}
	    }
	    else
	    {
	    	System.err.println("Couldn't find file: FileCopierHelp.html");
	    }
	    
		return textPane;
	}
	
	private JButton createBackBtn()
	{
		if(backBtn==null)
		{
			backBtn = new JButton();
			backBtn.setMnemonic(KeyEvent.VK_B);
			ImageIcon backImage = createImageIcon("images/go-previous22.png", "back");
			
			if(backImage!=null)
			{
				backBtn.setIcon(backImage);
			}
			else
			{
				backBtn.setText("Back");
			}
			
			backBtn.addActionListener(new ActionListener() 
			{
	            public void actionPerformed(ActionEvent e) 
	            {
	            	
	            	URL currentURL = textPane.getPage();
	            	// The button is disabled while backDeque is empty, which keeps this pop from
	            	// running on an empty stack.
	            	URL backURL = backDeque.pop();

	            	if(backURL!=null)
	            	{
			            try 
			            {
			                Document doc = textPane.getDocument();
			                doc.putProperty(Document.StreamDescriptionProperty, null);
		                	textPane.setPage(backURL);
		                	
			                // The page just left becomes the next Forward target; e.g. start at A,
			                // follow a link to B, press Back: backDeque is empty, forwardDeque
			                // holds B, Back is disabled and Forward is enabled.
			                forwardDeque.push(currentURL);
			                
			                if(!forwardBtn.isEnabled())
			                	forwardBtn.setEnabled(true);
			                
			                if(backDeque.isEmpty())
			                	backBtn.setEnabled(false);
			            } 
			            catch(IOException ioe) 
			            {
			                // The popped URL is put back, so a failed Back leaves the history as
			                // it was before the click.
			                backDeque.push(backURL);
			                JOptionPane.showMessageDialog(null, "Can't follow link", "Invalid Input", JOptionPane.ERROR_MESSAGE);
			            }
	            	}
	            }
			});
			// Starts disabled because there is no history yet.
			backBtn.setEnabled(false);
		}
		
		return backBtn;
	}
	
	private JButton createForwardBtn()
	{
		if(forwardBtn==null)
		{
			forwardBtn = new JButton();
			forwardBtn.setMnemonic(KeyEvent.VK_F);
			ImageIcon fwdImage = createImageIcon("images/go-next22.png", "forward");
			
			if(fwdImage!=null)
			{
				forwardBtn.setIcon(fwdImage);
			}
			else
			{
				forwardBtn.setText("Forward");
			}
			forwardBtn.setEnabled(false);
			forwardBtn.addActionListener(new ActionListener() 
			{
	            public void actionPerformed(ActionEvent e) 
	            {

	            	URL currentURL = textPane.getPage();
	            	// Mirrors Back: the top Forward page is loaded, the page left is pushed onto
	            	// backDeque, and on failure the URL is pushed back onto forwardDeque.
	            	URL fwdURL = forwardDeque.pop();
	            	
	            	if(fwdURL!=null)
	            	{
			            try 
			            {
			                Document doc = textPane.getDocument();
			                doc.putProperty(Document.StreamDescriptionProperty, null);
		                	textPane.setPage(fwdURL);
		                	
			                backDeque.push(currentURL);
			                
			                if(!backBtn.isEnabled())
			                	backBtn.setEnabled(true);
			                
			                if(forwardDeque.isEmpty())
			                	forwardBtn.setEnabled(false);
			            } 
			            catch(IOException ioe) 
			            {
			                forwardDeque.push(fwdURL);
			                JOptionPane.showMessageDialog(null, "Can't follow link", "Invalid Input", JOptionPane.ERROR_MESSAGE);
			            }
	            	}
	            }
			});
		}
		
		return forwardBtn;
	}
	
	private Box createBtnBox()
	{
		Box btnBox = Box.createHorizontalBox();
				
		btnBox.add(createBackBtn());
		btnBox.add(createForwardBtn());
		
		return btnBox;
	}
	
	private JButton createCloseBtn()
	{
		if(closeBtn==null)
		{
			closeBtn = new JButton("Close");
			closeBtn.setMnemonic(KeyEvent.VK_C);
			closeBtn.addActionListener(new ActionListener() 
			{
	            public void actionPerformed(ActionEvent e) 
	            {
	            	HelpDialog.this.setVisible(false);
	            }
			});
		}
		return closeBtn;
	}
	
    /** Returns an ImageIcon, or null if the path was invalid. */
    protected static ImageIcon createImageIcon(String path, String description) 
    {
        // A path without a leading slash resolves against this class's package, e.g.
        // images/go-previous22.png under filecopier/gui; a null return makes the buttons fall back
        // to text labels.
        java.net.URL imgURL = HelpDialog.class.getResource(path);
        
        if(imgURL!=null) 
        {
        	return new ImageIcon(imgURL, description);
        }
        else 
        {
        	System.err.println("Couldn't find file: " + path);
        	return null;
        }
    }
        

}
