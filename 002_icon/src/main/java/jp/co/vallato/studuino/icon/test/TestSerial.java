/*
 * Small Swing frame for manually exercising the serial link of the RobotConnector singleton. Open
 * opens the port, prints whether that succeeded and starts a daemon timer whose task reads
 * received bytes each second and echoes them to standard output. Close cancels that timer and
 * closes the port. The timer and task live in fields shared by setup, close and the task itself.
 */
package jp.co.vallato.studuino.icon.test;

import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import jp.co.vallato.studuino.icon.communication.RobotConnector;

public class TestSerial extends JFrame {

	private JPanel contentPane;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					TestSerial frame = new TestSerial();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public TestSerial() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With a null layout each button must be placed by its own setBounds call.
		contentPane.setLayout(null);
		
		JButton btnNewButton = new JButton("Open");
		// mouseClicked reacts only to mouse clicks, not to keyboard activation of the button.
		btnNewButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				setup();
			}
		});
		btnNewButton.setBounds(12, 36, 74, 21);
		contentPane.add(btnNewButton);
		
		JButton btnClose = new JButton("Close");
		btnClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				close();
			}
		});
		btnClose.setBounds(109, 36, 74, 21);
		contentPane.add(btnClose);
	}
	
	void setup() {
		RobotConnector rc = RobotConnector.getInstance();
		boolean res = rc.openPort();
		System.out.println(String.valueOf(res));
		// A daemon timer does not keep the JVM alive once the frame exits.
		readTimer = new Timer(true);
		// First read after 1000 ms, then one every 1000 ms on the timer thread, not the event
		// dispatch thread.
		readTimer.schedule(readTask, 1000, 1000);
	}
	
	void close() {
		// Guards Close pressed before Open, when no timer exists yet.
		if (readTimer != null) readTimer.cancel();
		RobotConnector rc = RobotConnector.getInstance();
		rc.closePort();
	}
	
	TimerTask readTask = new TimerTask() {
		@Override
		public void run() {
			RobotConnector rc = RobotConnector.getInstance();
			List<Byte> list = new ArrayList<Byte>();
			// syncRecv fills the list with the bytes read and returns a result code checked below.
			int ret = rc.syncRecv(list);
			for(Byte elm : list) {
				// Masked to 0..255, so bytes above 0x7F print as Latin-1.
				char c = (char)(elm.byteValue() & 0xFF);
				System.out.print(c);
			}
			// Ends the line on every tick, so an empty read prints a blank line.
			System.out.println();
			// result code 4: clear the receive buffer
			if(ret == 4) {
				rc.bufferClear();
			}
		}
	};
	
	private Timer readTimer;

}
