/*
 * Prototype of a time spinner that shows seconds as HH:MM:SS. A custom BasicSpinnerUI replaces the
 * arrow behaviour: each arrow click calls changeSpinner, which moves the counter field by one
 * second and rewrites the editor text through setTime, bypassing the spinner's model.
 */
package jp.co.vallato.studuino.icon.test;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSpinnerUI;

public class UITest {
	/**
	 * Starting value in seconds: 3600 + 3540 + 55 = 7195, shown as 01:59:55.
	 */
	int counter = 1 * 60 * 60 + 59 * 60 + 55;
	JSpinner spinner = new JSpinner();
	JTextField editor = ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
	/**
	 * Pads each field to at least two digits; hours above 99 still print in full.
	 */
	DecimalFormat df = new DecimalFormat("00"); 
	
	public void buildGUI() {
		spinner.setUI(new EndlessHoursUI());
		JFrame f = new JFrame();
		f.getContentPane().add(spinner);
		f.pack();
		f.setLocationRelativeTo(null);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setVisible(true);
	}
	
	class EndlessHoursUI extends BasicSpinnerUI {
		public EndlessHoursUI() {
			// Writes the initial text so the editor shows the time before any click.
			setTime();
		}
		
		/**
		 * Left empty so the default arrow listeners, which would change the spinner model, are not
		 * installed.
		 */
		protected void installNextButtonListeners(Component c) {
			
		}

		protected void installPreviousButtonListeners(Component c) {
			
		}
		
		@Override
		protected Component createNextButton() {
			JButton btnNext = (JButton)super.createNextButton();
			btnNext.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					changeSpinner(1);
		        }
			});
			return btnNext;
		}

		protected Component createPreviousButton() {
			JButton btnPrevious = (JButton)super.createPreviousButton();
			btnPrevious.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					changeSpinner(-1);
		        }
			});
			return btnPrevious;
		}
	}
	
	public void changeSpinner(int amount) {
		// The counter cannot go below zero: at 0 a -1 is ignored, while +1 still applies.
		if (counter > 0 || amount > 0) {
            counter += amount;
            setTime();
        }
	}
	
	public void setTime() {
		// For 7195: hours 7195/3600 = 1, minutes 119 % 60 = 59, seconds 55.
		int hours = counter / 3600;
        int mins  = counter / 60 % 60;
        int secs  = counter % 60;
        String time = df.format(hours) + ":" + df.format(mins) + ":" + df.format(secs);
        editor.setText(time);
	}
	
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new UITest().buildGUI();
			}
		});
	}
}
