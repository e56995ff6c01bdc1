/*
 * Builds a property panel for a wait block, with hour, minute and second spinners that edit one
 * duration held in a WaitTime as milliseconds. Each spinner change is folded into the total, which
 * WaitTime clamps to between 0.1 seconds and 24 hours and then splits back into hour, minute and
 * millisecond parts. setValues writes those parts back to the spinners with the listener detached.
 * The total goes to targetBlock as the wait time, along with hour, minute and whole-second values
 * for its images, and setProperty loads a block's time through the same path.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.co.vallato.studuino.icon.forms.BigSpinner;

public class PropertyNewWait extends PropertyAction {
    private static final ResourceBundle BUNDLE = MainFrame.res;
    private WaitTime current;

    /**
     * Create the panel.
     */
    public PropertyNewWait() {
        GroupBox gbTime = new GroupBox(BUNDLE.getString("PropertyNewWait.setting.text"));
        gbTime.setBounds(12, 10, 450, 174);
        this.add(gbTime);

        JLabel lbHour = new JLabel(BUNDLE.getString("PropertyNewWait.lbHour.text"));
        lbHour.setForeground(new Color(0, 0, 128));
        lbHour.setBounds(12, 38, 50, 13);
        gbTime.add(lbHour);

        JLabel lbMinute = new JLabel(BUNDLE.getString("PropertyNewWait.lbMinute.text"));
        lbMinute.setBounds(142, 38, 24, 13);
        gbTime.add(lbMinute);

        JLabel lbSecond = new JLabel(BUNDLE.getString("PropertyNewWait.lbSecond.text"));
        lbSecond.setBounds(272, 38, 91, 13);
        gbTime.add(lbSecond);
        gbTime.setFont(COMMON);
        gbTime.setForeground(foreGroundColor);

        bsHour = new BigSpinner();
        bsHour.setModel(new SpinnerNumberModel(0, 0, 24, 1));
        bsHour.setEditor("#");
        bsHour.setBounds(12, 61, 118, 103);
        bsHour.setBackground(getBackground());
        gbTime.add(bsHour);
        registerFocusListener(bsHour.getTextField());

        bsMinute = new BigSpinner();
        // Minutes and seconds can step one unit below zero and up to 60, which lets WaitTime
        // borrow or carry. At 1 h 0 min 5 s, stepping minutes to -1 gives 3,600,000 - 60,000 +
        // 5,000 = 3,545,000 ms, shown as 0 h 59 min 5.0 s.
        bsMinute.setModel(new SpinnerNumberModel(0, -1, 60, 1));
        bsMinute.setEditor("#");
        bsMinute.setBounds(142, 61, 118, 103);
        bsMinute.setBackground(getBackground());
        gbTime.add(bsMinute);
        registerFocusListener(bsMinute.getTextField());

        bsSecond = new BigSpinner();
        bsSecond.setModel(new SpinnerNumberModel(0.1, -0.1, 60.0, 0.1));
        bsSecond.setEditor("#0.0");
        bsSecond.setBounds(272, 61, 118, 103);
        bsSecond.setBackground(getBackground());
        gbTime.add(bsSecond);
        registerFocusListener(bsSecond.getTextField());

        bsSecond.addChangeListener(spTimeChangeListener);
        bsMinute.addChangeListener(spTimeChangeListener);
        bsHour.addChangeListener(spTimeChangeListener);

        // 100 ms matches both the seconds spinner's initial 0.1 and the WaitTime minimum.
        this.current = new WaitTime(100);
        setValues();
    }

    void setProperty(BaseBox target) {
        targetBlock = (ActionBox)target;
        current.setTime(targetBlock.getWaitTime());
        setValues();
    }

    void setOption() {
    }

    void setValues() {
        // The listeners are removed before the values are set, so writing the normalized parts
        // back does not fire stateChanged again.
        bsHour.removeChangeListener(spTimeChangeListener);
        bsMinute.removeChangeListener(spTimeChangeListener);
        bsSecond.removeChangeListener(spTimeChangeListener);

        bsHour.setValue(this.current.hour);
        bsMinute.setValue(this.current.minute);
        // The second field holds milliseconds within the minute, so 2300 is shown as 2.3.
        bsSecond.setValue( (double) this.current.second / 1000);

        bsHour.addChangeListener(spTimeChangeListener);
        bsMinute.addChangeListener(spTimeChangeListener);
        bsSecond.addChangeListener(spTimeChangeListener);
    }

    ChangeListener spTimeChangeListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            JSpinner target = (JSpinner)e.getSource();
            // show time on block
            if( target.getParent() == bsHour ) {
                current.setHour((Integer)target.getValue());
            }else if( target.getParent() == bsMinute ){
                current.setMinute((Integer)target.getValue());
            }else if( target.getParent() == bsSecond ){
                // Seconds are rounded to tenths and then turned into milliseconds: 2.34 gives
                // round(23.4) = 23, and 23 times 100 is 2300.
                int value = (int)Math.round((Double)target.getValue() * 10) * 100;
                current.setSecond(value);
            }

            // Refreshing the spinners first shows any borrow, carry or clamp that WaitTime
            // applied.
            setValues();
            targetBlock.setWaitTime(current.getTimeInMillis());

            System.out.println(String.format("hour: %d min: %d sec: %d", current.hour, current.minute, current.second));
            targetBlock.setHourImage(current.hour);
            targetBlock.setMinImage(current.minute);
            // Integer division drops the tenths, so 2300 ms gives 2 for the seconds image.
            targetBlock.setSecImage(current.second / 1000);
            targetBlock.repaint();
        }
    };

    private BigSpinner bsHour;
    private BigSpinner bsMinute;
    private BigSpinner bsSecond;

    class WaitTime {
        int hour;
        int minute;
        int second;
        /**
         * MIN is 100 ms and MAX is 24 h, which is 86,400,000 ms. Each setter clamps the new total
         * into this range.
         */
        private final int MIN;
        private final int MAX;

        /**
         * Stores the parts as given, with no normalizing or clamping.
         */
        public WaitTime( int hour, int minute, int second ) {
            MIN = calcTime(0, 0, 100);
            MAX = calcTime(24, 0, 0);

            this.hour = hour;
            this.minute = minute;
            this.second = second;
        }

        public WaitTime( int timeInMillis ) {
            MIN = calcTime(0, 0, 100);
            MAX = calcTime(24, 0, 0);

            setTime( timeInMillis );
        }

        public int getTimeInMillis() {
            return calcTime(hour, minute, second);
        }

        public void setTime( int timeInMillis ) {
            // Splits a total into hours, minutes and the remaining milliseconds: 3,723,400 gives 1
            // h, 2 min and 3,400 ms.
            this.hour = timeInMillis / (60 * 60 * 1000);
            this.minute = (timeInMillis % (60 * 60 * 1000) / (60 * 1000));
            this.second = (timeInMillis % (60 * 60 * 1000)) % (60 * 1000);
        }

        public void setHour( int hour ) {
            int newTime = calcTime( hour, this.minute, this.second );

            if( newTime >= MIN && newTime <= MAX ) {
                setTime( newTime );
            } else if( newTime > MAX ) {
                // A total above 24 h is cut back to MAX, so 24 h 30 min becomes 24 h 0 min 0.0 s.
                setTime( MAX );
            } else {
                // A total below 100 ms resets to MIN. At 0.1 s, stepping seconds down to 0.0 gives
                // 0, and the spinner returns to 0.1.
                setTime( MIN );
            }
        }

        public void setMinute( int minute ) {
            int newTime = calcTime( this.hour, minute, this.second );
            if( newTime >= MIN && newTime <= MAX ) {
                setTime(newTime);
            } else if( newTime > MAX ) {
                setTime( MAX );
            } else {
                setTime( MIN );
            }
        }

        public void setSecond( int second ) {
            int newTime = calcTime( this.hour, this.minute, second );
            if( newTime >= MIN && newTime <= MAX ) {
                setTime( newTime );
            } else if( newTime > MAX ) {
                setTime( MAX );
            } else {
                setTime( MIN );
            }
        }

        private int calcTime( int hour, int minute, int second ) {
            return hour * 60 * 60 * 1000 + minute * 60 * 1000 + second;
        }
    }
}
