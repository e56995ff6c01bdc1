/*
 * A property panel for move and rotation blocks that copies the selected ActionBox's speed, run
 * time, stop mode and (for rotation blocks only) direction into Swing controls. Each control's
 * listener then writes user changes straight back to that block and repaints it. setProperty must
 * run before any control is touched, because every listener dereferences targetBlock. When the
 * rotation panel is hidden, the time and stop panels slide left into its place.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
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

public class PropertyMove extends PropertyAction {
	/* 各タイトルを縦に並べたときのx座標 */
	private int posXTime;
	private int posXStop;
	/**
	 * Each NoRotation x is the normal x minus the rotation panel width and the gap: 450 - 165 - 8
	 * = 277 for time and 580 - 165 - 8 = 407 for stop.
	 */
	private int posXTimeNoRotation;
	private int posXStopNoRotation;
	
	/* パネル間の間隔 */
	private final int space = 8;
	private JTextField tfSpeed;
	private JPanel pnlSpeed;
	private JPanel pnlRotation;
	private JPanel pnlTime;
	private JPanel pnlStop;
	private JSlider sdSpeed;
	private JRadioButton rbRotationRight;
	private JRadioButton rbRotationLeft;
	private JSpinner spTimer;
	private JRadioButton rbBrake;
	private JRadioButton rbCoast;

	/**
	 * Create the panel.
	 */
	public PropertyMove() {
		
		pnlSpeed = new JPanel();
		pnlSpeed.setLayout(null);
		pnlSpeed.setForeground(new Color(0, 0, 128));
		pnlSpeed.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), "速度", TitledBorder.LEFT, TitledBorder.TOP, COMMON, new Color(0, 0, 128)));
		pnlSpeed.setBackground(new Color(255, 239, 213));
		pnlSpeed.setBounds(106, 16, 167, 110);
		add(pnlSpeed);
		
		// Speed runs 1 to 10 in steps of 1, with snap-to-ticks so the thumb never rests between
		// whole values.
		sdSpeed = new JSlider();
		sdSpeed.setMinimum(1);
		sdSpeed.setValue(10);
		sdSpeed.setSnapToTicks(true);
		sdSpeed.setPaintTicks(true);
		sdSpeed.setMinorTickSpacing(1);
		sdSpeed.setMaximum(10);
		sdSpeed.setBackground(new Color(255, 239, 213));
		sdSpeed.setBounds(36, 18, 95, 45);
		pnlSpeed.add(sdSpeed);
		// The listener is attached only after setValue(10), so building the panel does not push a
		// speed into a block.
		sdSpeed.addChangeListener(clSpeed);
		
		tfSpeed = new JTextField();
		tfSpeed.setHorizontalAlignment(SwingConstants.RIGHT);
		tfSpeed.setBounds(66, 73, 47, 19);
		pnlSpeed.add(tfSpeed);
		tfSpeed.setColumns(10);
		// kaSpeed limits what can be typed here.
		tfSpeed.addKeyListener(kaSpeed);
		tfSpeed.addActionListener(tfSpeedActionListener);
		
		pnlRotation = new JPanel();
		pnlRotation.setLayout(null);
		pnlRotation.setForeground(new Color(0, 0, 128));
		pnlRotation.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), "回転方向", TitledBorder.LEFT, TitledBorder.TOP, COMMON, new Color(0, 0, 128)));
		pnlRotation.setBackground(new Color(255, 239, 213));
		pnlRotation.setBounds(279, 16, 165, 110);
		add(pnlRotation);
		
		rbRotationRight = new JRadioButton("右回り");
		rbRotationRight.setSelected(true);
		rbRotationRight.setForeground(new Color(0, 0, 128));
		rbRotationRight.setFont(new Font("メイリオ", Font.PLAIN, 14));
		rbRotationRight.setBackground(new Color(255, 239, 213));
		rbRotationRight.setBounds(8, 29, 84, 21);
		pnlRotation.add(rbRotationRight);
		rbRotationRight.addItemListener(mItemListener);
		
		rbRotationLeft = new JRadioButton("左回り");
		rbRotationLeft.setForeground(new Color(0, 0, 128));
		rbRotationLeft.setFont(new Font("メイリオ", Font.PLAIN, 14));
		rbRotationLeft.setBackground(new Color(255, 239, 213));
		rbRotationLeft.setBounds(8, 63, 84, 21);
		pnlRotation.add(rbRotationLeft);
		rbRotationLeft.addItemListener(mItemListener);
		
		// The group makes the two direction buttons mutually exclusive, so selecting one fires a
		// DESELECTED event for the other.
		ButtonGroup bgRotation = new ButtonGroup();
		bgRotation.add(rbRotationLeft);
		bgRotation.add(rbRotationRight);
		
		pnlTime = new JPanel();
		pnlTime.setLayout(null);
		pnlTime.setForeground(new Color(0, 0, 128));
		pnlTime.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), "時間の設定", TitledBorder.LEFT, TitledBorder.TOP, COMMON, new Color(0, 0, 128)));
		pnlTime.setBackground(new Color(255, 239, 213));
		pnlTime.setBounds(450, 16, 124, 110);
		add(pnlTime);
		
		spTimer = new JSpinner();
		spTimer.addChangeListener(mChangeListener);
		// The spinner holds seconds from 0.1 to 25.5 in 0.1 steps, starting at 1.0;
		// mChangeListener converts them to milliseconds for the block.
		spTimer.setModel(new SpinnerNumberModel(new Double(1), new Double(0.1), new Double(25.5), new Double(0.1)));
		spTimer.setBounds(12, 40, 47, 20);
		pnlTime.add(spTimer);

		// setModel replaces the spinner's editor, so the key filter must be attached after it or
		// it would land on a discarded text field. The default editor for a number model is a
		// DefaultEditor subclass, so the cast holds.
		JTextField textField = ((JSpinner.DefaultEditor) spTimer.getEditor()).getTextField();
		textField.addKeyListener(mKeyAdapter);

		pnlStop = new JPanel();
		pnlStop.setLayout(null);
		pnlStop.setForeground(new Color(0, 0, 128));
		pnlStop.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), "停止", TitledBorder.LEFT, TitledBorder.TOP, null, new Color(0, 0, 128)));
		pnlStop.setBackground(new Color(255, 239, 213));
		pnlStop.setBounds(580, 16, 131, 110);
		add(pnlStop);
		
		rbBrake = new JRadioButton("ブレーキあり");
		rbBrake.setSelected(true);
		rbBrake.setForeground(new Color(0, 0, 128));
		rbBrake.setFont(new Font("メイリオ", Font.PLAIN, 14));
		rbBrake.setBackground(new Color(255, 239, 213));
		rbBrake.setBounds(8, 29, 115, 21);
		pnlStop.add(rbBrake);
		rbBrake.addItemListener(mItemListener);
		
		rbCoast = new JRadioButton("ブレーキなし");
		rbCoast.setForeground(new Color(0, 0, 128));
		rbCoast.setFont(new Font("メイリオ", Font.PLAIN, 14));
		rbCoast.setBackground(new Color(255, 239, 213));
		rbCoast.setBounds(8, 63, 115, 21);
		pnlStop.add(rbCoast);
		rbCoast.addItemListener(mItemListener);
		
		// Brake and coast are exclusive in the same way as the direction buttons.
		ButtonGroup bgBrake = new ButtonGroup();
		bgBrake.add(rbBrake);
		bgBrake.add(rbCoast);
		
		/* 各タイトルを縦に並べたときのx座標(回転方向が消えても表示位置が動かないようにする) */
		posXTime = pnlTime.getLocation().x;
		posXStop = pnlStop.getLocation().x;
		posXTimeNoRotation = posXTime - pnlRotation.getSize().width - space; 
		posXStopNoRotation = posXStop - pnlRotation.getSize().width - space;
	}

	@Override
	void setProperty(BaseBox target) {
		lbItem.setIcon(target.getIcon());
		// targetBlock is assigned before any control is set, because the setValue and setSelected
		// calls below fire the listeners, which write back into it.
		targetBlock = (ActionBox)target;
		int speed = targetBlock.getMoveSpeed();
		sdSpeed.setValue(speed);
		tfSpeed.setText(Integer.toString(speed));
		int time = targetBlock.getMoveTime();

		// The block stores milliseconds and the spinner shows seconds, e.g. 1500 becomes 1.5. The
		// change listener then writes the value back in 100 ms steps.
		spTimer.setValue(time / 1000.0);
		int brake = targetBlock.getMoveStopMode();
		int rot =  targetBlock.getRotateDirection();
		// If the stored mode matches neither ordinal, the previous selection is left as it was.
		if (brake == STOPMODE.Brake.ordinal()) {
			rbBrake.setSelected(true);
		} else if (brake == STOPMODE.Coast.ordinal()) {
			rbCoast.setSelected(true);
		}
		// Only ARotation blocks show a direction; both branches reset the panel positions, because
		// the same panel instance is reused across block types.
		if (targetBlock.nBlockID == InstructionID.ARotation.getID()) {
			// 回転方向を表示する
			pnlRotation.setVisible(true);
			pnlRotation.setEnabled(true);
			pnlTime.setLocation(new Point(posXTime, pnlTime.getLocation().y));
			pnlStop.setLocation(new Point(posXStop, pnlStop.getLocation().y));
			if (rot == DIRECTION.CW.ordinal()) {
				rbRotationRight.setSelected(true);
			} else if (rot == DIRECTION.CCW.ordinal()) {
				rbRotationLeft.setSelected(true);
			}
		} else {
			// 回転方向を表示しない
			pnlRotation.setEnabled(false);
			pnlRotation.setVisible(false);
			pnlTime.setLocation(new Point(posXTimeNoRotation, pnlTime.getLocation().y));
			pnlStop.setLocation(new Point(posXStopNoRotation, pnlStop.getLocation().y));		
		}
	}

	@Override
	void setOption() {
	}

	/**
	 * One listener serves all four radio buttons and tells them apart by source identity. Right
	 * and brake map to 0, left and coast to 1.
	 */
	ItemListener mItemListener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			System.out.println("rb checke");
			// Each click also produces a DESELECTED event for the other button in the group;
			// ignoring it stops that button from overwriting the value.
			if (e.getStateChange() != ItemEvent.SELECTED) return;

			JRadioButton target = (JRadioButton) e.getSource();

			// 回転方向の設定
			if (target == rbRotationRight) {
				targetBlock.setRotationDirection(0);				
			} else if (target == rbRotationLeft) {
				targetBlock.setRotationDirection(1);				
			}

			// ブレーキの設定
			if (target == rbBrake) {
				targetBlock.setMoveStopMode(0);
				targetBlock.setBrakeImage(0);
			} else if (target == rbCoast) {
				targetBlock.setMoveStopMode(1);
				targetBlock.setBrakeImage(1);
			}
			targetBlock.repaint();
		}
	};

	KeyAdapter mKeyAdapter = new KeyAdapter() {
		@Override
		public void keyTyped(java.awt.event.KeyEvent e) {
			super.keyTyped(e);
			char numChar = e.getKeyChar();
			// 数字もしくは編集キー以外をconsumeする
			if (((numChar < '0') || (numChar > '9')) && (numChar != 8) && (numChar != '.')) {
				e.consume();
				System.out.println("val: " + spTimer.getValue());
			}
			System.out.println("key: " + numChar);
		}
	};

	ChangeListener mChangeListener = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			
			double tmp = (double) spTimer.getValue();
			// Rounds seconds to the nearest tenth before scaling to milliseconds, e.g. 2.35 →
			// round(23.5) = 24 → 2400 ms.
			int time = (int) (Math.round(tmp * 10)) * 100;
			targetBlock.setMoveTime(time);
			// The image receives whole seconds through integer division, so 2400 ms shows as 2.
			targetBlock.setTimeImage(time / 1000);
			targetBlock.repaint();
			System.out.println(String.format("value: %e %d", tmp, time));
		}
	};

	/**
	 * Mirrors the slider into the block and into tfSpeed, so that setProperty's sdSpeed.setValue
	 * also refreshes the text field.
	 */
	ChangeListener clSpeed = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			JSlider target = (JSlider) e.getSource();
			int speed = target.getValue();
			targetBlock.setMoveSpeed(speed);
			targetBlock.setSpeedImage(speed);
			targetBlock.repaint();
			tfSpeed.setText(String.valueOf(target.getValue()));
			System.out.println(String.format("cl: , %d", target.getValue()));
		}
	};
	KeyAdapter kaSpeed = new KeyAdapter() {
		@Override
		public void keyTyped(KeyEvent e) {
			super.keyTyped(e);
			char numChar = e.getKeyChar();
			// 数字もしくは編集キー以外をconsumeする
			if (((numChar < '0') || (numChar > '9')) && (numChar != 8)) {
				e.consume();
			}
			// Once the field already holds two or more characters, any further typed character is
			// consumed, which caps input at two digits such as "10".
			if (tfSpeed.getText().length() > 1) {
				e.consume();
			}
			System.out.println("key: " + numChar);
			System.out.println(String.format("keyChar %c textfield: %s", e.getKeyChar(), tfSpeed.getText()));
		};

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
			System.out.println("value: " + val);
		}
	};
}
