/*
 * Provides an on-screen numeric keypad dialog that edits the component given to setTarget. Every
 * button shares the mouse adapter input, which sends backspace, clear and Enter to their own
 * handlers and inserts any other button's label at the caret, replacing a selection first. The
 * target must be a JTextField, because each handler and the window focus listener cast it to one.
 * Enter posts a window-closing event, so it runs the same handler as the title-bar close, which
 * moves focus backward from the target. The window focus listener shows the target's caret while
 * the keypad is focused and hides it otherwise.
 */
package jp.co.vallato.studuino.icon.forms;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class Keypad extends JDialog {
	private final JPanel contentPanel = new JPanel();

	/**
	 * Launch the application.
	 */

	public static void main(String[] args) {
		try {
			Keypad dialog = new Keypad();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public Keypad() {
		initialize();
	}

	/**
	 * Same keypad, owned by the given dialog.
	 */
	public Keypad(Dialog owner) {
		super(owner);
		initialize();
	}

	/**
	 * Runs from the constructor body, after all field initializers, so the shared input adapter
	 * already exists when each button registers it.
	 */
	void initialize() {
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				System.out.println("keypad opened");
			}
			@Override
			public void windowClosing(WindowEvent e) {
				System.out.println("keypad closing");
				// Moves keyboard focus from the target to the previous component in traversal
				// order, so the field loses focus as the keypad closes.
				target.transferFocusBackward();
			}
		});
		// Shows the target's caret only while the keypad window has focus.
		addWindowFocusListener(new WindowFocusListener() {
			
			@Override
			public void windowLostFocus(WindowEvent e) {
				((JTextField)target).getCaret().setVisible(false);
			}
			
			@Override
			public void windowGainedFocus(WindowEvent e) {
				((JTextField)target).getCaret().setVisible(true);
			}
		});
		
		// Fixed 271 by 276 size; KeypadManager uses this height to place the keypad above its
		// field.
		setBounds(100, 100, 271, 276);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));

		{
			JPanel pnl10key = new JPanel();
			// Caps the digit column at 180 px wide beside the 60 px column of edit keys.
			pnl10key.setPreferredSize(new Dimension(180, 1000));
			pnl10key.setMaximumSize(new Dimension(180, 1000));
			contentPanel.add(pnl10key);
			pnl10key.setLayout(new BoxLayout(pnl10key, BoxLayout.Y_AXIS));
			{
				// Each row is a null-layout panel with three 49 px buttons at x = 0, 57 and 114,
				// leaving 8 px gaps.
				JPanel panel_1 = new JPanel();
				pnl10key.add(panel_1);
				panel_1.setLayout(null);
				{
					JButton button = new JButton("1");
					button.addMouseListener(input);
					button.setBounds(0, 0, 49, 49);
					button.setFont(new Font("メイリオ", Font.BOLD, 20));
					panel_1.add(button);
				}
				{
					JButton button = new JButton("2");
					button.addMouseListener(input);
					button.setBounds(57, 0, 49, 49);
					button.setFont(new Font("メイリオ", Font.BOLD, 20));
					panel_1.add(button);
				}
				{
					JButton button = new JButton("3");
					button.addMouseListener(input);
					button.setBounds(114, 0, 49, 49);
					button.setFont(new Font("メイリオ", Font.BOLD, 20));
					panel_1.add(button);
				}
			}
			{
				JPanel panel_1 = new JPanel();
				pnl10key.add(panel_1);
				panel_1.setLayout(null);
				{
					JButton button = new JButton("4");
					button.addMouseListener(input);
					button.setFont(new Font("メイリオ", Font.BOLD, 20));
					button.setBounds(0, 0, 49, 49);
					panel_1.add(button);
				}
				{
					JButton button = new JButton("5");
					button.addMouseListener(input);
					button.setFont(new Font("メイリオ", Font.BOLD, 20));
					button.setBounds(57, 0, 49, 49);
					panel_1.add(button);
				}
				{
					JButton button = new JButton("6");
					button.addMouseListener(input);
					button.setFont(new Font("メイリオ", Font.BOLD, 20));
					button.setBounds(114, 0, 49, 49);
					panel_1.add(button);
				}
			}
			{
				JPanel panel_1 = new JPanel();
				pnl10key.add(panel_1);
				panel_1.setLayout(null);
				{
					JButton button = new JButton("7");
					button.addMouseListener(input);
					button.setFont(new Font("メイリオ", Font.BOLD, 20));
					button.setBounds(0, 0, 49, 49);
					panel_1.add(button);
				}
				{
					JButton button = new JButton("8");
					button.addMouseListener(input);
					button.setFont(new Font("メイリオ", Font.BOLD, 20));
					button.setBounds(57, 0, 49, 49);
					panel_1.add(button);
				}
				{
					JButton button = new JButton("9");
					button.addMouseListener(input);
					button.setFont(new Font("メイリオ", Font.BOLD, 20));
					button.setBounds(114, 0, 49, 49);
					panel_1.add(button);
				}
			}
			{
				JPanel panel_1 = new JPanel();
				pnl10key.add(panel_1);
				panel_1.setLayout(null);
				{
					JButton btnNewButton = new JButton("-");
					btnNewButton.addMouseListener(input);
					btnNewButton.setFont(new Font("メイリオ", Font.BOLD, 20));
					btnNewButton.setBounds(0, 0, 49, 49);
					panel_1.add(btnNewButton);
				}
				{
					JButton btnNewButton_1 = new JButton("0");
					btnNewButton_1.addMouseListener(input);
					btnNewButton_1.setFont(new Font("メイリオ", Font.BOLD, 20));
					btnNewButton_1.setBounds(57, 0, 49, 49);
					panel_1.add(btnNewButton_1);
				}
				{
					JButton btnNewButton_2 = new JButton(".");
					btnNewButton_2.addMouseListener(input);
					btnNewButton_2.setFont(new Font("メイリオ", Font.BOLD, 20));
					btnNewButton_2.setBounds(114, 0, 49, 49);
					panel_1.add(btnNewButton_2);
				}
			}
		}
		{
			JPanel pnlOthers = new JPanel();
			pnlOthers.setPreferredSize(new Dimension(60, 1000));
			pnlOthers.setMaximumSize(new Dimension(60, 1000));
			contentPanel.add(pnlOthers);
			pnlOthers.setLayout(null);
			{
				// Backspace, clear and Enter are kept in fields because the shared adapter tells
				// them apart by identity.
				btBS = new JButton("\u2190");
				btBS.addMouseListener(input);
				btBS.setFont(new Font("メイリオ", Font.PLAIN, 16));
				btBS.setBounds(0, 0, 49, 49);
				pnlOthers.add(btBS);
			}
			{
				btCLR = new JButton("C");
				btCLR.addMouseListener(input);
				btCLR.setFont(new Font("メイリオ", Font.BOLD, 20));
				btCLR.setBounds(0, 57, 49, 49);
				pnlOthers.add(btCLR);
			}
			{
				btENT = new JButton("Enter");
				btENT.addMouseListener(input);
				btENT.setFont(new Font("メイリオ", Font.PLAIN, 7));
				// Enter is 103 px tall, so it spans about two button rows.
				btENT.setBounds(0, 114, 49, 103);
				pnlOthers.add(btENT);
			}
		}
	}

	/**
	 * The field the keypad edits; null until setTarget, and every handler casts it to JTextField.
	 */
	JComponent target;

	public void setTarget(JComponent component) {
		target = component;
	}

	public JComponent getTarget() {
		return target;
	}

	/**
	 * Inserts text at the caret without looking at any selection.
	 */
	private void input(String text) {
		JTextField ta = (JTextField) target;
		StringBuilder current = new StringBuilder(ta.getText());
		int caret = ta.getCaretPosition();
		current.insert(caret, text);
		ta.setText(current.toString());
	}

	/**
	 * Deletes the selection if there is one, otherwise the character before the caret, and does
	 * nothing at caret 0 with no selection. setText replaces the whole text, so the caret is set
	 * again afterwards: "123" with the caret at 2 becomes "13" with the caret at 1.
	 */
	private void backSpace() {
		JTextField ta = (JTextField) target;
		StringBuilder current = new StringBuilder(ta.getText());
		int caret = ta.getCaretPosition();
		String selected = ta.getSelectedText();
		if (caret == 0 && selected == null)
			return;

		int start = ta.getSelectionStart();
		int end = ta.getSelectionEnd();

		if (selected != null)
			current.delete(start, end);
		else
			current.deleteCharAt(caret - 1);
		ta.setText(current.toString());
		if (selected != null)
			ta.setCaretPosition(start);
		else
			ta.setCaretPosition(caret - 1);
	}

	private void clear() {
		JTextField ta = (JTextField) target;
		ta.setText("");
	}

	/**
	 * Dispatches a closing event instead of hiding the dialog directly, so the windowClosing
	 * handler runs and the close operation decides whether the dialog hides or disposes.
	 */
	private void close() {
		this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}

	/**
	 * Buttons register a mouse listener rather than action listeners; a source that is not one of
	 * the three edit-key fields counts as a character key.
	 */
	MouseAdapter input = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			if (btBS == e.getSource()) {
				backSpace();
			} else if (btCLR == e.getSource()) {
				clear();
			} else if (btENT == e.getSource()) {
				close();
			} else {
				String buttonLabel = ((JButton) e.getSource()).getText();

				JTextField ta = (JTextField) target;
				ta.getCaret().setVisible(true);
				String selected = ta.getSelectedText();
				// backSpace removes a selection first and leaves the caret at its start, so the
				// key replaces the selection: "12345" with "23" selected plus 9 gives "1945" with
				// the caret at 2.
				if (selected != null)
					backSpace();

				StringBuilder current = new StringBuilder(ta.getText());
				int caret = ta.getCaretPosition();
				current.insert(caret, buttonLabel);
				ta.setText(current.toString());
				// Every character label is one character long, so the caret moves one step past
				// it.
				ta.setCaretPosition(caret + 1);
			}
		}
	};
	private JButton btBS;
	private JButton btCLR;
	private JButton btENT;
}
