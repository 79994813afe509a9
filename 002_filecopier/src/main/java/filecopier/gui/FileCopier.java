/*
 * Builds the main window: a tabbed pane above a row of buttons, with a status bar below. The
 * action button's label and mnemonic follow the selected tab. Clicking it runs the action command
 * for the tab index stored in the options. The Help and About dialogs are created on the first
 * click and toggled after that. Every close disposes the frame, and windowClosed then saves the
 * window geometry and log settings and disposes any dialogs.
 */
package filecopier.gui;

import custom.swing.JStatusBar;

import filecopier.ActionCancelException;
import filecopier.Singleton;
import filecopier.options.Options;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FileCopier extends JFrame {
	private MainTabbedPane mainTabbedPane = null;
	private ButtonPanel buttonPanel = null;
	private JStatusBar statusBar = null;
	private HelpDialog helpDialog = null;
	private AboutDialog aboutDialog = null;

	public FileCopier(String title) {
		super(title);
		Singleton.getInstance().getFileAlwaysLogger().info("FileCopier starting in GUI mode.");
		initialize();
	}

	private void initialize() {
		setContentPane(getJContentPane());
		// DO_NOTHING_ON_CLOSE leaves closing to the windowClosing listener, which disposes the
		// frame and so routes every close through handleClose.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setLocationRelativeTo(null);
		setIconImage(Singleton.getInstance().getImage16());
		pack();
		setVisible(true);

		// Bounds from the saved options are applied after pack and show, replacing the packed size
		// and the centered position.
		setBounds(Singleton.getInstance().getOptions().getBounds());
		Singleton.getInstance().setFrame(this);

		// The delay is in milliseconds, so tooltips stay up for 20 seconds.
		ToolTipManager.sharedInstance().setDismissDelay(20000);

		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				Dimension minSize = FileCopier.this.getMinimumSize();
				Dimension actualSize = FileCopier.this.getSize();
				// If the restored bounds are smaller than the minimum size in either dimension,
				// the frame is enlarged to that size.
				if ((actualSize.height < minSize.height) || (actualSize.width < minSize.width)) {
					FileCopier.this.setSize(minSize);
				}
			}
		});

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				dispose(); //fires windowClosed event
			}

			public void windowClosed(WindowEvent we) {
				handleClose();
			}

			public void handleClose() {
				Singleton singleton = Singleton.getInstance(); //local variable helps readability
				// This persists the frame's size, location and extended state through the options.
				singleton.getOptions().storeProperties(getSize(), getLocation(), getExtendedState());
				singleton.saveLog4jFile();

				if (helpDialog != null) {
					helpDialog.dispose();
				}
				if (aboutDialog != null) {
					aboutDialog.dispose();
				}
			}
		});
	}

	private JPanel getJContentPane() {
		JPanel contentPane = new JPanel(new BorderLayout());

		Box centerBox = new Box(BoxLayout.Y_AXIS);
		// The tabbed pane must exist before the button panel is built, because building the action
		// button reads its selected index.
		centerBox.add(getMainTabbedPane());
		centerBox.add(getButtonPanel());

		contentPane.add(centerBox, BorderLayout.CENTER);
		contentPane.add(getStatusBar(), BorderLayout.SOUTH);
		contentPane.setOpaque(true);
		return contentPane;
	}

	public MainTabbedPane getMainTabbedPane() {
		if (mainTabbedPane == null) {
			mainTabbedPane = new MainTabbedPane();

			mainTabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Both arrays are indexed by tab position, so every tab needs an entry in
					// each.
					buttonPanel.actionBtn.setText(buttonPanel.actionBtnTxt[mainTabbedPane.getSelectedIndex()]);
					buttonPanel.actionBtn.setMnemonic(buttonPanel.actionMnemonics[mainTabbedPane.getSelectedIndex()]);
				}
			});
		}

		return mainTabbedPane;
	}

	private ButtonPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new ButtonPanel();
		}
		return buttonPanel;
	}

	class ButtonPanel extends JPanel {
		private JButton actionBtn = null;
		private JButton helpBtn = null;
		private JButton aboutBtn = null;
		private JButton closeBtn = null;

		/**
		 * Index 0 is Copy, 1 is Restore, and 2 to 4 are Use Defaults.
		 */
		private final String actionBtnTxt[] = { "Copy", "Restore", "Use Defaults", "Use Defaults", "Use Defaults" };
		private final int actionMnemonics[] = { KeyEvent.VK_C, KeyEvent.VK_R, KeyEvent.VK_U, KeyEvent.VK_U, KeyEvent.VK_U };

		public ButtonPanel() {
			initialize();
		}

		private void initialize() {
			setLayout(new GridLayout(1, 4, 2, 2));
			add(getActionBtn());
			add(getHelpBtn());
			add(getAboutBtn());
			add(getCloseBtn());
			// Pinning the maximum height to the preferred height keeps the vertical Box from
			// stretching the buttons, leaving the extra height to the tabbed pane.
			setMaximumSize(new Dimension(Short.MAX_VALUE, getPreferredSize().height));
		}

		private JButton getActionBtn() {
			if (actionBtn == null) {
				int idx = mainTabbedPane.getSelectedIndex();
				actionBtn = new JButton(actionBtnTxt[idx]);
				actionBtn.setMnemonic(actionMnemonics[idx]);
				actionBtn.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ae) {
						// The command is chosen by the tab index held in the options, not by
						// reading the pane.
						Options.TabIndex tabIndex = Singleton.getInstance().getOptions().getTabIndex();
						int idx = tabIndex.ordinal();

						try {
							mainTabbedPane.getActionCommand(idx).doAction();
						} catch (ActionCancelException e) {
							// A cancel is always written to the file log, and only the Copy and
							// Restore tabs also report it to the GUI log.
							Singleton.getInstance().getFileLogger().error(e);
							if ((idx == Options.TabIndex.Copy.ordinal()) || (idx == Options.TabIndex.Restore.ordinal())) { //for Copy and Restore
								Singleton.getInstance().getFileGuiLogger().error(e);
							}

						}
					}
				});
			}
			return actionBtn;
		}

		private JButton getHelpBtn() {
			if (helpBtn == null) {
				helpBtn = new JButton("Help");
				helpBtn.setMnemonic(KeyEvent.VK_H);
				helpBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (helpDialog == null) {
							helpDialog = new HelpDialog();

						} else {
							helpDialog.setVisible(!helpDialog.isVisible());
						}
					}
				});
			}
			return helpBtn;
		}

		private JButton getAboutBtn() {
			if (aboutBtn == null) {
				aboutBtn = new JButton("About");
				aboutBtn.setMnemonic(KeyEvent.VK_A);
				aboutBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// AboutDialog shows itself on construction, and later clicks toggle the
						// same instance.
						if (aboutDialog == null) {
							aboutDialog = new AboutDialog();
						} else {
							aboutDialog.setVisible(!aboutDialog.isVisible());
						}
					}
				});
			}
			return aboutBtn;
		}

		private JButton getCloseBtn() {
			if (closeBtn == null) {
				closeBtn = new JButton("Close");
				closeBtn.setMnemonic(KeyEvent.VK_S);
				closeBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Alt+S also closes the frame through the same save-on-close path as the
						// window's close box.
						dispose(); //fires windowClosed event
					}
				});
			}
			return closeBtn;
		}
	}

	private JStatusBar getStatusBar() {
		if (statusBar == null) {
			// The status bar has three message slots, and slot 0 starts as Ready.
			statusBar = new JStatusBar(3);
			Color color = statusBar.getBackground().darker();
			statusBar.setBorder(new MatteBorder(new Insets(1, 1, 1, 1), color.darker()));
			statusBar.setMessage("Ready", 0);
		}

		return statusBar;
	}
}
