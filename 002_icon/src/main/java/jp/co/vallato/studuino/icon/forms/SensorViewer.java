/*
 * Shows live sensor readings in a fixed-size, always-on-top window made of stacked SimpleDisp
 * rows. The constructor reads the port configuration once from IOManager and labels each row by
 * what is attached to it. It then starts a daemon timer that calls readAndDisplaySensorInfo every
 * 20 ms after a one-second delay. Each read takes a batch of bytes from RobotConnector, decodes
 * single-byte and multi-byte messages, and writes the values into the rows held in sensorDisp.
 * Closing the window, either directly or through a receive-side disconnect, cancels the timer and
 * sends the command that ends sensor watch.
 */
package jp.co.vallato.studuino.icon.forms;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import jp.co.vallato.studuino.icon.IOManager;
import jp.co.vallato.studuino.icon.MainFrame;
import jp.co.vallato.studuino.icon.StuduinoPart;
import jp.co.vallato.studuino.icon.communication.RobotConnector;
import jp.co.vallato.studuino.icon.stRobotIOStatus;

public class SensorViewer extends JFrame implements RobotConnector.IDisconnected {

	final int NOT_CONNECT = 3;	// コネクト断
	/**
	 * Return code of syncRecv2 meaning a batch arrived; any other code makes
	 * readAndDisplaySensorInfo return false without decoding anything.
	 */
	final int RECV_SUCCESS = 4;	// 受信成功

	final int NO_RESPONSE = 0; // 反応なし

	private JPanel contentPane;
	private SimpleDisp disp1;
	private SimpleDisp disp2;
	private SimpleDisp disp3;
	private SimpleDisp disp4;
	private SimpleDisp disp5;
	private SimpleDisp disp6;
	private SimpleDisp disp7;
	private SimpleDisp disp8;
	private SimpleDisp disp9;

	/**
	 * Rows are indexed by display position. Without I2C, the index equals the port number 0 to 7.
	 * With I2C1, rows 4 to 6 show the X, Y and Z accelerometer axes and rows 7 and 8 show ports 6
	 * and 7, so ports 4 and 5 get no row.
	 */
	SensorDispBase [] sensorDisp; //各センサーの表示（アクセロ表示のため、なるべく表示位置を合わせる）

	/**
	 * Copied from IOManager at construction; the decoder uses it to move single-byte values for
	 * ports 6 and 7 down one row, matching the nine-row layout.
	 */
	boolean fI2CUsed = false;

	/**
	 * Opens the viewer on the Swing event thread as a standalone preview.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					SensorViewer frame = new SensorViewer();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public SensorViewer() {

		setResizable(false);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 450, 529);
		contentPane = new JPanel();
		contentPane.setBackground(new Color(105,105,105));
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);

		setAlwaysOnTop(true);

		// ウィンドウを閉じたらセンサーウオッチを終了する
		addWindowListener(mWindowAdapter);

		// ここでボタンとセンサの情報を取得する
		stRobotIOStatus io = IOManager.getIO();
		// These arrays are indexed by port; buttons are only consulted for ports 0 to 3, since the
		// first loop reads just the first four entries of button.
		boolean [] button = io.getButtonStateArray();
		int [] kind = io.getSensorKindArray();
		boolean [] valid = io.getSensorStateArray();

		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

		disp1 = new SimpleDisp();
		contentPane.add(disp1);

		disp2 = new SimpleDisp();
		contentPane.add(disp2);

		disp3 = new SimpleDisp();
		contentPane.add(disp3);

		disp4 = new SimpleDisp();
		contentPane.add(disp4);

		disp5 = new SimpleDisp();
		contentPane.add(disp5);

		disp6 = new SimpleDisp();
		contentPane.add(disp6);

		disp7 = new SimpleDisp();
		contentPane.add(disp7);

		disp8 = new SimpleDisp();
		contentPane.add(disp8);

		// Eight rows for ports 0 to 7; this array is replaced below by a nine-element one when
		// I2C1 is in use.
		sensorDisp = new SimpleDisp [] {disp1 , disp2, disp3, disp4, disp5, disp6, disp7, disp8 };

		if(io.fI2C1Used){
			fI2CUsed = true;
			// とりあえず強制的にアクセロ選択としてみる
			System.out.println("Accelerometer selected.");

			// The ninth row exists only with I2C1, because three rows go to accelerometer axes and
			// ports 6 and 7 then move to rows 7 and 8.
			disp9 = new SimpleDisp();
			disp9.setBounds(12, 423, 350, 49);
			contentPane.add(disp9);

			sensorDisp = new SimpleDisp [] {disp1 , disp2, disp3, disp4, disp5, disp6, disp7, disp8, disp9 };

			// Raises the window height from 529 to 578 pixels to make room for the ninth row.
			setBounds(100, 100, 450, 578);	// 画面高さ拡張

		}
		//ボタンを表示
		for(int i=0;i<4;i++)
		{
			//ボタンは他のセンサーより優先して表示
			if(button[i])
			{
				// A button on ports 0 to 3 takes priority over any sensor kind, and its row
				// switches to the two-value ON/OFF slider.
				sensorDisp[i].setTitle(MainFrame.res.getString("SensorViewer.sensor.text")+i);
				((SimpleDisp)sensorDisp[i]).setTitle2(MainFrame.res.getString("SensorViewer.button.text")+i);

				((SimpleDisp)sensorDisp[i]).setTwoValueMode();
			}
			//その他のセンサー（接続されてないものはサブタイトル非表示）
			//今のところ、LED とBuzzer はセンサービューアで非表示
			else
			{
				// Invalid ports and LED or buzzer outputs show the disconnected text instead of a
				// slider.
				if(!valid[i] || kind[i] == StuduinoPart.LED.getID() || kind[i] == StuduinoPart.Buzzer.getID() )
				{
					sensorDisp[i].setNoSensor();
				}
				else
				{
					sensorDisp[i].setTitle(MainFrame.res.getString("SensorViewer.sensor.text")+i);
					// The kind checks are independent ifs; a kind that matches none of them keeps
					// the row's default subtitle "Sensor".
					if(kind[i] == StuduinoPart.TouchSensor.getID())
					{
						((SimpleDisp)sensorDisp[i]).setTitle2(MainFrame.res.getString("SensorViewer.touch.text"));
						((SimpleDisp)sensorDisp[i]).setTwoValueMode();
					}
					if(kind[i] == StuduinoPart.LightSensor.getID())
					{
						((SimpleDisp)sensorDisp[i]).setTitle2(MainFrame.res.getString("SensorViewer.light.text"));
					}
					if(kind[i] == StuduinoPart.SoundSensor.getID())
					{
						((SimpleDisp)sensorDisp[i]).setTitle2(MainFrame.res.getString("SensorViewer.sound.text"));
					}
					if(kind[i] == StuduinoPart.IRReflect.getID())
					{
						((SimpleDisp)sensorDisp[i]).setTitle2(MainFrame.res.getString("SensorViewer.ir_reflector.text"));
					}
				}
			}
		}

		// Rows 4 to 6 receive I2C types 0, 1 and 2 from the decoder, each as a value from -5 to 5.
		if(io.fI2C1Used){
			// とりあえず強制的にアクセロ選択としてみる
			((SimpleDisp)sensorDisp[4]).setAccelerometerMode();
			((SimpleDisp)sensorDisp[4]).setTitle2(MainFrame.res.getString("SensorViewer.accX.text"));
			((SimpleDisp)sensorDisp[5]).setAccelerometerMode();
			((SimpleDisp)sensorDisp[5]).setTitle2(MainFrame.res.getString("SensorViewer.accY.text"));
			((SimpleDisp)sensorDisp[6]).setAccelerometerMode();
			((SimpleDisp)sensorDisp[6]).setTitle2(MainFrame.res.getString("SensorViewer.accZ.text"));
			// Here row i describes port i-1, so row 8 reads valid[7] and kind[7] and is titled
			// with port 7.
			for(int i=7;i<sensorDisp.length;i++){
				if(!valid[i-1] || kind[i-1] == StuduinoPart.LED.getID() || kind[i-1] == StuduinoPart.Buzzer.getID() )
				{
					sensorDisp[i].setNoSensor();
				}
				else
				{
					sensorDisp[i].setTitle(MainFrame.res.getString("SensorViewer.sensor.text")+(i-1));
					if(kind[i-1] == StuduinoPart.LightSensor.getID())
					{
						((SimpleDisp)sensorDisp[i]).setTitle2(MainFrame.res.getString("SensorViewer.light.text"));
					}
					if(kind[i-1] == StuduinoPart.SoundSensor.getID())
					{
						((SimpleDisp)sensorDisp[i]).setTitle2(MainFrame.res.getString("SensorViewer.sound.text"));
					}
					if(kind[i-1] == StuduinoPart.IRReflect.getID())
					{
						((SimpleDisp)sensorDisp[i]).setTitle2(MainFrame.res.getString("SensorViewer.ir_reflector.text"));
					}
				}
			}
		}else{
			// Without I2C, rows 4 to 7 map directly to ports 4 to 7 and follow the same rules as
			// the non-button ports above.
			for(int i=4;i<sensorDisp.length;i++)	{
				if(!valid[i] || kind[i] == StuduinoPart.LED.getID() || kind[i] == StuduinoPart.Buzzer.getID() )
				{
					sensorDisp[i].setNoSensor();
				}
				else
				{
					sensorDisp[i].setTitle(MainFrame.res.getString("SensorViewer.sensor.text")+i);
					if(kind[i] == StuduinoPart.TouchSensor.getID())
					{
						((SimpleDisp)sensorDisp[i]).setTitle2(MainFrame.res.getString("SensorViewer.touch.text"));
						((SimpleDisp)sensorDisp[i]).setTwoValueMode();
					}
					if(kind[i] == StuduinoPart.LightSensor.getID())
					{
						((SimpleDisp)sensorDisp[i]).setTitle2(MainFrame.res.getString("SensorViewer.light.text"));
					}
					if(kind[i] == StuduinoPart.SoundSensor.getID())
					{
						((SimpleDisp)sensorDisp[i]).setTitle2(MainFrame.res.getString("SensorViewer.sound.text"));
					}
					if(kind[i] == StuduinoPart.IRReflect.getID())
					{
						((SimpleDisp)sensorDisp[i]).setTitle2(MainFrame.res.getString("SensorViewer.ir_reflector.text"));
					}
				}
			}
		}
		// 定期的に読み取り開始
		readTimer = new Timer(true);
		// The daemon flag keeps the timer from holding the JVM open. Timer.schedule with a period
		// uses fixed delay, so a slow read pushes the next read back instead of bunching reads
		// together.
		readTimer.schedule(readTask,1000,20);

		// Registers for disconnect notices, which onDisconnected turns into a window close.
		RobotConnector.getInstance().addOnDisconnected(this);

	}

	void	setup()	{
	}

	/**
	 * 値の受信と表示を行う
	 * @return 値の受信に失敗した場合はfalse
	 */
	public boolean readAndDisplaySensorInfo()	{

		// Tracks the position within a multi-byte message. Because it is local, a message must
		// arrive complete within one batch to be decoded.
		int recvStatus =0;

		List<Byte> list = new ArrayList<>();
		int num = 0;

		stRobotIOStatus ioStat = IOManager.getIO();

		int	tmpValue = 0;
		int		port = 0;		// ポート番号
		int		sv = 0;		// 値

		// Sensor kind taken from the start byte of a multi-byte message; it stays -1 until such a
		// byte arrives.
		int		sort = -1;		// センサの種類

		int i2c_type = 0;

		RobotConnector robotConnector = RobotConnector.getInstance();
		// データ受信
		int ret = robotConnector.syncRecv2(list);
		// The bytes placed in list are copied into data whatever ret is, but they are decoded only
		// on RECV_SUCCESS.
		System.out.println(String.format("read and disp: %d", ret));

		num = list.size();

		byte []	data = new byte[num];

		int index = 0;
		for (Byte elm : list) {
			data[index] = elm.byteValue();
			index++;
		}

		//受信成功の場合
		if(ret == RECV_SUCCESS)
		{
			for (int	i = 0; i < num; i++) {

				// In each byte, bit 7 flags a multi-byte message, bits 6 to 4 give data1 (0 to 7)
				// and bits 3 to 0 give data2. The masks drop the sign bits that shifting a
				// negative byte brings in. For example, 0x65 is single with data1 6 and data2 5,
				// while 0xA3 is multi-byte with data1 2 and data2 3.
				boolean	sequential = (data[i] >> 7 & 1) != 0;
				int		data1 = data[i] >> 4 & 7;
				int		data2 = data[i] & 0xF;

				// 単独データ
				if (!sequential) {
					port = data1;
					sv = data2;

					if(fI2CUsed){
						// With I2C, port 6 goes to row 7 and port 7 to row 8, so the 0x65 byte
						// above sets row 7 to 5.
						if(port == 6 || port == 7)port++;
					}

					sensorDisp[port].setValue(sv);
					System.out.println(String.format("%d N: %d | %d",i,port ,sv));
				}
				// 連続データ
				else {
					System.out.println(String.format("Serial data %d | %d",data1,data2));
					// In a multi-byte message, data1 is the byte's position. Position 0 starts the
					// message and carries the kind. Position 1 carries the port, or the I2C type
					// for an I2C device. Positions 2 onward carry value nibbles. recvStatus must
					// equal each position as it arrives; otherwise it drops to 0 and later bytes
					// are ignored until a new start byte.
					if (data1 == 0)
					{
						sort = data2;
						sv = 0;
						recvStatus++;
					}
					else if (data1 == 1)
					{
						if(recvStatus == 1){
							if (sort == StuduinoPart.I2CDevice.getID())
							{
								i2c_type = data2;
							}else{
								port = data2;
							}
							recvStatus++;
						}else{
							recvStatus = 0;
						}
					}
					else {
						if (recvStatus == data1)
						{
							if(recvStatus == 2){
								// The first value nibble replaces sv and each later nibble shifts
								// it left by 4 bits, so nibbles 0x3 then 0xE give 0x3E, which is
								// 62.
								sv = data2;
							}else{
								sv = ((sv << 4) | data2);
							}
							recvStatus++;	// 値の受信回数を増やす
						}else{
							recvStatus = 0;		// エラー時は初期状態
						}
					}

					// ディバイス検知
					if(sort == StuduinoPart.I2CDevice.getID()){
						// An I2C message is complete after one value nibble. Types 0 to 2 go to
						// rows 4 to 6 with 5 subtracted, so type 1 with value 7 shows 2 on the
						// Y-axis row.
						if(data1 == 2 && recvStatus == 3){
							// 取得完了
							if(ioStat.fI2C1Used && i2c_type<3){
								// I2C1
								sensorDisp[4+i2c_type].setValue(sv - 5);	// 中心値5を減ずる

							}
							if(ioStat.fI2C2Used && i2c_type>=3 && i2c_type<9){
								// I2C2
							}
							if(ioStat.fI2C3Used && i2c_type>=9){
								// I2C3
							}

							// Resetting here lets the next start byte begin again from position 0.
							recvStatus = 0;
						}
					}

					// 温度センサーの場合
					else if(sort == StuduinoPart.Temperature.getID()){
						// A temperature message is complete after two value nibbles, which gives
						// an 8-bit sv.
						if(data1 == 3 && recvStatus == 4){
							// Shifting left by 2 scales the 8-bit value onto 0 to 1023. The next
							// line turns that into volts over 3.3, subtracts 0.5 and divides by
							// 0.01. For example, sv 62 gives 248, then 0.799 V, then 29.9, which
							// truncates to 29 and passes the 0 to 70 clamp.
							tmpValue = sv << 2;
							double temperature = (((double)tmpValue / 1024.0 * 3.3) - 0.5) / 0.01;
							int degC = (int)temperature;
							degC = Math.min(Math.max(degC, 0), 70);
							System.out.println(String.format(": %e", temperature));
							recvStatus = 0;
						}
					}
					// 超音波センサーの場合
					else if(sort == StuduinoPart.Ultrasonic.getID()){
					}


				}
			}
			// Returns true whenever a batch arrived, whether or not any of its bytes produced a
			// value.
			return true;
		}
		//失敗の場合
		return false;
	}

	public void endSensorViewer()
	{
		int ret = 0;
		// Timer.cancel does not stop a run already in progress, so the pause below gives a current
		// read time to finish before the stop command is sent.
		readTimer.cancel();

		//リアルタイム通信の停止（SensorWatch停止）
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		byte CIDFinishSensorWatchMode = (byte)0xF4;
		RobotConnector rc = RobotConnector.getInstance();
		// The result is only printed; nothing is retried if the stop command fails.
		ret = rc.connect(CIDFinishSensorWatchMode);
		System.out.println(String.format("return: %d", ret));

	}
	// センサー情報受信＆表示
	TimerTask readTask = new TimerTask() {

		@Override
		public void run() {
			// Runs on the timer's thread, not the Swing event thread. bufferClear is called only
			// after a successful read.
			boolean ret = readAndDisplaySensorInfo();
			//受信に成功したらバッファをクリア
			if(ret)
			{
				RobotConnector.getInstance().bufferClear();
			}
		}
	};

	//ウインドウクローズイベント
	WindowAdapter mWindowAdapter = new WindowAdapter() {
		@Override
		public void windowClosing(WindowEvent e)
		{
			// WINDOW_CLOSING arrives before DISPOSE_ON_CLOSE disposes the frame, so shutdown runs
			// while the frame still exists.
			super.windowClosing(e);

			endSensorViewer();
		}
	};


	/**
	 * Assigned in the constructor. readTask and mWindowAdapter are field initializers, so they are
	 * ready before the constructor body runs even though they are declared further down.
	 */
	private Timer readTimer;

	@Override
	public void onDisconnected(String source)
	{
		// Only a receive-side disconnect closes the viewer. The synthetic WINDOW_CLOSING goes
		// through mWindowAdapter, so endSensorViewer runs and the frame is disposed just as on a
		// user close.
		if(source.equals("receive"))
		{
			dispatchEvent(new WindowEvent(this,WindowEvent.WINDOW_CLOSING));
		}
	}

}
