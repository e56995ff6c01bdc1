/*
 * Modal dialog that calibrates servo offsets and DC motor speeds, sending each edit to the robot
 * through RobotConnector as it happens. The constructor builds eight servo spinners and two DC
 * spinners, enables them from IOManager's port state, and fills them from CalibInfo through
 * updateTheValues. Servo edits and the Rotation and Stop buttons each send a three-byte frame.
 * Rotation and Stop also flip the DC controls with toggleDCEnabled, and OK and Cancel stay
 * disabled while the motors run. OK writes every spinner back into CalibInfo and calls update.
 * Cancel or a disconnect writes nothing to CalibInfo; all three record the outcome in result.
 */
package jp.co.vallato.studuino.icon.forms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.co.vallato.studuino.icon.CalibInfo;
import jp.co.vallato.studuino.icon.IOManager;
import jp.co.vallato.studuino.icon.MainFrame;
import jp.co.vallato.studuino.icon.communication.RobotConnector;
import jp.co.vallato.studuino.icon.stRobotIOStatus;

public class MotorCalib extends JDialog {
	
	/**
	 * Servo spinners in the order D9, D10, D11, D12, D2, D4, D7, D8. A spinner's position here is
	 * the shared index for IOManager's servo state array, CalibInfo's servo slots and the servo
	 * command byte, so screen order and list order differ on purpose.
	 */
	private List<BigSpinner> lstServo = new ArrayList<BigSpinner>();

	/**
	 * The caller reads this after the modal dialog hides. It is -1 until OK sets 1, or Cancel or a
	 * disconnect sets 0. Closing with the window box leaves it at -1, because the close handler
	 * only presses Stop.
	 */
	public int result = -1;

	private final JPanel contentPanel = new JPanel();
	private KeypadManager mKeypadManager = new KeypadManager();

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Opens the dialog on its own. Because it is modal, setVisible blocks until the dialog is
		// hidden or disposed.
		try {
			MotorCalib dialog = new MotorCalib();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public MotorCalib() {
		// Being modal, the caller's setVisible(true) returns only after OK, Cancel, a disconnect
		// or the close box hides the dialog, so result is final by then.
		setModal(true);
		// The close box stops the DC motors first if they are rotating.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// btStop is enabled only between a Rotation click and a Stop click, so this sends
				// the stop frame only when the motors were started.
				if (btStop.isEnabled()) btStop.doClick();
			}
		});
		setResizable(false);
		setBounds(100, 100, 735, 590);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		{	
			JPanel pnlServo = new JPanel();
			pnlServo.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), MainFrame.res.getString("MotorCalib.servo.TitleText"), TitledBorder.CENTER, TitledBorder.TOP, null, Color.BLUE));
			contentPanel.add(pnlServo);
			// With no layout manager, each child's setBounds call fixes its position and size.
			pnlServo.setLayout(null);
			{
				btReset = new JButton(MainFrame.res.getString("MotorCalib.Reset.Text"));
				// btnListener is declared further down, but field initializers run before the
				// constructor body, so it is already non-null here; the same holds for every
				// listener field used in this constructor.
				btReset.addActionListener(btnListener);
				btReset.setFont(new Font("メイリオ", Font.PLAIN, 20));
				btReset.setBounds(12,25,131,35);
				pnlServo.add(btReset);
			}
			{
				JLabel lblD2 = new JLabel("D2"); //$NON-NLS-1$
				lblD2.setFont(new Font("メイリオ", Font.PLAIN, 18));
				lblD2.setBounds(22,70, 34,22);
				pnlServo.add(lblD2);
			}
			BigSpinner bspD2 = new BigSpinner();
			// Offsets range from -15 to 15 in steps of 1. bspServoChangeListener rejects typed
			// values outside this same range, so the two must be changed together.
			bspD2.setModel(new SpinnerNumberModel(0, -15, 15, 1));
			
			bspD2.setBounds(53,70, 113,100);
			// The event source reaching the listener is the spinner's text field, which
			// bspServoChangeListener maps back to a position in lstServo by identity.
			bspD2.addDocumentListener(bspServoChangeListener);
			
			pnlServo.add(bspD2);
			mKeypadManager.registerFocusListener(bspD2.getTextField(), this);
			{
				JLabel lblD4 = new JLabel("D4"); //$NON-NLS-1$
				lblD4.setFont(new Font("メイリオ", Font.PLAIN, 18));
				lblD4.setBounds(199,70, 34,22);
				pnlServo.add(lblD4);
			}
			BigSpinner bspD4 = new BigSpinner();
			bspD4.setModel(new SpinnerNumberModel(0, -15, 15, 1));
			bspD4.setBounds(230,70, 113,100);
			bspD4.addDocumentListener(bspServoChangeListener);
			pnlServo.add(bspD4);
			mKeypadManager.registerFocusListener(bspD4.getTextField(), this);
			{
				JLabel lblD7 = new JLabel("D7"); //$NON-NLS-1$
				lblD7.setFont(new Font("メイリオ", Font.PLAIN, 18));
				lblD7.setBounds(376,70, 34,22);
				pnlServo.add(lblD7);
			}
			BigSpinner bspD7 = new BigSpinner();
			bspD7.setModel(new SpinnerNumberModel(0, -15, 15, 1));
			bspD7.setBounds(407,70, 113,100);
			bspD7.addDocumentListener(bspServoChangeListener);
			pnlServo.add(bspD7);
			mKeypadManager.registerFocusListener(bspD7.getTextField(), this);
			{
				JLabel lblD8 = new JLabel("D8"); //$NON-NLS-1$
				lblD8.setFont(new Font("メイリオ", Font.PLAIN, 18));
				lblD8.setBounds(553,70, 34,22);
				pnlServo.add(lblD8);
			}
			BigSpinner bspD8 = new BigSpinner();
			bspD8.setModel(new SpinnerNumberModel(0, -15, 15, 1));
			bspD8.setBounds(584,70, 113,100);
			bspD8.addDocumentListener(bspServoChangeListener);
			pnlServo.add(bspD8);
			mKeypadManager.registerFocusListener(bspD8.getTextField(), this);
			{
				JLabel lblD9 = new JLabel("D9"); //$NON-NLS-1$
				lblD9.setFont(new Font("メイリオ", Font.PLAIN, 18));
				lblD9.setBounds(22,180, 34,22);
				pnlServo.add(lblD9);
			}
			BigSpinner bspD9 = new BigSpinner();
			bspD9.setModel(new SpinnerNumberModel(0, -15, 15, 1));
			bspD9.setBounds(53,180, 113,100);
			bspD9.addDocumentListener(bspServoChangeListener);
			pnlServo.add(bspD9);
			mKeypadManager.registerFocusListener(bspD9.getTextField(), this);
			{
				JLabel lblD10 = new JLabel("D10"); //$NON-NLS-1$
				lblD10.setFont(new Font("メイリオ", Font.PLAIN, 18));
				lblD10.setBounds(188,180, 45,22);
				pnlServo.add(lblD10);
			}
			BigSpinner bspD10 = new BigSpinner();
			bspD10.setModel(new SpinnerNumberModel(0, -15, 15, 1));
			bspD10.setBounds(230,180, 113,100);
			bspD10.addDocumentListener(bspServoChangeListener);
			pnlServo.add(bspD10);
			mKeypadManager.registerFocusListener(bspD10.getTextField(), this);
			{
				JLabel lblD11 = new JLabel("D11"); //$NON-NLS-1$
				lblD11.setFont(new Font("メイリオ", Font.PLAIN, 18));
				lblD11.setBounds(365,180, 45,22);
				pnlServo.add(lblD11);
			}
			BigSpinner bspD11 = new BigSpinner();
			bspD11.setModel(new SpinnerNumberModel(0, -15, 15, 1));
			bspD11.setBounds(407,180, 113,100);
			bspD11.addDocumentListener(bspServoChangeListener);
			pnlServo.add(bspD11);
			mKeypadManager.registerFocusListener(bspD11.getTextField(), this);
			{
				JLabel lblD12 = new JLabel("D12"); //$NON-NLS-1$
				lblD12.setFont(new Font("メイリオ", Font.PLAIN, 18));
				lblD12.setBounds(540,180, 40,22);
				pnlServo.add(lblD12);
			}
			BigSpinner bspD12 = new BigSpinner();
			bspD12.setModel(new SpinnerNumberModel(0, -15, 15, 1));
			bspD12.setBounds(584,180, 113,100);
			bspD12.addDocumentListener(bspServoChangeListener);
			pnlServo.add(bspD12);
			mKeypadManager.registerFocusListener(bspD12.getTextField(), this);
			
			
			// List position, not screen position, sets the command index. D9 is 0 and D2 is 4, so
			// an edit on D2 sends first byte 0x20 + 4 = 0x24.
			lstServo.add(bspD9);
			lstServo.add(bspD10);
			lstServo.add(bspD11);
			lstServo.add(bspD12);

			lstServo.add(bspD2);
			lstServo.add(bspD4);
			lstServo.add(bspD7);
			lstServo.add(bspD8);

		}
		{
			JPanel pnlDC = new JPanel();
			pnlDC.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), MainFrame.res.getString("MotorCalib.dc.TitleText"), TitledBorder.CENTER, TitledBorder.TOP, null, Color.BLUE));
			contentPanel.add(pnlDC);
			pnlDC.setLayout(null);
			// BoxLayout honours the maximum size, so the DC panel is held at 200 pixels high and
			// the servo panel takes the remaining height.
			pnlDC.setPreferredSize(new Dimension(2000,200));
			pnlDC.setMaximumSize(new Dimension(2000,200));
			{
				btRotation = new JButton(MainFrame.res.getString("MotorCalib.Rotation.Text"));
				btRotation.addActionListener(btnListener);
				btRotation.setFont(new Font("メイリオ", Font.PLAIN, 20));
				btRotation.setBounds(12,24,131,35);
				pnlDC.add(btRotation);
			}
			{
				btStop = new JButton(MainFrame.res.getString("MotorCalib.Stop.Text"));
				btStop.addActionListener(btnListener);
				btStop.setFont(new Font("メイリオ", Font.PLAIN, 20));
				btStop.setBounds(155,24,131,35);
				// Stop starts disabled, as do both DC spinners. toggleDCEnabled flips these three
				// and Rotation together, so while Rotation is usable it and Stop are never enabled
				// at the same time.
				btStop.setEnabled(false);
				pnlDC.add(btStop);
			}
			{
				bspM1 = new BigSpinner();
				// Speeds range from 127 to 255 with a default of 255. bspDCChangeListener enforces
				// the same bounds on typed text.
				bspM1.setModel(new SpinnerNumberModel(255, 127, 255, 1));
				bspM1.setBounds(53,84, 121,106);
				bspM1.addDocumentListener(bspDCChangeListener);
				bspM1.setEnabled(false);
				pnlDC.add(bspM1);
				mKeypadManager.registerFocusListener(bspM1.getTextField(), this);
			}
			{
				JLabel lblM1 = new JLabel("M1"); //$NON-NLS-1$
				lblM1.setFont(new Font("メイリオ", Font.PLAIN, 18));
				lblM1.setBounds(22,84, 34,22);
				pnlDC.add(lblM1);
			}
			{
				bspM2 = new BigSpinner();
				bspM2.setModel(new SpinnerNumberModel(255, 127, 255, 1));
				bspM2.setBounds(217,84, 121,106);
				bspM2.addDocumentListener(bspDCChangeListener);
				bspM2.setEnabled(false);
				pnlDC.add(bspM2);
				mKeypadManager.registerFocusListener(bspM2.getTextField(), this);
			}
			{
				JLabel lblM2 = new JLabel("M2"); //$NON-NLS-1$
				lblM2.setFont(new Font("メイリオ", Font.PLAIN, 18));
				lblM2.setBounds(186,84, 34,22);
				pnlDC.add(lblM2);
			}
		}

		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				okButton = new JButton(MainFrame.res.getString("Common.ButtonLabel.OK"));
				okButton.setFont(new Font("メイリオ", Font.PLAIN, 18));
				okButton.setActionCommand("OK"); //$NON-NLS-1$
				okButton.addActionListener(mActionListener);
				buttonPane.add(okButton);
				// Pressing Enter in the dialog activates OK.
				getRootPane().setDefaultButton(okButton);
			}
			{
				cancelButton = new JButton(MainFrame.res.getString("Common.ButtonLabel.Cancel"));
				cancelButton.setFont(new Font("メイリオ", Font.PLAIN, 18));
				cancelButton.setActionCommand("Cancel"); //$NON-NLS-1$
				cancelButton.addActionListener(mActionListener);
				buttonPane.add(cancelButton);

			}
		}

		// 各種パーツの有効化状態を設定
		stRobotIOStatus io = IOManager.getIO();
		// Each servo spinner is enabled from the port state at the same index. The loop runs over
		// the state array's length, so that array must not be longer than lstServo, or get(i)
		// throws.
		for(int i = 0 ; i < io.getServoStateArray().length; i++)
		{
			lstServo.get(i).setEnabled(io.getServoStateArray()[i]);
		}
		
		// Rotation is offered only when both DC ports are on. Otherwise it stays disabled, and
		// since only the Rotation handler can first call toggleDCEnabled, Stop and the DC spinners
		// stay disabled as well.
		if(!(io.getDCStateArray()[0] && io.getDCStateArray()[1]))
		{
			btRotation.setEnabled(false);
		}

		// This must come after lstServo is filled and bspM1 and bspM2 exist, since updateTheValues
		// writes into all of them.
		updateTheValues();
		
		// Registered last, once every control exists. A later disconnect then hides the dialog
		// with result 0.
		RobotConnector.getInstance().addOnDisconnected(disconnectedListener);
	}

	/**
	 * Copies CalibInfo into the spinners, with servo slot i going to lstServo entry i. A DC value
	 * of 100 or less is read as a percentage and scaled with integer division: 50 gives 50*255/100
	 * = 127, and 100 gives 255. Values above 100 are used unchanged.
	 */
	void updateTheValues()
	{
		CalibInfo calib = CalibInfo.getInstance();
		for(int i = 0; i < lstServo.size(); i++)
		{
			lstServo.get(i).setValue(calib.getServoInfo(i));
		}
		
		int valueM1 = calib.getDCInfo(0);
		valueM1 = (valueM1 > 100)? valueM1 : valueM1 * 255 / 100;
		bspM1.setValue(valueM1);
		int valueM2 = calib.getDCInfo(1);
		valueM2 = (valueM2 > 100)? valueM2 : valueM2 * 255 / 100;
		bspM2.setValue(valueM2);
	}
	
	/**
	 * Flips Rotation, Stop and both DC spinners at once. The Rotation and Stop handlers each call
	 * it once, so the controls alternate between an idle set and a running set, and the speed
	 * spinners are editable only in the running set.
	 */
	void toggleDCEnabled()
	{
		btRotation.setEnabled(!btRotation.isEnabled());
		btStop.setEnabled(!btStop.isEnabled());
		
		bspM1.setEnabled(!bspM1.isEnabled());
		bspM2.setEnabled(!bspM2.isEnabled());
	}
	
	/**
	 * Reset, Rotation and Stop share this listener. Each branch tests the event source, so a click
	 * runs only the branch for its own button.
	 */
	ActionListener btnListener = new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			if( btReset.equals(e.getSource()) )
			{
				for(BigSpinner elm : lstServo)
				{
					// This changes only the dialog's spinners; CalibInfo takes the offsets only
					// when OK is pressed.
					elm.setValue(0);
				}
			}
			
			if( btRotation.equals(e.getSource()) )
			{
				// OK and Cancel are disabled while the motors run, so the dialog can be left only
				// through Stop, the close box (which presses Stop), or a disconnect.
				okButton.setEnabled(false);
				cancelButton.setEnabled(false);
				// The Rotation click sends the frame 0x11, 0x00, 0x00, and Stop sends 0x11, 0x04,
				// 0x00 with the same syncSend arguments.
				byte[] data =  new byte[3];
				data[0] = (byte)0x11;
				data[1] = (byte)0x00;
				data[2] = (byte)0x00;
				
				RobotConnector rc = RobotConnector.getInstance();
				rc.syncSend(data, 1, false);

				toggleDCEnabled();
			}
			
			if( btStop.equals(e.getSource()) )
			{
				okButton.setEnabled(true);
				cancelButton.setEnabled(true);
				byte[] data =  new byte[3];
				data[0] = (byte)0x11;
				data[1] = (byte)0x04;
				data[2] = (byte)0x00;
				
				RobotConnector rc = RobotConnector.getInstance();
				rc.syncSend(data, 1, false);
				
				toggleDCEnabled();
			}
		}
	};
	
	/**
	 * Sends one servo frame for each valid edit. Text that does not parse, or that lies outside
	 * -15 to 15, is ignored. Otherwise the first byte is 0x20 plus the lstServo index and the
	 * second is 90 plus the offset. Example: D9 (index 0) set to -5 sends 0x20, 85, 0x00.
	 */
	ChangeListener bspServoChangeListener = new ChangeListener()
	{
		public void stateChanged(ChangeEvent e) {
			JTextField target = (JTextField)e.getSource();
			int value;
			
			try{
				value = Integer.parseInt(target.getText());
			}
			catch(java.lang.NumberFormatException ex)
			{
				// 変換エラーが検出された場合は見逃す
				return;
			}

			if((value < -15) || (value > 15)) return;
			
			// Counts the entries before the one whose text field is the event source, using
			// identity comparison.
			int index = 0;
			for(BigSpinner elm : lstServo)
			{
				if(elm.getTextField() == target) break;
				index++;
			}

			byte[] data =  new byte[3];
			data[0] = (byte)(0x20 + index);
			data[1] = (byte)(90 + value);
			data[2] = (byte)0x00;
			
			RobotConnector rc = RobotConnector.getInstance();
			rc.syncSend(data, 1, false);
			
			System.out.println("servo spinner change");
		}		
	};
	
	/**
	 * Sends one DC frame for each valid edit from 127 to 255. M1's field puts 2 in the second byte
	 * and any other field puts 3; the speed goes in the third byte.
	 */
	ChangeListener bspDCChangeListener = new ChangeListener()
	{
		public void stateChanged(ChangeEvent e) {
			JTextField target = (JTextField)e.getSource();
			int value;
			
			try{
				value = Integer.parseInt(target.getText());
				
				if((value < 127) || (value > 255)) return;
			}
			catch(java.lang.NumberFormatException ex)
			{
				// 変換エラーが検出された場合は見逃す
				return;
			}

			// 128 ~ 255を-128 ~ -1に変換
			if(value >= 128)
			{
				// Examples: 200 becomes -56 and 255 becomes -1, while 127 passes unchanged; the
				// third byte then holds the speed as a signed byte.
				value -= 256;
			}
			
			byte subCommand;
			if(target == bspM1.getTextField())
			{
				subCommand = 2;
				System.out.println(String.format("bspM1 %d", subCommand));
			}else
			{
				subCommand = 3;
				System.out.println(String.format("bspM2 %d", subCommand));
			}
			byte[] data =  new byte[3];
			data[0] = (byte)0x11;
			data[1] = subCommand;
			data[2] = (byte)value;
			
			RobotConnector rc = RobotConnector.getInstance();
			// The return code is only printed; a failed send does not change the dialog.
			int ret = rc.syncSend(data, 1, false);
			
			System.out.println(String.format("dc spinner change %d", ret));
		}		
	};
	
	/**
	 * OK stores both DC speeds, then each servo offset by its lstServo index, then calls
	 * CalibInfo's update before hiding. Cancel only sets result and hides.
	 */
	ActionListener mActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The == check works because this literal and the one given to setActionCommand are
			// the same interned string.
			if( e.getActionCommand() == "OK" ) //$NON-NLS-1$
			{
				result = 1;
				
				// The stored speed is the raw spinner value of 127 to 255. Being above 100, it is
				// read back unscaled by updateTheValues.
				CalibInfo.getInstance().setDCInfo(0, (Integer)bspM1.getValue());
				CalibInfo.getInstance().setDCInfo(1, (Integer)bspM2.getValue());
				
				int index = 0;
				for(BigSpinner elm : lstServo)
				{
					CalibInfo.getInstance().setServoInfo(index, (Integer)elm.getValue());
					index++;
				}
				
				CalibInfo.getInstance().update();

				setVisible(false);
			}else if( e.getActionCommand() == "Cancel" )
			{
				result = 0;
				
				setVisible(false);
			}
		}
	};

	private JButton btReset;
	
	private JButton btRotation;
	private JButton btStop;
	
	
	private BigSpinner bspM1;
	private BigSpinner bspM2;
	private JButton okButton;
	private JButton cancelButton;
	
	/**
	 * Ignores its argument. Any disconnect ends the dialog as cancelled, and nothing is written to
	 * CalibInfo.
	 */
	RobotConnector.IDisconnected disconnectedListener = new RobotConnector.IDisconnected() {
		public void onDisconnected(String com) {
			result = 0;
			
			setVisible(false);
		}
	};
}
