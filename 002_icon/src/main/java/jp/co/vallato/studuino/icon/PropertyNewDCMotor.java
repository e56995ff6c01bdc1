/*
 * Builds the property panel for a DC motor action block: radio-button pairs for output port,
 * rotation direction and stop mode, plus spinners for speed and run time, laid out as one row of
 * bordered sections. setProperty binds the panel to an ActionBox and copies its motor settings
 * into the controls. After that the listeners write each user change straight back into that block
 * and repaint it. setOption enables each port button according to prop flags. The spinner
 * listeners share targetBlock and drop edits while it is still null, so nothing is stored before
 * setProperty has run.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.co.vallato.studuino.icon.forms.BigSpinner;

public class PropertyNewDCMotor extends PropertyAction
{
	/**
	 * Supplies every label and border title; a missing key makes getString throw
	 * MissingResourceException while the panel is being constructed.
	 */
	ResourceBundle BUNDLE = ResourceBundle.getBundle("jp.co.vallato.studuino.icon.resources.text.Icon_hiragana_ja");
	// rb
	private JRadioButton rbM1, rbM2, rbCW, rbCCW, rbBrake, rbCoast;

	private JPanel panel;
	/**
	 * Speed spinner; its model accepts whole numbers 1 to 10.
	 */
	private BigSpinner bsSpeed;
	/**
	 * Run-time spinner in seconds; the block stores the same value in milliseconds.
	 */
	private BigSpinner bsTime;

	public PropertyNewDCMotor()
	{
		// Each group makes its two buttons mutually exclusive, so picking one fires DESELECTED on
		// the other button and SELECTED on the new one.
		final ButtonGroup bgConnector = new ButtonGroup();
		final ButtonGroup bgRotation = new ButtonGroup();
		final ButtonGroup bgStop = new ButtonGroup();

		panel = new JPanel();
		panel.setBackground(getBackground());
		panel.setBounds(12, 20, 860, 145);
		add(panel);
		// Sections sit in a single row; each section's equal preferred and maximum widths fix its
		// column width.
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		//---------------------------------------------------
		// 出力ポート
		//---------------------------------------------------

		final JPanel pnlConnector = new JPanel();
		panel.add(pnlConnector);
		// Null layout: the buttons inside are placed only by their setBounds coordinates.
		pnlConnector.setLayout(null);
		pnlConnector.setForeground(new Color(0, 0, 128));
		pnlConnector.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)),
				BUNDLE.getString("PropertyNewDCMotor.pnlConnector.borderTitle"), TitledBorder.LEFT, TitledBorder.TOP, TITLE_BORDER, new Color(0, 0, 128)));
		pnlConnector.setBackground(new Color(255, 239, 213));
		pnlConnector.setPreferredSize(new Dimension(100, 500));
		pnlConnector.setMaximumSize(new Dimension(100, 500));

		// ---M1
		rbM1 = new JRadioButton(BUNDLE.getString("PropertyNewDCMotor.rbM1.text"));
		// Selected before the listener is attached, so this default writes nothing to any block.
		rbM1.setSelected(true);
		rbM1.setForeground(new Color(0, 0, 128));
		rbM1.setFont(COMMON);
		rbM1.setBackground(new Color(255, 239, 213));
		rbM1.setBounds(15, 40, 77, 21);
		pnlConnector.add(rbM1);
		// rbItemListener is a field initializer, which Java runs before the constructor body, so
		// it is already non-null when registered here.
		rbM1.addItemListener(rbItemListener);

		// ---M2
		rbM2 = new JRadioButton(BUNDLE.getString("PropertyNewDCMotor.rbM2.text"));
		rbM2.setForeground(new Color(0, 0, 128));
		rbM2.setFont(COMMON);
		rbM2.setBackground(new Color(255, 239, 213));
		rbM2.setBounds(15, 90, 77, 21);
		pnlConnector.add(rbM2);
		rbM2.addItemListener(rbItemListener);

		bgConnector.add(rbM1);
		bgConnector.add(rbM2);

		//---------------------------------------------------
		// 回転方向
		//---------------------------------------------------

		final JPanel pnlRotation = new JPanel();
		panel.add(pnlRotation);
		pnlRotation.setLayout(null);
		pnlRotation.setForeground(new Color(0, 0, 128));
		pnlRotation.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)),
				BUNDLE.getString("PropertyNewDCMotor.pnlRotation.borderTitle"), TitledBorder.LEFT, TitledBorder.TOP, TITLE_BORDER, new Color(0, 0, 128)));
		pnlRotation.setBackground(new Color(255, 239, 213));
		pnlRotation.setPreferredSize(new Dimension(170, 500));
		pnlRotation.setMaximumSize(new Dimension(170, 500));

		// ---時計回り
		rbCW = new JRadioButton(BUNDLE.getString("PropertyNewDCMotor.rbCW.text"));
		rbCW.setSelected(true);
		rbCW.setForeground(new Color(0, 0, 128));
		rbCW.setFont(COMMON);
		rbCW.setBackground(new Color(255, 239, 213));
		rbCW.setBounds(15, 40, 149, 27);
		pnlRotation.add(rbCW);
		rbCW.addItemListener(rbItemListener);

		// ---反時計回り
		rbCCW = new JRadioButton(BUNDLE.getString("PropertyNewDCMotor.rbCCW.text"));
		rbCCW.setForeground(new Color(0, 0, 128));
		rbCCW.setFont(COMMON);
		rbCCW.setBackground(new Color(255, 239, 213));
		rbCCW.setBounds(15, 90, 149, 27);
		pnlRotation.add(rbCCW);
		rbCCW.addItemListener(rbItemListener);

		bgRotation.add(rbCW);
		bgRotation.add(rbCCW);

		//---------------------------------------------------
		// 速度
		//---------------------------------------------------

		final JPanel pnlSpeed = new JPanel();
		panel.add(pnlSpeed);
		pnlSpeed.setLayout(null);
		pnlSpeed.setForeground(new Color(0, 0, 128));
		pnlSpeed.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)),
				BUNDLE.getString("PropertyNewDCMotor.pnlSpeed.borderTitle"), TitledBorder.LEFT, TitledBorder.TOP, TITLE_BORDER, new Color(0, 0, 128)));
		pnlSpeed.setBackground(new Color(255, 239, 213));
		pnlSpeed.setPreferredSize(new Dimension(150, 500));
		pnlSpeed.setMaximumSize(new Dimension(150, 500));

		// ---速度
		bsSpeed = new BigSpinner();
		// Default 10, range 1 to 10, step 1; the "#" editor format shows whole numbers only.
		bsSpeed.setModel(new SpinnerNumberModel(10, 1, 10, 1));
		bsSpeed.setEditor("#");
		bsSpeed.setBounds(12, 28, 116, 104);
		bsSpeed.setBackground(getBackground());
		// Typed text reaches sdSpeedChangeListener, which clamps it and stores it on the block.
		bsSpeed.addDocumentListener(sdSpeedChangeListener);
		pnlSpeed.add(bsSpeed);
		registerFocusListener(bsSpeed.getTextField());

		//---------------------------------------------------
		// 時間
		//---------------------------------------------------

		final JPanel pnlTime = new JPanel();
		panel.add(pnlTime);
		pnlTime.setLayout(null);
		pnlTime.setForeground(new Color(0, 0, 128));
		pnlTime.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)),
				BUNDLE.getString("PropertyNewDCMotor.pnlTime.borderTitle"),
				TitledBorder.LEFT, TitledBorder.TOP, TITLE_BORDER, new Color(0, 0, 128)));
		pnlTime.setBackground(new Color(255, 239, 213));
		pnlTime.setPreferredSize(new Dimension(220, 500));
		pnlTime.setMaximumSize(new Dimension(220, 500));

		//   スピナ
		bsTime = new BigSpinner();
		// Default 1.0 s, range 0.1 to 25.5 s in 0.1 s steps; the block keeps milliseconds, so 1.0
		// corresponds to 1000.
		bsTime.setModel(new SpinnerNumberModel(1, 0.1, 25.5, 0.1));
		bsTime.setEditor("#0.0");
		bsTime.setBounds(12, 25, 118, 108);
		bsTime.setBackground(getBackground());
		bsTime.addDocumentListener(spTimerChangeListener);
		pnlTime.add(bsTime);
		registerFocusListener(bsTime.getTextField());

		//---------------------------------------------------
		// ストップの種類
		//---------------------------------------------------

		final JPanel pnlStop = new JPanel();
		panel.add(pnlStop);
		pnlStop.setLayout(null);
		pnlStop.setForeground(new Color(0, 0, 128));
		pnlStop.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)),
				BUNDLE.getString("PropertyNewDCMotor.pnlStop.borderTitle"), TitledBorder.LEFT, TitledBorder.TOP, TITLE_BORDER, new Color(0, 0, 128)));
		pnlStop.setBackground(new Color(255, 239, 213));
		pnlStop.setPreferredSize(new Dimension(220, 500));
		pnlStop.setMaximumSize(new Dimension(220, 500));

		// ---ストップ
		rbBrake = new JRadioButton(BUNDLE.getString("PropertyNewDCMotor.rbBrake.text"));
		rbBrake.setSelected(true);
		rbBrake.setForeground(new Color(0, 0, 128));
		rbBrake.setFont(COMMON);
		rbBrake.setBackground(new Color(255, 239, 213));
		rbBrake.setBounds(8, 40, 169, 21);
		pnlStop.add(rbBrake);
		rbBrake.addItemListener(rbItemListener);

		// ---フリー走行
		rbCoast = new JRadioButton(BUNDLE.getString("PropertyNewDCMotor.rbCoast.text"));
		rbCoast.setForeground(new Color(0, 0, 128));
		rbCoast.setFont(COMMON);
		rbCoast.setBackground(new Color(255, 239, 213));
		rbCoast.setBounds(8, 90, 169, 21);
		pnlStop.add(rbCoast);
		rbCoast.addItemListener(rbItemListener);

		bgStop.add(rbBrake);
		bgStop.add(rbCoast);
	}

	@Override
	/** プロパティの初期表示*/
	void setProperty(BaseBox target) {
		// Assigned first, so any listener callbacks fired by the setters below update this block
		// rather than the previous one.
		targetBlock = (ActionBox)target;

		int connector = targetBlock.getDCMotorPort();
		int speed = targetBlock.getDCMotorSpeed();
		bsSpeed.setValue(speed);

		int time = targetBlock.getDCMotorTime();
		// Block time is in milliseconds; dividing as a double keeps tenths, e.g. 1200 becomes 1.2
		// s.
		bsTime.setValue((double)time / 1000);

		int brake = targetBlock.getDCMotorStopMode();
		int rot = targetBlock.getDCMotorDirection();

		// A stored value that matches neither ordinal leaves that group's current selection
		// unchanged; the same holds for stop mode and direction below.
		if(connector == DCMOTOR.MOTOR1.ordinal()){
			rbM1.setSelected(true);
		}else if(connector == DCMOTOR.MOTOR2.ordinal()){
			rbM2.setSelected(true);
		}

		if(brake == STOPMODE.Brake.ordinal()){
			rbBrake.setSelected(true);
		}else if (brake == STOPMODE.Coast.ordinal()){
			rbCoast.setSelected(true);
		}

		if(rot == DIRECTION.CW.ordinal()){
			rbCW.setSelected(true);
		}else if(rot == DIRECTION.CCW.ordinal()){
			rbCCW.setSelected(true);
		}
	}

	/**
	 * Enables each port button only when prop reports that motor as used; a disabled button can
	 * still remain the selected one.
	 */
	@Override
	/** オプションの表示設定*/
	void setOption(){
		// モータ接続有無
		rbM1.setEnabled(prop.fDCMotor1Used);
		rbM2.setEnabled(prop.fDCMotor2Used);
	}

	/** ラジオボタン監視*/
	ItemListener rbItemListener = new ItemListener()
	{
		// Only SELECTED events are handled, so the DESELECTED event the ButtonGroup fires for the
		// other button of a pair is ignored. Each button writes 0 or 1 into the block field that
		// belongs to its own group, then the block is repainted.
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			System.out.println("rb checke");
			if (e.getStateChange() != ItemEvent.SELECTED){
				return;
			}

			JRadioButton target = (JRadioButton) e.getSource();
			//接続コネクタ
			if(target == rbM1) {
				targetBlock.setDCMotorPort(0);
			}else if(target == rbM2){
				targetBlock.setDCMotorPort(1);
			}

			// 回転方向
			if(target == rbCW){
				targetBlock.setDCMotorDirection(0);
			}else if(target == rbCCW) {
				targetBlock.setDCMotorDirection(1);
			}

			// ストップの種類
			if(target == rbBrake) {
				targetBlock.setDCMotorStopMode(0);
			}else if(target == rbCoast) {
				targetBlock.setDCMotorStopMode(1);
			}

			targetBlock.repaint();
		}
	};

	/** スピナ監視*/
	ChangeListener spTimerChangeListener = new ChangeListener() {
		@Override  // テキストの書き換え
		public void stateChanged(final ChangeEvent e) {
			// The cast requires the event source to be the spinner's JTextField.
			JTextField target = (JTextField) e.getSource();

			// Edits made before setProperty has bound a block are dropped.
			if(targetBlock == null){
				return;
			}

			// Text that is not a number, such as an empty field while typing, throws
			// NumberFormatException; the empty catch swallows it, so the block keeps its last
			// value.
			try{
				double tmp = Double.parseDouble(target.getText());
				// Clamps to the spinner's range, so typed 30 becomes 25.5 and 0 becomes 0.1.
				tmp = (tmp < 0.1) ? 0.1 : (tmp > 25.5) ? 25.5 : tmp;
				// Rounds to the nearest tenth and converts to milliseconds: 1.24 gives round(12.4)
				// = 12, times 100 = 1200 ms; 25.5 gives 25500.
				int time = ( (int)Math.round(tmp * 10)) * 100;
				targetBlock.setDCMotorTime(time);
				// Integer division gives whole seconds for the icon: 1200 becomes 1, and 900
				// becomes 0.
				targetBlock.setTimeImage(time/1000);
				targetBlock.repaint();
			}catch (NumberFormatException ex) {
			}
		}
	};

	/** スピナ監視*/
	ChangeListener sdSpeedChangeListener = new ChangeListener() {
		@Override  // テキストの書き換え
		public void stateChanged(final ChangeEvent e) {
			JTextField target = (JTextField) e.getSource();

			if(targetBlock == null){
				return;
			}

			try{
				// Text like "3.5" or "" fails to parse and is ignored by the empty catch; integers
				// in range pass unchanged, 0 becomes 1 and 12 becomes 10.
				int speed = Integer.parseInt(target.getText());
				speed = (speed < 1) ? 1 : (speed > 10) ? 10 : speed;
				targetBlock.setDCMotorSpeed(speed);
				targetBlock.setSpeedImage(speed);
				targetBlock.repaint();
			}catch (NumberFormatException ex) {
			}
		}
	};
}
