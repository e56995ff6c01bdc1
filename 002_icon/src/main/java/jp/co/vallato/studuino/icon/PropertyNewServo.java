/*
 * Builds a property panel for an action block that drives up to eight servos. Each pin has a
 * checkbox that turns its servo on or off and a spinner for its angle from 0 to 180, and one
 * shared spinner sets the speed from 0 to 20. setOption enables the controls for pins marked as
 * used in prop, setProperty loads a block's states into the controls, and the listeners write user
 * edits back to targetBlock. In test mode an angle edit also sends a three-byte packet through
 * RobotConnector carrying the calibrated angle. The lists, the speed spinner and the angle
 * snapshot are static, so getTestModeTime reads them without an instance.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import jp.co.vallato.studuino.icon.communication.RobotConnector;
import jp.co.vallato.studuino.icon.forms.BigSpinner;

public class PropertyNewServo extends PropertyAction {
    ResourceBundle BUNDLE = ResourceBundle.getBundle("jp.co.vallato.studuino.icon.resources.text.Icon_hiragana_ja");
    /**
     * Angle spinners and checkboxes share one index order: D9, D10, D11, D12, D2, D4, D7, D8. That
     * index is the servo number passed to targetBlock and into the used-flag array in setOption,
     * so index 0 is pin D9 and fSvMotor1Used.
     */
    private static List<BigSpinner> lstServo = new ArrayList<BigSpinner>();
    private static List<JCheckBox> lstCbox = new ArrayList<JCheckBox>();
    private static BigSpinner bspSpeed;
    /**
     * Holds the angles read from the spinners at the start of each setProperty call, before the
     * new block's values are loaded. getTestModeTime measures movement against these angles.
     */
    private static int[] lastAngles = new int[8];

    public PropertyNewServo() {
        JCheckBox cbD2 = new JCheckBox(BUNDLE.getString("PropertyNewServo.cbD2.text"));
        cbD2.addActionListener(cboxActionListener);
        cbD2.setFont(new Font("メイリオ", Font.PLAIN, 16));
        cbD2.setBounds(10, 22, 70, 21);
        cbD2.setBackground(getBackground());
        this.add(cbD2);

        JCheckBox cbD4 = new JCheckBox(BUNDLE.getString("PropertyNewServo.cbD4.text"));
        cbD4.addActionListener(cboxActionListener);
        cbD4.setFont(new Font("メイリオ", Font.PLAIN, 16));
        cbD4.setBounds(185, 22, 70, 21);
        cbD4.setBackground(getBackground());
        this.add(cbD4);

        JCheckBox cbD7 = new JCheckBox(BUNDLE.getString("PropertyNewServo.cbD7.text"));
        cbD7.addActionListener(cboxActionListener);
        cbD7.setFont(new Font("メイリオ", Font.PLAIN, 16));
        cbD7.setBounds(360, 22, 70, 21);
        cbD7.setBackground(getBackground());
        this.add(cbD7);

        JCheckBox cbD8 = new JCheckBox(BUNDLE.getString("PropertyNewServo.cbD8.text"));
        cbD8.addActionListener(cboxActionListener);
        cbD8.setFont(new Font("メイリオ", Font.PLAIN, 16));
        cbD8.setBounds(535, 22, 70, 21);
        cbD8.setBackground(getBackground());
        this.add(cbD8);

        JCheckBox cbD9 = new JCheckBox(BUNDLE.getString("PropertyNewServo.cbD9.text"));
        cbD9.addActionListener(cboxActionListener);
        cbD9.setFont(new Font("メイリオ", Font.PLAIN, 16));
        cbD9.setBounds(10, 112, 70, 21);
        cbD9.setBackground(getBackground());
        this.add(cbD9);

        JCheckBox cbD10 = new JCheckBox(BUNDLE.getString("PropertyNewServo.cbD10.text"));
        cbD10.addActionListener(cboxActionListener);
        cbD10.setFont(new Font("メイリオ", Font.PLAIN, 16));
        cbD10.setBounds(185, 112, 70, 21);
        cbD10.setBackground(getBackground());
        this.add(cbD10);

        JCheckBox cbD11 = new JCheckBox(BUNDLE.getString("PropertyNewServo.cbD11.text"));
        cbD11.addActionListener(cboxActionListener);
        cbD11.setFont(new Font("メイリオ", Font.PLAIN, 16));
        cbD11.setBounds(360, 112, 70, 21);
        cbD11.setBackground(getBackground());
        this.add(cbD11);

        JCheckBox cbD12 = new JCheckBox(BUNDLE.getString("PropertyNewServo.cbD12.text"));
        cbD12.addActionListener(cboxActionListener);
        cbD12.setFont(new Font("メイリオ", Font.PLAIN, 16));
        cbD12.setBounds(535, 112, 70, 21);
        cbD12.setBackground(getBackground());
        this.add(cbD12);

        // cbox list
        lstCbox.add(cbD9);
        lstCbox.add(cbD10);
        lstCbox.add(cbD11);
        lstCbox.add(cbD12);
        lstCbox.add(cbD2);
        lstCbox.add(cbD4);
        lstCbox.add(cbD7);
        lstCbox.add(cbD8);

        BigSpinner bspD2 = new BigSpinner();
        // Each angle starts at 90, and the model bounds it to 0..180, the same range the change
        // listener clamps to.
        bspD2.setModel(new SpinnerNumberModel(90, 0, 180, 1));
        bspD2.setEditor("#");
        bspD2.setBackground(getBackground());
        bspD2.setBounds(65, 8, 111, 92);
        bspD2.addDocumentListener(spDxChangeListener);
        this.add(bspD2);
        this.registerFocusListener(bspD2.getTextField());

        BigSpinner bspD4 = new BigSpinner();
        bspD4.setModel(new SpinnerNumberModel(90, 0, 180, 1));
        bspD4.setEditor("#");
        bspD4.setBounds(240, 8, 111, 92);
        bspD4.setBackground(getBackground());
        bspD4.addDocumentListener(spDxChangeListener);
        this.add(bspD4);
        this.registerFocusListener(bspD4.getTextField());

        BigSpinner bspD7 = new BigSpinner();
        bspD7.setBounds(415, 8, 111, 92);
        bspD7.setModel(new SpinnerNumberModel(90, 0, 180, 1));
        bspD7.setEditor("#");
        bspD7.setBackground(getBackground());
        bspD7.addDocumentListener(spDxChangeListener);
        this.add(bspD7);
        this.registerFocusListener(bspD7.getTextField());

        BigSpinner bspD8 = new BigSpinner();
        bspD8.setModel(new SpinnerNumberModel(90, 0, 180, 1));
        bspD8.setEditor("#");
        bspD8.setBounds(590, 8, 111, 92);
        bspD8.setBackground(getBackground());
        bspD8.addDocumentListener(spDxChangeListener);
        this.add(bspD8);
        this.registerFocusListener(bspD8.getTextField());

        BigSpinner bspD9 = new BigSpinner();
        bspD9.setModel(new SpinnerNumberModel(90, 0, 180, 1));
        bspD9.setEditor("#");
        bspD9.setBounds(65, 100, 111, 92);
        bspD9.setBackground(getBackground());
        bspD9.addDocumentListener(spDxChangeListener);
        this.add(bspD9);
        this.registerFocusListener(bspD9.getTextField());

        BigSpinner bspD10 = new BigSpinner();
        bspD10.setModel(new SpinnerNumberModel(90, 0, 180, 1));
        bspD10.setEditor("#");
        bspD10.setBounds(240, 100, 111, 92);
        bspD10.setBackground(getBackground());
        bspD10.addDocumentListener(spDxChangeListener);

        this.add(bspD10);
        this.registerFocusListener(bspD10.getTextField());

        BigSpinner bspD11 = new BigSpinner();
        bspD11.setModel(new SpinnerNumberModel(90, 0, 180, 1));
        bspD11.setEditor("#");
        bspD11.setBounds(415, 100, 111, 92);
        bspD11.setBackground(getBackground());
        bspD11.addDocumentListener(spDxChangeListener);

        this.add(bspD11);
        this.registerFocusListener(bspD11.getTextField());

        BigSpinner bspD12 = new BigSpinner();
        bspD12.setModel(new SpinnerNumberModel(90, 0, 180, 1));
        bspD12.setEditor("#");
        bspD12.setBounds(590, 100, 111, 92);
        bspD12.setBackground(getBackground());
        bspD12.addDocumentListener(spDxChangeListener);

        this.add(bspD12);
        this.registerFocusListener(bspD12.getTextField());

        JPanel pnlSpeed = new JPanel();
        pnlSpeed.setOpaque(false);
        pnlSpeed.setLayout(null);
        pnlSpeed.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), BUNDLE.getString("PropertyNewServo.pnlSpeed.borderTitle"), TitledBorder.LEFT, TitledBorder.TOP, COMMON, new Color(0, 0, 128)));
        pnlSpeed.setBounds(717, 8, 166, 178);
        this.add(pnlSpeed);

        bspSpeed = new BigSpinner();
        // Speed starts at 20, which is the model maximum. getDelayTime reads that maximum, so
        // changing it shifts every delay.
        bspSpeed.setModel(new SpinnerNumberModel(20, 0, 20, 1));
        bspSpeed.setEditor("#");
        bspSpeed.setBounds(34, 40, 120, 107);
        bspSpeed.setBackground(getBackground());
        bspSpeed.addDocumentListener(sdSpeedChangeListener);
        pnlSpeed.add(bspSpeed);
        this.registerFocusListener(bspSpeed.getTextField());

        // servo spinner list
        lstServo.add(bspD9);
        lstServo.add(bspD10);
        lstServo.add(bspD11);
        lstServo.add(bspD12);
        lstServo.add(bspD2);
        lstServo.add(bspD4);
        lstServo.add(bspD7);
        lstServo.add(bspD8);
    }

    void setProperty(BaseBox target) {
        targetBlock = (ActionBox)target;
        // last angle
        for(int i = 0; i < lastAngles.length; i++) {
            // The snapshot has to be taken here, before the loop below overwrites the spinners
            // with the new block's angles.
            lastAngles[i] = (int)(lstServo.get(i).getValue());
        }

        for( JCheckBox elm: lstCbox ) {
            // Only pins that setOption left enabled take the block's on/off state and pass it on
            // to their spinner. A disabled pin is just unchecked, and its spinner keeps the
            // disabled state that setOption gave it.
            if( elm.isEnabled() ) {
                int index = lstCbox.indexOf(elm);
                boolean fValid = targetBlock.getServoMotorEnabled(index);
                elm.setSelected(fValid);
                lstServo.get(index).setEnabled(fValid);
            } else {
                elm.setSelected(false);
            }
        }

        for( BigSpinner elm: lstServo ) {
            int index = lstServo.indexOf(elm);
            int angle = targetBlock.getServoMotorDegree(index);
            // The listener is detached while the value is loaded. Without that, setting the value
            // would write it back to the block and, in test mode, send it to the robot.
            elm.removeDocumentListener();
            elm.setValue(angle);
            elm.addDocumentListener(spDxChangeListener);
        }

        int speed = targetBlock.getMultiServoMotorsMoveSpeed();
        bspSpeed.setValue(speed);
    }

    void setOption() {
        // The flags are listed in servo order 1..8 to line up with the list index, so pin D9 uses
        // the first flag and D8 uses the last.
        boolean[] epins = {
            prop.fSvMotor1Used,
            prop.fSvMotor2Used,
            prop.fSvMotor3Used,
            prop.fSvMotor4Used,
            prop.fSvMotor5Used,
            prop.fSvMotor6Used,
            prop.fSvMotor7Used,
            prop.fSvMotor8Used,
        };
        for( JCheckBox elm: lstCbox ) {
            int index = lstCbox.indexOf(elm);
            elm.setEnabled(epins[index]);
        }
        for( BigSpinner elm: lstServo ) {
            int index = lstServo.indexOf(elm);
            elm.setEnabled(epins[index]);
        }
    }

    private static int getDelayTime() {
        // With the model maximum of 20, maxDt is 4 + 20 - 1 = 23, and the delay is 23 minus the
        // speed: speed 20 gives 3 and speed 0 gives 23.
        int maxDt = 4 + (Integer)((SpinnerNumberModel)bspSpeed.getModel()).getMaximum() - 1;
        int dt = maxDt - (int)(bspSpeed.getValue());

        return dt;
    }

    /**
     * Largest change from the last snapshot times the delay, in either direction: a servo moving
     * from 90 to 30 counts 60.
     */
    public static int getTestModeTime() {
        // Worked case at speed 20: one servo goes from 90 to 30 and another from 90 to 100, so
        // max_delta is 60 and the result is 3 * 60 = 180. If nothing has moved, the result is 0.
        int max_delta = 0;
        for(int i = 0; i < lastAngles.length; i++) {
            int delta = Math.abs((int)(lstServo.get(i).getValue()) - lastAngles[i]);
            max_delta = delta > max_delta ? delta : max_delta;
        }
        // (current_angle - last_angle) * delay_time
        return getDelayTime() * max_delta;
    }

    ActionListener cboxActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            JCheckBox cbox = (JCheckBox)e.getSource();
            System.out.println(String.format("%s %s", e.getActionCommand(), cbox.isSelected()));
            // The checkbox's list index names the servo, so enabling follows the same order as
            // lstServo.
            int index = lstCbox.indexOf(cbox);
            targetBlock.setServoMotorEnabled(index, cbox.isSelected());
            lstServo.get(index).setEnabled(cbox.isSelected());
        }
    };

    /**
     * Lets digits, backspace and a period through, and consumes every other typed character so the
     * field ignores it. The key is printed in both cases.
     */
    KeyAdapter spDxKeyAdapter = new KeyAdapter() {
        @Override
        public void keyTyped(KeyEvent e) {
            super.keyTyped(e);

            char keyChar = e.getKeyChar();
            // 入力できないようにする
            if(((keyChar >= '0') && (keyChar <= '9')) ||
                    keyChar == KeyEvent.VK_BACK_SPACE ||
                    keyChar == '.') {
            }else{
                e.consume();
            }

            System.out.println("key: " + keyChar);
        }
    };

    ChangeListener spDxChangeListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            JTextField target = (JTextField)e.getSource();
            // Edits are ignored until setProperty has loaded a block.
            if(targetBlock == null ) return;

            int index = 0;
            int newValue;

            try {
                // Text that is not a whole number, such as an empty field while typing, makes the
                // handler return without changing anything. Numbers outside 0..180 are clamped, so
                // 250 becomes 180.
                newValue = Integer.parseInt(target.getText());
                newValue = newValue < 0 ? 0 : newValue > 180 ? 180 : newValue;
            } catch( NumberFormatException ex ) {
               return;
            }
            // The servo index is found by matching the event's text field against each spinner's
            // field by identity.
            for( BigSpinner elm: lstServo ) {
                if( elm.getTextField() == target ) break;
                index++;
            }
            int servoInfo = CalibInfo.getInstance().getServoInfo(index);
            // The calibration offset for this servo applies only to the angle sent to the robot,
            // and the result is clamped again. Input 175 with offset 10 sends 180, and input 2
            // with offset -5 sends 0. The block itself stores the uncalibrated input.
            int angle = Math.min(Math.max(newValue + servoInfo, 0), 180);

            // show servo angle on block
            targetBlock.setServoMotorDegree(index, newValue);
            // send servo angle
            if (MainFrame.state.getState() == MainFrame.SoftwareState.TestMode ) {
                // A nonzero time from the block starts the test-mode timer before the packet goes
                // out; a time of zero skips the timer.
                long time = targetBlock.getTestModeTime();
                if(time != 0) {
                    MainFrame.state.testStart(time);
                }
                byte[] data = new byte[3];
                // The first byte is the servo's command ID, offset from ServoMotor1's ID by the
                // list index, and the second byte holds the angle 0..180. Angles over 127 become
                // negative Java bytes but keep the same eight bits.
                data[0] = (byte) (TestModeIConID.ServoMotor1.getID() + index);
                data[1] = (byte) angle;
                data[2] = 0;	// dummy

                RobotConnector rc = RobotConnector.getInstance();
                rc.syncSend(data, 1, false);
            }
            System.out.println(String.format("servo spinner change: %d", newValue));
        }
    };

    /**
     * Only prints document events. The insert handler reads text from offset 0 and prints the
     * stack trace of a BadLocationException if that range does not exist.
     */
    DocumentListener spDocumentListener = new DocumentListener() {
        public void removeUpdate(DocumentEvent e) {
            System.out.println("remove");
        }

        public void insertUpdate(DocumentEvent e) {
            try {
                System.out.println(String.format("insert: %s", e.getDocument().getText(0, e.getLength()+1)));
            } catch (BadLocationException e1) {
                e1.printStackTrace();
            }
        }

        public void changedUpdate(DocumentEvent e) {
            System.out.println("change");
        }
    };

    ChangeListener sdSpeedChangeListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            JTextField target = (JTextField)e.getSource();
            if(targetBlock == null ) return;

            int speed;
            int newValue;

            try {
                speed = Integer.parseInt(target.getText());
                // Non-numeric text is ignored, and the speed is clamped to 0..20 before it is
                // stored on the block, so 25 is stored as 20.
                newValue = speed < 0 ? 0 : speed > 20 ? 20 : speed;
            } catch( NumberFormatException ex ) {
               return;
            }
            targetBlock.setMultiServoMotorMoveSpeed(newValue);
            System.out.println(String.format("cl: , %d", newValue));
        }
    };
}
