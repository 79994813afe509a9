/*
 * Shows a dialog with the application version and a 32-pixel icon. The constructor builds the
 * dialog and displays it. Closing it or pressing OK only hides it, so the owner can show the same
 * instance again with setVisible.
 */
package filecopier.gui;

import filecopier.Singleton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutDialog extends JDialog {

	private JPanel contentPane = null;
	private JButton okBtn = null;

	public AboutDialog() {
		initialize();
	}

	private void initialize() {
		setTitle("About FileCopier");
		// The window listener below hides the dialog instead of disposing it, which keeps the
		// instance reusable.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setContentPane(getJContentPane());
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				Dimension preferredSize = AboutDialog.this.getPreferredSize();
				Dimension actualSize = AboutDialog.this.getSize();
				// Whenever the dialog is shown, it grows back to its packed preferred size if it
				// was made smaller in either dimension.
				if ((actualSize.height < preferredSize.height) || (actualSize.width < preferredSize.width)) {
					AboutDialog.this.setSize(preferredSize);
				}
			}
		});
		pack();
		// Because initialize shows the dialog, constructing it is enough to display it.
		setVisible(true);
	}

	private JPanel getJContentPane() {
		if (contentPane == null) {
			BorderLayout bl = new BorderLayout();
			bl.setHgap(5);
			bl.setVgap(5);
			contentPane = new JPanel(bl);

			JLabel infoLabel = new JLabel("<HTML><CENTER><B>Version " + Singleton.getInstance().getAppVersion() + "<BR><BR>by<BR>Alex Sample<BR><BR>" + "email:<BR>alex.sample@example.com</B></CENTER></HTML>");
			JLabel iconLabel = new JLabel(new ImageIcon(Singleton.getInstance().getImage32()));
			JLabel emptyLabel = new JLabel();
			// The blank east label takes the icon's width so the centered text sits in the middle
			// of the dialog.
			emptyLabel.setPreferredSize(iconLabel.getPreferredSize());

			contentPane.add(infoLabel, BorderLayout.CENTER);
			contentPane.add(iconLabel, BorderLayout.WEST);
			contentPane.add(emptyLabel, BorderLayout.EAST);
			contentPane.add(getOkBtn(), BorderLayout.SOUTH);
		}
		return contentPane;
	}

	private JButton getOkBtn() {
		if (okBtn == null) {
			okBtn = new JButton("OK");
			okBtn.setMnemonic('O');
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
		}
		return okBtn;
	}
}
