/*
 * Shows the given sketch text in a scrollable, read-only dialog with a monospaced font, titled
 * from MainFrame.res; closing the dialog disposes it.
 */
package jp.co.vallato.studuino.icon.forms;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jp.co.vallato.studuino.icon.MainFrame;

/**
 * Edit > source: shows the generated sketch, read-only.
 */
public class ArduinoLanguageViewer extends JDialog {

	private JTextArea taSource;

	public ArduinoLanguageViewer(String source) {
		setTitle(MainFrame.res.getString("menu.edit.source"));
		setBounds(100, 100, 640, 480);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		taSource = new JTextArea(source);
		taSource.setEditable(false);
		taSource.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		// Putting the caret at 0 makes the view open at the top of the text.
		taSource.setCaretPosition(0);
		getContentPane().add(new JScrollPane(taSource), BorderLayout.CENTER);
	}
}
