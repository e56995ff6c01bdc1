/*
 * Shows a modal message dialog with up to three buttons and records which one closed it. Each
 * static show builds a new box, fits it to the message, picks the visible buttons and calls
 * setVisible(true), which blocks because the box is modal. When a button hides the box, show
 * returns it and the caller reads getResult. The height follows the text: setMessage measures the
 * wrapped text area and sets the dialog height to that plus 120, replacing any height set before.
 */
package jp.co.vallato.studuino.icon.forms;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import jp.co.vallato.studuino.icon.MainFrame;

public class MessageBox extends JDialog {
	private final JPanel contentPanel = new JPanel();
	private JButton okButton;
	private JButton cancelButton;
	

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			MessageBox dialog = new MessageBox();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public MessageBox() {
		setBounds(100, 100, 582, 180);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			// Read-only wrapping text area with the pane's background, so it reads as plain text.
			taMessage = new JTextArea();
			taMessage.setBackground(getContentPane().getBackground());
			taMessage.setEditable(false);
			taMessage.setFont(new Font("メイリオ", Font.PLAIN, 14));
			taMessage.setBounds(12, 28, 542, 66);
			taMessage.setLineWrap(true);
			contentPanel.add(taMessage);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{

				okButton = new JButton(MainFrame.res.getString("Common.ButtonLabel.OK"));
				okButton.addActionListener(buttonClick);
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// OK is the root pane's default button, so the Enter key activates it.
				getRootPane().setDefaultButton(okButton);
			}
			{

				noButton = new JButton(MainFrame.res.getString("Common.ButtonLabel.NO"));
				noButton.addActionListener(buttonClick);
				noButton.setActionCommand("No");
				buttonPane.add(noButton);
			}
			{
				cancelButton = new JButton(MainFrame.res.getString("Common.ButtonLabel.Cancel"));
				cancelButton.addActionListener(buttonClick);
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}

	@Override
	public void setSize(int width, int height) {
		// The message area tracks the dialog width, leaving 52 pixels of margin, and keeps the
		// height setMessage gave it.
		taMessage.setBounds(12, 28, width - 52, taMessage.getHeight());
		super.setSize(width, height);
	}
	
	public enum Buttons {
		OK, Cancel, OKCancel, OKNoCancel;
	}

	/**
	 * Centres the box on screen and blocks until a button or the title-bar close hides it.
	 */
	public static MessageBox show(String title, String message) {
		MessageBox msgBox = new MessageBox();
		msgBox.setResizable(false);
		msgBox.setTitle(title);
		msgBox.setMessage(message);
		msgBox.setModal(true);
		msgBox.setButtons(Buttons.OK);
		msgBox.setLocationRelativeTo(null);
		msgBox.setVisible(true);

		return msgBox;
	}
	
	/**
	 * Sets the width before the message, so the text area is already width - 52 wide when its
	 * wrapped height is measured; setMessage then replaces the 150 height.
	 */
	public static MessageBox show(String title, String message, int width) {
		MessageBox msgBox = new MessageBox();
		msgBox.setResizable(false);
		msgBox.setSize(width, 150);
		msgBox.setTitle(title);
		msgBox.setMessage(message);
		msgBox.setModal(true);
		msgBox.setButtons(Buttons.OK);
		msgBox.setLocationRelativeTo(null);
		msgBox.setVisible(true);

		return msgBox;
	}

	public static MessageBox show(String title, String message, Buttons button) {
		
		
		MessageBox msgBox = new MessageBox();
		msgBox.setResizable(false);
		msgBox.setTitle(title);
		msgBox.setMessage(message);
		msgBox.setModal(true);
		msgBox.setButtons(button);
		msgBox.setLocationRelativeTo(null);
		msgBox.setVisible(true);

		return msgBox;
	}
	
	/**
	 * setSize runs before setMessage so the text wraps at the requested width; setMessage then
	 * sets the height from the text.
	 */
	public static MessageBox show(String title, String message, Buttons button, int width, int height) {
		
		
		MessageBox msgBox = new MessageBox();
		msgBox.setSize(width, height);
		msgBox.setResizable(false);
		msgBox.setTitle(title);
		msgBox.setMessage(message);
		msgBox.setModal(true);
		msgBox.setButtons(button);
		msgBox.setLocationRelativeTo(null);
		msgBox.setVisible(true);

		return msgBox;
	}

	/**
	 * The wrapped text's preferred height depends on its current width, so set the width before
	 * calling this; for example a 40 px text height gives a 160 px dialog.
	 */
	public void setMessage(String message) {
		taMessage.setText(message);
		int taHeight = taMessage.getPreferredSize().height;
		taMessage.setBounds(12, 28, taMessage.getWidth(), taHeight);
		setSize(getWidth(), taHeight + 120);
	}

	/**
	 * Only the buttons the choice names stay visible; Cancel shows just the Cancel button.
	 */
	public void setButtons(Buttons buttons) {
		switch (buttons) {
		case OK:
			okButton.setVisible(true);
			noButton.setVisible(false);
			cancelButton.setVisible(false);
			break;
		case Cancel:
			okButton.setVisible(false);
			noButton.setVisible(false);
			cancelButton.setVisible(true);
			break;
		case OKCancel:
			okButton.setVisible(true);
			noButton.setVisible(false);
			cancelButton.setVisible(true);
			break;
		case OKNoCancel:
			okButton.setVisible(true);
			noButton.setVisible(true);
			cancelButton.setVisible(true);
			break;
		}
	}

	/**
	 * Stays -1 until a button is pressed, so closing from the title bar leaves -1; OK gives 0, No
	 * 1 and Cancel 2.
	 */
	private int result = -1;

	public int getResult() {
		return result;
	}

	/**
	 * Each button records its code and hides the dialog, which ends the modal wait in show.
	 */
	ActionListener buttonClick = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (okButton.equals(e.getSource())) {
				result = 0;
			}
			if(noButton.equals(e.getSource())){
				result = 1;
			}
			if (cancelButton.equals(e.getSource())) {
				result = 2;
			}
			setVisible(false);
		}
	};

	private JTextArea taMessage;
	private JButton noButton;
}
