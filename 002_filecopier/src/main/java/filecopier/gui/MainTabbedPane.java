package filecopier.gui;

import filecopier.ActionCommand;
import filecopier.Singleton;
import filecopier.gui.tabs.CopyPanel;
import filecopier.gui.tabs.FileExistOptionsPanel;
import filecopier.gui.tabs.MiscellaneousOptionsPanel;
import filecopier.gui.tabs.RestorePanel;
import filecopier.gui.tabs.SourceDirectoryOptionsPanel;
import filecopier.options.Options;

import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The five tabs are added in the order assumed by panels[] and by Options.TabIndex ordinals.
 * Reordering one without the others breaks restoring and saving the selected tab.
 */
public class MainTabbedPane extends JTabbedPane
{
	private JPanel[] panels = new JPanel[5];
	
	public MainTabbedPane() 
	{
		initialize();
	}

	void initialize()
	{
		this.addTab("Copy", getCopyPanel());
		this.setMnemonicAt(0, KeyEvent.VK_P);
		this.addTab("Restore", getRestorePanel());
		this.setMnemonicAt(1, KeyEvent.VK_E);
		this.addTab("Existing Files", getFileExistOptionsPanel());
		this.setMnemonicAt(2, KeyEvent.VK_F);
		this.addTab("Source Directories", getSourceDirectoryOptionsPanel());
		this.setMnemonicAt(3, KeyEvent.VK_D);
		this.addTab("Miscellaneous", getMiscellaneousOptionsPanel());
		this.setMnemonicAt(4, KeyEvent.VK_M);
		// The saved tab is restored before the change listener is added, so the restore itself is
		// not written back to the options.
		this.setSelectedIndex(Singleton.getInstance().getOptions().getTabIndex().ordinal());
		
		this.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				Singleton.getInstance().getOptions().setTabIndex(getTabIndex());
			}
		});
	}
	
	/**
	 *  This is a private method for returning the TabIndex enum based on
	 *  	the tab that is currently selected.
	 */
	private Options.TabIndex getTabIndex()
	{
		Options.TabIndex tabIndex = null;
		int idx = this.getSelectedIndex();
		
		if(idx==Options.TabIndex.Copy.ordinal())
		{
			tabIndex =  Options.TabIndex.Copy;
		}
		else if(idx==Options.TabIndex.ExistingFiles.ordinal())
		{
			tabIndex =  Options.TabIndex.ExistingFiles;
		}
		else if(idx==Options.TabIndex.Miscellaneous.ordinal())
		{
			tabIndex =  Options.TabIndex.Miscellaneous;
		}
		else if(idx==Options.TabIndex.Restore.ordinal())
		{
			tabIndex =  Options.TabIndex.Restore;
		}
		else
		{
			tabIndex =  Options.TabIndex.SrcDirs;
		}
		
		return tabIndex;
	}
	
	/**
	 * idx must be 0-4. The panel at that index must implement ActionCommand, or the cast throws
	 * ClassCastException.
	 */
	public ActionCommand getActionCommand(int idx)
	{
		return (ActionCommand)panels[idx];
	}
	
	public JPanel getCopyPanel()
	{
		if(panels[0]==null)
		{
			panels[0] = new CopyPanel();
		}
		return panels[0];
	}

	public JPanel getRestorePanel()
	{
		if(panels[1]==null)
		{
			panels[1] = new RestorePanel();
		}
		return panels[1];
	}

	public JPanel getFileExistOptionsPanel()
	{
		if(panels[2]==null)
		{
			panels[2] = new FileExistOptionsPanel();
		}
		return panels[2];
	}

	public JPanel getSourceDirectoryOptionsPanel()
	{
		if(panels[3]==null)
		{
			panels[3] = new SourceDirectoryOptionsPanel();
		}
		return panels[3];
	}

	public JPanel getMiscellaneousOptionsPanel()
	{
		if(panels[4]==null)
		{
			panels[4] = new MiscellaneousOptionsPanel();
		}
		return panels[4];
	}
	
}
