/*
 * A program block icon for actuator instructions: a movement drive, a DC motor, servos, an LED, a
 * buzzer tone or melody, a wait, or a submenu call. Every kind keeps its settings in four shared
 * int slots (param1–param4) and an 8×2 table extv, read through kind-specific getters and setters.
 * initialize(id) sets defaults by category, and each paint rebuilds the overlay images from the
 * current settings. getArduinoCode turns the settings into source lines and
 * getByteForTest/getByteListForTest turn them into test packets. setBlockProperties and
 * getBlockProperties save and restore the same fields in a fixed order.
 */
package jp.co.vallato.studuino.icon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import jp.co.vallato.studuino.icon.util.BitConverter;

public class ActionBox extends BaseBox {

	/**
	 * Used only by setSubMenuCall, which takes the comment line it emits before each submenu call
	 * from this bundle.
	 */
	public static ResourceBundle res = ResourceBundle.getBundle("jp.co.vallato.studuino.icon.resources.text.Icon_hiragana_ja");

	ImageIcon mPic;
	
	/**
	 * Column 0 holds a servo angle or a melody code; column 1 holds a servo enabled flag (1/0) or
	 * a melody note. With 8 rows, a block holds at most 8 servos or 8 melody entries.
	 */
	private int[][] extv = new int[8][2];		///< サーボモータの角度・メロディのコードを保持するための配列
	
	// 表示位置をずらして描画する画像群
	Image left;								///< スピードバー
	Image center;							///< 時間
	Image right;							///< ブレーキ・回転
	Image port;								///< ポート番号
	Image back;								///< 時計の背景画像
	/**
	 * Indexed by the melody tempo setting (0–2); getTestModeTime divides 60000 by it to get
	 * milliseconds per beat, e.g. index 1 gives 60000/120 = 500 ms.
	 */
	private static final int[] TEMPO = {90, 120, 150};

	/**
	 * What each slot means depends on the block category: param1 is speed, LED light, key
	 * position, melody count or wait time; param2 is stop mode, buzzer time or tempo; param3 is
	 * direction, the packed DC port/direction, or buzzer frequency; param4 is a time or a port.
	 */
	private int param1;
	private int param2;
	private int param3;
	private int param4;
	
	public ActionBox()
	{
		super();
		baseImage = new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/action_base.png"));
		Initialize();
	}

	/**
	 * Clears the overlays and all four params, picks the icon, then fills in category defaults;
	 * setBlockProperties calls this before overwriting the params with stored values.
	 */
	@Override
	public void initialize(int id) {
		super.initialize(id);
		
		// ブロック番号およびカテゴリの解析
		int index = getBlockIndex(id);
		int cat = getBlockCategory(id);

		// 追加画像の初期化
		port = null;
		left = null;
		center = null;
		right = null;
		back = null;
		
		// ここでパラメータを初期化
		param1 = 0;
		param2 = 0;
		param3 = 0;
		param4 = 0;
		
		
		stRobotIOStatus IOStat = MainFrame.stRobotIOConf;
		nBlockID = id;
		
		// Runs while all params are still zero, so the icon is chosen with rotation direction 0
		// and LED light 0, before the defaults below are set.
		setBlockDisp();

		if (cat == InstructionID.ActionTop.getID()) {
			setMoveSpeed(10);
			setMoveStopMode(1);
			setRotationDirection(0);
			setMoveTime(1000);
			// The stop block starts with the speed bar for speed 10 and time image 1, which
			// matches the 1000 ms default (1000/1000 = 1).
			if (id == InstructionID.AStop.getID()) {
				center = time[1];
				left = speedBar[getMoveSpeed()-1];
				center = time[1];
			} 
		} else if (cat == InstructionID.DCMotorTop.getID()) {
			// Defaults to port 0 when motor 1 is in use in the IO configuration, otherwise to port
			// 1.
			setDCMotorPort(IOManager.getIO().fDCMotor1Used ? 0 : 1);
			setDCMotorSpeed(10);
			setDCMotorStopMode(1);
			setDCMotorDirection(0);
			setDCMotorTime(1000);
			port = portNumber[index];
			left = speedBar[getMoveSpeed()-1];
			center = time[1];
			right = rotation[index];
		} else if (cat == InstructionID.ServoMotorTop.getID()) {
			// Block index 0 gets no servo defaults; every other index sets all 8 channels to 90
			// degrees, copies each enabled flag from the robot configuration, and uses speed 20,
			// which the code generators treat as the no-step-interval value.
			if (index != 0) {
				int i;
				for (i=0; i<8; i++) {
					setServoMotorDegree(i, 90);
					setServoMotorEnabled(i, IOStat.getServoStateArray()[i]);
				}
				setMultiServoMotorMoveSpeed(20);
			}
		} else if (cat == InstructionID.LED.getID()) {
			// Light 0 means off, and port -1 marks no port chosen yet.
			setLEDLight(0);		// OFF:0
			setLEDPort(-1);
		} else if (cat == InstructionID.Buzzer.getID()) {
			// The single tone starts at key position 0 with 262 Hz, the first entry of the
			// frequency table in setBuzzerInstruction, playing for 1000 ms.
			if (index == 0) {		// single scale Buzzer
				setBuzzerSelectKeyPosition(0);
				setBuzzerSelectScale(262);
				setBuzzerTime(1000);
				setBuzzerPort(-1);
				// Compares against the Locale.JAPAN instance, so the scale image is shown only
				// when the default locale is that object.
				if (Locale.getDefault() == Locale.JAPAN) {
					center = scale[0];
				}
			} else {			// melody sound;
				// All 8 code and note slots are set to -1; getByteListForTest stops at the first
				// note of -1, so -1 marks the end of the melody.
				setCodeNum(0);
				setMelodyTempo(0);
				setBuzzerPort(-1);
				for(int i=0;i<8;i++){
					setMelodyCode(i,-1);
					setMelodyNote(i,-1);
				}
			}
		} else if (cat == InstructionID.Melody.getID()) {

		} else if (cat == InstructionID.Wait.getID()) {
			// 1000 ms splits into 0 h, 0 min, 1 s, which gives the wait[0], wait[0], wait[1]
			// overlays below.
			setWaitTime(1000);
			left = wait[0];						// 0時
			center = wait[0];					// 0分
			right = wait[1];					// 1秒
			back = timeTray;
		} else if (cat == InstructionID.SubMenuTop.getID()) {

        }
	}
	
	/**
	 * Overlays set in initialize are replaced on every paint, because updateSubImage rebuilds them
	 * from the current params first.
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		updateSubImage();	// のちのち、base以外の追加画像を用いる場合、インスタンスごとにアップデートしなくてはいけない
		
		//// 表示 ///////////////////////////////////////////////////////////////////
		if (back != null) {
			// back acts only as a flag here; the image drawn is always timeTray.
			g.drawImage(timeTray,4,38, this);
		}
		if (left != null) {
			g.drawImage(left, 4, 38, this);//左基準で描画
		}
		if (center != null) {
			g.drawImage(center, 22, 38, this);
		}
		if (right != null) {
			g.drawImage(right, 40, 38, this);//右基準で描画
		}
		if (port != null) {
			g.drawImage(port, 5, 10, this);//左基準で描画
		}
		
		// Draws a 4-pixel yellow rounded outline inside the 58-pixel icon area while the block is
		// selected.
		if (fSelect) {		// 汎用のセレクトflag
			Graphics2D g2 = (Graphics2D)g;
			g2.setColor(Color.yellow);
			g2.setStroke(new BasicStroke(4));
			g2.drawRoundRect(2, 2, 54, 54, 8, 8);
		}
	}

	/**
	 * All param1 accessors read and write the same field, so setting a DC speed on a wait block
	 * changes its wait time; use only the pair that fits the block's category.
	 */
	public int getMoveSpeed() {
		return param1;
	}

	public void setMoveSpeed(int value) {
		param1 = value;
	}

	public int getDCMotorSpeed() {
		return param1;
	}

	public void setDCMotorSpeed(int value) {
		param1 = value;
	}
	 
	public int getMultiServoMotorsMoveSpeed() {
		return param1;
	}

	public void setMultiServoMotorMoveSpeed(int value) {
		param1 = value;
	}
	
	public int getLEDLight() {
		return param1;
	}

	public void setLEDLight(int value) {
		param1 = value;
	}
	
	public int getBuzzerSelectKeyPosition() {
		return param1;
	}

	public void setBuzzerSelectKeyPosition(int value) {
		param1 = value;
	}

	public int getCodeNum() {
		return param1;
	}

	public void setCodeNum(int value) {
		param1 = value;
	}
	
	public int getWaitTime() {
		return param1;
	}
	
	public void setWaitTime(int value) {
		param1 = value;
	}	
//---------2	
	public int getMoveStopMode() {
		return param2;
	}

	public void setMoveStopMode(int value) {
		param2 = value;
	}

	public int getDCMotorStopMode() {
		return param2;
	}

	public void setDCMotorStopMode(int value) {
		param2 = value;
	}
	
	public int getBuzzerTime() {
		return param2;
	}

	public void setBuzzerTime(int value) {
		param2 = value;
	}
	
	public int getMelodyTempo() {
		return param2;
	}

	public void setMelodyTempo(int value) {
		param2 = value;
	}

//-------3	
	public int getRotateDirection() {
		// Returns all of param3, the same field that holds the packed DC port and direction and
		// the buzzer frequency.
		return param3;
	}

	public void setRotationDirection(int value) {
		param3 = value;
	}

	/**
	 * param3 packs the DC direction in the upper 16 bits and the port in the lower 16; port 1 with
	 * direction 1 is 0x00010001.
	 */
	public int getDCMotorDirection() {
		return ((param3 >> 16)&0xffff);	// 上位16ビット
	}

	public void setDCMotorDirection(int value) {
		// Keeps only the port bits, then places the new direction above them.
		param3 &= 0xffff;
		param3 |= (value << 16);
	}	
	
	public int getDCMotorPort() {
		return (param3&0xffff);			// 下位16ビット
	}

	public void setDCMotorPort(int value) {
		// Keeps bits 16–30 (the direction) and replaces the low 16 bits with the port.
		param3 &= 0x7fff0000;
		param3 |= (value & 0xffff);
	}
	
	public int getBuzzerSelectScale() {
		return param3;
	}

	/**
	 * Holds a frequency in Hz that must match an entry of setBuzzerInstruction's table to map to a
	 * pitch name.
	 */
	public void setBuzzerSelectScale(int value) {
		param3 = value;
	}
	
//----------4	
	public int getMoveTime() {
		// The param4 accessors share one field; it is a time in ms for movement and DC blocks and
		// a port for LED and buzzer blocks.
		return param4;
	}

	public void setMoveTime(int value) {
		param4 = value;
	}

	public int getDCMotorTime() {
		return param4;
	}

	public void setDCMotorTime(int value) {
		param4 = value;
	}

	public int getLEDPort() {
		return param4;
	}
	
	public void setLEDPort(int value) {
		param4 = value;
	}	
	
	public int getBuzzerPort() {
		return param4;
	}
	
	public void setBuzzerPort(int value) {
		param4 = value;
	}
	
	/**
	 * These melody accessors use the same extv cells as the servo degree and enabled accessors.
	 */
	public int getMelodyCode(int i) {
		return extv[i][0];
	}

	public void setMelodyCode(int i, int value) {
		extv[i][0] = value;
	}
	
	public int getMelodyNote(int i) {
		return extv[i][1];
	}
	
	public void setMelodyNote(int i, int value){
		extv[i][1] = value;
	}
	
	public void appendCode(int code, int note){
		// Writes at the slot given by the current count, then increments it; the count must be
		// below 8, or the extv index throws.
		int num = getCodeNum();
		setMelodyCode(num,code);
		setMelodyNote(num,note);
		num++;
		setCodeNum(num);
	}
	
	public void removeCode(int pos){
		int num = getCodeNum();
		// Shifts the entries after pos left by one, then marks the freed last slot -1. Example:
		// count 3, pos 0 moves slots 1 and 2 to 0 and 1, clears slot 2, and leaves count 2. A
		// count of 0 makes the index -1 and throws.
		for(int i = pos; i < num - 1; i++){
			extv[i][0] = extv[i+1][0];
			extv[i][1] = extv[i+1][1];
		}
		extv[num-1][0] = -1;
		extv[num-1][1] = -1;
		num--;
		setCodeNum(num);
	}	
	
	public void insertCode(int pos, int cval, int nval){
		int num = getCodeNum();
		// Shifts entries pos..count-1 right by one, starting from the end so nothing is
		// overwritten. Example: count 2, pos 0 copies slot 1 to 2 and slot 0 to 1, then writes
		// slot 0. The count must be below 8.
		for(int i = num; i > pos ; i--){
			extv[i][0] = extv[i-1][0];
			extv[i][1] = extv[i-1][1];
		}
		setMelodyCode(pos,cval);
		setMelodyNote(pos,nval);
		num++;
		setCodeNum(num);
	}

	/**
	 * Rebuilds every overlay from the block's current params; categories not listed keep all
	 * overlays null.
	 */
	private void updateSubImage() {
		// ブロック番号およびカテゴリの解析
		int index = getBlockIndex(nBlockID);
		int cat = getBlockCategory(nBlockID);

		// 追加画像の初期化
		port = null;
		left = null;
		center = null;
		right = null;
		back = null;
		
		if (cat == InstructionID.ActionTop.getID()) {
			// スピード・角度のイメージ書き換え
			setSpeedImage(getMoveSpeed());
			// Integer seconds pick the time image, so 2500 ms shows image 2.
			setTimeImage(getMoveTime()/1000);
			setBrakeImage(getMoveStopMode());
		} else if (cat == InstructionID.DCMotorTop.getID()) {
			// スピード・角度のイメージ書き換え
			setSpeedImage(getDCMotorSpeed());
			setTimeImage(getDCMotorTime()/1000);
			setBrakeImage(getDCMotorStopMode());
			setDCPortImage(getDCMotorPort());
			setDCRotationImage(getDCMotorDirection());
		} else if (cat == InstructionID.Buzzer.getID()) {
			if (index == 0) {
				// Wraps the key position into one octave, e.g. 14 maps to scale image 2.
				int key = getBuzzerSelectKeyPosition() %12;
				if (Locale.getDefault() == Locale.JAPAN) {
					setScaleImage(key);
				}
			}
		} else if (cat == InstructionID.Wait.getID()) {
			// Splits milliseconds into clock parts, e.g. 3723000 ms gives 1 h, 2 min, 3 s. Parts
			// outside the setters' ranges leave that overlay null.
			int msTime = getWaitTime();
			int hour = (msTime / (3600*1000));
			int min = ((msTime % (3600*1000)) / (60*1000));
			int sec = (((msTime % (3600*1000)) % (60*1000)) / 1000);
			// 待ち時間部分のイメージ書き換え
			setHourImage(hour);
			setMinImage(min);
			setSecImage(sec);
			back = timeTray;
		}
	}
	
	// カテゴリータイプを表すindexがデイズエーブル状態のために変わるので處理
	public void updateValidity() {
		// Swaps between the enabled and disabled icon according to how many matching parts the
		// robot configuration offers, and sets fDisable to match.
		stRobotIOStatus IOStat = MainFrame.stRobotIOConf;
		// ブロックの有効性をチェックする
		int dc = IOStat.getNumOfAvailableDCMotors();
		int sv = IOStat.getNumOfAvailableSvMotors();
		int led = IOStat.getNumOfSensors(StuduinoPart.LED);
		int buzzer = IOStat.getNumOfSensors(StuduinoPart.Buzzer);
		int index = getBlockIndex(nBlockID);
		int cat = getBlockCategory(nBlockID);
			
		if (cat == InstructionID.ActionTop.getID()) {
			// The icon slot is offset by param3, so the rotation direction selects the next icon.
			index += getRotateDirection();
			// Movement blocks need at least two DC motors; with 0 or 1 they are disabled.
			if (dc <= 1) {
				fDisable = true;
				setIcon(disableActionImage[index]);
			} else {
				fDisable = false;
				setIcon(actionImage[index]);
			}
		} else if (cat == InstructionID.DCMotorTop.getID()) {
			if (dc == 0) {
				fDisable = true;
				setIcon(disableDcImage[0]);
			} else {
				fDisable = false;
				setIcon(dcImage[0]);
			}
			// With only one DC motor available, the block's port is moved to whichever motor is
			// marked in use.
			if (dc == 1) {
				if (IOStat.fDCMotor1Used && getDCMotorPort() == 1) {
					setDCMotorPort(0);
				} else if (IOStat.fDCMotor2Used && getDCMotorPort() == 0) {
					setDCMotorPort(1);
				}
			}
		} else if (cat == InstructionID.ServoMotorTop.getID()) {
			if (sv == 0) {
				fDisable = true;
				setIcon(disableServoImage[0]);
			} else {
				fDisable = false;
				setIcon(servoImage[0]);
			}

		} else if (cat == InstructionID.LED.getID()) {
			if (led == 0) {
				fDisable = true;
				setIcon(disableLedImage[0]);
			} else {
				fDisable = false;
				// The LED icon is picked by the light value, not by the block index.
				setLEDIcon(getLEDLight());
			}
		} else if (cat == InstructionID.Buzzer.getID()) {
			if (buzzer == 0) {
				fDisable = true;
				setIcon(disableBuzzerImage[0]);
			} else {
				fDisable = false;
				setIcon(buzzerImage[0]);
			}
		} else if (cat == InstructionID.Melody.getID()) {
			if (buzzer == 0) {
				fDisable = true;
				// Melody blocks use slot 1 of the buzzer image arrays, while single-tone buzzer
				// blocks use slot 0.
				setIcon(disableBuzzerImage[1]);
			} else {
				fDisable = false;
				setIcon(buzzerImage[1]);
			}
		} 
	}	
	
	/// 以下スピードなど画像書き換えのための設定
	public void setSpeedImage(int speed) {
		// Speeds 1–10 map to speedBar[0..9]; any other value leaves the previous overlay in place.
		if (speed > 0 && speed <= 10) {
			left = speedBar[speed-1];
		}
	}
	
	public void setTimeImage(int time) {
		if (time >= 0 && time <= 25) {
			center = ActionBox.time[time];
		}
	}

	public void setBrakeImage(int type) {
		if (type <= 1) {
			right = brake[type];
		}
	}

	public void setDCRotationImage(int type) {
		if (type <= 1) {
			right = rotation[type];
		}
	}
	
	public void setDCPortImage(int type) {
		if (type <= 1) {
			port = portNumber[type];
		}
	}
	
	// 時・分・秒の画像設定
	public void setHourImage(int hour){
		// The hour, minute and second overlays all come from the same wait image array, indexed by
		// the number itself.
		if (hour <= 24) {
			left = wait[hour];
		}
	}
	
	public void setMinImage(int min){
		if (min <= 59) {
			center = wait[min];
		}
	}	
	
	public void setSecImage(int sec){
		if (sec <= 59) {
			right = wait[sec];
		}
	}	
	
	public void setScaleImage(int scalePosition) {
		if (scalePosition < 12) {
			center = scale[scalePosition];
		}
	}		

	public int getServoMotorDegree(int index) {
		return extv[index][0];
	}

	public void setServoMotorDegree(int index, int value) {
		extv[index][0] = value;
	}

	/**
	 * Only a stored 1 counts as enabled; the enabled setter writes 1 or 0.
	 */
	public boolean getServoMotorEnabled(int index) {
		return (extv[index][1] == 1);
	}

	public void setServoMotorEnabled(int index, boolean value) {
		extv[index][1] = (value == true) ? 1 : 0;
	}

	public void setLEDIcon(int index) {
		setIcon(ledImage[index]);
	}
	
	/**
	 * Picks actionImage at slot 7 plus the given index.
	 */
	public void setRotationIcon(int index) {
		setIcon(actionImage[7+index]);
	}

	/**
	 * Appends the source lines for this block to src, choosing by the category's top ID and
	 * reading the params through the category's own getters; unlisted categories add nothing.
	 */
	public void getArduinoCode(List<String> src) {
		int cat = getBlockCategory();
		
		// 動作ブロック
		switch (InstructionID.getCategoryTop(cat)) {
		case ActionTop:
		{
			int idx = this.getBlockIndex();
			int speed = this.getMoveSpeed();
			int stop = this.getMoveStopMode();
    		int direct = this.getRotateDirection();
    		int time = this.getMoveTime();
			// Arduinoコード生成
    		setMoveInstruction(src, idx, direct, speed, time, stop);
			break;
		}
		case DCMotorTop:
		{
			int port = this.getDCMotorPort();
			int speed = this.getDCMotorSpeed();
			int stop = this.getDCMotorStopMode();
    		int direct = this.getDCMotorDirection();
    		int time = this.getDCMotorTime();
    		setDCMotorInstruction(src, port, direct, speed, time, stop);
			break;
		}
		case ServoMotorTop:
		{
			// 複数サーボ動作
			stRobotIOStatus io = IOManager.getIO();
			
			// A channel is emitted only if the block enables it and the IO configuration marks
			// that servo as used.
			boolean[] enablePort = new boolean[] {
				this.getServoMotorEnabled(0) & io.fSvMotor1Used,
				this.getServoMotorEnabled(1) & io.fSvMotor2Used,
				this.getServoMotorEnabled(2) & io.fSvMotor3Used,
				this.getServoMotorEnabled(3) & io.fSvMotor4Used,
				this.getServoMotorEnabled(4) & io.fSvMotor5Used,
				this.getServoMotorEnabled(5) & io.fSvMotor6Used,
				this.getServoMotorEnabled(6) & io.fSvMotor7Used,
				this.getServoMotorEnabled(7) & io.fSvMotor8Used
			};
			int[] port = new int[8];
			int[] deg = new int[8];
			
			int num = 0;
			int speed = this.getMultiServoMotorsMoveSpeed();
			// Compacts the enabled channels into the front of port and deg, e.g. channels 0 and 3
			// give port {0,3}, the two angles, and num 2.
			for (int i=0; i<8; i++) {
				if (enablePort[i]) {
					port[num] = i;
					deg[num] = this.getServoMotorDegree(i);
					num++;
				}
			}
			
			setMultiServoMotorInstruction(src, port, deg, num, speed);
			break;
		}
		case LEDTop:
		{
			int port = this.getLEDPort();
			int light = this.getLEDLight();
			setLEDInstruction(src, port, light);
			break;
		}
		case BuzzerTop:
		{
			int index = this.getBlockIndex();
			if (index ==0){
				int port = this.getBuzzerPort();
				int hz = this.getBuzzerSelectScale();
				int time = this.getBuzzerTime();
				setBuzzerInstruction(src, port, hz, time);
			} else{
				// Port, tempo and each code and note are narrowed to bytes before being passed on.
				byte port = (byte)this.getBuzzerPort();
				byte tempo = (byte)this.getMelodyTempo();
				int num = this.getCodeNum();
				
				byte [] code = new byte [num];
				byte [] note = new byte [num];
				for(int i=0;i<num;i++){
					code[i] = (byte)this.getMelodyCode(i);
					note[i] = (byte)this.getMelodyNote(i);
					System.out.println(String.format("melody code %d note %d", code[i], note[i]));
				}
				setMelodyInstruction(src, port, code, note, num, tempo);
			}
			break;
		}
		case WaitTop:
		{
			int time = this.getWaitTime();
			setWaitInstruction(src, time);
			break;
		}
		case SubMenuTop:
		{
			int idx = this.getBlockIndex();
			setSubMenuCall(src, idx);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Returns how long the block's action takes in ms, for test mode; LED blocks and unlisted
	 * categories return 0.
	 */
	public long getTestModeTime() {
		long time = 0;
		
		int cat = getBlockCategory();
		int index = getBlockIndex();
		// 動作ブロック
		switch (InstructionID.getCategoryTop(cat)) {
		case ActionTop:
			time = getMoveTime();
			break;
		case DCMotorTop:
			time = getDCMotorTime();
			break;
		case ServoMotorTop:
			// Speed 20 is the value that gets no step interval, so no wait time is counted for it.
			if(getMultiServoMotorsMoveSpeed()==20)
			{
				time = 0;
			}
			else{
			time = PropertyNewServo.getTestModeTime();
			}
			break;
		case LEDTop:
			time = 0;
			break;
		case BuzzerTop:
			if(index == 0){
				time = getBuzzerTime();
				break;
			}
			else{
			byte tempo = (byte)this.getMelodyTempo();
			int length = 0;
			for(int i = 0; i < getCodeNum(); i++){
				length += NoteRest.valueOf(getMelodyNote(i)).getLength();
			}
			// Milliseconds per beat times the summed note lengths, divided by 4. Example: tempo
			// index 1 gives 500 ms per beat, and two notes of length 4 give 500*8/4 = 1000 ms.
			double beat = 60000.0/TEMPO[getMelodyTempo()];
			time = (int)(beat*length/4);
			break;
			}
		default:
			break;
		}
		return time;
	}
	
	/**
	 * kind is the block index; indexes 0–6 map straight to moveKind (slot 1 is an empty name), and
	 * 7 picks CLOCKWISE or COUNTERCLOCKWISE from direct.
	 */
	private static void setMoveInstruction(List<String> src, int kind, int direct, int speed, int time, int stop) {
		String[] moveKind = new String[]{
				"FORWARD",
				"",
				"FORWARD_LEFT",
				"FORWARD_RIGHT",
				"BACKWARD_LEFT",
				"BACKWARD_RIGHT",
				"BACKWARD",
				"CLOCKWISE",
				"COUNTERCLOCKWISE"
		};

		String[] kindOfStop = new String[]{
				"BRAKE",
				"COAST"
		};
		String action = "";
		// 動作ブロック
		switch (kind) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			action = moveKind[kind];
			break;
		case 7:	// 回転
			if (direct==0) action = moveKind[7];
			else action = moveKind[8];
			break;
		default:
			break;
		}
		
		// Example: kind 0, speed 10, time 1000, stop 1 gives "board.Move(FORWARD, DCMPWR(10),
		// 1000, COAST);". stop must be 0 or 1 because it indexes kindOfStop.
		src.add("board.Move("+action+", DCMPWR("+speed+"), "+String.valueOf(time)+", " +kindOfStop[stop] + ");");
	}
	
	/**
	 * port, direct and stop each index a two-entry table, so each must be 0 or 1, e.g. port 1,
	 * direct 0, stop 0 gives PORT_M2, NORMAL, BRAKE.
	 */
	private static void setDCMotorInstruction(List<String> src, int port, int direct, int speed, int time, int stop) {
		String[] kindOfPort = new String[]{
				"PORT_M1",
				"PORT_M2"
		};
		
		String[] kindOfDirection = new String[]{
				"NORMAL",
				"REVERSE"
		};

		String[] kindOfStop = new String[]{
				"BRAKE",
				"COAST"
		};
		src.add("board.DCMotor(" + kindOfPort[port] + ", " + kindOfDirection[direct] + ", DCMPWR(" + speed +"), " + String.valueOf(time) + ", " + kindOfStop[stop] + ");");
	}
	
	// 複数ポートの制御
	private void setMultiServoMotorInstruction(List<String> src, int[] port, int[] degree, int num, int moveSpeed) {
		// Emits the port assignments, then the angles, then one SyncServomotors call over the
		// first num entries.
		for (int i=0; i<num; i++) {
			src.add("port["+i+"] = "+KindOfServomotorPort[port[i]]+";");
		}
		for (int i=0; i<num; i++) {
			// 念のため0から180を超えていないか確認する->超えていれば最大値や最小値へ修正
			int angle = Math.min(Math.max(degree[i], 0), 180);
			src.add("degree["+i+"] = "+angle+";");
		}
		// Speed 20 passes 0 as the step value; any other speed passes 23 minus the speed, e.g.
		// speed 10 gives 13.
		if(moveSpeed == 20){ 
			src.add("board.SyncServomotors(port, degree, " + num + ", " + 0 + ");");
		}
		else{
		int maxDt = 23;
		int dt = (maxDt - (moveSpeed - 0));
		src.add("board.SyncServomotors(port, degree, " + num + ", " + dt + ");");
		}
	}
	
	/**
	 * sw 0 gives OFF and 1 gives ON; pin indexes the sensor port names.
	 */
	private static void setLEDInstruction(List<String> src, int pin, int sw) {
		String[] kindOfSwitch = new String[]{
				"OFF",
				"ON"
		};
		src.add("board.LED(" + KindOfSensorPort[pin] + ", " + kindOfSwitch[sw] + ");");
	}
	
	/**
	 * The table lists 49 frequencies in semitone order from 262 Hz; the position of the matching
	 * frequency selects the pitch name.
	 */
	private static void setBuzzerInstruction(List<String> src, int pin, int frequency, int duration) {
		int i = 0;
		int[] keyboardHz = new int[]{
				 262,  277,  294,  311,  330,  349,  370,  392,  415,  440,  466,  494,
				 523,  554,  587,  622,  659,  698,  740,  784,  831,  880,  932,  988,
				1047, 1109, 1175, 1245, 1319, 1397, 1480, 1568, 1661, 1760, 1865, 1976,
				2093, 2217, 2349, 2489, 2637, 2794, 2960, 3136, 3322, 3520, 3729, 3951, 
				4186 };
		// Linear search, e.g. 440 Hz stops at index 9; a frequency not in the table leaves i at
		// 49.
		for (int f : keyboardHz) {
			if (f == frequency) break;
			i++;
		}
		
		src.add("board.Buzzer(" + KindOfSensorPort[pin] + ", " + KindOfPitch[i] + ", " + duration + ");");
	}
	
	private static void setMelodyInstruction(List<String> src, byte pin, byte [] codes, byte[] notes, int num, byte tempo){
		
		for(int i = 0; i < num; i++){
			// Note IDs above the whole-note ID are rests and are written as BZR_S without using
			// the code.
			if(notes[i] > NoteRest.NoteWhole.getID()){
				src.add("pitches[" + i + "] = BZR_S;");
			}
			else{
				src.add("pitches[" + i + "] = " + KindOfPitch[codes[i]] + ";");
			}
		}
		
		for(int i = 0; i < num; i++){
			String beat = NoteRest.valueOf(notes[i]).getBeat();
			src.add("beats[" + i + "] = " + beat + ";");
		}
		
		// The whole melody plays in one call, with the tempo byte indexing the tempo names.
		src.add("board.Melody(" + KindOfSensorPort[pin] + ", pitches, beats, " + num + ", " + KindOfTempo[tempo] + ");");
	}
	
	/**
	 * Appends a UL suffix to the constant, e.g. 1000 gives "delay(1000UL);".
	 */
	private static void setWaitInstruction(List<String> src, int time) {
		src.add("delay(" + time + "UL" + ");");
	}
	
	/**
	 * Index 0 calls submenu1 and any other index calls submenu2, each preceded by a comment line
	 * taken from the resource bundle.
	 */
	private void setSubMenuCall(List<String> src, int index) {
		if(index == 0){
			src.add(res.getString("src.comment.sub1_3"));
			src.add("submenu1();");
		}
		else{
			src.add(res.getString("src.comment.sub2_3"));
			src.add("submenu2();");
		}
	}
	
	// One Instruction Sentence test with Byte array
	public byte[] getByteForTest() {
		// Builds a 3-byte test packet: command ID, packed settings, and a third value. Unlisted
		// categories return null.
		int cat = getBlockCategory();
		int index = getBlockIndex();
		byte[] data = new byte[3];
		
		// 動作ブロック
		if (cat == InstructionID.ActionTop.getID()) {
			switch (InstructionID.valueOf(nBlockID)) {
			case AFwd:
				data[0] = (byte)TestModeIConID.Forward.getID();
				break;
			case ABack:
				data[0] = (byte)TestModeIConID.Backward.getID();
				break;
			case ARight:
				data[0] = (byte)TestModeIConID.ForwardRight.getID();
				break;
			case ABRight:
				data[0] = (byte)TestModeIConID.BackwardRight.getID();
				break;
			case ALeft:
				data[0] = (byte)TestModeIConID.ForwardLeft.getID();
				break;
			case ABLeft:
				data[0] = (byte)TestModeIConID.BackwardLeft.getID();
				break;
			case ARotation:
				if(getRotateDirection() == 0){
					data[0] = (byte)TestModeIConID.ClockWise.getID();
					break;
				}
				else {
					data[0] = (byte)TestModeIConID.CounterClockWise.getID();
					break;
				}
			case AStop:
				data[0] = (byte)TestModeIConID.Forward.getID();
				break;
			default:
				break;
			}
			// Stop mode goes in bits 5–6 and speed in bits 0–3, e.g. stop 1 and speed 10 give
			// 0x20|0x0A = 0x2A. The next byte holds the time in 100 ms units, e.g. 1000 ms gives
			// 10.
			data[1] = (byte)(((byte)this.getMoveStopMode() << 5) & 0x60 | (byte)this.getMoveSpeed() & 0x0F);
			data[2] = (byte)(this.getMoveTime()/100);
		} else if (cat == InstructionID.ADCMotor.getID()) {
			data[0] = (byte)TestModeIConID.DCMotor.getID();
			int pin = this.getDCMotorPort();
			int speed = this.getDCMotorSpeed();
			int direct = this.getDCMotorDirection();
			int stopmode = this.getDCMotorStopMode();
			int time = this.getDCMotorTime()/100;
			// Packs stop<<6, direction<<5, port<<4 and speed, e.g. stop 1, direction 0, port 1,
			// speed 10 gives 64+16+10 = 90.
			data[1] = (byte)((stopmode << 6) | (direct << 5) | (pin << 4) | speed);
			data[2] = (byte)time;
		} else if (cat == InstructionID.LED.getID()) {
			data[0] = (byte)TestModeIConID.LED.getID();
			data[1] = (byte)this.getLEDPort();
			data[2] = (byte)this.getLEDLight();
		} else if (cat == InstructionID.Buzzer.getID()) {
			if(index == 0){
				data[0] = (byte)TestModeIConID.Buzzer.getID();
				int port = this.getBuzzerPort();
				int time = this.getBuzzerTime();
				time = time/100;
				int code = this.getBuzzerSelectKeyPosition();
				// The time in 100 ms units fills bits 3–7 (5 bits, so at most 31) and the port
				// fills the low bits, e.g. 1000 ms and port 2 give 80|2 = 82.
				data[1] = (byte)(((time & 0x1f) << 3)| port);
				System.out.println(String.format("buzzer time: %d", data[1]));
				data[2] = (byte)code;
			}
		} else if (cat == InstructionID.ServoMotorTop.getID()) {
			// 複数ポートの制御
		} else {
			// Returning null here means getByteListForTest adds a null element for such blocks.
			data = null;
		}
		
		return data;
	}	
	
	/**
	 * Returns the list of packets sent for one block in test mode: servo and melody blocks build
	 * several packets, and every other block wraps getByteForTest.
	 */
	public List<byte[]> getByteListForTest() {
		List<byte[]> dataset = new ArrayList<byte[]>();
		// カテゴリの取得
		int cat = getBlockCategory();
		int index = getBlockIndex();
		if (cat == InstructionID.ServoMotorTop.getID()) {
			stRobotIOStatus prop = IOManager.getIO();
			boolean[] eports = new boolean[] {
					this.getServoMotorEnabled(0) & prop.fSvMotor1Used,
					this.getServoMotorEnabled(1) & prop.fSvMotor2Used,
					this.getServoMotorEnabled(2) & prop.fSvMotor3Used,
					this.getServoMotorEnabled(3) & prop.fSvMotor4Used,
					this.getServoMotorEnabled(4) & prop.fSvMotor5Used,
					this.getServoMotorEnabled(5) & prop.fSvMotor6Used,
					this.getServoMotorEnabled(6) & prop.fSvMotor7Used,
					this.getServoMotorEnabled(7) & prop.fSvMotor8Used
			};
			int[] deg = new int[] {
					this.getServoMotorDegree(0),
					this.getServoMotorDegree(1),
					this.getServoMotorDegree(2),
					this.getServoMotorDegree(3),
					this.getServoMotorDegree(4),
					this.getServoMotorDegree(5),
					this.getServoMotorDegree(6),
					this.getServoMotorDegree(7)
			};
			
			int speed = this.getMultiServoMotorsMoveSpeed();
		    System.out.println(String.format("move speed: %d", speed));
			// Speed 20 sends one 3-byte packet per enabled channel, addressed by ServoMotor1's ID
			// plus the channel number.
			if(speed == 20){
				//servo motor independent control
				for(int i = 0; i < 8; i++){
				if(eports[i]){
					CalibInfo calib = CalibInfo.getInstance();
					// 補正をかけて0から180を超えていないか確認する
					int angle = Math.min(Math.max(deg[i] + calib.getServoInfo(i), 0), 180);
					byte[] data = new byte[3];
					data[0] = (byte)(TestModeIConID.ServoMotor1.getID() + i);
					data[1] = (byte)angle;
					data[2] = (byte)0;
					System.out.println(String.format("servo %d", data[1]));
					System.out.println(String.format("servo %x", data[1]));
					dataset.add(data);					
				}
				}
			}
			else{
            
            int num = 0;
            for(int i = 0; i < 8; i++){
            	if(eports[i])
            		num++;
            }	
            int MIN = 0;
            int maxDt = 23;
            int dt = (maxDt - (speed - MIN));
            // Layout is [count, step, channel numbers..., angles...], so angles start at 2+count.
            // Example: channels 1 and 4 give [2, dt, 1, 4, a1, a4].
            byte[] mData = new byte[2 + num * 2];
            mData[0] = (byte)num;
            mData[1] =  (byte)dt;
            num = 0;
            for(int i = 0; i < 8; i++){
            	if(eports[i]){
            		mData[2 + num] = (byte)i; 
                    CalibInfo calib = CalibInfo.getInstance();
                    int angle = Math.min(Math.max(deg[i] + calib.getServoInfo(i), 0), 180);
                    mData[2 + mData[0] + num] = (byte)angle;
                    num++;
            	}
            }
 
			byte DATA_SIZE = 48 + 4;
			System.out.println(String.format("DATA_SIZE: %d", DATA_SIZE));
			// A 3-byte header packet with the literal 52 and the payload length goes first, then
			// the payload itself.
			dataset.add(new byte[]{DATA_SIZE, (byte)(mData.length), 0});
			dataset.add(mData);
			System.out.println(String.format("move speed: %d", speed));
		}
		
		} else if (cat == InstructionID.Buzzer.getID()) {
			if(index == 0){
				
				dataset.add(this.getByteForTest());
				
			} 
			else if( index == 1){		
				double [] beatList = {0, 0, 0, 1, 1, 2, 3, 4, 0, 0, 1,2, 4};
				double []tempoList = {90, 120, 150};
				double totalBeat = 0;
				
				int pin = this.getBuzzerPort();
				int tempo = this.getMelodyTempo();
				for(int i =0; i < 8; i++){
					//total beat
					byte[] mData = new byte[3];
					mData[0] = (byte)TestModeIConID.Melody.getID();
				    // Each entry is packed below as note<<4 with the port in the low 3 bits, then
				    // tempo<<6 with the code in the low 6 bits, e.g. note 3, port 2 gives 0x32,
				    // and tempo 1, code 9 gives 0x49.
				    byte code = (byte)this.getMelodyCode(i);
				    byte note = (byte)this.getMelodyNote(i);
				    // The first empty slot ends the melody, so at most 8 packets are added.
				    if(note == -1) break;
					totalBeat += beatList[note];
				    // 音符とポート
				    mData[1] = (byte)((note << 4) & 0xF0 |(pin & 0x07));
				    // テンポとコード
				    mData[2] = (byte)((tempo << 6) & 0xC0 |(code & 0x3F));
				    System.out.println(String.format("mData 1: %d, 2: %d", mData[1], mData[2]));
					dataset.add(mData);
				}
			}
		} else {
			// Categories for which getByteForTest returns null produce a list holding one null
			// element.
			dataset.add(this.getByteForTest());
		}
		return dataset;
	}	
	
	/**
	 * Reads 22 ints from b starting at pos and returns the position after them: the ID, the
	 * disable flag, param1–param4, then 8 column-0 values and 8 column-1 values. This is the same
	 * order getBlockProperties writes.
	 */
	@Override
	int setBlockProperties(byte[] b, int pos) {
		int i;

		// initialize runs before the stored params are read, so its defaults are overwritten, but
		// the icon it picks was chosen with zeroed params.
		nBlockID = BitConverter.ToInt32(b, pos);
		initialize(nBlockID);
		pos+=4;
		fDisable = (BitConverter.ToInt32(b, pos)==1);
		pos+=4;

		param1 = BitConverter.ToInt32(b, pos);
		pos+=4;
		param2 = BitConverter.ToInt32(b, pos);
		pos+=4;
		param3 = BitConverter.ToInt32(b, pos);
		pos+=4;
		param4 = BitConverter.ToInt32(b, pos);
		pos+=4;
		
		for (i=0;i<extv.length;i++) {
			extv[i][0] = BitConverter.ToInt32(b, pos);	
			pos+=4;
		}
		for (i=0;i<extv.length;i++) {
			extv[i][1] = BitConverter.ToInt32(b, pos);	
			pos+=4;
		}
		return pos;
	}

	/**
	 * ID -1 means an empty block and shows the base image; otherwise the icon comes from the
	 * category's image array at the block index.
	 */
	@Override
	void setBlockDisp() {
		if (nBlockID == -1) {
			// 基本アイコンをセットする（何もないはず）
			setIcon(baseImage);
		} else {
			int cat = getBlockCategory();
			int index = getBlockIndex();
			if (cat == InstructionID.ActionTop.getID()) {
				// Only the rotation block shifts its icon, by the direction in param3.
				if (index == getBlockIndex(InstructionID.ARotation.getID()))	index += getRotateDirection();
				setIcon(actionImage[index]);
			} else if (cat == InstructionID.DCMotorTop.getID()) {
				setIcon(dcImage[index]);
			} else if (cat == InstructionID.ServoMotorTop.getID()) {
				setIcon(servoImage[index]);
			} else if (cat == InstructionID.LEDTop.getID()) {
				// LED icons are offset by the light value, so off and on use adjacent slots.
				index += getLEDLight();
				setIcon(ledImage[index]);
			} else if (cat == InstructionID.BuzzerTop.getID()) {
				setIcon(buzzerImage[index]);
			} else if (cat == InstructionID.WaitTop.getID()) {
				setIcon(waitImage[index]);
			} else if (cat == InstructionID.SubMenuTop.getID()) {
				setIcon(subMenuImage[index]);
			}
		}
	}

	/**
	 * Produces 6 + 2*8 = 22 ints in the order setBlockProperties reads them.
	 */
	@Override
	int[] getBlockProperties() {
		int[] n = new int[6+2*extv.length];
		int i,j;
		n[0] = nBlockID;
		n[1] = fDisable ? 1 : 0;
		n[2] = param1;
		n[3] = param2;
		n[4] = param3;
		n[5] = param4;
		
		j=6;
		for (i=0;i<extv.length;i++) {
			n[j] = extv[i][0];
			j++;
		}
		for (i=0;i<extv.length;i++) {
			n[j] = extv[i][1];
			j++;
		}
		return n;
	}
	
	// 外部から値をコピーするためのもの
	void copyProperties(ActionBox source) {
		// Copies values through the int array from getBlockProperties, so this block keeps its own
		// extv table and only the numbers are copied.
		int i,j;
		int[] n;

		n = source.getBlockProperties();
		nBlockID = n[0];
		fDisable = (n[1]==1);
		param1 = n[2];
		param2 = n[3];
		param3 = n[4];
		param4 = n[5];
		j=6;
		for (i=0;i<extv.length;i++) {
			extv[i][0] = n[j];
			j++;
		}
		for (i=0;i<extv.length;i++) {
			extv[i][1] = n[j];
			j++;
		}
	}

	/**
	 * Copies the properties before the superclass copy; when the source is empty (ID -1), the
	 * overlays are also cleared so none from the old block remain.
	 */
	@Override
	protected void copy(BaseBox source) {
		copyProperties((ActionBox)source);
		super.copy(source);
		if (source.nBlockID == -1) {
			
			// 追加画像の除去
			port = null;
			left = null;
			center = null;
			right = null;
			back = null;
		}
	}
}
