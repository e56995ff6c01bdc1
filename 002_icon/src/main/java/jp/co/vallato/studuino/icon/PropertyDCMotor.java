/*
 * Builds the DC motor property panel with absolutely positioned groups for connector, rotation
 * direction, speed, run time and stop mode. setProperty copies a block's motor settings into the
 * controls, and the listeners write each user change back into that ActionBox and repaint it.
 * Because setting a control's value fires its listener, loading a block can also rewrite some of
 * its values, such as a run time rounded to tenths of a second. Each pair of radio buttons sits in
 * its own ButtonGroup, so only one of each pair is on.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PropertyDCMotor extends PropertyAction {

	// port
	private JRadioButton rbM1;
	private JRadioButton rbM2;
	// rotation
	private JRadioButton rbCW;
	private JRadioButton rbCCW;
	// speed
	private JSlider sdSpeed;
	/**
	 * Mirrors the slider value; the key filter below limits what can be typed into it.
	 */
	private JTextField tfSpeed;
	// time settings
	private JSpinner spTimer;
	// stop mode
	private JRadioButton rbBrake;
	private JRadioButton rbCoast;

	public PropertyDCMotor() {
		lbItem.setIcon(new ImageIcon(PropertyDCMotor.class.getResource("/jp/co/vallato/studuino/icon/resources/dc.png")));

		// connector
		JPanel pnlConnector = new JPanel();
		pnlConnector.setLayout(null);
		pnlConnector.setForeground(new Color(0, 0, 128));
		pnlConnector.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,new Color(255, 255, 255),new Color(213, 223, 229)),"コネクター", TitledBorder.LEFT, TitledBorder.TOP, null, new Color(0, 0, 128)));
		pnlConnector.setBackground(new Color(255, 239, 213));	// papaya whip #ffefd5
		pnlConnector.setBounds(106, 16, 140, 55);
		add(pnlConnector);
		
		// M1 connector
		rbM1 = new JRadioButton("M1");
		// The default is selected before the listener is attached, so it writes nothing to a
		// block; rbCW and rbBrake follow the same order.
		rbM1.setSelected(true);
		rbM1.setForeground(new Color(0, 0, 128));
		rbM1.setFont(new Font("メイリオ", Font.PLAIN, 14));
		rbM1.setBackground(new Color(255, 239, 213));	// papaya whip #ffefd5
		rbM1.setBounds(15, 22, 47, 21);
		pnlConnector.add(rbM1);
		rbM1.addItemListener(rbItemListener);

		// M2 connector
		rbM2 = new JRadioButton("M2");
		rbM2.setForeground(new Color(0, 0, 128));
		rbM2.setFont(new Font("メイリオ", Font.PLAIN, 14));
		rbM2.setBackground(new Color(255, 239, 213));	// papaya whip #ffefd5
		rbM2.setBounds(73, 22, 47, 21);
		pnlConnector.add(rbM2);
		rbM2.addItemListener(rbItemListener);

		// rotation
		JPanel pnlRotation = new JPanel();
		pnlRotation.setLayout(null);
		pnlRotation.setForeground(new Color(0, 0, 128));
		pnlRotation.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,new Color(255, 255, 255),new Color(213, 223, 229)),"回転方向", TitledBorder.LEFT, TitledBorder.TOP, COMMON, new Color(0, 0, 128)));
		pnlRotation.setBackground(new Color(255, 239, 213));	// papaya whip #ffefd5
		pnlRotation.setBounds(106, 76, 140, 55);
		add(pnlRotation);

		// cw
		rbCW = new JRadioButton("正転");
		rbCW.setSelected(true);
		rbCW.setForeground(new Color(0, 0, 128));
		rbCW.setFont(new Font("メイリオ", Font.PLAIN, 14));
		rbCW.setBackground(new Color(255, 239, 213));	// papaya whip #ffefd5
		rbCW.setBounds(15, 22, 57, 27);
		pnlRotation.add(rbCW);
		rbCW.addItemListener(rbItemListener);

		// ccw
		rbCCW = new JRadioButton("逆転");
		rbCCW.setForeground(new Color(0, 0, 128));
		rbCCW.setFont(new Font("メイリオ", Font.PLAIN, 14));
		rbCCW.setBackground(new Color(255, 239, 213));	// papaya whip #ffefd5
		rbCCW.setBounds(73, 22, 57, 27);
		pnlRotation.add(rbCCW);
		rbCCW.addItemListener(rbItemListener);

		// speed
		JPanel pnlSpeed = new JPanel();
		pnlSpeed.setLayout(null);
		pnlSpeed.setForeground(new Color(0, 0, 128));
		pnlSpeed.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,new Color(255, 255, 255),new Color(213, 223, 229)),"速度", TitledBorder.LEFT, TitledBorder.TOP, COMMON, new Color(0, 0, 128)));
		pnlSpeed.setBackground(new Color(255, 239, 213));	// papaya whip #ffefd5
		pnlSpeed.setBounds(252, 16, 167, 110);
		add(pnlSpeed);

		// slider
		sdSpeed = new JSlider();
		// 10 is set before the 1..10 range and before the listener, so no block write happens; the
		// speed stays a whole number from 1 to 10.
		sdSpeed.setValue(10);
		sdSpeed.setSnapToTicks(true);
		sdSpeed.setPaintTicks(true);
		sdSpeed.setMinorTickSpacing(1);
		sdSpeed.setMinimum(1);
		sdSpeed.setMaximum(10);
		sdSpeed.setBackground(new Color(255, 239, 213));	// papaya whip #ffefd5
		sdSpeed.setBounds(36, 18, 95, 45);
		pnlSpeed.add(sdSpeed);
		sdSpeed.addChangeListener(sdSpeedChangeListener);

		// speed textfield
		tfSpeed = new JTextField();
		tfSpeed.setHorizontalAlignment(SwingConstants.RIGHT);
		tfSpeed.setColumns(10);
		tfSpeed.setBounds(66, 73, 47, 19);
		pnlSpeed.add(tfSpeed);
		
		// add listener
		tfSpeed.addActionListener(tfSpeedActionListener);
		tfSpeed.addKeyListener(tfSpeedKeyAdapter);

		// time
		JPanel pnlTime = new JPanel();
		pnlTime.setLayout(null);
		pnlTime.setForeground(new Color(0, 0, 128));
		pnlTime.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), "時間の設定", TitledBorder.LEFT, TitledBorder.TOP, COMMON, new Color(0, 0, 128)));
		pnlTime.setBackground(new Color(255, 239, 213));	// papaya whip #ffefd5
		pnlTime.setBounds(425, 16, 124, 110);
		add(pnlTime);

		// time spinbox
		spTimer = new JSpinner();
		spTimer.addChangeListener(spTimerChangeListener);
		// Run time in seconds from 0.1 to 25.5 in 0.1 steps, held as Double values that
		// spTimerChangeListener casts back.
		spTimer.setModel(new SpinnerNumberModel(new Double(1), new Double(0.1), new Double(25.5), new Double(0.1)));
		spTimer.setBounds(12, 40, 47, 20);
		
		// filter keys typed into the spinner's text field
		JTextField textField = ((JSpinner.DefaultEditor) spTimer.getEditor()).getTextField();
		textField.addKeyListener(spTimerKeyAdapter);

		pnlTime.add(spTimer);

		// stop
		JPanel pnlStop = new JPanel();
		pnlStop.setLayout(null);
		pnlStop.setForeground(new Color(0, 0, 128));
		pnlStop.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,new Color(255, 255, 255),new Color(213, 223, 229)),"停止", TitledBorder.LEFT, TitledBorder.TOP, null, new Color(0, 0, 128)));
		pnlStop.setBackground(new Color(255, 239, 213));		// papaya whip #ffefd5
		pnlStop.setBounds(555, 16, 131, 110);
		add(pnlStop);
		
		rbBrake = new JRadioButton("ブレーキあり");
		rbBrake.setSelected(true);
		rbBrake.setForeground(new Color(0, 0, 128));
		rbBrake.setFont(new Font("メイリオ", Font.PLAIN, 14));
		rbBrake.setBackground(new Color(255, 239, 213));	// papaya whip #ffefd5
		rbBrake.setBounds(8, 29, 115, 21);
		pnlStop.add(rbBrake);
		rbBrake.addItemListener(rbItemListener);
		
		rbCoast = new JRadioButton("ブレーキなし");
		rbCoast.setForeground(new Color(0, 0, 128));
		rbCoast.setFont(new Font("メイリオ", Font.PLAIN, 14));
		rbCoast.setBackground(new Color(255, 239, 213));	// papaya whip #ffefd5
		rbCoast.setBounds(8, 63, 115, 21);
		pnlStop.add(rbCoast);
		rbCoast.addItemListener(rbItemListener);

		// button group connector
		ButtonGroup bgConnector = new ButtonGroup();
		// Each ButtonGroup makes its two buttons exclusive; choosing one fires DESELECTED on the
		// other, which rbItemListener ignores.
		bgConnector.add(rbM1);
		bgConnector.add(rbM2);
		
		// button group rotation
		ButtonGroup bgRotation = new ButtonGroup();
		bgRotation.add(rbCW);
		bgRotation.add(rbCCW);
		
		// button group stop
		ButtonGroup bgStop = new ButtonGroup();
		bgStop.add(rbBrake);
		bgStop.add(rbCoast);
	}

	@Override
	void setProperty(BaseBox target) {
		// targetBlock is assigned first, because the setValue and setSelected calls below fire
		// listeners that write into targetBlock.
		targetBlock = (ActionBox) target;
		int connector = targetBlock.getDCMotorPort();
		int speed = targetBlock.getDCMotorSpeed();
		// A changed value fires sdSpeedChangeListener, which stores it back and refreshes tfSpeed;
		// the explicit setText still covers an unchanged value, which fires no event.
		sdSpeed.setValue(speed);
		tfSpeed.setText(Integer.toString(speed));
		int time = targetBlock.getDCMotorTime();
		// Milliseconds to seconds, e.g. 1500 becomes 1.5; the spinner's listener then stores the
		// value rounded to 100 ms, so 1234 is written back as 1200.
		spTimer.setValue((double)time/1000);
		int brake = targetBlock.getDCMotorStopMode();
		int rot = targetBlock.getDCMotorDirection();
		// Stored codes are compared with enum ordinals; a code matching neither option leaves the
		// buttons as they were.
		if( connector == DCMOTOR.MOTOR1.ordinal()) {
			rbM1.setSelected(true);
		} else if( connector == DCMOTOR.MOTOR2.ordinal()) {
			rbM2.setSelected(true);
		}
		if( brake == STOPMODE.Brake.ordinal()) {
			rbBrake.setSelected(true);
		} else if( brake == STOPMODE.Coast.ordinal()) {
			rbCoast.setSelected(true);
		}
		if( rot == DIRECTION.CW.ordinal()) {
			rbCW.setSelected(true);
		} else if( rot == DIRECTION.CCW.ordinal()) {
			rbCCW.setSelected(true);
		}
	}

	@Override
	void setOption() {
	}

	ItemListener rbItemListener = new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent e) {
			System.out.println("rb checke");
			// Only the SELECTED half of a switch is handled, so the newly chosen button alone
			// writes its value.
			if(e.getStateChange() != ItemEvent.SELECTED) return;
			JRadioButton target = (JRadioButton)e.getSource();
			// Each button writes a fixed code to one setting: M1/M2 the port 0/1, CW/CCW the
			// direction 0/1, brake/coast the stop mode 0/1; the repaint then shows the change on
			// the block.
			if(target == rbM1){
				targetBlock.setDCMotorPort(0);
			}
			else if(target == rbM2){
				targetBlock.setDCMotorPort(1);
			}
			
			if(target == rbCW){
				targetBlock.setDCMotorDirection(0);
			}
			else if(target == rbCCW){
				targetBlock.setDCMotorDirection(1);
			}
			
			if(target == rbBrake){
				targetBlock.setDCMotorStopMode(0);
			}
			else if(target == rbCoast){
				targetBlock.setDCMotorStopMode(1);
			}
			
			targetBlock.repaint();
		}
	};
	
	KeyAdapter spTimerKeyAdapter = new KeyAdapter() {
		@Override
		public void keyTyped(KeyEvent e) {
			super.keyTyped(e);
			char keyChar = e.getKeyChar();
			// Number
			if((keyChar < '0' || keyChar > '9') && (keyChar != KeyEvent.VK_BACK_SPACE) && (keyChar != '.')) {
				e.consume();
				System.out.println("val: " + spTimer.getValue());
			}
			System.out.println("key: "+keyChar);
		}
	};

	ChangeListener spTimerChangeListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {

			double tmp= (Double) spTimer.getValue();
			// Rounds to the nearest tenth of a second before converting to milliseconds: 1.26 s
			// gives round(12.6) = 13, then 1300 ms; 25.5 s gives 25500.
			int time = (int)Math.round(tmp * 10) * 100;
			targetBlock.setDCMotorTime(time);
			targetBlock.repaint();
			System.out.println(String.format("value: %e %d",tmp, time));
		}
	};

	ChangeListener sdSpeedChangeListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			JSlider target = (JSlider) e.getSource();
			int speed = target.getValue();
			// The slider value is stored as is and then mirrored into tfSpeed, keeping the two in
			// step.
			targetBlock.setDCMotorSpeed(speed);
			targetBlock.repaint();
			tfSpeed.setText(String.valueOf(target.getValue()));
			System.out.println(String.format("cl: , %d", target.getValue()));
		}
	};
	
	KeyAdapter tfSpeedKeyAdapter = new KeyAdapter(){

		@Override
		public void keyTyped(KeyEvent e) {
			super.keyTyped(e);
			char keyChar = e.getKeyChar();
			// Number
			if((keyChar < '0' || keyChar > '9') && (keyChar != KeyEvent.VK_BACK_SPACE)) {
				e.consume();
			}
			// Once the field holds two characters, every further typed key is dropped as well,
			// capping typed input at two characters such as "10".
			if(tfSpeed.getText().length() > 1){
				e.consume();
			}
			System.out.println("key: "+keyChar);
			System.out.println(String.format("keyChar %c textfield: %s",keyChar, tfSpeed.getText()));
		}

		@Override
		public void keyPressed(KeyEvent e) {
			super.keyPressed(e);
			System.out.println(String.format("keypressed. textfield: %s",tfSpeed.getText()));
		}

		@Override
		public void keyReleased(KeyEvent e) {
			super.keyReleased(e);
		}
		
	};
	
	ActionListener tfSpeedActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			String val = tfSpeed.getText();
			System.out.println("value: "+ val);
			
		}
	};
}
