/*
 * Builds the main window's five tabs, creating each panel once and keeping it in a slot of panels.
 * It also keeps the saved options in step with the selected tab: on construction it reopens the
 * tab stored in Options, and from then on it writes each new selection back to Options.
 */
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

public class MainTabbedPane extends JTabbedPane
{
	/**
	 * Slots are addressed by the Options index constants; initialize fills all five, so none is
	 * null after construction.
	 */
	private JPanel[] panels = new JPanel[5];
	
	public MainTabbedPane() 
	{
		initialize();
	}

	void initialize()
	{
		this.addTab("Copy", getCopyPanel());
		// setMnemonicAt takes the Options index constants as tab positions, so each constant must
		// equal the position at which its tab was added, which is 0 to 4 in the order Copy,
		// Restore, Existing Files, Source Directories, Miscellaneous.
		this.setMnemonicAt(Options.COPY_IDX, KeyEvent.VK_P);
		this.addTab("Restore", getRestorePanel());
		this.setMnemonicAt(Options.RESTORE_IDX, KeyEvent.VK_E);
		this.addTab("Existing Files", getFileExistOptionsPanel());
		this.setMnemonicAt(Options.EXISTINGFILES_IDX, KeyEvent.VK_F);
		this.addTab("Source Directories", getSourceDirectoryOptionsPanel());
		this.setMnemonicAt(Options.SRCDIRS_IDX, KeyEvent.VK_D);
		this.addTab("Miscellaneous", getMiscellaneousOptionsPanel());
		this.setMnemonicAt(Options.MISC_IDX, KeyEvent.VK_M);
		// The saved TabIndex ordinal is used directly as the tab position, so the enum order must
		// match the add order above. The change listener is attached only afterwards, so restoring
		// the selection does not write straight back to Options.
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
		
		// Any index that matches none of the four checked ordinals falls through to SrcDirs,
		// including -1 when no tab is selected.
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
	
	public ActionCommand getActionCommand(int idx)
	{
		// Throws ClassCastException if the panel in slot idx does not implement ActionCommand, and
		// ArrayIndexOutOfBoundsException for idx outside 0 to 4.
		return (ActionCommand)panels[idx];
	}
	
	public JPanel getCopyPanel()
	{
		if(panels[Options.COPY_IDX]==null)
		{
			panels[Options.COPY_IDX] = new CopyPanel();
		}
		return panels[Options.COPY_IDX];
	}

	public JPanel getRestorePanel()
	{
		if(panels[Options.RESTORE_IDX]==null)
		{
			panels[Options.RESTORE_IDX] = new RestorePanel();
		}
		return panels[Options.RESTORE_IDX];
	}

	public JPanel getFileExistOptionsPanel()
	{
		if(panels[Options.EXISTINGFILES_IDX]==null)
		{
			panels[Options.EXISTINGFILES_IDX] = new FileExistOptionsPanel();
		}
		return panels[Options.EXISTINGFILES_IDX];
	}

	public JPanel getSourceDirectoryOptionsPanel()
	{
		if(panels[Options.SRCDIRS_IDX]==null)
		{
			panels[Options.SRCDIRS_IDX] = new SourceDirectoryOptionsPanel();
		}
		return panels[Options.SRCDIRS_IDX];
	}

	public JPanel getMiscellaneousOptionsPanel()
	{
		if(panels[Options.MISC_IDX]==null)
		{
			panels[Options.MISC_IDX] = new MiscellaneousOptionsPanel();
		}
		return panels[Options.MISC_IDX];
	}
	
}
