/*
 * Small dialog with a status label above a progress bar at fixed positions. Callers update it
 * through setLabel and setProgress, which pass their values straight to the two components.
 */
package jp.co.vallato.studuino.icon.forms;

import java.awt.Color;
import java.awt.EventQueue;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class StateIndicator extends JDialog {

	private JLabel lbState;
	private JProgressBar progressBar;
	
	private String label;
	private int progress;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Shows the dialog on the Swing event thread as a standalone preview.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					StateIndicator dialog = new StateIndicator();
					dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
					dialog.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the dialog.
	 */
	public StateIndicator() {
		setBounds(100, 100, 250, 147);
		getContentPane().setLayout(null);
		
		lbState = new JLabel("New label");
		lbState.setBounds(26, 23, 186, 19);
		getContentPane().add(lbState);
		
		progressBar = new JProgressBar();
		progressBar.setForeground(Color.BLUE);
		progressBar.setBounds(26, 52, 186, 19);
		// Starts half full; the bar keeps JProgressBar's default range of 0 to 100, so setProgress
		// expects values on that scale.
		progressBar.setValue(50);
		getContentPane().add(progressBar);
	}

	// ラベル設定
	public void	setLabel(String label)	{
		lbState.setText(label);
	}

	// 進捗設定
	public	void setProgress(int value)	{
		// The bar's model clamps values outside 0 to 100.
		progressBar.setValue(value);
	}
	
}
