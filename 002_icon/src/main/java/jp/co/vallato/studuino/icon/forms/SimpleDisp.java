/*
 * Renders one row of the sensor viewer at fixed pixel positions: a title, a subtitle, a value box
 * and a disabled slider with min, centre and max labels. SensorViewer chooses a mode once after
 * construction (two-value, accelerometer or no sensor) and then feeds readings through setValue.
 * By default the scale runs from 0 to 10, centred on 5.
 */
package jp.co.vallato.studuino.icon.forms;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

import jp.co.vallato.studuino.icon.MainFrame;

public class SimpleDisp extends SensorDispBase {
	private JLabel lbValue;
	private JSlider sdValue;
	private JLabel lbTitle;
	private JLabel lbMin;
	private JLabel lbCenter;
	private JLabel lbMax;
	private JLabel lbTitle2;

	public SimpleDisp() {
		setLayout(null);
		// With a null layout, every child is placed by setBounds and the row is fixed at 400 by 60
		// pixels.
		setSize(400,60);
		
		lbTitle = new JLabel("Sensor");
		lbTitle.setForeground(new Color(255, 255, 255));
		lbTitle.setVerticalAlignment(SwingConstants.TOP);
		lbTitle.setBounds(0, 0, 194, 27);
		add(lbTitle);
		
		lbTitle2 = new JLabel("Sensor");
		lbTitle2.setVerticalAlignment(SwingConstants.TOP);
		lbTitle2.setForeground(Color.WHITE);
		lbTitle2.setBounds(0, 27, 194, 27);
		add(lbTitle2);

		lbValue = new JLabel("0");
		lbValue.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
		lbValue.setForeground(new Color(255, 255, 255));
		lbValue.setBackground(new Color(255, 140, 0));
		lbValue.setHorizontalAlignment(SwingConstants.CENTER);
		lbValue.setBounds(206, 0, 32, 35);
		lbValue.setOpaque(true);
		add(lbValue);

		sdValue = new JSlider();
		sdValue.setOpaque(false);
		// Disabled so the slider only displays values and cannot be dragged.
		sdValue.setEnabled(false);
		sdValue.setValue(5);
		sdValue.setPaintTicks(true);
		sdValue.setMinorTickSpacing(1);
		// The default range of 0 to 10 at 5 matches the 0, 5 and 10 labels below.
		sdValue.setMaximum(10);
		sdValue.setBounds(240, 0, 130, 35);
		add(sdValue);

		lbMin = new JLabel("0");
		lbMin.setForeground(new Color(255, 255, 255));
		lbMin.setHorizontalAlignment(SwingConstants.CENTER);
		lbMin.setBounds(240, 30, 27, 21);
		add(lbMin);

		lbCenter = new JLabel("5");
		lbCenter.setForeground(new Color(255, 255, 255));
		lbCenter.setHorizontalAlignment(SwingConstants.CENTER);
		lbCenter.setBounds(297, 30, 27, 21);
		add(lbCenter);

		lbMax = new JLabel("10");
		lbMax.setForeground(new Color(255, 255, 255));
		lbMax.setHorizontalAlignment(SwingConstants.CENTER);
		lbMax.setBounds(353, 30, 27, 21);
		add(lbMax);
	}

	/**
	 * The value must be an Integer. The label takes toString, but the slider needs a cast, so any
	 * other type throws ClassCastException. The slider clamps to its range while the label shows
	 * the raw figure: 15 shows "15" with the slider at 10.
	 */
	void setValue(Object value) {
		lbValue.setText(value.toString());
		sdValue.setValue((Integer) value);
	}

	void setTitle(String title) {
		lbTitle.setText(title);
	}
	
	void setTitle2(String title) {
		lbTitle2.setText(title);
	}

	/**
	 * Hides the slider and the scale labels; the value box stays visible.
	 */
	void setNoSensor() {
		lbTitle.setText(MainFrame.res.getString("SimpleDisp.Disconnect.text"));
		lbTitle2.setText("");
		sdValue.setVisible(false);
		lbMin.setVisible(false);
		lbCenter.setVisible(false);
		lbMax.setVisible(false);
	}

	/**
	 * Sets the range to 0 to 1, with the ON text at the 0 end and OFF at the 1 end, and hides the
	 * centre label.
	 */
	public void setTwoValueMode() {
		sdValue.setValue(0);
		sdValue.setMaximum(1);
		lbMin.setText(MainFrame.res.getString("Common.ButtonLabel.ON"));
		lbCenter.setVisible(false);
		lbMax.setText(MainFrame.res.getString("Common.ButtonLabel.OFF"));
	}

	/**
	 * Sets the range to -5 to 5 centred on 0, matching the minus-5 offset SensorViewer applies to
	 * accelerometer readings. The title is replaced here, so a later setTitle2 changes only the
	 * subtitle.
	 */
	public void setAccelerometerMode() {
		// 加速度センサ専用スライダーモード
		sdValue.setMinimum(-5);
		sdValue.setMaximum(5);
		sdValue.setValue(0);
		lbMin.setText("-5");
		lbCenter.setText("0");
		lbMax.setText("5");
		lbTitle.setText(MainFrame.res.getString("SensorViewer.sensor.text")+"[A4/A5]");
	}

}
