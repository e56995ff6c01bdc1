/*
 * Edits an action block's wait time through spinners for hours, minutes and seconds. A WaitTime
 * object holds the value as hours, minutes and milliseconds within the minute, clamped to 100 ms
 * to 24 h. setProperty loads a block's time into it. Each spinner change updates it, writes the
 * normalized parts back through setValues and stores the total milliseconds on the block.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PropertyWait extends PropertyAction {
	
	public PropertyWait()
	{
		
		lbItem.setIcon(new ImageIcon(PropertyWait.class.getResource("/jp/co/vallato/studuino/icon/resources/wait.png")));
		
		GroupBox gbTime = new GroupBox("\u6642\u9593\u306e\u8a2d\u5b9a");
		gbTime.setBounds(155, 10, 123, 140);
		add(gbTime);
		
		spHour = new JSpinner();
		spHour.setForeground(new Color(0, 0, 128));
		spHour.setBounds(12, 26, 60, 30);
		gbTime.add(spHour);
		spHour.setModel(new SpinnerNumberModel(0, 0, 24, 1));
		spHour.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
		
		spMinute = new JSpinner();
		spMinute.setForeground(new Color(0, 0, 128));
		spMinute.setBounds(12, 57, 60, 30);
		gbTime.add(spMinute);
		// The range reaching -1 and 60 lets a step past either end carry into the hour. At 1 h 0
		// min 0 s, stepping to -1 gives 3,540,000 ms, which setTime splits into 0 h 59 min.
		spMinute.setModel(new SpinnerNumberModel(0, -1, 60, 1));
		spMinute.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
		
		spSecond = new JSpinner();
		spSecond.setBounds(12, 89, 60, 30);
		gbTime.add(spSecond);
		// The -0.1 floor lets a step below zero borrow from the minute: 1 min 0.0 s stepped down
		// gives 59,900 ms, shown as 0 min 59.9 s. With nothing left to borrow, the total clamps to
		// 100 ms.
		spSecond.setModel(new SpinnerNumberModel(0.1, -0.1, 60, 0.1));
		spSecond.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
		
		JLabel lblHour = new JLabel("\u6642\u9593");
		lblHour.setForeground(new Color(0, 0, 128));
		lblHour.setBounds(74, 35, 50, 13);
		gbTime.add(lblHour);
		
		JLabel lblMinute = new JLabel("\u5206");
		lblMinute.setBounds(74, 66, 50, 13);
		gbTime.add(lblMinute);
		
		JLabel lblSecond = new JLabel("\u79d2");
		lblSecond.setBounds(74, 98, 50, 13);
		gbTime.add(lblSecond);
		
		// The listener is a field initializer, so it already exists when this constructor body
		// registers it.
		spSecond.addChangeListener(spTimeChangeListener);
		spMinute.addChangeListener(spTimeChangeListener);
		spHour.addChangeListener(spTimeChangeListener);
		
		gbTime.setFont(COMMON);
		gbTime.setForeground(foreGroundColor);
		
		current = new WaitTime(100);
		setValues();
	}

	@Override
	void setProperty(BaseBox target) {
		// Only ActionBox targets work here; any other BaseBox fails the cast with
		// ClassCastException.
		targetBlock = (ActionBox)target;
		current.setTime(targetBlock.getWaitTime());
		setValues();
	}

	@Override
	void setOption() {
	}

	void setValues()
	{
		// Listeners are detached while values are set, so these programmatic updates do not
		// re-enter stateChanged and loop back into setValues.
		spHour.removeChangeListener(spTimeChangeListener);
		spMinute.removeChangeListener(spTimeChangeListener);
		spSecond.removeChangeListener(spTimeChangeListener);
		
		spHour.setValue(current.hour);
		spMinute.setValue(current.minute);
		// second holds milliseconds within the minute, so 3,400 shows as 3.4.
		spSecond.setValue(current.second / 1000.0);
		
		spHour.addChangeListener(spTimeChangeListener);
		spMinute.addChangeListener(spTimeChangeListener);
		spSecond.addChangeListener(spTimeChangeListener);
	}
	
	ChangeListener spTimeChangeListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			JSpinner target = (JSpinner)e.getSource();
			if (target == spHour)
				current.setHour((Integer)target.getValue());
			else if(target == spMinute)
				current.setMinute((Integer)target.getValue());
			else if(target == spSecond) {
				// round to 0.1 s, then convert to milliseconds
				int value = (int)(Math.round((Double)target.getValue() * 10.0)) * 100;
				// Example: 1.25 becomes 13 tenths, giving 1,300 ms.
				current.setSecond(value);
			}
			// Refreshes every spinner because the setter may clamp the total or carry it into
			// another field.
			setValues();
			targetBlock.setWaitTime(current.getTimeInMillis());
			System.out.println(String.format("hour: %d min: %d sec: %d", current.hour, current.minute, current.second));
		}
	};

	private JSpinner spHour;
	private JSpinner spMinute;
	private JSpinner spSecond;
	
	private WaitTime current;
	
	/**
	 * Keeps a duration as hour, minute and second, where second is the milliseconds left after
	 * whole minutes. Each setter rebuilds the total and clamps it to MIN..MAX.
	 */
	class WaitTime
	{
		int hour;
		int minute;
		int second;
		private final int MIN;
		private final int MAX;
		
		public WaitTime(int hour, int minute, int second)
		{
			MIN = calcTime(0, 0, 100);
			MAX = calcTime(24, 0, 0);
			this.hour = hour;
			this.minute = minute;
			this.second = second;
		}
		public WaitTime(int timeInMillis)
		{
			MIN = calcTime(0, 0, 100);
			MAX = calcTime(24, 0, 0);
			setTime(timeInMillis);
		}
		
		public int getTimeInMillis()
		{
			return calcTime(hour, minute, second);
		}
		public void setTime(int timeInMillis)
		{
			// Example: 3,723,400 ms gives hour 1, minute 2, second 3,400.
			hour = timeInMillis / (60 * 60 * 1000);
			minute = (timeInMillis % (60 * 60 * 1000)) / (1000 * 60);
			second = (timeInMillis % (60 * 60 * 1000)) % (1000 * 60);
		}
		public void setHour(int hour)
		{
			// Out-of-range totals are clamped. With 5 minutes set, hour 24 gives 86,700,000 ms,
			// which is above MAX, so the time becomes exactly 24 h 0 min.
			int newTime = calcTime(hour, minute, second);
			if(newTime >= MIN && newTime <= MAX)
			{
				setTime(newTime);
			}
			else if(newTime > MAX)
			{
				setTime(MAX);
			}
			else
			{
				setTime(MIN);
			}
		}
		public void setMinute(int minute)
		{
			int newTime = calcTime(hour, minute, second);
			if(newTime >= MIN && newTime <= MAX)
			{
				setTime(newTime);
			}
			else if(newTime > MAX)
			{
				setTime(MAX);
			}
			else	
			{
				setTime(MIN);
			}
		}
		public void setSecond(int second)
		{
			int newTime = calcTime(hour, minute, second);
			if(newTime >= MIN && newTime <= MAX)
			{
				setTime(newTime);
			}
			else if(newTime > MAX)
			{
				setTime(MAX);
			}
			else
			{
				setTime(MIN);
			}
		}
		private int calcTime(int hour, int minute, int second)
		{
			return (hour * 60 * 60 * 1000) + (minute * 60 * 1000)  + second;
		}
	}
}
