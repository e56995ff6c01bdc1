/*
 * Builds the LED property panel, with ON/OFF radio buttons and a connector drop-down, and keeps it
 * in step with an ActionBox block. setOption fills the drop-down from the pins that prop reports
 * for LEDs. setProperty then loads a block's light state, icon and port into the controls.
 * mItemListener writes user changes back to the same block. targetBlock is the state they share,
 * so it must be set before any listener fires.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PropertyLED extends PropertyOutput implements ActionListener {

	private JRadioButton rdbtnOn; // on_off用ラジオボタン:on
	private JRadioButton rdbtnOff; // on_off用ラジオボタン:off
	private JComboBox<String> cbPort; // コネクタ用プルダウン

	/**
	 * Places the icon label and the two titled panels with absolute bounds. ON starts selected,
	 * and the ButtonGroup at the end makes the two radios mutually exclusive.
	 */
	public PropertyLED() {
		lbItem.setSize(60, 60);
		lbItem.setLocation(25, 20);
		lbItem.setIcon(new ImageIcon(PropertyOutput.class.getResource("/jp/co/vallato/studuino/icon/resources/led.png")));

		JPanel pnlSwitch = new JPanel();
		pnlSwitch.setForeground(new Color(0, 0, 128));
		pnlSwitch.setBackground(new Color(255, 239, 213));
		pnlSwitch.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), "スイッチ", TitledBorder.LEFT, TitledBorder.TOP, COMMON, new Color(0, 0, 128)));
		pnlSwitch.setBounds(106, 16, 100, 137);
		this.add(pnlSwitch);
		pnlSwitch.setLayout(null);

		rdbtnOn = new JRadioButton("ON");
		rdbtnOn.setForeground(new Color(0, 0, 128));
		rdbtnOn.setBackground(new Color(255, 239, 213));
		rdbtnOn.setFont(new Font("メイリオ", Font.PLAIN, 14));
		rdbtnOn.setSelected(true);
		rdbtnOn.setBounds(8, 29, 64, 21);
		rdbtnOn.addItemListener(mItemListener);
		pnlSwitch.add(rdbtnOn);

		rdbtnOff = new JRadioButton("OFF");
		rdbtnOff.setForeground(new Color(0, 0, 128));
		rdbtnOff.setBackground(new Color(255, 239, 213));
		rdbtnOff.setFont(new Font("メイリオ", Font.PLAIN, 14));
		rdbtnOff.setBounds(8, 63, 64, 21);
		rdbtnOff.addItemListener(mItemListener);
		pnlSwitch.add(rdbtnOff);

		JPanel pnlPort = new JPanel();
		pnlPort.setBackground(new Color(255, 239, 213));
		pnlPort.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), "コネクター", TitledBorder.LEFT, TitledBorder.TOP, COMMON, new Color(0, 0, 128)));
		pnlPort.setBounds(212, 16, 106, 137);
		this.add(pnlPort);
		pnlPort.setLayout(null);

		cbPort = new JComboBox<String>();
		cbPort.setBackground(Color.WHITE);
		cbPort.setFont(new Font("メイリオ", Font.PLAIN, 14));
		cbPort.setBounds(12, 27, 59, 31);
		cbPort.setAlignmentX(4.0F);
		cbPort.addItemListener(mItemListener);
		pnlPort.add(cbPort);

		ButtonGroup onoff = new ButtonGroup();
		onoff.add(rdbtnOn);
		onoff.add(rdbtnOff);
	}

	void setProperty(BaseBox target) {
		// Assigned first because the setSelected calls below fire mItemListener, which writes into
		// targetBlock.
		targetBlock = (ActionBox) target;

		// ON_OFF用ラジオボタンの設定
		if (targetBlock.getLEDLight() == 1) {
			rdbtnOn.setSelected(true);
		} else {
			rdbtnOff.setSelected(true);
		}

		// アイコンの設定
		lbItem.setIcon(target.getIcon());

		// コネクタ用プルダウンの設定
		if (targetBlock.getLEDPort() != -1) {
			int index = -1;
			// Searches for the drop-down entry holding strUserPin's name for the stored port; for
			// example, port 2 matches the entry equal to strUserPin[2].
			for (int i = 0; i < cbPort.getItemCount(); i++) {
				if(cbPort.getItemAt(i) == strUserPin[targetBlock.getLEDPort()]){
					index = i;
					break;
				}
			}	
						
			// If the stored port is not offered, the code falls back to the first entry and stores
			// that entry's index in strUserPin. If nothing matches, the loop leaves
			// strUserPin.length as the stored value.
			if (index == -1) {
				cbPort.setSelectedIndex(0);
				for (index = 0; index < strUserPin.length; index++) {
					if (strUserPin[index] == (String)cbPort.getSelectedItem()) {
						break;
					}
				}
				targetBlock.setLEDPort(index);
			} else {
				cbPort.setSelectedIndex(index);
			}
		} else {
			// A block with no port gets the same fallback: the first entry is selected and its
			// strUserPin index is stored.
			cbPort.setSelectedIndex(0);
			int index;
			for (index = 0; index < strUserPin.length; index++) {
				if (strUserPin[index] == (String)cbPort.getSelectedItem()) {
					break;
				}
			}
			targetBlock.setLEDPort(index);
		}
	}
	
	void setOption(){
		// Detached during the rebuild so that removeAllItems and addItem do not fire port writes
		// into the current block.
		cbPort.removeItemListener(mItemListener);
		cbPort.removeAllItems();
		
		// Each reported pin number becomes an entry labelled strUserPin[pin]; a null result leaves
		// the list empty.
		int[] pins = prop.getConnectedPartsPin(StuduinoPart.LED);
		if (pins != null) {
			for(int elm: pins){
				cbPort.addItem(strUserPin[elm]);
			}
		}
			
		cbPort.addItemListener(mItemListener);
	}

	/**
	 * Shared by both radios and the drop-down. Radio events write the light and icon state, and
	 * drop-down events write the port index.
	 */
	ItemListener mItemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			JRadioButton target;

			System.out.println("type: " + e.getID());
			if (e.getSource() instanceof JRadioButton) {

				target = (JRadioButton) e.getSource();
				// Only the newly selected button acts; the other button's deselect event is
				// ignored, so one toggle writes once.
				if (target.isSelected()) {
					if (target == rdbtnOn) {
						targetBlock.setLEDLight(1);
						targetBlock.setLEDIcon(1);
					} else if (target == rdbtnOff) {
						targetBlock.setLEDLight(0);
						targetBlock.setLEDIcon(0);
					}
					lbItem.setIcon(targetBlock.getIcon());
				}
			} else if (e.getSource() instanceof JComboBox) {
				String selectedPortName = (String) cbPort.getSelectedItem();

				int port = 0;
				// Turns the shown name back into its strUserPin index; with no match, port ends at
				// strUserPin.length.
				for (port = 0; port < strUserPin.length; port++) {
					if (strUserPin[port] == selectedPortName) {
						break;
					}
				}
				targetBlock.setLEDPort(port);
			}
		}
	};
	
	/**
	 * Same handling as mItemListener, but for action events.
	 */
	public void actionPerformed(ActionEvent e) {
		JRadioButton target;

		if (e.getSource() instanceof JRadioButton) {

			target = (JRadioButton) e.getSource();
			if (target.isSelected()) {
				if (target == rdbtnOn) {
					targetBlock.setLEDLight(1);
					targetBlock.setLEDIcon(1);
				} else if (target == rdbtnOff) {
					targetBlock.setLEDLight(0);
					targetBlock.setLEDIcon(0);
				}
				lbItem.setIcon(targetBlock.getIcon());
			}
		} else if (e.getSource() instanceof JComboBox) {
			String selectedPortName = (String) cbPort.getSelectedItem();

			int port = 0;
			for (port = 0; port < strUserPin.length; port++) {
				if (strUserPin[port] == selectedPortName) {
					break;
				}
			}
			targetBlock.setLEDPort(port);
		}
	}
}
