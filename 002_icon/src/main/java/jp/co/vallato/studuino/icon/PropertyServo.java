/*
 * Builds the property panel for a servo action block: eight rows, one per port in the fixed order
 * D9, D10, D11, D12, D2, D4, D7, D8, each with a check box that enables the port and a 0–180
 * spinner for its angle, plus a 0–20 speed slider. The constructor lays out the widgets, and
 * setup() links each check box to its spinner and to an index 0–7. That index is shared by
 * servoOrder, pnlServo, the block's servo accessors and the option flags. setProperty copies a
 * block's values into the widgets and setOption enables or disables ports. The listeners write
 * each user edit back to the block and, in test mode, send angle changes to the robot.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.co.vallato.studuino.icon.communication.RobotConnector;

public class PropertyServo extends PropertyAction {
	
	/**
	 * Move speed of the servos, 0–20; the labels place slow at the left end and fast at the right
	 * end.
	 */
	private JSlider sdSpeed;
	/**
	 * Maps each port check box to its angle spinner, so a listener that starts from either widget
	 * can reach the other.
	 */
	private Dictionary<JCheckBox, JSpinner> servo;
	/**
	 * Port check boxes in index order; a box's position here is the servo index passed to the
	 * block and also the index into pnlServo and setOption's flags.
	 */
	private List<JCheckBox> servoOrder;
	
	/**
	 * Create the panel.
	 */
	public PropertyServo() {
		
		lbItem.setIcon(new ImageIcon(PropertyServo.class.getResource("/jp/co/vallato/studuino/icon/resources/sv.png")));
		
		JPanel pnlAngle = new JPanel();
		pnlAngle.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), "角度", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 128)));
		pnlAngle.setBounds(106, 16, 379, 140);
		pnlAngle.setBackground(new Color(255, 239, 218));
		add(pnlAngle);
		// With a null layout, the inner grid and the speed panel below are placed only by their
		// setBounds values.
		pnlAngle.setLayout(null);
		
		//角度エリア
		JPanel pnlAngleInner = new JPanel();
		pnlAngleInner.setBounds(70, 10, 300, 126);
		pnlAngle.add(pnlAngleInner);
		pnlAngleInner.setBorder(null);
		pnlAngleInner.setBackground(new Color(255, 239, 218));
		// Four rows by two columns, filled row by row in the order the cells are added, so D2, D4,
		// D7 and D8 end up in the left column and D9 to D12 in the right.
		pnlAngleInner.setLayout(new GridLayout(4, 2, 0, 0));
		
		JPanel pnlD2 = new JPanel();
		// Each cell positions its check box, spinner and label by hand at x = 0, 53 and 106, each
		// 53 wide.
		pnlD2.setLayout(null);
		pnlD2.setBackground(new Color(255, 239, 218));
		pnlAngleInner.add(pnlD2);		
		cbD2 = new JCheckBox("D2");
		cbD2.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		cbD2.setBackground(new Color(255, 239, 218));
		cbD2.setBounds(0, 0, 53, 30);
		pnlD2.add(cbD2);
		
		cbD2.addItemListener(cbServoItemListener);
		
		spD2 = new JSpinner();
		// Disabled at first; only cbServoItemListener enables the spinner, once its check box is
		// ticked.
		spD2.setEnabled(false);
		spD2.setModel(new SpinnerNumberModel(0, 0, 180, 1));
		spD2.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		spD2.setBounds(53, 0, 53, 30);
		pnlD2.add(spD2);
		spD2.addChangeListener(spDxChangeListener);
		spD2.addMouseWheelListener(spDxMouseWheelListener);
		// Typed keys reach the spinner's editor text field rather than the spinner itself, so the
		// digit filter is attached there.
		JTextField tfD2 = ((JSpinner.DefaultEditor)spD2.getEditor()).getTextField();
		tfD2.addKeyListener(spDxKeyAdapter);		

		JLabel label = new JLabel("度");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		label.setBounds(106, 0, 53, 30);
		pnlD2.add(label);
		
		JPanel pnlD9 = new JPanel();
		pnlD9.setLayout(null);
		pnlD9.setBackground(new Color(255, 239, 218));
		pnlAngleInner.add(pnlD9);
		
		cbD9 = new JCheckBox("D9");
		cbD9.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		cbD9.setBackground(new Color(255, 239, 218));
		cbD9.setBounds(0, 0, 53, 30);
		pnlD9.add(cbD9);
		cbD9.addItemListener(cbServoItemListener);

		spD9 = new JSpinner();
		spD9.setEnabled(false);
		spD9.setModel(new SpinnerNumberModel(0, 0, 180, 1));
		spD9.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		spD9.setBounds(53, 0, 53, 30);
		pnlD9.add(spD9);
		spD9.addChangeListener(spDxChangeListener);
		spD9.addMouseWheelListener(spDxMouseWheelListener);
		JTextField tfD9 = ((JSpinner.DefaultEditor)spD9.getEditor()).getTextField();
		tfD9.addKeyListener(spDxKeyAdapter);		

		JLabel label_1 = new JLabel("度");
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		label_1.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		label_1.setBounds(106, 0, 53, 30);
		pnlD9.add(label_1);
		
		JPanel pnlD4 = new JPanel();
		pnlD4.setLayout(null);
		pnlD4.setBackground(new Color(255, 239, 218));
		pnlAngleInner.add(pnlD4);
		
		cbD4 = new JCheckBox("D4");
		cbD4.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		cbD4.setBackground(new Color(255, 239, 218));
		cbD4.setBounds(0, 0, 53, 30);
		pnlD4.add(cbD4);
		cbD4.addItemListener(cbServoItemListener);

		spD4 = new JSpinner();
		spD4.setEnabled(false);
		spD4.setModel(new SpinnerNumberModel(0, 0, 180, 1));
		spD4.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		spD4.setBounds(53, 0, 53, 30);
		pnlD4.add(spD4);
		spD4.addChangeListener(spDxChangeListener);
		spD4.addMouseWheelListener(spDxMouseWheelListener);
		JTextField tfD4 = ((JSpinner.DefaultEditor)spD4.getEditor()).getTextField();
		tfD4.addKeyListener(spDxKeyAdapter);		

		JLabel label_2 = new JLabel("度");
		label_2.setHorizontalAlignment(SwingConstants.CENTER);
		label_2.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		label_2.setBounds(106, 0, 53, 30);
		pnlD4.add(label_2);
		
		JPanel pnlD10 = new JPanel();
		pnlD10.setLayout(null);
		pnlD10.setBackground(new Color(255, 239, 218));
		pnlAngleInner.add(pnlD10);
		
		cbD10 = new JCheckBox("D10");
		cbD10.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		cbD10.setBackground(new Color(255, 239, 218));
		cbD10.setBounds(0, 0, 53, 30);
		pnlD10.add(cbD10);
		cbD10.addItemListener(cbServoItemListener);
				
		spD10 = new JSpinner();
		spD10.setEnabled(false);
		spD10.setModel(new SpinnerNumberModel(0, 0, 180, 1));
		spD10.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		spD10.setBounds(53, 0, 53, 30);
		pnlD10.add(spD10);
		spD10.addChangeListener(spDxChangeListener);
		spD10.addMouseWheelListener(spDxMouseWheelListener);
		JTextField tfD10 = ((JSpinner.DefaultEditor)spD10.getEditor()).getTextField();
		tfD10.addKeyListener(spDxKeyAdapter);		

		JLabel label_3 = new JLabel("度");
		label_3.setHorizontalAlignment(SwingConstants.CENTER);
		label_3.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		label_3.setBounds(106, 0, 53, 30);
		pnlD10.add(label_3);
		
		JPanel pnlD7 = new JPanel();
		pnlD7.setLayout(null);
		pnlD7.setBackground(new Color(255, 239, 218));
		pnlAngleInner.add(pnlD7);
		
		cbD7 = new JCheckBox("D7");
		cbD7.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		cbD7.setBackground(new Color(255, 239, 218));
		cbD7.setBounds(0, 0, 53, 30);
		pnlD7.add(cbD7);
		cbD7.addItemListener(cbServoItemListener);
				
		spD7 = new JSpinner();
		spD7.setEnabled(false);
		spD7.setModel(new SpinnerNumberModel(0, 0, 180, 1));
		spD7.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		spD7.setBounds(53, 0, 53, 30);
		pnlD7.add(spD7);
		spD7.addChangeListener(spDxChangeListener);
		spD7.addMouseWheelListener(spDxMouseWheelListener);
		JTextField tfD7 = ((JSpinner.DefaultEditor)spD7.getEditor()).getTextField();
		tfD7.addKeyListener(spDxKeyAdapter);		

		JLabel label_4 = new JLabel("度");
		label_4.setHorizontalAlignment(SwingConstants.CENTER);
		label_4.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		label_4.setBounds(106, 0, 53, 30);
		pnlD7.add(label_4);
		
		JPanel pnlD11 = new JPanel();
		pnlD11.setLayout(null);
		pnlD11.setBackground(new Color(255, 239, 218));
		pnlAngleInner.add(pnlD11);
		
		cbD11 = new JCheckBox("D11");
		cbD11.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		cbD11.setBackground(new Color(255, 239, 218));
		cbD11.setBounds(0, 0, 53, 30);
		pnlD11.add(cbD11);
		cbD11.addItemListener(cbServoItemListener);
				
		spD11 = new JSpinner();
		spD11.setEnabled(false);
		spD11.setModel(new SpinnerNumberModel(0, 0, 180, 1));
		spD11.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		spD11.setBounds(53, 0, 53, 30);
		pnlD11.add(spD11);
		spD11.addChangeListener(spDxChangeListener);
		spD11.addMouseWheelListener(spDxMouseWheelListener);
		JTextField tfD11 = ((JSpinner.DefaultEditor)spD11.getEditor()).getTextField();
		tfD11.addKeyListener(spDxKeyAdapter);		

		JLabel label_5 = new JLabel("度");
		label_5.setHorizontalAlignment(SwingConstants.CENTER);
		label_5.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		label_5.setBounds(106, 0, 53, 30);
		pnlD11.add(label_5);
		
		JPanel pnlD8 = new JPanel();
		pnlD8.setLayout(null);
		pnlD8.setBackground(new Color(255, 239, 218));
		pnlAngleInner.add(pnlD8);
		
		cbD8 = new JCheckBox("D8");
		cbD8.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		cbD8.setBackground(new Color(255, 239, 218));
		cbD8.setBounds(0, 0, 53, 30);
		pnlD8.add(cbD8);
		cbD8.addItemListener(cbServoItemListener);
				
		spD8 = new JSpinner();
		spD8.setEnabled(false);
		spD8.setModel(new SpinnerNumberModel(0, 0, 180, 1));
		spD8.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		spD8.setBounds(53, 0, 53, 30);
		pnlD8.add(spD8);
		spD8.addChangeListener(spDxChangeListener);
		spD8.addMouseWheelListener(spDxMouseWheelListener);
		JTextField tfD8 = ((JSpinner.DefaultEditor)spD8.getEditor()).getTextField();
		tfD8.addKeyListener(spDxKeyAdapter);		

		JLabel label_6 = new JLabel("度");
		label_6.setHorizontalAlignment(SwingConstants.CENTER);
		label_6.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		label_6.setBounds(106, 0, 53, 30);
		pnlD8.add(label_6);
		
		JPanel pnlD12 = new JPanel();
		pnlD12.setLayout(null);
		pnlD12.setBackground(new Color(255, 239, 218));
		pnlAngleInner.add(pnlD12);
		
		cbD12 = new JCheckBox("D12");
		cbD12.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		cbD12.setBackground(new Color(255, 239, 218));
		cbD12.setBounds(0, 0, 53, 30);
		pnlD12.add(cbD12);
		cbD12.addItemListener(cbServoItemListener);
				
		spD12 = new JSpinner();
		spD12.setEnabled(false);
		spD12.setModel(new SpinnerNumberModel(0, 0, 180, 1));
		spD12.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		spD12.setBounds(53, 0, 53, 30);
		pnlD12.add(spD12);
		spD12.addChangeListener(spDxChangeListener);
		spD12.addMouseWheelListener(spDxMouseWheelListener);
		JTextField tfD12 = ((JSpinner.DefaultEditor)spD12.getEditor()).getTextField();
		tfD12.addKeyListener(spDxKeyAdapter);		
		
		JLabel label_7 = new JLabel("度");
		label_7.setHorizontalAlignment(SwingConstants.CENTER);
		label_7.setFont(new Font("Meiryo UI", Font.PLAIN, 14));
		label_7.setBounds(106, 0, 53, 30);
		pnlD12.add(label_7);
		
		//速度設定パネル
		JPanel pnlSpeed = new JPanel();			
		pnlSpeed.setOpaque(false);
		pnlSpeed.setLayout(null);
		pnlSpeed.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), "速度", TitledBorder.LEADING, TitledBorder.TOP, COMMON, new Color(0, 0, 128)));
		pnlSpeed.setBounds(512, 16, 113, 92);
		add(pnlSpeed);

		sdSpeed = new JSlider();
		// Value 10 is set while the slider still has its default 0–100 range and before its
		// listener is attached, so no block update fires; setMaximum then narrows the range to
		// 0–20, with ticks every 5.
		sdSpeed.setValue(10);
		sdSpeed.setPaintTicks(true);
		sdSpeed.setMaximum(20);
		sdSpeed.setMajorTickSpacing(5);
		sdSpeed.setBounds(12, 20, 90, 39);
		sdSpeed.setOpaque(false);

		pnlSpeed.add(sdSpeed);
		sdSpeed.addChangeListener(sdSpeedChangeListener);
				
		JLabel lbFast = new JLabel("速");
		lbFast.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
		lbFast.setBounds(88, 59, 14, 14);
		pnlSpeed.add(lbFast);
		
		JLabel lbSlow = new JLabel("遅");
		lbSlow.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
		lbSlow.setBounds(12, 59, 14, 14);
		pnlSpeed.add(lbSlow);

		// Must list the panels in the same order as servoOrder in setup(), because setOption and
		// setProperty use one index for both.
		pnlServo = new JPanel[] {pnlD9, pnlD10, pnlD11, pnlD12, pnlD2, pnlD4, pnlD7, pnlD8};

		// Runs last because it stores the check boxes and spinners created above; before this,
		// servo and servoOrder are null.
		setup();
	}
	
	/**
	 * コントロールの初期値設定
	 */
	private void setup() {
		servoOrder = new ArrayList<JCheckBox>();

		servoOrder.add(cbD9);
		servoOrder.add(cbD10);
		servoOrder.add(cbD11);
		servoOrder.add(cbD12);
		servoOrder.add(cbD2);
		servoOrder.add(cbD4);
		servoOrder.add(cbD7);
		servoOrder.add(cbD8);

		servo = new Hashtable<JCheckBox, JSpinner>();
		servo.put(cbD9, spD9);
		servo.put(cbD10, spD10);
		servo.put(cbD11, spD11);
		servo.put(cbD12, spD12);
		servo.put(cbD2, spD2);
		servo.put(cbD4, spD4);
		servo.put(cbD7, spD7);
		servo.put(cbD8, spD8);
	}

	/**
	 * ブロック選択時のプロパティ設定
	 */
	void setProperty(BaseBox target) {
		// The block must be an ActionBox. It is assigned before any widget is touched, so the
		// listeners fired by the setValue and setSelected calls below write into this block.
		targetBlock = (ActionBox)target;
		
		for (int i = 0; i < 8;i ++) {
			boolean fPort = targetBlock.getServoMotorEnabled(i);
			int angle = targetBlock.getServoMotorDegree(i);			
			JCheckBox cbValid = servoOrder.get(i);
			JSpinner spValue = servo.get(cbValid);
			
			// The angle is shown in both branches; the box is ticked only when setOption left the
			// port's panel enabled and the block marks the port as used.
			if (pnlServo[i].isEnabled() && fPort) {
				spValue.setValue(angle);
				cbValid.setSelected(true);
			} else {
				spValue.setValue(angle);
				// When the box state actually changes, this fires cbServoItemListener, which
				// disables the spinner and records the port as unused on the block.
				cbValid.setSelected(false);
			} 
		}
		
		int speed = targetBlock.getMultiServoMotorsMoveSpeed();
		
		// The slider's listener then writes this speed back to the block and refreshes the
		// tooltip.
		sdSpeed.setValue(speed);
	}

	/**
	 * オプション変更時のプロパティ設定
	 */
	void setOption() {
		// Flag i controls index i; for example, fSvMotor1Used governs D9 and fSvMotor5Used governs
		// D2.
		boolean epins[] = new boolean[] {
				prop.fSvMotor1Used,
				prop.fSvMotor2Used,
				prop.fSvMotor3Used,
				prop.fSvMotor4Used,
				prop.fSvMotor5Used,
				prop.fSvMotor6Used,
				prop.fSvMotor7Used, 
				prop.fSvMotor8Used
		};
		
		for (int i = 0; i < 8; i++) {
			boolean valid = epins[i];

			pnlServo[i].setEnabled(valid);
			// Disables every child of the cell as well, that is the check box, the spinner and the
			// degree label, because disabling a panel alone leaves its children active.
			for(Component elm : pnlServo[i].getComponents()) {
				elm.setEnabled(valid);
			}
			if (!valid) {
				// Unticking fires cbServoItemListener, which disables the spinner and, when a
				// block is selected, clears that port on the block.
				servoOrder.get(i).setSelected(false);			
			}
		}
	}
	
	/**
	 * Keeps only digits, backspace (char 8) and '.'; any other typed key, such as 'a', is consumed
	 * so the text field ignores it.
	 */
	KeyAdapter spDxKeyAdapter = new KeyAdapter() {		
		public void keyTyped(KeyEvent e) {
			super.keyTyped(e);
			
			char keyChar = e.getKeyChar();
			if (!((keyChar >= '0' && keyChar <= '9') || 
					(keyChar == 8) || (keyChar == '.'))) {
				e.consume();
			}
			System.out.println("key: " + keyChar);
		}
	};
	
	
	/**
	 * サーボモータ角度値変更イベントリスナ
	 */
	ChangeListener spDxChangeListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			JSpinner target = (JSpinner)e.getSource();
			
			// Before any block has been selected there is nowhere to store the angle, so the
			// change stays in the widget only.
			if (targetBlock == null) return; // ignore.
			
			// Finds the check box whose spinner raised the event; its position in servoOrder is
			// the servo index, for example 4 for D2's spinner.
			for(JCheckBox elm : servoOrder) {
				if (servo.get(elm) == target) {
					int index = servoOrder.indexOf(elm);
					// The model was built from int arguments, so its value is an Integer.
					int value = (Integer)target.getValue();					
					
					targetBlock.setServoMotorDegree(index, value);

					// テストモードなら機器に送信する
					if (MainFrame.state.getState() ==
							MainFrame.SoftwareState.TestMode) {
						byte[] data = new byte[3];
						// Three-byte packet: the servo ID offset by the index, then the angle cast
						// to a byte, then 0. The cast keeps the low eight bits, so 180 becomes the
						// Java byte -76 (0xB4).
						data[0] = (byte)(TestModeIConID.ServoMotor1.getID() + index);
						data[1] = (byte)value;
						data[2] = 0;
						RobotConnector rc = RobotConnector.getInstance();
						rc.syncSend(data, 1, false);
					}
				}	
			}	
		}
	};
	
	/**
	 * サーボモータ有効化状態変更イベントリスナ
	 */
	ItemListener cbServoItemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			System.out.println("cbDx checked");
			JCheckBox target = (JCheckBox) e.getSource();
			JSpinner angle = servo.get(target);
			// The angle is editable only while its port is ticked.
			angle.setEnabled(target.isSelected());
			
			// Position in servoOrder gives the servo index the block expects.
			int index = servoOrder.indexOf(target);

			// Ticks made before any block is selected only change the widgets.
			if (targetBlock != null)
				targetBlock.setServoMotorEnabled(index, target.isSelected());
		}
	};
	
	/**
	 * サーボモータ移動速度変更イベントリスナ
	 */
	ChangeListener sdSpeedChangeListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			JSlider target = (JSlider)e.getSource();
			int speed = target.getValue();
			// Unlike the angle listener, this has no null check, so targetBlock must be set before
			// the slider moves; setProperty assigns it before calling setValue, and the
			// constructor moves the slider before this listener is attached.
			targetBlock.setMultiServoMotorMoveSpeed(speed);
			// The tooltip shows the current numeric speed, because the slider paints ticks but no
			// labels.
			target.setToolTipText(String.valueOf(target.getValue()));
			System.out.println(String.format("cl: , %d", target.getValue()));
		}
	};
	
	
	/**
	 * 角度値変更ホイールイベントリスナ
	 */
	MouseWheelListener spDxMouseWheelListener = new MouseWheelListener() {
		public void mouseWheelMoved(MouseWheelEvent e) {
			e.getScrollType();
			int rot = e.getWheelRotation();
			JSpinner target = (JSpinner)e.getSource();
			int max = (Integer)((SpinnerNumberModel)target.getModel()).getMaximum();
			int min = (Integer)((SpinnerNumberModel)target.getModel()).getMinimum();
			
			int val = (Integer)target.getValue();
			// Wheel rotation is negative when the wheel turns up or away from the user, so each
			// notch up adds 3 and each notch down subtracts 3; for example, 90 with rot -1 becomes
			// 93, and with rot 2 becomes 84.
			val += rot * -1 * 3;
			// Clamps to the model bounds, so 179 plus 3 gives 180 and 1 minus 3 gives 0.
			val = Math.min(Math.max(min, val), max);
			target.setValue(val);
		}
	};
	/**
	 * Angle spinners, one per port, created in the constructor and linked to their check boxes in
	 * setup().
	 */
	private JSpinner spD2;
	private JSpinner spD4;
	private JSpinner spD7;
	private JSpinner spD8;
	private JSpinner spD9;
	private JSpinner spD10;
	private JSpinner spD11;
	private JSpinner spD12;
	/**
	 * Row panels in servoOrder's index order; setOption enables or disables them, and setProperty
	 * reads their state.
	 */
	private JPanel[] pnlServo;

	/**
	 * Port check boxes, created in the constructor; their order of use comes from servoOrder, not
	 * from this field order.
	 */
	private JCheckBox cbD9;
	private JCheckBox cbD2;
	private JCheckBox cbD4;
	private JCheckBox cbD7;
	private JCheckBox cbD8;
	private JCheckBox cbD10;
	private JCheckBox cbD11;
	private JCheckBox cbD12;
}
