/*
 * A modal Swing dialog for picking which pins of a Studuino board are in use: two DC motor
 * outputs, eight servo outputs, four button inputs and eight sensor inputs, with a part kind for
 * each sensor pin, all written into a shared stRobotIOStatus. The constructor that takes a state
 * builds the widgets, fills them from that state, keeps a copy for Cancel and hooks listeners
 * across the component tree. Checkbox changes go through mItemListener, which enables or disables
 * pins that share hardware and writes that one flag into conf. Combo changes go through
 * mItemListenerCombo, which copies every widget into conf, keeps the A0/A1 and A4/A5 pairs in step
 * and rebuilds the other combo lists through updateItem. OK stores the widgets and sets result to
 * 1, while Cancel or the close box restores conf from the copy and sets it to 0; both only hide
 * the dialog.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Edits the stRobotIOStatus it is given in place while open, so a caller reads conf's object after
 * setVisible(true) returns and checks result to know whether to keep it.
 */
public class Configure extends JDialog {

	/**
	 * Background colour of the sensor panel.
	 */
	private final Color GradientActiveCaption = new Color(185, 209, 234);
	private final JPanel contentPanel = new JPanel();
	/**
	 * Set to 1 by OK and 0 by Cancel or the window's close box.
	 */
	public int result = -1;  //0:Cancel 1:OK

	///Sensor table column width
	private final int SENSOR_WIDTH = 790;
	/**
	 * Matches the literal 305 given to each sensor combo's width, as SENSOR_WIDTH matches the
	 * sensor panel's 790; the layout code uses the literals, so changing these fields alone moves
	 * nothing.
	 */
	private final int SENSOR_COMBO_WIDTH = 305;

	/// IO数コンポ
	private JComboBox cbbSIn1;
	private JComboBox cbbSIn2;
	private JComboBox cbbSIn3;
	private JComboBox cbbSIn4;
	private JComboBox cbbSIn5;
	private JComboBox cbbSIn6;
	private JComboBox cbbSIn7;
	private JComboBox cbbSIn8;
	/**
	 * The checkbox labels give the pins: cbDCOut1/2 are M1/M2, cbSVOut1 to 4 are D9 to D12,
	 * cbSVOut5 to 8 are D2, D4, D7 and D8, cbBIn1 to 4 are A0 to A3, and cbSIn1 to 8 are A0 to A7,
	 * each with combo cbbSInN beside it.
	 */
	private JCheckBox cbDCOut1;
	private JCheckBox cbDCOut2;
	private JCheckBox cbSVOut1;
	private JCheckBox cbSVOut2;
	private JCheckBox cbSVOut3;
	private JCheckBox cbSVOut4;
	private JCheckBox cbSVOut5;
	private JCheckBox cbSVOut6;
	private JCheckBox cbSVOut7;
	private JCheckBox cbSVOut8;
	/**
	 * cbSIn1 to 4 and cbBIn1 to 4 name the same pins A0 to A3, so ticking one disables its twin in
	 * mItemListener.
	 */
	private JCheckBox cbSIn1;
	private JCheckBox cbSIn2;
	private JCheckBox cbSIn3;
	private JCheckBox cbSIn4;
	private JCheckBox cbSIn5;
	private JCheckBox cbSIn6;
	private JCheckBox cbSIn7;
	private JCheckBox cbSIn8;
	private JCheckBox cbBIn1;
	private JCheckBox cbBIn2;
	private JCheckBox cbBIn3;
	private JCheckBox cbBIn4;
	
    /**
     * The same object the caller passed in; listeners write into it as the user clicks, not only
     * on OK.
     */
    private stRobotIOStatus conf;
    /**
     * Snapshot taken at construction that Cancel copies back into conf.
     */
    private stRobotIOStatus oldIOStatus;
	/**
	 * Bit 0x02 is set while D2 (cbSVOut5) is ticked and 0x01 while D4 (cbSVOut6) is; M1 comes back
	 * only when both bits are clear.
	 */
	byte fSV56On;
	/**
	 * Same scheme for D7 (0x02) and D8 (0x01) against M2.
	 */
	byte fSV78On;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Runs the dialog alone with a default-built status; the constructor reads every label
		// from MainFrame.res, so that bundle must be loaded first.
		try {
			Configure dialog = new Configure(new stRobotIOStatus());
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public Configure() {
		// Modal, so setVisible(true) blocks its caller until OK, Cancel or the close box hides the
		// dialog.
		setType(Window.Type.UTILITY);
		setModal(true);
		setResizable(false);
		setBounds(100, 100, 823, 420);
		// The content pane stacks contentPanel above the button pane; both of those use no layout
		// manager, so each child is placed by its own setBounds.
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.setPreferredSize(new Dimension(500, 400));
		getContentPane().add(contentPanel);
		contentPanel.setLayout(null);
		
		// DC motor panel, top left; M1 and M2 sit in one row.
		JPanel pnlDC = new JPanel();
		pnlDC.setBorder(new LineBorder(new Color(105, 105, 105)));
		pnlDC.setBackground(new Color(143, 188, 143));
		pnlDC.setBounds(12, 12, 196, 102);
		contentPanel.add(pnlDC);
		pnlDC.setLayout(null);
		
		JLabel lbDC = new JLabel(MainFrame.res.getString("Cofigure.DCMotor.text"));
		lbDC.setFont(new Font("MS UI Gothic", Font.BOLD, 13));
		lbDC.setBounds(3, 5, 145, 15);
		pnlDC.add(lbDC);
		
		cbDCOut1 = new JCheckBox("M1");
		cbDCOut1.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbDCOut1.setBounds(13, 26, 60, 19);
		cbDCOut1.setOpaque(false);
		pnlDC.add(cbDCOut1);
		
		cbDCOut2 = new JCheckBox("M2");
		cbDCOut2.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbDCOut2.setOpaque(false);
		cbDCOut2.setBounds(101, 25, 60, 21);
		pnlDC.add(cbDCOut2);
		

		// Servo panel: D2, D4, D7, D8 (cbSVOut5 to 8) on the top row at y 26, D9 to D12 (cbSVOut1
		// to 4) below at y 61, 92 px apart.
		JPanel pnlServo = new JPanel();
		pnlServo.setBorder(new LineBorder(new Color(105, 105, 105)));
		pnlServo.setBackground(new Color(240, 128, 128));
		pnlServo.setBounds(220, 12, 368, 102);
		contentPanel.add(pnlServo);
		pnlServo.setLayout(null);		
		
		JLabel lbServo = new JLabel(MainFrame.res.getString("Cofigure.ServoMotor.text"));
		lbServo.setFont(new Font("MS UI Gothic", Font.BOLD, 13));
		lbServo.setBounds(3, 5, 191, 15);
		pnlServo.add(lbServo);

		cbSVOut1 = new JCheckBox("D9");
		cbSVOut1.setOpaque(false);
		cbSVOut1.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbSVOut1.setBounds(13, 61, 65, 21);
		pnlServo.add(cbSVOut1);

		cbSVOut2 = new JCheckBox("D10");
		cbSVOut2.setOpaque(false);
		cbSVOut2.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbSVOut2.setBounds(105, 61, 67, 21);
		pnlServo.add(cbSVOut2);

		cbSVOut3 = new JCheckBox("D11");
		cbSVOut3.setOpaque(false);
		cbSVOut3.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbSVOut3.setBounds(197, 61, 67, 21);
		pnlServo.add(cbSVOut3);
		
		cbSVOut4 = new JCheckBox("D12");
		cbSVOut4.setOpaque(false);
		cbSVOut4.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbSVOut4.setBounds(289, 61, 67, 21);
		pnlServo.add(cbSVOut4);
		
		cbSVOut5 = new JCheckBox("D2");
		cbSVOut5.setOpaque(false);
		cbSVOut5.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbSVOut5.setBounds(13, 26, 65, 21);
		pnlServo.add(cbSVOut5);

		cbSVOut6 = new JCheckBox("D4");
		cbSVOut6.setOpaque(false);
		cbSVOut6.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbSVOut6.setBounds(105, 26, 65, 21);
		pnlServo.add(cbSVOut6);

		cbSVOut7 = new JCheckBox("D7");
		cbSVOut7.setOpaque(false);
		cbSVOut7.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbSVOut7.setBounds(197, 26, 65, 21);
		pnlServo.add(cbSVOut7);
		
		cbSVOut8 = new JCheckBox("D8");
		cbSVOut8.setOpaque(false);
		cbSVOut8.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbSVOut8.setBounds(289, 27, 65, 21);
		pnlServo.add(cbSVOut8);

		
		// Button-input panel, top right, A0/A1 in the left column and A2/A3 in the right.
		JPanel pnlButton = new JPanel();
		pnlButton.setBorder(new LineBorder(new Color(105, 105, 105)));
		pnlButton.setBackground(new Color(244, 164, 96));
		pnlButton.setBounds(600, 12, 202, 102);
		contentPanel.add(pnlButton);
		pnlButton.setLayout(null);		

		JLabel lbButton = new JLabel(MainFrame.res.getString("Cofigure.Button.text"));
		lbButton.setFont(new Font("MS UI Gothic", Font.BOLD, 13));
		lbButton.setBounds(3, 5, 176, 15);
		pnlButton.add(lbButton);

		
		cbBIn1 = new JCheckBox("A0");
		cbBIn1.setOpaque(false);
		cbBIn1.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbBIn1.setBounds(13, 27, 60, 21);
		pnlButton.add(cbBIn1);
		
		cbBIn2 = new JCheckBox("A1");
		cbBIn2.setOpaque(false);
		cbBIn2.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbBIn2.setBounds(13, 58, 60, 21);
		pnlButton.add(cbBIn2);
		
		cbBIn3 = new JCheckBox("A2");
		cbBIn3.setOpaque(false);
		cbBIn3.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbBIn3.setBounds(114, 27, 65, 21);
		pnlButton.add(cbBIn3);
		
		cbBIn4 = new JCheckBox("A3");
		cbBIn4.setOpaque(false);
		cbBIn4.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbBIn4.setBounds(114, 58, 65, 21);
		pnlButton.add(cbBIn4);


		// Sensor panel: two columns of four rows 40 px apart, A0 to A3 at x 13 and A4 to A7 at x
		// 408, each checkbox followed by its combo at x 75 or 470.
		JPanel pnlSensor = new JPanel();
		pnlSensor.setBorder(new LineBorder(new Color(105, 105, 105)));
		pnlSensor.setBackground(GradientActiveCaption);
		pnlSensor.setBounds(12, 124, 790, 191);
		contentPanel.add(pnlSensor);
		pnlSensor.setLayout(null);		
	
		JLabel lbSensor = new JLabel(MainFrame.res.getString("Cofigure.SensorLEDBuzzer.text"));
		lbSensor.setFont(new Font("MS UI Gothic", Font.BOLD, 13));
		lbSensor.setBounds(3, 7, 377, 15);
		pnlSensor.add(lbSensor);
				
		cbSIn1 = new JCheckBox("A0");
		cbSIn1.setOpaque(false);
		cbSIn1.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbSIn1.setBounds(13, 37, 59, 21);
		pnlSensor.add(cbSIn1);
		
		cbSIn2 = new JCheckBox("A1");
		cbSIn2.setOpaque(false);
		cbSIn2.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbSIn2.setBounds(13, 77, 59, 21);
		pnlSensor.add(cbSIn2);
		
		cbSIn3 = new JCheckBox("A2");
		cbSIn3.setOpaque(false);
		cbSIn3.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbSIn3.setBounds(13, 117, 59, 21);
		pnlSensor.add(cbSIn3);
		
		cbSIn4 = new JCheckBox("A3");
		cbSIn4.setOpaque(false);
		cbSIn4.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbSIn4.setBounds(13, 157, 59, 21);
		pnlSensor.add(cbSIn4);
		
		cbSIn5 = new JCheckBox("A4");
		cbSIn5.setOpaque(false);
		cbSIn5.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbSIn5.setBounds(408, 37, 60, 21);
		pnlSensor.add(cbSIn5);
		
		cbSIn6 = new JCheckBox("A5");
		cbSIn6.setOpaque(false);
		cbSIn6.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbSIn6.setBounds(408, 77, 60, 21);
		pnlSensor.add(cbSIn6);
		
		cbSIn7 = new JCheckBox("A6");
		cbSIn7.setOpaque(false);
		cbSIn7.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbSIn7.setBounds(408, 117, 60, 21);
		pnlSensor.add(cbSIn7);
		
		cbSIn8 = new JCheckBox("A7");
		cbSIn8.setOpaque(false);
		cbSIn8.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbSIn8.setBounds(408, 157, 60, 21);
		pnlSensor.add(cbSIn8);
		
		// Combos start empty and disabled; updateItem fills them and mItemListener enables one
		// only while its checkbox is ticked, so with this constructor alone they stay empty.
		cbbSIn1 = new JComboBox();
		cbbSIn1.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbbSIn1.setEnabled(false);
		cbbSIn1.setBounds(75, 32, 305, 30);
		pnlSensor.add(cbbSIn1);
		
		cbbSIn2 = new JComboBox();
		cbbSIn2.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbbSIn2.setEnabled(false);
		cbbSIn2.setBounds(75, 72, 305, 30);
		pnlSensor.add(cbbSIn2);
		
		cbbSIn3 = new JComboBox();
		cbbSIn3.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbbSIn3.setEnabled(false);
		cbbSIn3.setBounds(75, 112, 305, 30);
		pnlSensor.add(cbbSIn3);
		
		cbbSIn4 = new JComboBox();
		cbbSIn4.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbbSIn4.setEnabled(false);
		cbbSIn4.setBounds(75, 152, 305, 30);
		pnlSensor.add(cbbSIn4);
		
		cbbSIn5 = new JComboBox();
		cbbSIn5.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbbSIn5.setEnabled(false);
		cbbSIn5.setBounds(470, 32, 305, 30);
		pnlSensor.add(cbbSIn5);
		
		
		cbbSIn6 = new JComboBox();
		cbbSIn6.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbbSIn6.setEnabled(false);
		cbbSIn6.setBounds(470, 72, 305, 30);
		pnlSensor.add(cbbSIn6);
		
		cbbSIn7 = new JComboBox();
		cbbSIn7.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbbSIn7.setEnabled(false);
		cbbSIn7.setBounds(470, 112, 305, 30);
		pnlSensor.add(cbbSIn7);
		
		cbbSIn8 = new JComboBox();
		cbbSIn8.setFont(new Font("メイリオ", Font.PLAIN, 18));
		cbbSIn8.setEnabled(false);
		cbbSIn8.setBounds(470, 152, 305, 30);
		pnlSensor.add(cbbSIn8);
				
		{
			// Buttons get a position from setBounds, then setSize to their preferred size, so only
			// x and y of those bounds matter.
			JPanel buttonPane = new JPanel();
			buttonPane.setPreferredSize(new Dimension(500, 80));
			getContentPane().add(buttonPane);
			JButton okButton = new JButton(MainFrame.res.getString("Common.ButtonLabel.OK"));
			okButton.setFont(new Font("メイリオ", Font.PLAIN, 18));
			okButton.setBounds(609, 18, 49, 21);
			// Field initializers run before this constructor body, so mActionListener already
			// exists; OK and Cancel share it and it branches on the action command.
			okButton.addActionListener(mActionListener);
			buttonPane.setLayout(null);
			
			JButton btnNewButton = new JButton(MainFrame.res.getString("Cofigure.resetAll.text"));
			btnNewButton.setFont(new Font("メイリオ", Font.PLAIN, 18));
			// Unticks every checkbox in the dialog; each untick fires mItemListener, so enabling,
			// combos and conf follow as if done by hand.
			btnNewButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					uncheckall();
				}
			});
			btnNewButton.setBounds(12, 18, 159, 21);
			// Replaces the width and height just set with the text's preferred size, keeping the
			// position.
			btnNewButton.setSize(btnNewButton.getPreferredSize());
			buttonPane.add(btnNewButton);
			okButton.setActionCommand("OK");
			buttonPane.add(okButton);
			okButton.setSize(okButton.getPreferredSize());
			// Enter in the dialog presses OK.
			getRootPane().setDefaultButton(okButton);
			{
				JButton cancelButton = new JButton(MainFrame.res.getString("Common.ButtonLabel.Cancel"));
				cancelButton.setFont(new Font("メイリオ", Font.PLAIN, 18));
				cancelButton.setBounds(680, 18, 67, 21);
				cancelButton.setSize(cancelButton.getPreferredSize());
				// mActionListener matches this command, as does the close-box handler.
				cancelButton.setActionCommand("Cancel");
				cancelButton.addActionListener(mActionListener);
				buttonPane.add(cancelButton);
			}
		}
	}
	
	/**
	 * Builds the widgets through this(), then loads them from state and hooks the listeners.
	 */
	public Configure(stRobotIOStatus state) {
		this();
        fSV56On = 0;
        fSV78On = 0;
        JComboBox[] sensors = { cbbSIn1, cbbSIn2, cbbSIn3, cbbSIn4, cbbSIn5, cbbSIn6, cbbSIn7, cbbSIn8 };
        conf = state;
        // conf and state are one object; only oldIOStatus is a separate copy.
        oldIOStatus = new stRobotIOStatus(state);
        // The close box does what Cancel does.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing goes through the Cancel branch, so conf is restored and result becomes 0
                // before the window's own close action runs.
                mActionListener.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "Cancel"));
            }
        });

		/// アイテムの初期化
		setChangeListener(this);
		// Listeners are hooked before these calls, so each setSelected(true) fires mItemListener,
		// which applies the enable rules (a ticked M1 disables D2 and D4) and writes the same
		// value back into conf; setSelected(false) on an unticked box fires nothing.
		cbDCOut1.setSelected(state.fDCMotor1Used);
		cbDCOut2.setSelected(state.fDCMotor2Used);
		cbSVOut1.setSelected(state.fSvMotor1Used);
		cbSVOut2.setSelected(state.fSvMotor2Used);
		cbSVOut3.setSelected(state.fSvMotor3Used);
		cbSVOut4.setSelected(state.fSvMotor4Used);
		cbSVOut5.setSelected(state.fSvMotor5Used);
		cbSVOut6.setSelected(state.fSvMotor6Used);
		cbSVOut7.setSelected(state.fSvMotor7Used);
		cbSVOut8.setSelected(state.fSvMotor8Used);
		cbSIn1.setSelected(state.fSns1Used);
		cbSIn2.setSelected(state.fSns2Used);
		cbSIn3.setSelected(state.fSns3Used);
		cbSIn4.setSelected(state.fSns4Used);
		cbSIn5.setSelected(state.fSns5Used);
		cbSIn6.setSelected(state.fSns6Used);
		cbSIn7.setSelected(state.fSns7Used);
		cbSIn8.setSelected(state.fSns8Used);
		// Whether these find a matching name depends on whether updateItem has filled the lists
		// already, which a ticked cbSIn1, cbSIn2, cbSIn5 or cbSIn6 above triggers; a non-editable
		// JComboBox ignores a name it lacks, and updateItem(null) below settles every list from
		// conf either way.
		cbbSIn1.setSelectedItem(StuduinoPart.valueOf(state.nSns1Kind).getName());
		cbbSIn2.setSelectedItem(StuduinoPart.valueOf(state.nSns2Kind).getName());
		cbbSIn3.setSelectedItem(StuduinoPart.valueOf(state.nSns3Kind).getName());
		cbbSIn4.setSelectedItem(StuduinoPart.valueOf(state.nSns4Kind).getName());
		cbbSIn5.setSelectedItem(StuduinoPart.valueOf(state.nSns5Kind).getName());
		cbbSIn6.setSelectedItem(StuduinoPart.valueOf(state.nSns6Kind).getName());
		cbbSIn7.setSelectedItem(StuduinoPart.valueOf(state.nSns7Kind).getName());
		cbbSIn8.setSelectedItem(StuduinoPart.valueOf(state.nSns8Kind).getName());
		cbBIn1.setSelected(state.fBtn1Used);
		cbBIn2.setSelected(state.fBtn2Used);
		cbBIn3.setSelected(state.fBtn3Used);
		cbBIn4.setSelected(state.fBtn4Used);
		// A null target matches no combo, so all eight lists are rebuilt.
		updateItem(null);
	}

	/**
	 * Refills each sensor combo except target, which keeps its list so the one the user is working
	 * in is not cleared, then reselects the kind stored in conf for that pin.
	 */
	void updateItem(JComboBox target) {
		// Ultrasonic needs A0 and A1 both ticked; the I2C parts need A4 and A5 both ticked.
		boolean validUltra = cbSIn1.isSelected() && cbSIn2.isSelected();
		boolean validAcc = cbSIn5.isSelected() && cbSIn6.isSelected();
		// Kinds come from conf, not from the combos, so callers that changed a combo must write
		// conf first, as mItemListenerCombo does through updateIO.
		int[] kind = {conf.nSns1Kind, conf.nSns2Kind, conf.nSns3Kind, conf.nSns4Kind,
					  conf.nSns5Kind, conf.nSns6Kind, conf.nSns7Kind, conf.nSns8Kind};
		// The pins that already hold an IR receiver or a Bluetooth unit; -1 when none does.
		int IRrecvPin = -1;
		int BluetoothPin = -1;
		// If two pins hold the same kind, the higher index wins.
		for (int i = 0; i < kind.length; i++) {
			if (kind[i] == StuduinoPart.IRReceive.getID()) IRrecvPin = i;
			if (kind[i] == StuduinoPart.Bluetooth.getID()) BluetoothPin = i;
		}

        JComboBox[] sensors = { cbbSIn1, cbbSIn2, cbbSIn3, cbbSIn4, cbbSIn5, cbbSIn6, cbbSIn7, cbbSIn8 };

        /// アイテムをクリアするとイベントが発生するのでイベントリスナーを一時停止する
		for(JComboBox elm : sensors) {
			// Clearing, adding and selecting items fire item events; with the combo listener off
			// they do not run updateIO or re-enter this method midway through a rebuild.
			elm.removeItemListener(mItemListenerCombo);
		}
		for (int i = 0; i < sensors.length; i++) {
			if(sensors[i] != target ) {
				sensors[i].removeAllItems();
				for (StuduinoPart elm : StuduinoPart.getAnalog()) {
					sensors[i].addItem(elm.getName());
				}
				// I2C parts are offered only on A4 and A5, and only while both are ticked.
				if(validAcc && (sensors[i] == cbbSIn5 || sensors[i] == cbbSIn6)) {
				for (StuduinoPart elm : StuduinoPart.getI2C()) {
						sensors[i].addItem(elm.getName());
					}
				}
				/// 出力機器はピンA0-A5までのみ対応
				if(i < 6) {
					for (StuduinoPart elm : StuduinoPart.getOutputDevice()) {
						sensors[i].addItem(elm.getName());
					}
				}
				/// オプション
				if (conf.fOptionParts) {
				// Option parts go in one by one; Gyroscope and ColorSensor are removed again after
				// each unless this is A4 or A5 with both ticked, and removing a name not in the
				// list leaves it unchanged.
				for (StuduinoPart elm : StuduinoPart.getOptionParts()) {
						sensors[i].addItem(elm.getName());
						if((validAcc && (sensors[i] == cbbSIn5 || sensors[i] == cbbSIn6)) == false) {
							sensors[i].removeItem(StuduinoPart.Gyroscope.getName());
							sensors[i].removeItem(StuduinoPart.ColorSensor.getName());
						}
					}
				}
				/// 超音波センサーはA0,A1のみ選択可
				if(!(validUltra && (sensors[i] == cbbSIn1 || sensors[i] == cbbSIn2))) {
					sensors[i].removeItem(StuduinoPart.Ultrasonic.getName());
				}
				/// I2Cを削除
				sensors[i].removeItem(StuduinoPart.I2CDevice.getName());
				/// IRReceiveはひとつだけ選択させる
				if(i != IRrecvPin && IRrecvPin != -1) {
					sensors[i].removeItem(StuduinoPart.IRReceive.getName());
				}
				/// Bluetoothはひとつだけ選択させる
				if(i != BluetoothPin && BluetoothPin != -1) {
					sensors[i].removeItem(StuduinoPart.Bluetooth.getName());
				}
				// A6 and A7 (i 6 and 7) never offer the touch sensor or IR receiver, even when
				// IRrecvPin points at them.
				if(i > 5) {
					sensors[i].removeItem(StuduinoPart.TouchSensor.getName());
					sensors[i].removeItem(StuduinoPart.IRReceive.getName());
				}
				// A stored I2CDevice maps back to the part of the first set flag: fI2C1Used gives
				// Accelerometer, then fI2C2Used Gyroscope, then fI2C3Used ColorSensor; with no
				// flag set, the first item added stays selected.
				if(kind[i] == StuduinoPart.I2CDevice.getID()) {
					if(conf.fI2C1Used) {
						sensors[i].setSelectedItem(StuduinoPart.Accelerometer.getName());
					} else if(conf.fI2C2Used) {
						sensors[i].setSelectedItem(StuduinoPart.Gyroscope.getName());
					} else if(conf.fI2C3Used) {
						sensors[i].setSelectedItem(StuduinoPart.ColorSensor.getName());
					}
				} else {
					// If the rules above removed this pin's stored part, the name is not found and
					// the first item added stays selected.
					sensors[i].setSelectedItem(StuduinoPart.valueOf(kind[i]).getName());
				}
				System.out.println(String.format("%d : count %d", i, sensors[i].getItemCount()));
			}
		}
		// All eight get the listener back, target included, since it was removed from each at the
		// top.
		for(JComboBox elm : sensors) {
			elm.addItemListener(mItemListenerCombo);
			System.out.println("add");
		}
  	}

	void initializeComboItem() {

	}

	/**
	 * Copies every checkbox and combo into conf. The part flags below follow the parts chosen now.
	 */
	private void updateIO() {
		/// IO
		conf.fDCMotor1Used = cbDCOut1.isSelected();
		conf.fDCMotor2Used = cbDCOut2.isSelected();
		conf.fSvMotor1Used = cbSVOut1.isSelected();
		conf.fSvMotor2Used = cbSVOut2.isSelected();
		conf.fSvMotor3Used = cbSVOut3.isSelected();
		conf.fSvMotor4Used = cbSVOut4.isSelected();
		conf.fSvMotor5Used = cbSVOut5.isSelected();
		conf.fSvMotor6Used = cbSVOut6.isSelected();
		conf.fSvMotor7Used = cbSVOut7.isSelected();
		conf.fSvMotor8Used = cbSVOut8.isSelected();
		conf.fBtn1Used = cbBIn1.isSelected();
		conf.fBtn2Used = cbBIn2.isSelected();
		conf.fBtn3Used = cbBIn3.isSelected();
		conf.fBtn4Used = cbBIn4.isSelected();
		conf.fSns1Used = cbSIn1.isSelected();
		conf.fSns2Used = cbSIn2.isSelected();
		conf.fSns3Used = cbSIn3.isSelected();
		conf.fSns4Used = cbSIn4.isSelected();
		conf.fSns5Used = cbSIn5.isSelected();
		conf.fSns6Used = cbSIn6.isSelected();
		conf.fSns7Used = cbSIn7.isSelected();
		conf.fSns8Used = cbSIn8.isSelected();
		// Each combo must hold a selection here; getSelectedItem returns null for an empty combo
		// and toString would then throw.
		conf.nSns1Kind = StuduinoPart.valueFromName(cbbSIn1.getSelectedItem().toString()).getID();
		conf.nSns2Kind = StuduinoPart.valueFromName(cbbSIn2.getSelectedItem().toString()).getID();
		conf.nSns3Kind = StuduinoPart.valueFromName(cbbSIn3.getSelectedItem().toString()).getID();
		conf.nSns4Kind = StuduinoPart.valueFromName(cbbSIn4.getSelectedItem().toString()).getID();
		conf.nSns5Kind = StuduinoPart.valueFromName(cbbSIn5.getSelectedItem().toString()).getID();
		conf.nSns6Kind = StuduinoPart.valueFromName(cbbSIn6.getSelectedItem().toString()).getID();
		conf.nSns7Kind = StuduinoPart.valueFromName(cbbSIn7.getSelectedItem().toString()).getID();
		conf.nSns8Kind = StuduinoPart.valueFromName(cbbSIn8.getSelectedItem().toString()).getID();
		
		// The derived flags are cleared first so they follow only the kinds just read.
		conf.fUltrasonic = conf.fI2C1Used = conf.fI2C2Used = conf.fI2C3Used = conf.fBluetooth = false;
		// Only A0 is checked; updateSelection2 keeps A1 paired with it.
		if(conf.nSns1Kind == StuduinoPart.Ultrasonic.getID()) {
			conf.fUltrasonic = true;
		}
		/// I2Cは３種類
		if(conf.nSns5Kind == StuduinoPart.Accelerometer.getID()) {
			conf.fI2C1Used = true;
			conf.nSns5Kind = conf.nSns6Kind = StuduinoPart.I2CDevice.getID();
		}
		// These checks run in turn on A4 only; once one matches, nSns5Kind becomes I2CDevice and
		// the later ones cannot. Example: A4 Gyroscope sets fI2C2Used and stores I2CDevice for
		// both A4 and A5.
		if(conf.nSns5Kind == StuduinoPart.Gyroscope.getID()) {
			conf.fI2C2Used = true;
			conf.nSns5Kind = conf.nSns6Kind = StuduinoPart.I2CDevice.getID();
		}
		if(conf.nSns5Kind == StuduinoPart.ColorSensor.getID()) {
			conf.fI2C3Used = true;
			conf.nSns5Kind = conf.nSns6Kind = StuduinoPart.I2CDevice.getID();
		}
		/// Bluetooth
		int[] tmp = {
				conf.nSns1Kind, conf.nSns2Kind, conf.nSns3Kind, conf.nSns4Kind,
				conf.nSns5Kind, conf.nSns6Kind, conf.nSns7Kind, conf.nSns8Kind};
		// Runs after the I2C rewrite; a Bluetooth unit on any of the eight pins sets fBluetooth.
		for(int elm : tmp) {
			if(elm == StuduinoPart.Bluetooth.getID()) {
				conf.fBluetooth = true;
				break;
			}
		}
	}

	/**
	 * Writes the one flag behind the given checkbox and leaves every other field of conf alone; a
	 * component not listed here changes nothing.
	 */
	void updateIOCheck(JCheckBox target) {
		if(target == cbDCOut1) {
			conf.fDCMotor1Used = target.isSelected();
		} else if(target == cbDCOut2) {
			conf.fDCMotor2Used = target.isSelected();
		} else if(target == cbSVOut1) {
			conf.fSvMotor1Used = target.isSelected();
		} else if(target == cbSVOut2) {
			conf.fSvMotor2Used = target.isSelected();
		} else if(target == cbSVOut3) {
			conf.fSvMotor3Used = target.isSelected();
		} else if(target == cbSVOut4) {
			conf.fSvMotor4Used = target.isSelected();
		} else if(target == cbSVOut5) {
			conf.fSvMotor5Used = target.isSelected();
		} else if(target == cbSVOut6) {
			conf.fSvMotor6Used = target.isSelected();
		} else if(target == cbSVOut7) {
			conf.fSvMotor7Used = target.isSelected();
		} else if(target == cbSVOut8) {
			conf.fSvMotor8Used = target.isSelected();
		} else if(target == cbBIn1) {
			conf.fBtn1Used = target.isSelected();
		} else if(target == cbBIn2) {
			conf.fBtn2Used = target.isSelected();
		} else if(target == cbBIn3) {
			conf.fBtn3Used = target.isSelected();
		} else if(target == cbBIn4) {
			conf.fBtn4Used = target.isSelected();
		} else if(target == cbSIn1) {
			conf.fSns1Used = target.isSelected();
		} else if(target == cbSIn2) {
			conf.fSns2Used = target.isSelected();
		} else if(target == cbSIn3) {
			conf.fSns3Used = target.isSelected();
		} else if(target == cbSIn4) {
			conf.fSns4Used = target.isSelected();
		} else if(target == cbSIn5) {
			conf.fSns5Used = target.isSelected();
		} else if(target == cbSIn6) {
			conf.fSns6Used =target.isSelected();
		} else if(target == cbSIn7) {
			conf.fSns7Used =target.isSelected();
		} else if(target == cbSIn8) {
			conf.fSns8Used =target.isSelected();
		}
	}
	
	
	ActionListener mActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if(e.getActionCommand() == "OK") {
				/// IO数更新
				updateIO();
				// result is set before hiding because setVisible(false) releases the caller
				// blocked in setVisible(true), which then reads it.
				result = 1;
				setVisible(false);
			} else if(e.getActionCommand() == "Cancel") {
				// Undoes every flag the listeners wrote into conf while the dialog was open.
				conf.resetRobotIOConfiguration(oldIOStatus);
				result = 0;
				setVisible(false);
			}
		}
	};
    ItemListener mItemListener = new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
            if (e.getSource() instanceof JCheckBox) {
                JCheckBox target = (JCheckBox) e.getSource();
                int stateChange = e.getStateChange();

				// M1 shares hardware with D2 and D4, and M2 with D7 and D8, so ticking a motor
				// disables its two servos and unticking restores them.
				if(e.getSource() == cbDCOut1) {
					if(target.isSelected() == true) {
						/// モータ5,6を無効化
						cbSVOut5.setEnabled(false);
						cbSVOut6.setEnabled(false);
					} else {
						cbSVOut5.setEnabled(true);
						cbSVOut6.setEnabled(true);
					}
				} else if(e.getSource() == cbDCOut2) {
					if(target.isSelected() == true) {
						/// モータ7,8を無効化
						cbSVOut7.setEnabled(false);
						cbSVOut8.setEnabled(false);
					} else {
						cbSVOut7.setEnabled(true);
						cbSVOut8.setEnabled(true);
					}
				} else if((e.getSource() == cbSVOut5) || (e.getSource() == cbSVOut6)){
					// Example: tick D2, fSV56On is 0x02 and M1 is disabled; tick D4, 0x03; untick
					// D2, 0x03 & 0xfd is 0x01 and M1 stays disabled; untick D4, 0x00 and M1 comes
					// back.
					if(target.isSelected() == true) {
						if(target == cbSVOut5) {
							fSV56On |= 0x02;
						} else {
							fSV56On |= 0x01;
						}
						cbDCOut1.setEnabled(false);
					} else {
						if(target == cbSVOut5) {
							fSV56On &= 0xfd;
						} else {
							fSV56On &= 0xfe;
						}
						if(fSV56On == 0) {
							cbDCOut1.setEnabled(true);
						}
					}
				} else if((e.getSource() == cbSVOut7) || (e.getSource() == cbSVOut8)){
					if(target.isSelected() == true) {
						if(target == cbSVOut7) {
							fSV78On |= 0x02;
						} else {
							fSV78On |= 0x01;
						}
						cbDCOut2.setEnabled(false);
					} else {
						if(target == cbSVOut7) {
							fSV78On &= 0xfd;
						} else {
							fSV78On &= 0xfe;
						}
						if(fSV78On == 0) {
							/// 他も無効なら全て選択可とする
							cbDCOut2.setEnabled(true);
						}
					}
				} else if(e.getSource() == cbBIn1) {
					// A button and a sensor on the same pin exclude each other.
					cbSIn1.setEnabled(!target.isSelected());
				} else if(e.getSource() == cbBIn2) {
					cbSIn2.setEnabled(!target.isSelected());
				} else if(e.getSource() == cbBIn3) {
					cbSIn3.setEnabled(!target.isSelected());
				} else if(e.getSource() == cbBIn4) {
					cbSIn4.setEnabled(!target.isSelected());
				} else if(e.getSource() == cbSIn1) {
					// A ticked sensor pin disables the button on that pin and enables its combo;
					// A4 to A7 have no button twin.
					cbBIn1.setEnabled(!target.isSelected());
					cbbSIn1.setEnabled(target.isSelected());
					// When a pin is unticked while holding a paired or one-per-board part, its
					// combo goes back to its first item, which fires mItemListenerCombo and
					// updates conf and the other lists.
					if(stateChange == ItemEvent.DESELECTED) {
						if(isSpecialSelection(cbbSIn1.getSelectedItem().toString())) {
							cbbSIn1.setSelectedIndex(0);
						}
					}
				} else if(e.getSource() == cbSIn2) {
					cbBIn2.setEnabled(!target.isSelected());
					cbbSIn2.setEnabled(target.isSelected());
					if(stateChange == ItemEvent.DESELECTED) {
						if(isSpecialSelection(cbbSIn2.getSelectedItem().toString())) {
							cbbSIn2.setSelectedIndex(0);
						}
					}
				} else if(e.getSource() == cbSIn3) {
					cbBIn3.setEnabled(!target.isSelected());
					cbbSIn3.setEnabled(target.isSelected());
					if(stateChange == ItemEvent.DESELECTED) {
						if(isSpecialSelection(cbbSIn3.getSelectedItem().toString())) {
							cbbSIn3.setSelectedIndex(0);
						}
					}
				} else if(e.getSource() == cbSIn4) {
					cbBIn4.setEnabled(!target.isSelected());
					cbbSIn4.setEnabled(target.isSelected());
					if(stateChange == ItemEvent.DESELECTED) {
						if(isSpecialSelection(cbbSIn4.getSelectedItem().toString())) {
							cbbSIn4.setSelectedIndex(0);
						}
					}
				} else if(e.getSource() == cbSIn5) {
					cbbSIn5.setEnabled(target.isSelected());
					if(stateChange == ItemEvent.DESELECTED) {
						if(isSpecialSelection(cbbSIn5.getSelectedItem().toString())) {
							cbbSIn5.setSelectedIndex(0);
						}
					}
				} else if(e.getSource() == cbSIn6) {
					cbbSIn6.setEnabled(target.isSelected());
					if(stateChange == ItemEvent.DESELECTED) {
						if(isSpecialSelection(cbbSIn6.getSelectedItem().toString())) {
							cbbSIn6.setSelectedIndex(0);
						}
					}
				} else if(e.getSource() == cbSIn7) {
					cbbSIn7.setEnabled(target.isSelected());
					if(stateChange == ItemEvent.DESELECTED) {
						if(isSpecialSelection(cbbSIn7.getSelectedItem().toString())) {
							cbbSIn7.setSelectedIndex(0);
						}
					}
				} else if(e.getSource() == cbSIn8) {
					cbbSIn8.setEnabled(target.isSelected());
					if(stateChange == ItemEvent.DESELECTED) {
						if(isSpecialSelection(cbbSIn8.getSelectedItem().toString())) {
							cbbSIn8.setSelectedIndex(0);
						}
					}
				}
				/// 更新
				updateIOCheck(target);
				/// 即座に反映させる必要があるもの
				if( (e.getSource() == cbSIn1) || (e.getSource() == cbSIn2)
				 || (e.getSource() == cbSIn5) || (e.getSource() == cbSIn6)) {
					// A0/A1 and A4/A5 decide whether ultrasonic and I2C parts are offered, so
					// their lists are rebuilt at once; the other pins change no list.
					updateItem(null);
				}
            }
        }
    };

	/**
	* コンボアイテムリスナー
	**/    
    ItemListener mItemListenerCombo = new ItemListener() {
        // A combo fires one event for the old item's DESELECTED and one for the new item's
        // SELECTED, so this runs twice per change; each run rebuilds from the widgets, so both
        // give the same end state.
        public void itemStateChanged(ItemEvent e) {
            if (!(e.getSource() instanceof JComboBox)) {
            	return;
            }
            JComboBox target = (JComboBox) e.getSource();
            // Writes conf first because updateSelection2 and updateItem read the kinds from conf.
            updateIO();
            // A0/A1 keep ultrasonic paired and A4/A5 keep I2C parts paired; other pins need no
            // partner fix.
            if((target == cbbSIn1 || target == cbbSIn2)) {
            	updateSelection2(target);
            } else if((target == cbbSIn5 || target == cbbSIn6)) {
            	updateSelection(target);
            }
            // Rebuilds every list except the combo that fired, so its own list and selection stay
            // in place.
            updateItem(target);
		}
    };
    
    /**
     * True for the IR receiver, ultrasonic, Bluetooth and the three I2C parts; the checkbox
     * handlers use it to send a combo back to its first item when its pin is unticked.
     */
    private boolean isSpecialSelection(String item){
    	if(item == StuduinoPart.IRReceive.getName()) {
    		return true;
    	}
    	if(item == StuduinoPart.Ultrasonic.getName()) {
    		return true;
    	}
    	if(item == StuduinoPart.Bluetooth.getName()) {
    		return true;
    	}
    	if(item == StuduinoPart.Accelerometer.getName()) {
    		return true;
    	}
    	if(item == StuduinoPart.Gyroscope.getName()) {
    		return true;
    	}
    	if(item == StuduinoPart.ColorSensor.getName()) {
    		return true;
    	}
    	return false;
    }

    /**
     * Walks the tree depth first: checkboxes get mItemListener, combos get mItemListenerCombo and
     * are not descended into, and any other Container is searched. Calling it twice would add a
     * second copy of each listener and run every handler twice.
     */
    private void setChangeListener(Container container) {
        Component[] components = container.getComponents();
        for (Component elm : components) {
            if (elm instanceof JCheckBox) {
                ((JCheckBox)elm).addItemListener(mItemListener);
                System.out.println("Add ItemListener JListBox: " + ((JCheckBox)elm).getText());
            } else if(elm instanceof JComboBox) {
            	((JComboBox)elm).addItemListener(mItemListenerCombo);
            	System.out.println("Add ItemListener JComboBox: ");
            } else if (elm instanceof Container) {
            	setChangeListener((Container)elm);
            }
        }
  	}	
    
    /**
	* A4,A5は加速度センサーまたはジャイロセンサー、カラーセンサーが選択出来る
	**/
    void updateSelection(JComboBox target) {

    	// Both names are read before any change, so the checks below compare the state as the user
    	// left it.
    	String itemA4 = cbbSIn5.getSelectedItem().toString();
    	String itemA5 = cbbSIn6.getSelectedItem().toString();
		// A4 changed. If it now holds an I2C part, A5 is forced to the same name; if not, and A5
		// still holds one, A5 drops to the light sensor. Example: A4 set to Accelerometer makes A5
		// Accelerometer too.
		if(target == cbbSIn5) {
			boolean bItemA4_i2c = StuduinoPart.getI2C().contains(StuduinoPart.valueFromName(itemA4)) ||
			(StuduinoPart.getOptionPartsI2C().contains(StuduinoPart.valueFromName(itemA4)));
			if(bItemA4_i2c) {
				if(itemA4 != itemA5) {
					cbbSIn6.removeItemListener(mItemListenerCombo);
					cbbSIn6.setSelectedItem(cbbSIn5.getSelectedItem().toString());
					cbbSIn6.addItemListener(mItemListenerCombo);
					// The listener was off while A5 changed, so updateIO did not run for it and
					// conf is set here by hand.
					conf.nSns6Kind = StuduinoPart.I2CDevice.getID();
				}
			} else if(StuduinoPart.getI2C().contains(StuduinoPart.valueFromName(itemA5)) ||
					(StuduinoPart.getOptionPartsI2C().contains(StuduinoPart.valueFromName(itemA5)))) {
				cbbSIn6.removeItemListener(mItemListenerCombo);
				cbbSIn6.setSelectedItem(StuduinoPart.LightSensor.getName());
				cbbSIn6.addItemListener(mItemListenerCombo);
				conf.nSns6Kind = StuduinoPart.LightSensor.getID();
			}
		} else {
			// Mirror case for a change on A5, pulling A4 along.
			boolean bItemA5_i2c = StuduinoPart.getI2C().contains(StuduinoPart.valueFromName(itemA5)) ||
			(StuduinoPart.getOptionPartsI2C().contains(StuduinoPart.valueFromName(itemA5)));
			if(bItemA5_i2c) {
				if(itemA4 != itemA5) {
					cbbSIn5.removeItemListener(mItemListenerCombo);
					cbbSIn5.setSelectedItem(cbbSIn6.getSelectedItem().toString());
					cbbSIn5.addItemListener(mItemListenerCombo);
					conf.nSns5Kind = StuduinoPart.I2CDevice.getID();
				}
			} else if(StuduinoPart.getI2C().contains(StuduinoPart.valueFromName(itemA4)) ||
					(StuduinoPart.getOptionPartsI2C().contains(StuduinoPart.valueFromName(itemA4)))) {
				cbbSIn5.removeItemListener(mItemListenerCombo);
				cbbSIn5.setSelectedItem(StuduinoPart.LightSensor.getName());
				cbbSIn5.addItemListener(mItemListenerCombo);
				conf.nSns5Kind = StuduinoPart.LightSensor.getID();
			}
		}
		// If either A4 or A5 is unticked, an I2C part on A4 cannot stay, so both combos and their
		// kinds in conf become the light sensor.
		if((cbSIn5.isSelected() == false) || (cbSIn6.isSelected() == false)) {
			boolean bItemA4_i2c = StuduinoPart.getI2C().contains(StuduinoPart.valueFromName(itemA4)) ||
									(StuduinoPart.getOptionPartsI2C().contains(StuduinoPart.valueFromName(itemA4)));
			if(bItemA4_i2c) {
				cbbSIn5.removeItemListener(mItemListenerCombo);
				cbbSIn5.setSelectedItem(StuduinoPart.LightSensor.getName());
				cbbSIn5.addItemListener(mItemListenerCombo);
				cbbSIn6.removeItemListener(mItemListenerCombo);
				cbbSIn6.setSelectedItem(StuduinoPart.LightSensor.getName());
				cbbSIn6.addItemListener(mItemListenerCombo);
				conf.nSns5Kind = StuduinoPart.LightSensor.getID();
				conf.nSns6Kind = StuduinoPart.LightSensor.getID();
			}
		}
  	}
    /**
	* A0,A1は超音波センサーを選択した場合ペアとなる
	**/    
    void updateSelection2(JComboBox target) {
    	
    	// Reads kinds from conf, which updateIO has just written. Example: A0 set to Ultrasonic
    	// while A1 holds Light makes A1 Ultrasonic; A0 set away from Ultrasonic while A1 still
    	// holds it makes A1 Light.
    	if(target == cbbSIn1) {
    		if((conf.nSns1Kind == StuduinoPart.Ultrasonic.getID()) && (conf.nSns2Kind != StuduinoPart.Ultrasonic.getID())) {
				cbbSIn2.removeItemListener(mItemListenerCombo);
				cbbSIn2.setSelectedItem(StuduinoPart.Ultrasonic.getName().toString());
				cbbSIn2.addItemListener(mItemListenerCombo);
				conf.nSns2Kind = StuduinoPart.Ultrasonic.getID();
    		} else if((conf.nSns1Kind != StuduinoPart.Ultrasonic.getID()) && (conf.nSns2Kind == StuduinoPart.Ultrasonic.getID())) {
				cbbSIn2.removeItemListener(mItemListenerCombo);
				cbbSIn2.setSelectedItem(StuduinoPart.LightSensor.getName().toString());
				cbbSIn2.addItemListener(mItemListenerCombo);
				conf.nSns2Kind = StuduinoPart.LightSensor.getID();
    		}
    	} else if(target == cbbSIn2) {
    		// Mirror case for a change on A1, pulling A0 along.
    		if((conf.nSns1Kind != StuduinoPart.Ultrasonic.getID()) && (conf.nSns2Kind == StuduinoPart.Ultrasonic.getID())) {
				cbbSIn1.removeItemListener(mItemListenerCombo);
				cbbSIn1.setSelectedItem(StuduinoPart.Ultrasonic.getName().toString());
				cbbSIn1.addItemListener(mItemListenerCombo);
				conf.nSns1Kind = StuduinoPart.Ultrasonic.getID();
    		} else if((conf.nSns1Kind == StuduinoPart.Ultrasonic.getID()) && (conf.nSns2Kind != StuduinoPart.Ultrasonic.getID())) {
				cbbSIn1.removeItemListener(mItemListenerCombo);
				cbbSIn1.setSelectedItem(StuduinoPart.LightSensor.getName().toString());
				cbbSIn1.addItemListener(mItemListenerCombo);
				conf.nSns1Kind = StuduinoPart.LightSensor.getID();
    		}
    	}
		// Ultrasonic needs both A0 and A1 ticked; if either is not, both combos show the light
		// sensor. Only the combos change here, and conf keeps its kinds until the next updateIO.
		if(conf.nSns1Kind == StuduinoPart.Ultrasonic.getID()) {
			if((cbSIn1.isSelected() == false) || (cbSIn2.isSelected() == false)) {
				cbbSIn1.removeItemListener(mItemListenerCombo);
				cbbSIn1.setSelectedItem(StuduinoPart.LightSensor.getName());
				cbbSIn1.addItemListener(mItemListenerCombo);
				cbbSIn2.removeItemListener(mItemListenerCombo);
				cbbSIn2.setSelectedItem(StuduinoPart.LightSensor.getName());
				cbbSIn2.addItemListener(mItemListenerCombo);
			}
		}
    }
    
	/**
	* 再帰処理を用いて設定全解除します。
	*/   
	private void uncheckall() {
		// Starts at the dialog itself so every checkbox in every panel is reached.
		uncheckAll(this);
	}

	/**
	 * Descends only into JComponent children; the dialog passed in by uncheckall is searched
	 * through its Container branch, and its root pane is a JComponent, so the walk reaches every
	 * panel below it.
	 */
	private void uncheckAll(Component target) {
        if (target instanceof JCheckBox) {
                ((JCheckBox)target).setSelected(false);
        } else if (target instanceof Container) {
        	Component[] child = ((Container) target).getComponents();
            for (int i = 0; i < child.length; i++) {
                if (child[i] instanceof JComponent) {
                	uncheckAll(child[i]);
                }
            }
        }
    }
}
