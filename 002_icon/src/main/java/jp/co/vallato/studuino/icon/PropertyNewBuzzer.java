/*
 * A property panel for buzzer blocks in which a piano keyboard plus an octave spinner choose a
 * key, a spinner sets the tone length, and a combo box picks the output pin. The key index is key
 * + (octave - 1) × 12; it is stored on the block and also used to look up the value in scales.
 * setOption fills the pin list from the connected buzzer pins and should run before setProperty,
 * which selects an entry from that list. In test mode, pressing a key also sends the block's test
 * bytes to the robot.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.co.vallato.studuino.icon.communication.RobotConnector;
import jp.co.vallato.studuino.icon.forms.BigSpinner;
import jp.co.vallato.studuino.icon.forms.Keyboard;

public class PropertyNewBuzzer extends PropertyOutput implements Keyboard.KeyboardPressedListener {
	private final static ResourceBundle BUNDLE = ResourceBundle.getBundle("jp.co.vallato.studuino.icon.resources.text.Icon_hiragana_ja");	
	JPanel[] key;
	private JComboBox<String> cbPort;
	private BigSpinner bsOctave;
	private Keyboard keyboard;
	/**
	 * Lookup table indexed by key index. It has 49 entries, and the largest index reachable with
	 * octave 4 and key 11 is 47.
	 */
	int[] scales = new int[]{
	262,277,294,311,	330,349,370,392,415,	440,466,494,523,	554,587,622,659,	698,740,784,831,
	880,932,988,1047,1109,1175,1245,1319,1397,1480,1568,1661,1760,1865,
	1976,2093,2217,2349,2489,2637,2794,2960,3136,3322,3520,3729,3951,4186};
	/**
	 * Create the panel.
	 */
	public PropertyNewBuzzer() {

		JPanel pnlKeyboard = new JPanel();
		pnlKeyboard.setBackground(new Color(255, 239, 213));
		pnlKeyboard.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), BUNDLE.getString("PropertyNewBuzzer.pnlKeyboard.borderTitle"), TitledBorder.LEFT, TitledBorder.TOP, TITLE_BORDER, new Color(0, 0, 128)));
		pnlKeyboard.setBounds(12, 16, 455, 169);
		add(pnlKeyboard);
		pnlKeyboard.setLayout(null);

		keyboard = new Keyboard();
		keyboard.setBounds(12, 22, 313, 137);
		keyboard.setBackground(getBackground());
		pnlKeyboard.add(keyboard);

		bsOctave = new BigSpinner();
		// Octave runs from 1 to 4; keyIndex and setProperty both treat it as 1-based.
		bsOctave.setModel(new SpinnerNumberModel(1, 1, 4, 1));
		bsOctave.setEditor("#");
		bsOctave.setBounds(326, 61, 116, 98);
		bsOctave.setBackground(getBackground());
		bsOctave.addDocumentListener(octaveChangeListener);
		pnlKeyboard.add(bsOctave);

		registerFocusListener(bsOctave.getTextField());
		
		lbOctave = new JLabel(BUNDLE.getString("PropertyNewBuzzer.lbOctave.text"));
		lbOctave.setBounds(345, 38, 97, 13);
		pnlKeyboard.add(lbOctave);
		keyboard.addKeyboardPressedListener(this);

		
		JPanel pnlTime = new JPanel();
		pnlTime.setLayout(null);
		pnlTime.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), BUNDLE.getString("PropertyNewBuzzer.pnlTime.borderTitle"), TitledBorder.LEFT, TitledBorder.TOP, null, new Color(0, 0, 128)));
		pnlTime.setBackground(new Color(255, 239, 213));
		pnlTime.setBounds(469, 16, 199, 169);
		add(pnlTime);

		// Tone length in seconds from 0.1 to 3.0 in 0.1 steps, shown with one decimal place.
		bsTime = new BigSpinner(new SpinnerNumberModel(new Float(1f), new Float(0.1f), new Float(3f), new Float(0.1f)));
		bsTime.setEditor("#0.0");
		bsTime.setBounds(8, 61, 111, 98);
		bsTime.setBackground(getBackground());
		bsTime.addDocumentListener(timeChangeListener);
		pnlTime.add(bsTime);

		registerFocusListener(bsTime.getTextField());

		lbSec = new JLabel(BUNDLE.getString("PropertyNewBuzzer.lbSec.text"));
		lbSec.setBounds(126, 73, 61, 13);
		pnlTime.add(lbSec);

		JPanel pnlConnector = new JPanel();
		pnlConnector.setLayout(null);
		pnlConnector.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), BUNDLE.getString("PropertyNewBuzzer.pnlConnector.borderTitle"), TitledBorder.LEFT, TitledBorder.TOP, TITLE_BORDER, new Color(0, 0, 128)));
		pnlConnector.setBackground(new Color(255, 239, 213));
		pnlConnector.setBounds(670, 16, 132, 169);
		add(pnlConnector);

		cbPort = new JComboBox<String>();
		cbPort.addItemListener(mItemListener);
		cbPort.setFont(new Font("メイリオ", Font.PLAIN, 14));
		cbPort.setBackground(Color.WHITE);
		cbPort.setAlignmentX(4f);
		cbPort.setBounds(12, 27, 78, 31);
		pnlConnector.add(cbPort);

	}

	
	/**
	 * 鍵盤で選択されているキーとオクターブの値から、キーの番号を返す。
	 * @return キーの番号
	 */
	private final int keyIndex() {
		// For example, key 9 in octave 2 gives 9 + 12 = 21.
		return keyboard.selectedKey() + (((Integer) bsOctave.getValue()) - 1) * 12;
	}


	@Override
	void setProperty(BaseBox targetBlock) {
		this.targetBlock = (ActionBox) targetBlock;

		// Splits the stored index back into key and octave, e.g. 21 → key 9, octave 2.
		int pos = this.targetBlock.getBuzzerSelectKeyPosition() % 12;
		int octave = this.targetBlock.getBuzzerSelectKeyPosition() / 12 + 1;
		this.keyboard.selectKey(pos);
		this.bsOctave.setValue(octave);
		int time = this.targetBlock.getBuzzerTime();
		// The block stores milliseconds, shown here as seconds (1500 → 1.5).
		bsTime.setValue(new Float(time / 1000f));
		if (this.targetBlock.getBuzzerPort() != -1) {
			int index = -1;
			for (int i = 0; i < cbPort.getItemCount(); i++) {
				// The combo entries are the same String objects taken from strUserPin in
				// setOption, so reference comparison finds the matching entry.
				if (cbPort.getItemAt(i) == strUserPin[this.targetBlock.getBuzzerPort()]) {
					index = i;
					break;
				}
			}
			// If the stored pin is not among the connected pins, the first entry is chosen and its
			// strUserPin index is saved on the block. setSelectedIndex(0) needs at least one entry
			// in the combo.
			if (index == -1) {
				cbPort.setSelectedIndex(0);
				for (index = 0; index < strUserPin.length; index++) {
					if (strUserPin[index] == (String) cbPort.getSelectedItem()) {
						break;
					}
				}
				this.targetBlock.setBuzzerPort(index);
				return;
			}
			cbPort.setSelectedIndex(index);
		} else {
			cbPort.setSelectedIndex(0);
			int index;
			for (index = 0; index < strUserPin.length; index++) {
				if (strUserPin[index] == (String) cbPort.getSelectedItem()) {
					break;
				}
			}
			this.targetBlock.setBuzzerPort(index);
		}
	}

	@Override
	void setOption() {
		// The listener is detached while the list is rebuilt, so the removal and addition events
		// do not write pins into the current block.
		cbPort.removeItemListener(mItemListener);
		cbPort.removeAllItems();
		int[] pins = prop.getConnectedPartsPin(StuduinoPart.Buzzer);
		// A null pin array leaves the combo empty.
		if (pins != null) {
			for (int elm : pins) {
				cbPort.addItem(strUserPin[elm]);
			}
		}
		cbPort.addItemListener(mItemListener);
	}

	ItemListener mItemListener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			// This runs for both SELECTED and DESELECTED events, but each reads the current
			// selection, so both write the same port. The port stays -1 when nothing is selected.
			if (!(e.getSource() instanceof JComboBox<?>)) return;
			String selectedPortName = (String) cbPort.getSelectedItem();
			int port = -1;
			for (int i = 0; i < strUserPin.length; i++) {
				if (strUserPin[i] == selectedPortName) {
					port = i;
					break;
				}
			}
			targetBlock.setBuzzerPort(port);
		}
	};
	private BigSpinner bsTime;
	private JLabel lbSec;
	private JLabel lbOctave;

	// 音階が選択されたときの処理
	@Override
	public void onKeyboardPressed(Keyboard.KeyboardEvent e) {
		targetBlock.setBuzzerSelectKeyPosition(keyIndex());
		targetBlock.setBuzzerSelectScale(scales[keyIndex()]);
		targetBlock.repaint();
		// Outside test mode, a key press only updates the block. In test mode the block's byte
		// packets are sent one after another; a test timer is started first if the block reports a
		// nonzero time.
		if (MainFrame.state.getState() == MainFrame.SoftwareState.TestMode) {
			long time = targetBlock.getTestModeTime();
			if (time != 0) MainFrame.state.testStart(time);
			RobotConnector rc = RobotConnector.getInstance();
			for (byte[] elm : targetBlock.getByteListForTest()) {
				rc.syncSend(elm, 1, false);
			}
		}
	}

	ChangeListener octaveChangeListener = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {

			JTextField target = (JTextField) e.getSource();
			// Events can arrive before any block has been assigned.
			if (targetBlock == null) return;
			int newValue = 0;
			try {
				// Reads the typed text rather than the spinner value and clamps it to 1..4; text
				// that is not a number (e.g. an empty field during editing) is ignored.
				newValue = Integer.parseInt(target.getText());
				if (newValue < 1) newValue = 1;
				else if (newValue > 4) newValue = 4;
			} catch (NumberFormatException ex) {
				return;
			}
			int keyIndex = keyboard.selectedKey() + (newValue - 1) * 12;
			targetBlock.setBuzzerSelectKeyPosition(keyIndex);
			targetBlock.setBuzzerSelectScale(scales[keyIndex]);
			targetBlock.repaint();
		}
	};

	// 鳴らす時間
	ChangeListener timeChangeListener = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			JTextField target = (JTextField) e.getSource();
			if (targetBlock == null) return;
			try {
				// Clamps to 0..3 seconds and stores milliseconds, e.g. "2.5" → 2500; text that
				// cannot be parsed leaves the block unchanged.
				float time = Float.parseFloat(target.getText());
				if (time < 0) time = 0f;
				else if (time > 3f) time = 3f;
				targetBlock.setBuzzerTime((int) (time * 1000f));
			} catch (NumberFormatException ex) {
				return;
			}
		}
	};
}
