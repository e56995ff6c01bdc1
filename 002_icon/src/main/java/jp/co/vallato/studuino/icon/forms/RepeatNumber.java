/*
 * Modal, undecorated dialog for choosing a repeat count from 1 to 255. The value 255 is shown by a
 * checked box and a large label in place of the spinner. Checking the box sets the spinner to 255
 * and hides it, and typing 255 into the spinner checks the box. The caller passes the current
 * count to the constructor, shows the dialog, and then reads result and getNumber.
 */
package jp.co.vallato.studuino.icon.forms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.co.vallato.studuino.icon.MainFrame;

public class RepeatNumber extends JDialog {

	private final JPanel contentPanel = new JPanel();
	/**
	 * Stays -1 until OK sets it to 1; no other path changes it, because the dialog has no Cancel
	 * button and no title bar.
	 */
	public int result = -1;
	private KeypadManager mKeypadManager = new KeypadManager();

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			RepeatNumber dialog = new RepeatNumber();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public RepeatNumber() {
		// Starts with a count of 2 when no value is given.
		this(2);
	}
	public RepeatNumber(int n) {
		setTitle(MainFrame.res.getString("RepeatNumber.setting.text"));
		setType(Window.Type.UTILITY);
		setModal(true);
		setBounds(100, 100, 226, 255);
		setResizable(false);
		setUndecorated(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		{
			
			cbInfinit = new JCheckBox(MainFrame.res.getString("RepeatNumber.loop.text"));
			// setSelected runs before addItemListener, so the item listener does not fire here; it
			// needs bsRepeatCount, which is not created until later in the constructor.
			if(n == 255)	{
				cbInfinit.setSelected(true);
			}
			
			cbInfinit.setBounds(8, 168, 187, 21);
			cbInfinit.addItemListener(cbInfinitItemListener);
			
			lbTitle = new JLabel(MainFrame.res.getString("RepeatNumber.setting.text"));
			lbTitle.setBackground(Color.WHITE);
			lbTitle.setFont(new Font("メイリオ", Font.PLAIN, 14));
			lbTitle.setBounds(0, 0, 220, 21);
			contentPanel.add(lbTitle);
			
			lbInfinite = new JLabel(MainFrame.res.getString("RepeatNumber.infinite.text"));	//$NON-NLS-1$
			lbInfinite.setBounds(85,71,30,30);
			contentPanel.add(lbInfinite);
			lbInfinite.setVerticalAlignment(SwingConstants.TOP);
			lbInfinite.setBackground(Color.WHITE);
			lbInfinite.setFont(new Font("メイリオ", Font.BOLD, 30));
			// The label shows only when the starting count is 255.
			lbInfinite.setVisible(n == 255);

			contentPanel.add(cbInfinit);
			
			JLabel lbNum = new JLabel(MainFrame.res.getString("RepeatNumber.lbNum.text"));
			lbNum.setFont(new Font("MS UI Gothic", Font.BOLD, 18));
			lbNum.setBounds(135, 80, 85, 21);
			contentPanel.add(lbNum);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(MainFrame.res.getString("Common.ButtonLabel.OK"));
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
				
				okButton.addActionListener(mActionListener);
			}
			// JSpinner
			{
				bsRepeatCount = new BigSpinner();
				bsRepeatCount.setModel(new SpinnerNumberModel(5,1,255,1));
				// The model's default of 5 is replaced by n at once. The change listener is added
				// afterwards, so this first value does not touch the checkbox.
				bsRepeatCount.setValue(n);
				bsRepeatCount.setBounds(12, 66, 115, 96);
				bsRepeatCount.addDocumentListener(spRepeatChangeListener);
				if(n == 255)	{
					// For 255 the spinner starts hidden, so lbInfinite shows in its place.
					bsRepeatCount.setVisible(false);
				}
				contentPanel.add(bsRepeatCount);
				mKeypadManager.registerFocusListener(bsRepeatCount.getTextField(), this);
			}
		}
	}
	
	/**
	 * When the box is checked this returns 255, because checking it sets that value.
	 */
	public int getNumber() {
		return (Integer)bsRepeatCount.getValue();
	}
	
	/**
	 * Checking the box sets the count to 255 and swaps the spinner for the label. Unchecking sets
	 * 254, the largest count below 255, and shows the spinner again.
	 */
	ItemListener cbInfinitItemListener = new ItemListener(){
		public void itemStateChanged(ItemEvent e) {
			JCheckBox target = (JCheckBox)e.getSource();
			
			if(target.isSelected())
			{
				// 有効状態
				bsRepeatCount.setValue(255);
				bsRepeatCount.setVisible(false);
                                lbInfinite.setVisible(true);
			}else
			{
				bsRepeatCount.setValue(254);
				bsRepeatCount.setVisible(true);
				lbInfinite.setVisible(false);
			}
		}
	};
	
	ChangeListener spRepeatChangeListener = new ChangeListener()
	{
		public void stateChanged(ChangeEvent e) {
			JTextField target = (JTextField)e.getSource();
			int number;
			
			try{
				number = Integer.parseInt(target.getText());
						
				// Unparsable or out-of-range text leaves the checkbox as it is.
				if((number < 1) || (number > 255)) return;

				if(number == 255)
				{
					cbInfinit.setSelected(true);
					
					// Z-order 0 is the front, so the label paints over the spinner.
					contentPanel.setComponentZOrder(lbInfinite, 0);
				}else
				{
					cbInfinit.setSelected(false);
				}
			}
			catch(java.lang.NumberFormatException ex)
			{
			}
		}		
	};
	
	ActionListener mActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// OK is the only button, so this is the only action handled.
			if( e.getActionCommand() == "OK" ) //$NON-NLS-1$
			{
				result = 1;
				setVisible(false);
			}
		}
	};

	private BigSpinner bsRepeatCount;
	private JCheckBox cbInfinit;
	private JLabel lbInfinite;
	private JLabel lbTitle;
}
