/*
 * Builds a Swing property panel for a movement action block. Four side-by-side sections hold
 * rotation-direction radio buttons, a speed spinner (1 to 10), a time spinner in seconds (0.1 to
 * 25.5) and brake or coast stop-mode radio buttons. setProperty binds a block, copies its stored
 * values into the controls, and shows the rotation section only for the rotation instruction. The
 * listeners then write each user change back into the bound targetBlock, update its icon images
 * and repaint it; the two text listeners do nothing until a block is bound.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.co.vallato.studuino.icon.forms.BigSpinner;

public class PropertyNewMove extends PropertyAction {
	/**
	 * Supplies every border title and button or label text shown on this panel.
	 */
	ResourceBundle BUNDLE = ResourceBundle.getBundle("jp.co.vallato.studuino.icon.resources.text.Icon_hiragana_ja");
	private JPanel pnlSpeed;
	private JPanel pnlRotation;
	private JPanel pnlTime;
	private JPanel pnlStop;
	private JRadioButton rbRotationRight;
	private JRadioButton rbRotationLeft;
	private JSpinner spTimer;
	private JRadioButton rbBrake;
	private JRadioButton rbCoast;

	public PropertyNewMove() {
		ButtonGroup bgRotation = new ButtonGroup();
		ButtonGroup bgBrake = new ButtonGroup();

		// The outer panel sits at fixed bounds in this component, while its horizontal BoxLayout
		// places the four sections left to right.
		panel = new JPanel();
		panel.setBackground(getBackground());
		panel.setBounds(12, 20, 750, 145);
		add(panel);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		pnlRotation = new JPanel();
		panel.add(pnlRotation);
		// Sections use absolute positioning, so each child below needs explicit setBounds to
		// appear.
		pnlRotation.setLayout(null);
		
		pnlRotation.setForeground(new Color(0, 0, 128));
		pnlRotation.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), BUNDLE.getString("PropertyNewMove.pnlRotation.borderTitle"), TitledBorder.LEFT, TitledBorder.TOP, TITLE_BORDER, new Color(0, 0, 128)));
		pnlRotation.setBackground(new Color(255, 239, 213));
		pnlRotation.setPreferredSize(new Dimension(170,500));
		// Matching preferred and maximum sizes keep BoxLayout from stretching the section wider
		// than 170 pixels.
		pnlRotation.setMaximumSize(new Dimension(170,500));

		rbRotationRight = new JRadioButton(BUNDLE.getString("PropertyNewMove.rbRotationRight.text"));
		// Right is the default and is selected before the listener is attached, so no change event
		// reaches a block here.
		rbRotationRight.setSelected(true);
		rbRotationRight.setForeground(new Color(0, 0, 128));
		rbRotationRight.setFont(COMMON);
		rbRotationRight.setBackground(new Color(255, 239, 213));
		rbRotationRight.setBounds(8, 40, 156, 21);
		pnlRotation.add(rbRotationRight);
		rbRotationRight.addItemListener(mItemListener);

		rbRotationLeft = new JRadioButton(BUNDLE.getString("PropertyNewMove.rbRotationLeft.text"));
		rbRotationLeft.setForeground(new Color(0, 0, 128));
		rbRotationLeft.setFont(COMMON);
		rbRotationLeft.setBackground(new Color(255, 239, 213));
		rbRotationLeft.setBounds(8, 90, 156, 21);
		pnlRotation.add(rbRotationLeft);
		rbRotationLeft.addItemListener(mItemListener);
		
		// The group makes the two directions mutually exclusive; choosing one deselects the other.
		bgRotation.add(rbRotationLeft);
		bgRotation.add(rbRotationRight);

		pnlSpeed = new JPanel();
		panel.add(pnlSpeed);
		pnlSpeed.setLayout(null);
		
		pnlSpeed.setForeground(new Color(0, 0, 128));
		pnlSpeed.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), BUNDLE.getString("PropertyNewMove.pnlSpeed.borderTitle"), TitledBorder.LEFT, TitledBorder.TOP, TITLE_BORDER, new Color(0, 0, 128)));
		pnlSpeed.setBackground(new Color(255, 239, 213));
		pnlSpeed.setPreferredSize(new Dimension(150,500));
		pnlSpeed.setMaximumSize(new Dimension(150,500));

		bsSpeed = new BigSpinner();
		// Integer model from 1 to 10 in steps of 1, which the "#" editor shows without decimals.
		bsSpeed.setModel(new SpinnerNumberModel(1, 1, 10, 1));
		bsSpeed.setEditor("#");
		bsSpeed.setBounds(12, 27, 120, 95);
		bsSpeed.setBackground(getBackground());
		// clSpeed is given the spinner's text field as the event source, so typed text is read and
		// applied directly.
		bsSpeed.addDocumentListener(clSpeed);
		pnlSpeed.add(bsSpeed);
        registerFocusListener(bsSpeed.getTextField());
		
		pnlTime = new JPanel();
		panel.add(pnlTime);
		pnlTime.setLayout(null);
		
		pnlTime.setForeground(new Color(0, 0, 128));
		pnlTime.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), BUNDLE.getString("PropertyNewMove.pnlTime.borderTitle"), TitledBorder.LEFT, TitledBorder.TOP, TITLE_BORDER, new Color(0, 0, 128)));
		pnlTime.setBackground(new Color(255, 239, 213));
		pnlTime.setPreferredSize(new Dimension(220,500));
		pnlTime.setMaximumSize(new Dimension(220,500));

		bsTime = new BigSpinner();
		// Time is edited in seconds with one decimal, while the block stores milliseconds.
		bsTime.setModel(new SpinnerNumberModel(1.0, 0.1, 25.5, 0.1));
		bsTime.setEditor("#0.0");
		bsTime.setBounds(12, 26, 124, 99);
		bsTime.setBackground(getBackground());
		bsTime.addDocumentListener(mChangeListener);
		pnlTime.add(bsTime);
        registerFocusListener(bsTime.getTextField());
		
		JLabel lblTime = new JLabel(BUNDLE.getString("PropertyNewMove.lblTime.text"));
		lblTime.setFont(COMMON);
		lblTime.setBounds(148, 40, 60, 19);
		pnlTime.add(lblTime);
		
		pnlStop = new JPanel();
		panel.add(pnlStop);
		pnlStop.setLayout(null);
		
		pnlStop.setForeground(new Color(0, 0, 128));
		pnlStop.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), BUNDLE.getString("PropertyNewMove.pnlStop.borderTitle"), TitledBorder.LEFT, TitledBorder.TOP, TITLE_BORDER, new Color(0, 0, 128)));
		pnlStop.setBackground(new Color(255, 239, 213));
		pnlStop.setPreferredSize(new Dimension(200,500));
		pnlStop.setMaximumSize(new Dimension(200,500));

		rbBrake = new JRadioButton(BUNDLE.getString("PropertyNewMove.rbBrake.text"));
		rbBrake.setSelected(true);
		rbBrake.setForeground(new Color(0, 0, 128));
		rbBrake.setFont(COMMON);
		rbBrake.setBackground(new Color(255, 239, 213));
		rbBrake.setBounds(8, 40, 184, 21);
		pnlStop.add(rbBrake);
		rbBrake.addItemListener(mItemListener);

		rbCoast = new JRadioButton(BUNDLE.getString("PropertyNewMove.rbCoast.text"));
		rbCoast.setForeground(new Color(0, 0, 128));
		rbCoast.setFont(COMMON);
		rbCoast.setBackground(new Color(255, 239, 213));
		rbCoast.setBounds(8, 90, 184, 21);
		pnlStop.add(rbCoast);
		rbCoast.addItemListener(mItemListener);
		
		// Brake and coast share a group, so exactly one stop mode stays selected.
		bgBrake.add(rbBrake);
		bgBrake.add(rbCoast);
	}

	@Override
	void setProperty(BaseBox target) {
  		// Assumes the target is an ActionBox; any other BaseBox fails the cast.
  		targetBlock = (ActionBox)target;
		int speed = targetBlock.getMoveSpeed();
		bsSpeed.setValue(speed);
		
		int time = targetBlock.getMoveTime();
		// Converts stored milliseconds to seconds, e.g. 1500 becomes 1.5.
		bsTime.setValue(time / 1000.0);

		int brake = targetBlock.getMoveStopMode();
		int rot = targetBlock.getRotateDirection();

		// Stored modes are matched against enum ordinals; a value matching neither leaves the
		// current selection as it was.
		if(brake == STOPMODE.Brake.ordinal())
			rbBrake.setSelected(true);
		else if(brake == STOPMODE.Coast.ordinal())
			rbCoast.setSelected(true);
	
		// Only the rotation instruction exposes a direction choice; for other blocks the section
		// is hidden and disabled.
		if(targetBlock.nBlockID == InstructionID.ARotation.getID()){
			pnlRotation.setVisible(true);
			pnlRotation.setEnabled(true);			
			if(rot == DIRECTION.CW.ordinal())
				rbRotationRight.setSelected(true);
			else if(rot == DIRECTION.CCW.ordinal())
				rbRotationLeft.setSelected(true);
		}else{
			pnlRotation.setEnabled(false);
			pnlRotation.setVisible(false);
		}
	}

	/**
	 * Intentionally does nothing for this panel.
	 */
	void setOption() {
	}

    ItemListener mItemListener = new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
        	System.out.println("rb checke");
            // A group switch fires DESELECTED for the old button too; only the newly selected one
            // updates the block.
            if(e.getStateChange() != ItemEvent.SELECTED)	return;

			JRadioButton target = (JRadioButton)e.getSource();

			// One listener serves all four buttons, so two separate chains test the source;
			// direction 0 is right and 1 is left.
			if(target == rbRotationRight){
				targetBlock.setRotationDirection(0);
				targetBlock.setRotationIcon(0);
			}else if(target == rbRotationLeft){
				targetBlock.setRotationDirection(1);
				targetBlock.setRotationIcon(1);
			}
			
			// Stop mode 0 is brake and 1 is coast, the same codes setProperty compares with the
			// STOPMODE ordinals.
			if(target == rbBrake){
				targetBlock.setMoveStopMode(0);
				targetBlock.setBrakeImage(0);
			}else if(target == rbCoast){
				targetBlock.setMoveStopMode(1);
				targetBlock.setBrakeImage(1);
			}
			targetBlock.repaint();
		}
    };

	ChangeListener mChangeListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
			JTextField target = (JTextField)e.getSource();
			if(targetBlock == null)	return;
			double tmp;
			int time;
			// Text that cannot be parsed, such as partly typed input, is skipped and leaves the
			// block unchanged.
			try{
				tmp = Double.parseDouble(target.getText());
				System.out.println(String.format("Prop Move: %f",tmp));
				// Clamps to the spinner range, so 30 becomes 25.5 and 0.05 becomes 0.1.
				tmp = tmp< 0.1 ? 0.1 : tmp>25.5 ? 25.5 : tmp;
				// Rounds to tenths before converting to milliseconds: 1.26 gives round(12.6) = 13,
				// then 1300.
				time = (int)Math.round(tmp*10)*100;
				targetBlock.setMoveTime(time);
				// Integer division keeps whole seconds only, so 1300 passes 1 to the time image.
				targetBlock.setTimeImage(time/1000);
				targetBlock.repaint();
			}catch(NumberFormatException ex){
			}
        }
	};

	ChangeListener clSpeed = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
			JTextField target = (JTextField)e.getSource();
			if(targetBlock == null)	return;
			int speed;
			try{
				speed = Integer.parseInt(target.getText());
				// Clamps typed values into 1 to 10, e.g. 12 becomes 10 and 0 becomes 1.
				speed = speed<1?1:speed>10?10:speed;
				targetBlock.setMoveSpeed(speed);
				targetBlock.setSpeedImage(speed);
				targetBlock.repaint();
			}catch(NumberFormatException ex){
			}
		}
    };


	/**
	 * Assigned once in the constructor and read by setProperty when a block is bound.
	 */
	private BigSpinner bsTime;
	private BigSpinner bsSpeed;
	private JPanel panel;
}
