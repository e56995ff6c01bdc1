/*
 * Offers two mutually exclusive radio options, each followed by a read-only explanation, and
 * stores the choice in SettingManager under KEY_CALIB. The second option is stored as 1 and the
 * first as 0. The SettingManager constructor preselects an option from the stored value and then
 * shows the dialog modally, so it returns only after OK or Cancel hides the dialog. The
 * no-argument constructor only builds the components.
 */
package jp.co.vallato.studuino.icon.forms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import jp.co.vallato.studuino.icon.MainFrame;
import jp.co.vallato.studuino.icon.SettingManager;

/**
 * 詳細設定ダイアログ
 *
 */
public class SettingDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private ButtonGroup btGroup = new ButtonGroup();
	private JRadioButton rbSavePC;
	private JRadioButton rbSaveFile;
	private JButton okButton;
	private JButton cancelButton;
	
	/**
	 * Set only by the SettingManager constructor, after the components already exist.
	 */
	SettingManager setting;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds the dialog without a SettingManager and shows it non-modally as a preview.
		try {
			SettingDialog dialog = new SettingDialog();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 画面部品を構築するコンストラクタ
	 */
	public SettingDialog() {
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Vertical stack in which each radio button sits directly above its explanation text.
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		{
			rbSavePC = new JRadioButton(MainFrame.res.getString("SettingDialog.savePC.TitleText"));
			contentPanel.add(rbSavePC);
			// Both buttons join btGroup, so selecting one clears the other.
			btGroup.add(rbSavePC);
		}
		{
			JTextArea taSavePC = new JTextArea();
			taSavePC.setAlignmentX(Component.LEFT_ALIGNMENT);
			// The text areas are styled to read like labels: control background, wrapped lines,
			// not editable and not focusable.
			taSavePC.setBackground(SystemColor.control);
			taSavePC.setLineWrap(true);
			taSavePC.setEditable(false);
			taSavePC.setText(MainFrame.res.getString("SettingDialog.savePC.BodyText"));
			taSavePC.setFocusable(false);
			contentPanel.add(taSavePC);
		}
		{
			rbSaveFile = new JRadioButton(MainFrame.res.getString("SettingDialog.saveFile.TitleText"));
			contentPanel.add(rbSaveFile);
			btGroup.add(rbSaveFile);
		}
		{
			JTextArea taSaveFile = new JTextArea();
			taSaveFile.setAlignmentX(Component.LEFT_ALIGNMENT);
			taSaveFile.setBackground(SystemColor.control);
			taSaveFile.setEditable(false);
			taSaveFile.setLineWrap(true);
			taSaveFile.setText(MainFrame.res.getString("SettingDialog.saveFile.BodyText"));
			taSaveFile.setFocusable(false);
			contentPanel.add(taSaveFile);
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
				// Pressing Enter activates OK through the default button.
				getRootPane().setDefaultButton(okButton);
			}
			{
				cancelButton = new JButton(MainFrame.res.getString("Common.ButtonLabel.Cancel"));
				cancelButton.addActionListener(buttonClick);
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}

	/**
	 * コンストラクタ
	 * @param setting 設定マネージャ
	 */
	public SettingDialog(SettingManager setting) {
		this();
		this.setting = setting;
		// Parses the stored value as text. Any value above 0 selects the file option, and 0 or
		// below selects the PC option, so exactly one button starts selected. A non-numeric value
		// makes parseInt throw NumberFormatException out of the constructor.
		if( Integer.parseInt(setting.getValue(SettingManager.KEY_CALIB).toString())>0 ){
			rbSaveFile.setSelected(true);
		}else{
			rbSavePC.setSelected(true);
		}

		// Modal mode is set before setVisible(true), which then blocks until the button handler
		// hides the dialog.
		this.setModal(true);
		this.setVisible(true);
	}
	
	// ボタンクリック時処理
	ActionListener buttonClick = new ActionListener() {
		// Runs for a click and for keyboard activation of the buttons.
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			// Started with no setting manager (main), there is nothing to store.
			if(okButton.equals(e.getSource()) && setting != null) {
				int value;
				// File maps to 1 and PC to 0, the reverse of the test in the constructor.
				if(rbSaveFile.isSelected() )value = 1; else value = 0;
				setting.setValue(SettingManager.KEY_CALIB, value);
			}

			if(cancelButton.equals(e.getSource())) {
			}
			
			// Both buttons only hide the dialog, which releases the blocked constructor; the
			// dialog is not disposed.
			SettingDialog.this.setVisible(false);
		}
	};

}
