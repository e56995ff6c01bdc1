/*
 * Records which DC motors, servos, sensor ports, buttons, I2C devices and option parts a board
 * uses, as public flag and kind fields. Most methods first copy these fields into short local
 * arrays indexed by port, so each call sees the current field values. The state is written out as
 * int arrays in two layouts and read back from a byte buffer whose layout depends on a version
 * number, with older sensor kind codes converted on the way in. It also answers queries such as
 * counts and pins of a part, and it builds both board initialization source lines and 3-byte pin
 * records from the same fields. The constructor fills in a default configuration; the copy
 * constructor then overwrites it field by field.
 */
package jp.co.vallato.studuino.icon;

import java.util.ArrayList;
import java.util.List;

import jp.co.vallato.studuino.icon.util.BitConverter;

/**
 * 接続パーツに関する情報クラス
 */
public class stRobotIOStatus {

	/**
	 * Servo number n (1 to 8) maps to index n-1 here, so servo 5 is emitted as PORT_D2; this order
	 * must match getServoStateArray.
	 */
	static final String[] KindOfServomotorPort = {"PORT_D9", "PORT_D10", "PORT_D11", "PORT_D12", "PORT_D2", "PORT_D4", "PORT_D7", "PORT_D8"};	// サーボとして使用可能なポート
	/**
	 * Index i names PORT_Ai; buttons (indices 0 to 3) and sensors (0 to 7) both index this array,
	 * so button index 1 and sensor index 1 resolve to the same PORT_A1.
	 */
	static final String[] KindOfSensorPort = {"PORT_A0", "PORT_A1", "PORT_A2", "PORT_A3", "PORT_A4", "PORT_A5", "PORT_A6", "PORT_A7"};	// センサーとして使用可能なポート
	/** getterがboolean配列を返すフラッグの実体 */
	public boolean fDCMotor1Used;	//!< ポート１にDCモーターが接続されているかを示す。
	public boolean fDCMotor2Used;	//!< ポート２にDCモーターが接続されているかを示す。
	/**
	 * Servo flags 1 to 8 follow the order of KindOfServomotorPort; each one fills one 4-byte slot
	 * in the serialized form.
	 */
	public boolean fSvMotor1Used;
	public boolean fSvMotor2Used;
	public boolean fSvMotor3Used;
	public boolean fSvMotor4Used;
	public boolean fSvMotor5Used;
	public boolean fSvMotor6Used;
	public boolean fSvMotor7Used;
	public boolean fSvMotor8Used;
	/**
	 * Sensor flags pair by number with nSns1Kind to nSns8Kind; queries count a sensor only when
	 * its flag is true and its kind matches.
	 */
	public boolean fSns1Used;
	public boolean fSns2Used;
	public boolean fSns3Used;
	public boolean fSns4Used;
	public boolean fSns5Used;
	public boolean fSns6Used;
	public boolean fSns7Used;
	public boolean fSns8Used;
	/**
	 * Kinds hold StuduinoPart IDs compared through getID(), and they are kept even while the
	 * matching flag is false, as the defaults show.
	 */
	public int nSns1Kind;	//!< センサーポートに接続されたパーツの種類
	public int nSns2Kind;
	public int nSns3Kind;
	public int nSns4Kind;
	public int nSns5Kind;
	public int nSns6Kind;
	public int nSns7Kind;
	public int nSns8Kind;
	public boolean fBtn1Used;	//!< ボタン１が使用されているかを返すonlyフラッグ
	public boolean fBtn2Used;	//!< ボタン２が使用されているかを返すonlyフラッグ
	public boolean fBtn3Used;	//!< ボタン３が使用されているかを返すonlyフラッグ
	public boolean fBtn4Used;	//!< ボタン４が使用されているかを返すonlyフラッグ
	/**
	 * The three I2C flags are not stored as separate slots when serialized; they are packed as
	 * bits 0 to 2 of one int.
	 */
	public boolean fI2C1Used;	//!< I2C1が使用されているかを返すonlyフラッグ
	public boolean fI2C2Used;	//!< I2C2が使用されているかを返すonlyフラッグ
	public boolean fI2C3Used;	//!< I2C3が使用されているかを返すonlyフラッグ
	/**
	 * fOptionParts, fUltrasonic and fBluetooth are packed as bits 0, 1 and 2 of one int in the
	 * serialized form.
	 */
	public boolean fOptionParts;
	public boolean fUltrasonic;	//!< 超音波センサーが使用されているかを示す。
	public boolean fBluetooth;
	
    /**
     * ボード上のピンの使用状態を示す。
     */
    boolean[] userPinStatus = new boolean[8];
    
    /**
     * ボード上のピンに接続されたパーツを示す。
     */
    int[] userPinConnectedParts = new int[8];
    
    /**
     * 
     * @return PortDで使用しているDCモーター使用状況
     */
    public boolean[] getDCStateArray() {
        // A new array is built on each call, so writing into it does not change the fields.
        return new boolean[] {fDCMotor1Used, fDCMotor2Used};
    }
    
    /**
     * 
     * @return サーボモータの使用状況
     */
    public boolean[] getServoStateArray() {
        return new boolean[] {fSvMotor1Used, fSvMotor2Used, fSvMotor3Used, fSvMotor4Used, fSvMotor5Used, fSvMotor6Used, fSvMotor7Used, fSvMotor8Used};
    }
    
    public boolean[] getSensorStateArray() {
        return new boolean[] {fSns1Used, fSns2Used, fSns3Used, fSns4Used, fSns5Used, fSns6Used, fSns7Used, fSns8Used};
    }
    
    /**
     * Index i here matches index i of getSensorStateArray, which is how callers pair a sensor's
     * flag with its kind.
     */
    public int[] getSensorKindArray() {
    	return new int[] {nSns1Kind, nSns2Kind, nSns3Kind, nSns4Kind, nSns5Kind, nSns6Kind, nSns7Kind, nSns8Kind}; 
    }
    
    public boolean[] getButtonStateArray() {
        return new boolean[] {fBtn1Used, fBtn2Used, fBtn3Used, fBtn4Used};
        
    }
	
	/**
	 * コンストラクタ
	 */
	public stRobotIOStatus(){
		// Every public flag and kind gets a default here, so a fresh instance already describes a
		// usable board.
		initRobotIOConfiguration();
	}
    
    public stRobotIOStatus(stRobotIOStatus from){
        // this() sets the defaults first, then every public field is overwritten from the source;
        // the two pin arrays are not copied and stay at their initial values.
        this();
        resetRobotIOConfiguration(from);
    }
	
	public int getIRReceivePort() {
		boolean[] sensors = {fSns1Used, fSns2Used, fSns3Used, fSns4Used, fSns5Used, fSns6Used, fSns7Used, fSns8Used};
		int[] kinds = { nSns1Kind, nSns2Kind, nSns3Kind, nSns4Kind, nSns5Kind, nSns6Kind, nSns7Kind, nSns8Kind };
		// Returns the lowest sensor index from 0 to 7 whose flag is set and whose kind is
		// IRReceive, or -1 when none matches, so callers must check for -1 before using it as an
		// index.
		for( int i = 0; i < kinds.length; i++ ) {
			if( sensors[i] && kinds[i] == StuduinoPart.IRReceive.getID() ) {
				return i;
			}
		}
		return -1;
	}
	
	public int getNumOfSensors( StuduinoPart parts ) {
		int counter = 0;
		boolean[] sensors = {fSns1Used, fSns2Used, fSns3Used, fSns4Used, fSns5Used, fSns6Used, fSns7Used, fSns8Used};
		int[] kinds = { nSns1Kind, nSns2Kind, nSns3Kind, nSns4Kind, nSns5Kind, nSns6Kind, nSns7Kind, nSns8Kind };
		// The accelerometer is looked up on sensor 5 (index 4) alone, without checking fSns5Used;
		// a match returns 1 at once, otherwise the general loop below still runs.
		if( parts.equals( StuduinoPart.Accelerometer ) ) {
			 if( nSns5Kind == StuduinoPart.Accelerometer.getID() )
				 return 1;
		}
		for( int i = 0; i < sensors.length; i++ ) {
			if( sensors[i] && kinds[i] == parts.getID() ) {
				counter++;
			}
		}
		return counter;		
	}
	
	public int getNumOfAvailableButtons() {
		boolean[] buttons = {fBtn1Used, fBtn2Used, fBtn3Used, fBtn4Used};
		int count = 0;
		for( boolean b : buttons ) {
			if( b )
				count++;
		}
		return count;
	}
	
	public int getNumOfAvailableDCMotors() {
		boolean[] dcmotors = {fDCMotor1Used, fDCMotor2Used};
		int count = 0;
		for( boolean b : dcmotors ) {
			if( b )
				count++;
		}
		return count;
	}
	
	public int getNumOfAvailableSvMotors() {
		boolean[] svmotors = {fSvMotor1Used, fSvMotor2Used, fSvMotor3Used, fSvMotor4Used, fSvMotor5Used, fSvMotor6Used, fSvMotor7Used, fSvMotor8Used};
		int count = 0;
		for( boolean b : svmotors ) {
			if( b )
				count++;
		}
		return count;
	}
	
	/**
	 * Matching sensor indices are collected in ascending order; for example, light sensors used at
	 * indices 6 and 7 give {6, 7}.
	 */
	public int[] getConnectedPartsPin(StuduinoPart part) {
		boolean[] sensors = {fSns1Used, fSns2Used, fSns3Used, fSns4Used, fSns5Used, fSns6Used, fSns7Used, fSns8Used};
		int[] kinds = { nSns1Kind, nSns2Kind, nSns3Kind, nSns4Kind, nSns5Kind, nSns6Kind, nSns7Kind, nSns8Kind };
		List<Integer> tmp = new ArrayList<Integer>();
		for( int i = 0; i < sensors.length; i++) {
			if( sensors[i] && kinds[i] == part.getID() ) {
				tmp.add(i);
			}
		}
		// When nothing matches the result is null, not an empty array, so callers must null-check.
		if(tmp.size() == 0)
			return null;
		int[] pin = new int[tmp.size()];
		for( int i = 0; i < pin.length; i++) {
			pin[i] = tmp.get(i);
		}
		return pin;
	}

	/**
	 * 各パーツの状態の配列を返す（M1～M2、S1～S8、センサー1～8の使用有無と種類、B1～B4、I2C、オプションパーツ）
	 */
	public int[] getRobotIOConfiguration() {
		// The result has 32 ints: 2 DC flags, 8 servo flags, 8 sensor flags, 8 sensor kinds, 4
		// button flags, then one packed I2C int and one packed option int. setRobotIOConfiguration
		// reads this same order back, so both must change together.
		List<Integer> c_list = new ArrayList<Integer>();
		c_list.add( fDCMotor1Used ? 1:0 );
		c_list.add( fDCMotor2Used ? 1:0 );
		c_list.add( fSvMotor1Used ? 1:0 );
		c_list.add( fSvMotor2Used ? 1:0 );
		c_list.add( fSvMotor3Used ? 1:0 );
		c_list.add( fSvMotor4Used ? 1:0 );
		c_list.add( fSvMotor5Used ? 1:0 );
		c_list.add( fSvMotor6Used ? 1:0 );
		c_list.add( fSvMotor7Used ? 1:0 );
		c_list.add( fSvMotor8Used ? 1:0 );
		c_list.add( fSns1Used ? 1:0 );
		c_list.add( fSns2Used ? 1:0 );
		c_list.add( fSns3Used ? 1:0 );
		c_list.add( fSns4Used ? 1:0 );
		c_list.add( fSns5Used ? 1:0 );
		c_list.add( fSns6Used ? 1:0 );
		c_list.add( fSns7Used ? 1:0 );
		c_list.add( fSns8Used ? 1:0 );
        c_list.add( nSns1Kind );
        c_list.add( nSns2Kind );
        c_list.add( nSns3Kind );
        c_list.add( nSns4Kind );
        c_list.add( nSns5Kind );
        c_list.add( nSns6Kind );
        c_list.add( nSns7Kind );
        c_list.add( nSns8Kind );
		c_list.add( fBtn1Used ? 1:0 );
		c_list.add( fBtn2Used ? 1:0 );
		c_list.add( fBtn3Used ? 1:0 );
		c_list.add( fBtn4Used ? 1:0 );

		// I2C1, I2C2 and I2C3 go to bits 0, 1 and 2; setRobotIOConfiguration recovers each one by
		// shifting and masking with 1.
		int checkI2C = BitConverter.GetBytes( fI2C1Used )[0] | BitConverter.GetBytes( fI2C2Used )[0] << 1 | BitConverter.GetBytes( fI2C3Used )[0] << 2;		// I2C１～３の使用有無をbyte値でIO情報に記録
		c_list.add(checkI2C);

		int checkOptionParts = BitConverter.GetBytes( fOptionParts )[0] | BitConverter.GetBytes( fUltrasonic )[0] << 1 | BitConverter.GetBytes( fBluetooth )[0] << 2;	// オプションパーツ、超音波センサー、Bluetoothの使用有無をbyte値でIO情報に記録
		c_list.add(checkOptionParts);
		
		int[] list = new int[c_list.size()];
		for( int i = 0; i < list.length; i++ ) {
			list[i] = c_list.get(i);
		}

		return list;
	}

	/**
	 * The first 30 entries match getRobotIOConfiguration, except that each sensor kind is
	 * translated by StuduinoPart.getV1Kind; the two packed ints are left out, so the array has 30
	 * ints.
	 */
	public int[] getRobotIOConfigurationV1() {
		List<Integer> c_list = new ArrayList<Integer>();
		c_list.add( fDCMotor1Used ? 1:0 );
		c_list.add( fDCMotor2Used ? 1:0 );
		c_list.add( fSvMotor1Used ? 1:0 );
		c_list.add( fSvMotor2Used ? 1:0 );
		c_list.add( fSvMotor3Used ? 1:0 );
		c_list.add( fSvMotor4Used ? 1:0 );
		c_list.add( fSvMotor5Used ? 1:0 );
		c_list.add( fSvMotor6Used ? 1:0 );
		c_list.add( fSvMotor7Used ? 1:0 );
		c_list.add( fSvMotor8Used ? 1:0 );
		c_list.add( fSns1Used ? 1:0 );
		c_list.add( fSns2Used ? 1:0 );
		c_list.add( fSns3Used ? 1:0 );
		c_list.add( fSns4Used ? 1:0 );
		c_list.add( fSns5Used ? 1:0 );
		c_list.add( fSns6Used ? 1:0 );
		c_list.add( fSns7Used ? 1:0 );
		c_list.add( fSns8Used ? 1:0 );
        c_list.add( StuduinoPart.getV1Kind(nSns1Kind) );
        c_list.add( StuduinoPart.getV1Kind(nSns2Kind) );
        c_list.add( StuduinoPart.getV1Kind(nSns3Kind) );
        c_list.add( StuduinoPart.getV1Kind(nSns4Kind) );
        c_list.add( StuduinoPart.getV1Kind(nSns5Kind) );
        c_list.add( StuduinoPart.getV1Kind(nSns6Kind) );
        c_list.add( StuduinoPart.getV1Kind(nSns7Kind) );
        c_list.add( StuduinoPart.getV1Kind(nSns8Kind) );
		c_list.add( fBtn1Used ? 1:0 );
		c_list.add( fBtn2Used ? 1:0 );
		c_list.add( fBtn3Used ? 1:0 );
		c_list.add( fBtn4Used ? 1:0 );
		
		int[] list = new int[c_list.size()];
		for( int i = 0; i < list.length; i++ ) {
			list[i] = c_list.get(i);
		}

		return list;
	}

	/**
	 * Reads consecutive 4-byte ints starting at pos and returns the offset just past the last one
	 * read, so a caller can keep parsing after it; from pos 0 that is 120 for versions below
	 * 0x01020000 and 128 otherwise. A flag is true only when its value is exactly 1, so 2 or -1
	 * read as false. The buffer must hold enough bytes for the layout chosen by ver.
	 */
	public int setRobotIOConfiguration(byte[] b, int pos, int ver) {
		fDCMotor1Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fDCMotor2Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fSvMotor1Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fSvMotor2Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fSvMotor3Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fSvMotor4Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fSvMotor5Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fSvMotor6Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fSvMotor7Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fSvMotor8Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fSns1Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fSns2Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fSns3Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fSns4Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fSns5Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fSns6Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fSns7Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fSns8Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
        nSns1Kind = (BitConverter.ToInt32(b, pos));
        pos += 4;
        nSns2Kind = (BitConverter.ToInt32(b, pos));
        pos += 4;
        nSns3Kind = (BitConverter.ToInt32(b, pos));
        pos += 4;
        nSns4Kind = (BitConverter.ToInt32(b, pos));
        pos += 4;
        nSns5Kind = (BitConverter.ToInt32(b, pos));
        pos += 4;
        nSns6Kind = (BitConverter.ToInt32(b, pos));
        pos += 4;
        nSns7Kind = (BitConverter.ToInt32(b, pos));
        pos += 4;
        nSns8Kind = (BitConverter.ToInt32(b, pos));
        pos += 4;
		fBtn1Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fBtn2Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fBtn3Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;
		fBtn4Used = (BitConverter.ToInt32(b, pos) == 1);
		pos += 4;

		// Conversion runs only after all eight kinds are read, and it can set fI2C1Used. For these
		// versions the I2C and option flags are not read, so they keep whatever values the object
		// already held.
		if( ver < 0x01020000 ) { // 旧形式のパーツ種類を変換
			nSns1Kind = convertVer110( nSns1Kind );
			nSns2Kind = convertVer110( nSns2Kind );
			nSns3Kind = convertVer110( nSns3Kind );
			nSns4Kind = convertVer110( nSns4Kind );
			nSns5Kind = convertVer110( nSns5Kind );
			nSns6Kind = convertVer110( nSns6Kind );
			nSns7Kind = convertVer110( nSns7Kind );
			nSns8Kind = convertVer110( nSns8Kind );
		}
		
		// The two extra ints are unpacked with the same bit positions that getRobotIOConfiguration
		// uses when writing them.
		if( ver >= 0x01020000 ) {	// 新形式ではI2C、オプションパーツ情報が追加されているため場合分け。
			int checkI2C = BitConverter.ToInt32( b, pos );
			pos += 4;
			fI2C1Used = ((checkI2C & 1) == 1) ? true : false;
			fI2C2Used = (((checkI2C >> 1) & 1) == 1) ? true : false;
			fI2C3Used = (((checkI2C >> 2) & 1) == 1) ? true : false;
			
			int checkOptionParts = BitConverter.ToInt32( b, pos );
			pos += 4;
			fOptionParts = ((checkOptionParts & 1) == 1) ? true : false;
			fUltrasonic = (((checkOptionParts >> 1) & 1) == 1) ? true : false;
			fBluetooth = (((checkOptionParts >> 2) & 1) == 1) ? true : false;
		}
		return pos;
	}

	/**
	 * 各パーツの状態を初期化
	 */
	public void initRobotIOConfiguration() {
		// Defaults: both DC motors, servos 1 to 3 and all four buttons are used; sensors 5 to 8
		// are used, with an LED on 5, a buzzer on 6 and light sensors on 7 and 8; all I2C and
		// option flags are off.
		fDCMotor1Used = true;
		fDCMotor2Used = true;
		fSvMotor1Used = true;
		fSvMotor2Used = true;
		fSvMotor3Used = true;
		fSvMotor4Used = false;
		fSvMotor5Used = false;
		fSvMotor6Used = false;
		fSvMotor7Used = false;
		fSvMotor8Used = false;
		fSns1Used = false;
		fSns2Used = false;
		fSns3Used = false;
		fSns4Used = false;
		fSns5Used = true;
		fSns6Used = true;
		fSns7Used = true;
		fSns8Used = true;
		nSns1Kind = StuduinoPart.LightSensor.getID();
		nSns2Kind = StuduinoPart.LightSensor.getID();
		nSns3Kind = StuduinoPart.LightSensor.getID();
		nSns4Kind = StuduinoPart.LightSensor.getID();
		nSns5Kind = StuduinoPart.LED.getID();
		nSns6Kind = StuduinoPart.Buzzer.getID();
		nSns7Kind = StuduinoPart.LightSensor.getID();
		nSns8Kind = StuduinoPart.LightSensor.getID();
		fBtn1Used = true;
		fBtn2Used = true;
		fBtn3Used = true;
		fBtn4Used = true;
		fI2C1Used = false;
		fI2C2Used = false;
		fI2C3Used = false;
		fOptionParts = false;
		fUltrasonic = false;
		fBluetooth = false;
	}

    /**
     * Copies every public flag and kind one field at a time; from must not be null, since each of
     * its fields is dereferenced.
     */
    public void resetRobotIOConfiguration(stRobotIOStatus from) {
        this.fDCMotor1Used = from.fDCMotor1Used;
        this.fDCMotor2Used = from.fDCMotor2Used;
        this.fSvMotor1Used = from.fSvMotor1Used;
        this.fSvMotor2Used = from.fSvMotor2Used;
        this.fSvMotor3Used = from.fSvMotor3Used;
        this.fSvMotor4Used = from.fSvMotor4Used;
        this.fSvMotor5Used = from.fSvMotor5Used;
        this.fSvMotor6Used = from.fSvMotor6Used;
        this.fSvMotor7Used = from.fSvMotor7Used;
        this.fSvMotor8Used = from.fSvMotor8Used;
        this.fSns1Used = from.fSns1Used;
        this.fSns2Used = from.fSns2Used;
        this.fSns3Used = from.fSns3Used;
        this.fSns4Used = from.fSns4Used;
        this.fSns5Used = from.fSns5Used;
        this.fSns6Used = from.fSns6Used;
        this.fSns7Used = from.fSns7Used;
        this.fSns8Used = from.fSns8Used;
        this.nSns1Kind = from.nSns1Kind;
        this.nSns2Kind = from.nSns2Kind;
        this.nSns3Kind = from.nSns3Kind;
        this.nSns4Kind = from.nSns4Kind;
        this.nSns5Kind = from.nSns5Kind;
        this.nSns6Kind = from.nSns6Kind;
        this.nSns7Kind = from.nSns7Kind;
        this.nSns8Kind = from.nSns8Kind;
        this.fBtn1Used = from.fBtn1Used;
        this.fBtn2Used = from.fBtn2Used;
        this.fBtn3Used = from.fBtn3Used;
        this.fBtn4Used = from.fBtn4Used;
        this.fI2C1Used = from.fI2C1Used;
        this.fI2C2Used = from.fI2C2Used;
        this.fI2C3Used = from.fI2C3Used;
        this.fOptionParts = from.fOptionParts;
        this.fUltrasonic = from.fUltrasonic;
        this.fBluetooth = from.fBluetooth;
    }

	/**
	 * センサーの種類と関連する定数の取得
	 * @param port ポート番号（8以上はI2Cデバイスとして扱う）
	 */
	public int getSensorKind( int port ) {
		// Ultrasonic is checked first, so with fUltrasonic set, ports 0 and 1 report Ultrasonic
		// even if a button is used there. Buttons apply only below port 4. Any port of 8 or above
		// reports I2CDevice whatever the flags say.
		int rKind = -1;
		boolean[] sensors = {fSns1Used, fSns2Used, fSns3Used, fSns4Used, fSns5Used, fSns6Used, fSns7Used, fSns8Used};
		int[] kinds = { nSns1Kind, nSns2Kind, nSns3Kind, nSns4Kind, nSns5Kind, nSns6Kind, nSns7Kind, nSns8Kind };
		boolean[] buttons = {fBtn1Used, fBtn2Used, fBtn3Used, fBtn4Used};
		
		// Ultrasonic
		if( port < 2 && fUltrasonic ) {
			return StuduinoPart.Ultrasonic.getID();
		}
		// Button
		else if( port < 4 && buttons[port] ) {
			return StuduinoPart.Button.getID();
		}
		// Sensor
		else if( port < 8 && sensors[port] ) {
			
		}
		else if( port >= 8 ) {
			return StuduinoPart.I2CDevice.getID();
		}

		return rKind;
	}


	/**
	 * 起動コマンド用ピン番号取得処理
	 */
	public List<byte[]> getPinNumberInfo() {
		// Each record is 3 bytes: 0 for the A port group, the pin index, and the part ID cast to
		// byte. Buttons come first, then used sensors except LEDs and buzzers, then the ultrasonic
		// sensor. With the default configuration this gives 6 records: 4 buttons plus the light
		// sensors at indices 6 and 7.
		List<byte[]> buff = new ArrayList<byte[]>();
		boolean[] fbtn = {fBtn1Used, fBtn2Used, fBtn3Used, fBtn4Used};
		boolean[] fsns = {fSns1Used, fSns2Used, fSns3Used, fSns4Used, fSns5Used, fSns6Used, fSns7Used, fSns8Used};
		int[] nsns = { nSns1Kind, nSns2Kind, nSns3Kind, nSns4Kind, nSns5Kind, nSns6Kind, nSns7Kind, nSns8Kind };

		// ボタンピン番号
		int i = 0;
		for( boolean f : fbtn ) {
			if( f ) {
				byte[] info = new byte[3];
				info[0] = 0;	// Port Aを対象とする
				info[1] = (byte)i;
				info[2] = (byte)StuduinoPart.Button.getID();
				buff.add( info );
			}
			i++;
		}
		// その他ピン番号
		i = 0;
		for( boolean f : fsns ) {
			if( f ) {
				// LED and buzzer slots produce no record even when their flag is set.
				if( nsns[i] != StuduinoPart.LED.getID() && nsns[i] != StuduinoPart.Buzzer.getID() ) {
					byte[] info = new byte[3];
					info[0] = 0;	// Port Aを対象とする
					info[1] = (byte)i;
					info[2] = (byte)nsns[i];
					buff.add( info );
				}
			}
			i++;
		}
		// The ultrasonic record always uses pin 0, whatever the sensor slot flags say.
		if(this.fUltrasonic) {
			byte[] info = new byte[3];
			info[0] = 0;	// Port Aを対象とする
			info[1] = (byte)0;
			info[2] = (byte)StuduinoPart.Ultrasonic.getID();
			buff.add( info );
		}
		return buff;
	}

	/**
	 * Maps the older kind codes to current part IDs: codes 8 to 11 all become Button, while 7 and
	 * any unknown code become LightSensor. Code 4 also sets fI2C1Used as a side effect, so this
	 * must not run on data that is not old-format.
	 */
	private int convertVer110( int kind ) {
		int newKind;
		switch( kind ) {
		case 0:			// 光センサー
			newKind = StuduinoPart.LightSensor.getID();
			break;
		case 1:			// タッチセンサー
			newKind = StuduinoPart.TouchSensor.getID();
			break;
		case 2:			// 音センサー
			newKind = StuduinoPart.SoundSensor.getID();
			break;
		case 3:			// IRフォト
			newKind = StuduinoPart.IRReflect.getID();
			break;
		case 4:			// I2C1
			newKind = StuduinoPart.I2CDevice.getID();
			fI2C1Used = true;
			break;
		case 5:			// LED
			newKind = StuduinoPart.LED.getID();
			break;
		case 6:			// Buzzer
			newKind = StuduinoPart.Buzzer.getID();
			break;
		case 8: 		// ボタン
		case 9:
		case 10:
		case 11:
			newKind = StuduinoPart.Button.getID();
			break;
		default:
			newKind = StuduinoPart.LightSensor.getID();			
		}
		return newKind;
	}
	
    /**
     * Appends board initialization lines to src in a fixed order: Bluetooth, DC motors, servos,
     * buttons, then sensors. src must be non-null and modifiable, and nothing already in it is
     * removed.
     */
    public void getInitializationCode (List<String> src) {
    	if( this.fBluetooth )
    		src.add( "board.InitBluetooth();" );
    	int i = 0;
        for (boolean elm : getDCStateArray()) {
            if (elm) {
                initDCMotorPinState(src, i);
            }
            i++;
        }
        i = 0;
        for (boolean elm : getServoStateArray()) {
            if (elm) {
                initServoMotorPinState(src, i);
            }
            i++;
        }
        i = 0;
        for (boolean elm : getButtonStateArray()) {
            if (elm) {
                initButtonPinState(src, i);
            }
            i++;
        }
        i = 0;
        for (boolean elm : getSensorStateArray()) {
            if (elm) {
                // getSensorKindArray is rebuilt on each pass; index i picks the kind of the same
                // sensor whose flag was just tested.
                initSensorPinState(src, i, getSensorKindArray()[i]);
            }
            i++;
        }
    }
	
    private void initDCMotorPinState(List<String> src, int motorNo) {
    	// Any motorNo other than 0 produces the PORT_M2 line.
    	if( motorNo == 0 )
    		src.add("board.InitDCMotorPort(PORT_M1);  " + MainFrame.res.getString("src.comment.dc"));
    	else
    		src.add("board.InitDCMotorPort(PORT_M2);  " + MainFrame.res.getString("src.comment.dc"));
    }
    
    private void initServoMotorPinState(List<String> src, int motorNo) {
        // motorNo 0 to 7 indexes KindOfServomotorPort; for example, 4 gives
        // board.InitServomotorPort(PORT_D2).
        src.add("board.InitServomotorPort(" + KindOfServomotorPort[motorNo] + ");  " + MainFrame.res.getString("src.comment.sv"));
    }
    
    private void initButtonPinState(List<String> src, int buttonNo) {
        // Button number i maps to PORT_Ai; for example, 3 gives PORT_A3 with PIDPUSHSWITCH.
        src.add("board.InitSensorPort(" + KindOfSensorPort[buttonNo] + ", PIDPUSHSWITCH);");	//ボタンの場合切り替わり目の状態で取得するからスイッチとして定義
    }
    
    private void initSensorPinState(List<String> src, int sPinIdx, int kind) {
        
        // Each kind is tested in its own if rather than an else-if chain, and each matching branch
        // appends its own line.
        if( kind == StuduinoPart.TouchSensor.getID() )
            src.add("board.InitSensorPort("+ KindOfSensorPort[sPinIdx] +", PIDTOUCHSENSOR);");
        if (kind == StuduinoPart.Buzzer.getID()) {
        	src.add("board.InitSensorPort("+ KindOfSensorPort[sPinIdx] +", PIDBUZZER);" + "  " + MainFrame.res.getString("src.comment.buzzer"));
        }
        if( kind == StuduinoPart.LED.getID()) {
			src.add("board.InitSensorPort("+ KindOfSensorPort[sPinIdx] +", PIDLED);" + "  " + MainFrame.res.getString("src.comment.led"));
        }
        if (kind == StuduinoPart.I2CDevice.getID()) {
			// I2C機器の初期化はA5では出力しない
        	if (sPinIdx == 5) {
        		return;
			}
			if( fI2C1Used) {
				src.add("board.InitSensorPort(PORT_A4, PIDACCELEROMETER);" + "  " +  MainFrame.res.getString("src.comment.acc"));
				src.add("board.InitSensorPort(PORT_A5, PIDACCELEROMETER);" + "  " +  MainFrame.res.getString("src.comment.acc"));
			}
			if( fI2C2Used ) {
				src.add("board.InitI2CPort(PIDGYROSCOPE);" + "  " +  MainFrame.res.getString("src.comment.gyro"));
			}
			if( fI2C3Used ) {
				src.add("board.InitI2CPort(PIDCOLORSENSOR);  // カラーセンサー開始");
			}
        }
        if( kind == StuduinoPart.LightSensor.getID() ) {
			src.add( "board.InitSensorPort(" + KindOfSensorPort[sPinIdx] + ", PIDLIGHTSENSOR);" + "  " + MainFrame.res.getString("src.comment.sns"));
        }
        if( kind == StuduinoPart.SoundSensor.getID() ) {
			src.add( "board.InitSensorPort(" + KindOfSensorPort[sPinIdx] + ", PIDSOUNDSENSOR);" + "  " + MainFrame.res.getString("src.comment.sns"));        	
        }
        if( kind == StuduinoPart.IRReflect.getID() ) {
			src.add( "board.InitSensorPort(" + KindOfSensorPort[sPinIdx] + ", PIDIRPHOTOREFLECTOR);" + "  " + MainFrame.res.getString("src.comment.sns"));        	
        }
        if( kind == StuduinoPart.IRReceive.getID() ) {
			src.add( "board.InitSensorPort(" + KindOfSensorPort[sPinIdx] + ", PIDIRRECEIVER);" + "  " + MainFrame.res.getString("src.comment.sns"));        	
        }
        if( kind == StuduinoPart.Temperature.getID() ) {
			src.add( "board.InitSensorPort(" + KindOfSensorPort[sPinIdx] + ", PIDTEMPERATURESENSOR);" + "  " + MainFrame.res.getString("src.comment.sns"));        	
        }
        if( kind == StuduinoPart.Ultrasonic.getID() ) {
        	// At index 0 one line covers both PORT_A0 and PORT_A1, because it reads
        	// KindOfSensorPort[sPinIdx + 1] as the second pin.
        	if ( sPinIdx == 1) { // 超音波センサーの2本目のピンは先頭ピンと合わせて初期化済み
        		return;
			}
			src.add( "board.InitSensorPort(" + KindOfSensorPort[sPinIdx] + ", " + KindOfSensorPort[sPinIdx + 1] + ", PIDULTRASONICSENSOR);" + "  " + MainFrame.res.getString("src.comment.sns"));        	
        }
    }
}
