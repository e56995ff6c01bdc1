/*
 * Builds the property panel for an LED action block: an on/off radio pair and a combo box listing
 * the pins where an LED is connected. setOption refills the combo from prop using strUserPin
 * labels. setProperty then binds an ActionBox, shows its light state and picks its port, storing a
 * fallback port when the saved one is unset or not listed. mItemListener writes each change back
 * to the block, and in test mode it also sends the block's test bytes to the robot. Ports are
 * stored as indices into strUserPin, found by comparing the combo's string objects with that
 * array.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import jp.co.vallato.studuino.icon.communication.RobotConnector;

public class PropertyNewLED extends PropertyOutput implements ActionListener {
	ResourceBundle BUNDLE = ResourceBundle.getBundle("jp.co.vallato.studuino.icon.resources.text.Icon_hiragana_ja");
	// rdbtn
	private JRadioButton rdbtnOn, rdbtnOff;
	// ports
	private JComboBox<String> cbPort;

	public PropertyNewLED(){
		lbItem.setLocation(25, 20);

		//---------------------------------------
		// スイッチ
		//---------------------------------------
		final JPanel pnlSwitch = new JPanel();
		pnlSwitch.setForeground(new Color(0, 0, 128));
		pnlSwitch.setBackground(new Color( 255, 239, 213));
		pnlSwitch.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)),
				BUNDLE.getString("PropertyNewLED.pnlSwitch.borderTitle"),
				TitledBorder.LEFT, TitledBorder.TOP, TITLE_BORDER, new Color(0, 0, 128)));
			// The panel uses a null layout, so its radio buttons are placed only by their
			// setBounds coordinates.
			pnlSwitch.setBounds(12, 10, 130, 138);
		add(pnlSwitch);
		pnlSwitch.setLayout(null);

		// ---点灯
		rdbtnOn = new JRadioButton(BUNDLE.getString("PropertyNewLED.rdbtnOn.text"));
		rdbtnOn.setForeground(new Color(0, 0, 128));
		rdbtnOn.setBackground(new Color( 255, 239, 213));
		rdbtnOn.setFont(COMMON);
		// Selected before the listener is attached, so construction writes nothing to any block.
		rdbtnOn.setSelected(true);
		rdbtnOn.setBounds(8, 40, 114, 21);
		rdbtnOn.addItemListener(mItemListener);
		pnlSwitch.add(rdbtnOn);

		// ---消灯
		rdbtnOff = new JRadioButton(BUNDLE.getString("PropertyNewLED.rdbtnOff.text"));
		rdbtnOff.setForeground(new Color(0, 0, 128));
		rdbtnOff.setBackground(new Color( 255, 239, 213));
		rdbtnOff.setFont(COMMON);
		rdbtnOff.setBounds(8, 90, 114, 21);
		rdbtnOff.addItemListener(mItemListener);
		pnlSwitch.add(rdbtnOff);

		//---------------------------------------
		// ポート
		//---------------------------------------
		final JPanel pnlPort = new JPanel();
		pnlPort.setBackground(new Color( 255, 239, 213));
		pnlPort.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)),
				BUNDLE.getString("PropertyNewLED.pnlPort.borderTitle"),
				TitledBorder.LEFT, TitledBorder.TOP, TITLE_BORDER, new Color(0, 0, 128)));
			pnlPort.setBounds(160, 10, 122, 138);
		add(pnlPort);
		pnlPort.setLayout(null);

		//   コンボボックス
		cbPort = new JComboBox<>();
		cbPort.setBackground(Color.WHITE);
		cbPort.setFont(COMMON);
		cbPort.setBounds(12, 35, 98, 31);
		cbPort.setAlignmentX(4.0F);
		cbPort.addItemListener(mItemListener);
		pnlPort.add(cbPort);

		ButtonGroup onoff = new ButtonGroup();
		onoff.add(rdbtnOn);
		onoff.add(rdbtnOff);
	}

	@Override
	/** プロパティの初期表示*/
	void setProperty(BaseBox target) {
		targetBlock = (ActionBox)target;
		// 点灯状態
		if(targetBlock.getLEDLight() == 1){
			rdbtnOn.setSelected(true);
			//アイコンの変更
			targetBlock.setLEDIcon(1);
		}else{
			// Any light value other than 1, e.g. 0 or 2, is shown as off.
			rdbtnOff.setSelected(true);
			//アイコンの変更
			targetBlock.setLEDIcon(0);
		}

		// ボックスからポートを取得
		if(targetBlock.getLEDPort() != -1){
			// コンボボックスの値と一致するものを探す
			int index = -1;
			// Reference comparison finds a match because setOption adds the strUserPin string
			// objects themselves as items.
			for(int i = 0;i < cbPort.getItemCount(); i++){
				if(cbPort.getItemAt(i) ==strUserPin[targetBlock.getLEDPort()] ){
					// 一致
					index = i;
					break;
				}
			}
			// The saved port is not among the listed LED pins, so the first listed pin is taken
			// and its strUserPin index stored; if no entry matches, the loop ends with index equal
			// to strUserPin.length. setSelectedIndex(0) needs setOption to have added at least one
			// item, otherwise JComboBox throws IllegalArgumentException.
			if(index == -1){
				cbPort.setSelectedIndex(0);
				// strUserPinの何番目かを見つける
				index = 0;
				while(index < strUserPin.length){
					if(strUserPin[index] == cbPort.getSelectedItem()){
						break;
					}
					index++;
				}

				targetBlock.setLEDPort(index);
			}else{
				cbPort.setSelectedIndex(index);
			}

		}else{
			// -1 marks an unset port; the first listed pin becomes the block's port.
			cbPort.setSelectedIndex(0);
			// strUserPinの何番目かを見つける
			int index = 0;
			while(index < strUserPin.length){
				if(strUserPin[index] == cbPort.getSelectedItem()){
					break;
				}
				index++;
			}
			targetBlock.setLEDPort(index);
		}
	}

	@Override
	/** オプションの表示設定*/
	void setOption(){

		// ポートの一覧
		cbPort.removeItemListener(mItemListener);	// 一時的にリスナーを外す
		// With the listener removed, clearing and re-adding items cannot write a port to the
		// block; addItem on an empty combo selects that first item, which would otherwise fire an
		// event.
		cbPort.removeAllItems();

		int[] pins = prop.getConnectedPartsPin(StuduinoPart.LED);
		// Null means no LED pins, which leaves the combo empty.
		if(pins != null){
			for(int elm : pins){
				cbPort.addItem(strUserPin[elm]);
			}
		}
		cbPort.addItemListener(mItemListener); // リスナの復元
	}

	ItemListener mItemListener = new ItemListener()
	{
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			System.out.println("type: " + e.getID());
			if(e.getSource() instanceof JRadioButton){
				JRadioButton target = (JRadioButton) e.getSource();

				// Both the deselected and the newly selected button fire ItemEvents; only the
				// selected one is acted on.
				if (target.isSelected()){
					// 点灯状態
					if(target == rdbtnOn) {
						targetBlock.setLEDLight(1);
						//アイコンの変更
						targetBlock.setLEDIcon(1);
					}else if(target == rdbtnOff) {
						targetBlock.setLEDLight(0);
						//アイコンの変更
						targetBlock.setLEDIcon(0);
					}

					//テストモードの時はテストプログラム送信する
					if(MainFrame.state.getState() == MainFrame.SoftwareState.TestMode){
						// In test mode each byte array from the block is sent with syncSend(elm,
						// 1, false) and its return code printed.
						RobotConnector rc = RobotConnector.getInstance();
						for(byte[] elm : targetBlock.getByteListForTest()){
							int ret = rc.syncSend(elm, 1, false);
							System.out.println(String.format("test mode result: %d", ret));
						}
					}
				}
			}else if(e.getSource() instanceof JComboBox){
				// ポート
				String selectedPortName = (String)cbPort.getSelectedItem();
				// strUserPinの何番目かを見つける
				int port = 0;
				// A combo change fires both DESELECTED and SELECTED; both read the current
				// selection, so the same port index is stored each time.
				while(port < strUserPin.length){
					if(strUserPin[port] == selectedPortName){
						break;
					}
					port++;
				}

				targetBlock.setLEDPort(port);
			}
		}
	};

	/**
	 * Mirrors the radio and combo branches of mItemListener, but also refreshes lbItem's icon and
	 * sends nothing in test mode; it runs only for components that register this panel as their
	 * ActionListener.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() instanceof JRadioButton){
			JRadioButton target = (JRadioButton) e.getSource();
			if (target.isSelected()){
				// 点灯状態
				if(target == rdbtnOn) {
					targetBlock.setLEDLight(1);
					//アイコンの変更
					targetBlock.setLEDIcon(1);

				}else if(target == rdbtnOff) {
					targetBlock.setLEDLight(0);
					//アイコンの変更
					targetBlock.setLEDIcon(0);
				}
				lbItem.setIcon(this.targetBlock.getIcon());
			}
		}else if(e.getSource() instanceof JComboBox){
			// ポート
			String selectedPortName = (String)cbPort.getSelectedItem();
			// strUserPinの何番目かを見つける
			int port = 0;
			while(port < strUserPin.length){
				if(strUserPin[port] == selectedPortName){
					break;
				}
				port++;
			}

			targetBlock.setLEDPort(port);
		}
	}
}
