/*
 * Models a branching card whose condition tests one or two sensors: it draws the card's port and
 * condition labels, generates the code for the branch, and converts its settings to and from flat
 * integer and byte formats. Two SensorConditionInfo entries and the logic value hold all condition
 * state. initialize and the byte reader fill that state, copy mirrors it from another card, and
 * paint, the code emitters and the serializers read it. The block ID stored by initialize decides
 * how many entries are used: none for the no-condition card, entry 0 for a single sensor, and both
 * for a pair joined by && or ||. Kind and port numbers exist in two numberings, and convertV1toV2,
 * convertV2toV1 and getBlockProperties translate between them.
 */
package jp.co.vallato.studuino.icon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.List;

import javax.swing.ImageIcon;

import jp.co.vallato.studuino.icon.util.BitConverter;

/*
 * センサ条件による条件分岐カードを表すクラス
 */
public class ConditionBox extends BaseBox{
	private final int locXPort = 2;					//カード内オフセット位置（ポート名拡張印の開始座標(X)）
	private final int locYPort = 30;				//カード内オフセット位置（ポート名拡張印の開始座標(Y)）
	private final int locXCond = 15;				//カード内オフセット位置（条件式拡張印の開始座標(X)）
	private final int locYCond = 30;				//カード内オフセット位置（条件式拡張印の開始座標(Y)）
	
	/**
	 * sizeXPort is the only size field paint reads. It centres a port label by shifting it half
	 * the gap between the box width and the width of one digit.
	 */
	private final int sizeXPort = 11;				//ポート名拡張印のサイズ(X)
	private final int sizeYPort = 11;				//ポート名拡張印のサイズ(Y)
	private final int sizeXCond = 37;				//条件式拡張印のサイズ(X)
	private final int sizeYCond = 11;				//条件式拡張印のサイズ(Y)
	
	/**
	 * The first sensor's boxes sit on row y=30 and the second's on y=42, 12 pixels lower, so the
	 * 11-pixel-high boxes leave a one-pixel gap between rows.
	 */
	private final Point locPort1 = new Point(4,30);		//ポート名拡張印1の位置
	private final Point locCond1 = new Point(17,30);	//条件式拡張印1の位置
	private final Point locPort2 = new Point(4,42);		//ポート名拡張印2の位置
	private final Point locCond2 = new Point(17,42);	//条件式拡張印2の位置

	private final int heightCommon = 11;			//カード内全拡張印共通の高さ
	private final int widthPort = 11;				//ポート名拡張印共通の幅
	private final int widthCond = 37;				//条件式拡張印共通の幅

	private final Color SandyBrown = new Color(244,164,96);
	private final Color SkyBlue = new Color(135,206,235);
	
	/**
	 * The constructor creates SensorNum entries, and later code overwrites their values in place.
	 * copy, the converters and getBlockProperties index entries 0 and 1 directly, and
	 * getBlockProperties sizes its array for two entries (3 + 2×6 = 15), so the count must stay 2.
	 */
	SensorConditionInfo Sensors[];					//条件として利用するセンサ情報
	/**
	 * setUnitSensorCondition emits && when this is 0 and || for any other value.
	 */
	int logic;										//条件式のロジック（And, or）
	private final int SensorNum = 2;				//センサ情報の数
	
	/*
	 * コンストラクタ
	 * Sensors：センサ情報を登録する配列
	 * 
	 * [入力]なし
	 * 
	 * [処理]　フィールド変数を初期化
	 * ①ロジック変数の初期化
	 * ②センサ情報の初期化
	 * ③ベースアイコンの設定
	 */
	public ConditionBox(){
		super();

		// ロジック種別を初期化
		logic = 0;
		
		// センサ条件情報のインスタンス生成（複数回センサを実行することもあるので複数個インスタンスの生成が必要）
		Sensors = new SensorConditionInfo[SensorNum];
		for(int i=0;i < SensorNum;i++){
			Sensors[i] = new SensorConditionInfo();
		}
		
		// アイコンイメージファイルの設定
		baseImage = new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/condition_base.png"));

		Initialize();		
	}

	/**
	 * [概要] 再描画処理(JavaのGraphicsクラスの機能)を定義
	 * [入力] g Graphicsクラスのインスタンス
	 * [処理]
	 * ①自クラスの親のpaint処理を実行
	 * ②選択されているブロックを囲う描画処理
	 * ③センサ実行ブロック
	 * ④センサペア実行ブロック
	 */
	@Override
	public void paint(Graphics g) {
		// The parent paints first, so the highlight and labels below are drawn over the base
		// image.
		super.paint(g);

		// 文字スタイルを設定
		g.setFont(new Font("MS UI Gothic", Font.PLAIN, 12));
		FontMetrics fm = getFontMetrics(g.getFont());
		int fontHeight = fm.getHeight();	// フォントの縦の長さを取得
		// Only the width of the digit "7" is measured, so centring assumes a one-character label.
		// For example, with a 6-pixel digit the label starts at x = 4 + (11 - 6)/2 = 6.
		int fontWidth = fm.stringWidth("7");

		// 選択されているブロックの周りに線を引く
		if(fSelect && this.nBlockID != InstructionID.noCondition.getID()){
			Graphics2D g2 = (Graphics2D)g;

			g2.setColor(Color.yellow);
			g2.setStroke(new BasicStroke(3));
			// An arc as large as the 54-pixel square turns the 3-pixel outline into a circle
			// inside the card.
			g2.drawRoundRect(2, 2, 54, 54, 56, 56); 
		}
		
		// センサ実行ブロックの場合
		if(nBlockID == InstructionID.SensorUnit.getID()){
			// ポート名印用の枠の描画
			g.setColor(Color.white);
			g.fillRect(locPort1.x,locPort1.y, widthPort, heightCommon);
			// 条件式印用の枠の描画
			g.setColor(SandyBrown);
			g.fillRect(locCond1.x, locCond1.y, widthCond, heightCommon);

			// ポート名（センサ名）の描画
			g.setColor(Color.black);
			// The baseline is the box top plus the font height minus 3. For example, a font height
			// of 15 puts the text at y = 30 + 15 - 3 = 42, inside the 11-pixel box.
			g.drawString(this.getPortText(0)	, this.locPort1.x + (sizeXPort - fontWidth)/2, this.locPort1.y + fontHeight - 3);
			// 条件式の描画
			g.drawString(this.getConditionText(0), this.locCond1.x, this.locCond1.y + fontHeight - 3);				
			
		}
		// センサペア実行ブロックの場合
		else if(nBlockID == InstructionID.SensorPair.getID()){
			// ポート名印用の枠の描画
			g.setColor(Color.white);
			g.fillRect(locPort1.x,locPort1.y, this.widthPort, heightCommon);
			g.fillRect(locPort2.x,locPort2.y, this.widthPort, heightCommon);						
			// 条件式印用の枠の描画
			g.setColor(SandyBrown);
			g.fillRect(locCond1.x, locCond1.y, widthCond, heightCommon);
			// SkyBlue marks the second condition's box and SandyBrown the first, for pair cards
			// only.
			g.setColor(SkyBlue);
			g.fillRect(locCond2.x, locCond2.y, widthCond, heightCommon);
			// ポート名（センサ名）の描画
			g.setColor(Color.black);
			g.drawString(this.getPortText(0), this.locPort1.x + (sizeXPort - fontWidth)/2,this.locPort1.y + fontHeight - 3);
			g.drawString(this.getPortText(1), this.locPort2.x + (sizeXPort - fontWidth)/2,this.locPort2.y + fontHeight - 3);

			// 条件式の描画
			g.drawString(this.getConditionText(0), this.locCond1.x, this.locCond1.y + fontHeight - 3);				
			g.drawString(this.getConditionText(1), this.locCond2.x, this.locCond2.y + fontHeight - 3);				
		}		
	}

	/**
	 * [概要] ブロック情報をコピーする
	 * [入力] pBox コピー元となるブロックの情報
	 * [処理]
	 * ①自クラス及び親クラスの情報を複製
	 * ②センサ情報をコピー
	 */
	@Override
	protected void copy(BaseBox pBox){
		super.copy(pBox);
		
		// pBox must be a ConditionBox; any other BaseBox makes this cast throw ClassCastException.
		ConditionBox source = (ConditionBox)pBox;
		
		// センサ条件情報の保存
		Sensors[0].setSensorProperties(source.Sensors[0]);
		Sensors[1].setSensorProperties(source.Sensors[1]);		
	}

	/**
	 * [概要] ポート名印に表示する文字を取得を行う
	 * インデックスで指定されたセンサのポート名印に記載する情報を生成する。
	 * [入力] インデックス センサのIndex
	 * [処理]
	 * ①センサ情報取得
	 * ②センサ情報でが設定されていれば、ポートを表す数字を取得
	 * ③軸を表す特殊ポート（x, y, z）の場合の例外処理
	 */
	private String getPortText(int idx){
		String Port;
		
		// This is the same test that makes getConditionText return an empty string, so a disabled
		// or unset entry shows × beside a blank condition.
		if(fDisable || this.Sensors[idx].kind == -1){
			Port = "×";
		}
		else{
			// Any port other than 256, 257 or 258 shows its decimal value; for example, port 2
			// shows "2".
			int ptNo = this.Sensors[idx].port;
			Port = String.valueOf(ptNo);

			// センサの種別によってポートの位置印文字を変える
			if(ptNo == 256){
				Port = "x";
			}

			if(ptNo == 257){
				Port = "y";
			}
			
			if(ptNo == 258){
				Port = "z";
			}
		}
		
		return Port;
	}	

	/**
	 * [概要] 条件式印に表示する文字を取得を行う
	 * インデックスで指定されたセンサの設定済み条件情報を表す記号をアイコンに出力する
	 * [入力] インデックス センサのIndex
	 * [処理]
	 * １．指定された種別の設定済み値をローカル変数に保存
	 * ２．種別からセンサ種別を特定
	 * ３．種別が未設定（－１）の場合ブランク表示
	 * ４．種別情報が設定済みの場合以下二つの情報で条件式記号を表示
	 * --アイコン中の条件式の種別(センサ値に対して≧、≦＜等)
	 * --センサ値（センサの値もしくは範囲座標）
	 */
	private String getConditionText(int idx){
		String condition = "";

		ExpressionID eq = ExpressionID.valueOf(this.Sensors[idx].expression);
		int kind = this.Sensors[idx].kind;
		int value = this.Sensors[idx].threshold;
		int minimum = this.Sensors[idx].minimum;
		int maximum = this.Sensors[idx].maximum;
		
		if(this.fDisable || (kind == -1)){
			condition = "";
		}
		else{
			switch(eq){
				// センサ値＝指定値の場合
				case Equal:
					condition = "= ";
					// For touch sensors and buttons, a threshold of 0 reads ON and any other value
					// reads OFF, matching the STATUS_ON/STATUS_OFF choice in codeForMapping.
					if((kind == StuduinoPart.TouchSensor.getID()) || (kind == StuduinoPart.Button.getID()))
					{
						condition += (value == 0) ? "ON" : "OFF";
					}
					else{
						condition += String.valueOf(value);
					}
					break;

				// センサ値＜指定値の場合
				case Smaller:
					condition = "< " + String.valueOf(this.Sensors[idx].threshold);
					break;
					
				// センサ値＞指定値の場合
				case Bigger:
					condition = "> " + String.valueOf(this.Sensors[idx].threshold);
					break;
					
				// センサ値が最小、最大値の間の場合
				case InRange:
					// With minimum 3 and maximum 7, InRange shows "3...7" and OutRange shows
					// "..3,7..".
					condition = String.valueOf(this.Sensors[idx].minimum) + "..." +String.valueOf(this.Sensors[idx].maximum);
					break;

				// センサ値が最小、最大値の間でない場合
				case OutRange:
					condition = ".." + String.valueOf(this.Sensors[idx].minimum) + ","+String.valueOf(this.Sensors[idx].maximum) + ".."; 
					break;
					
				// 設定なしは何もしない
				default:
					break;
			}
		}
		return condition;
		
	}
		
    /**
     * 初期設定処理(オーバーライド)
     * 第１引数のBox種別に従い、アイコンの表示情報にセットする
     * @param	id:初期化する種別
     */
	@Override
	public void initialize(int id){
		// nBlockID must be stored before setBlockDisp runs, because setBlockDisp reads it to
		// choose the icon.
		super.initialize(id);
		
		// ブロックIDを保持
		this.nBlockID = id;

		// ブロック種別に応じたアイコンのセット
		setBlockDisp();

		// 条件無しの場合
		if(id == InstructionID.noCondition.getID()){
			// 何もしない
		}
		// センサ条件1つの場合
		else if(id == InstructionID.SensorUnit.getID()){
			// The starting sensor kind is a button when the robot configuration marks button 1 as
			// used; otherwise it is the configured kind of sensor 1. Both pair entries below start
			// with that same kind.
			int value;
			if(MainFrame.stRobotIOConf.fBtn1Used){
				value = StuduinoPart.Button.getID();
			}
			else{
				value = MainFrame.stRobotIOConf.nSns1Kind;
			}
						
			// センサ条件の初期値を設定
			Sensors[0].setSensorProperties(value, 0, 3, 7, 0, 0);
		}
		// センサ条件2つ設定の場合
		else if(id == InstructionID.SensorPair.getID()){
			int value;
			if(MainFrame.stRobotIOConf.fBtn1Used){
				value = StuduinoPart.Button.getID();
			}
			else{
				value = MainFrame.stRobotIOConf.nSns1Kind;
			}
			
			// センサ条件の初期値を設定
			Sensors[0].setSensorProperties(value, 0, 3, 7, 0, 0);
			Sensors[1].setSensorProperties(value, 0, 3, 7, 0, 0);
			
			// Only the pair card sets logic here; single-sensor and no-condition cards keep their
			// previous logic value.
			logic = LogicID.And.ordinal();
		}		
	}
    
	/**
	 * Arduino言語コードの出力
	 * 条件分岐カードのArduino言語コードを生成
	 * @param	src:出力Arduino言語コードを編集するリスト(破壊的処理)
	 */
	public void setUnitSensorCondition(List<String> src){
		// Appends the value-reading lines first and then the opening if line, so the variables are
		// declared before the condition uses them. The block is left open, and no closing brace is
		// added here.
		String tempExp = "";
		if(nBlockID == InstructionID.noCondition.getID()){
			// 条件分岐なしの場合はブロックのみ開始
			tempExp = "{";
		}
		// センサ条件１つは、sv(idx)コードを生成。
		else if(nBlockID == InstructionID.SensorUnit.getID()){
			// -1 selects the single-sensor form: entry 0 is read and the variable is sv rather
			// than sv1, giving a line such as if(sv == CONVERT_SENSORVALUE(5)) {.
			outputCondition(src, -1);
			tempExp = "if" + getConditionCode(-1) + " {";			
		}
		else{
			// This branch handles every block ID other than the no-condition and single-sensor
			// ones. For two light sensors set to Bigger 3 and Smaller 7 it produces if((sv1 >
			// CONVERT_SENSORVALUE(3)) && (sv2 < CONVERT_SENSORVALUE(7))) {.
			outputCondition(src, 0);
			outputCondition(src, 1);
			tempExp = "if(";
			tempExp += getConditionCode(0);
			tempExp += (logic == 0) ? " && " : " || ";
			tempExp += getConditionCode(1);
			tempExp += ") {";
		}
		
		src.add(tempExp);
	}

	/**
	 * Emits the read for one entry, chosen by its kind: sort -1 declares sv, 0 declares sv1 and 1
	 * declares sv2. IR receivers and Bluetooth instead update the shared resultIR or resultBT, and
	 * a second entry of the same kind emits nothing.
	 */
	private void outputCondition(List<String> src, int sort){
		String suffix = (sort == -1) ? "" : String.valueOf(sort + 1);
		int index = (sort == -1) ? 0 : sort;
		int kind = this.Sensors[index].kind;
		int pindx = this.Sensors[index].port;
		int minimum = this.Sensors[index].minimum;
		int maximum = this.Sensors[index].maximum;
		int exp = this.Sensors[index].expression;
		
		// タッチセンサの場合
		if(kind == StuduinoPart.TouchSensor.getID())
		{
			// KindOfSensorPort turns the port index into the text placed in the generated call, so
			// pindx must be a valid index into it.
			src.add("int sv" + suffix + " = board.GetTouchSensorValue(" + KindOfSensorPort[pindx] + ");");				
		}
		// ボタンの場合
		else if(kind == StuduinoPart.Button.getID()){
			src.add("int sv" + suffix + " = board.GetPushSwitchValue(" + KindOfSensorPort[pindx] + ");");
		}
		// I2Cセンサの場合
		else if(kind == StuduinoPart.I2CDevice.getID()){
			// For I2C devices the port field picks the reading (an accelerometer axis, a gyroscope
			// axis or angle, or the colour code) rather than a pin. A value that matches none of
			// these adds no line.
			if(pindx == ValueTypeI2C.AccX.getID()){
				src.add("int sv" + suffix + " = board.GetAccelerometerValue(X_AXIS);");					
			}
			else if(pindx == ValueTypeI2C.AccY.getID()){
				src.add("int sv" + suffix + " = board.GetAccelerometerValue(Y_AXIS);");
			}
			else if(pindx == ValueTypeI2C.AccZ.getID()){
				src.add("int sv" + suffix + " = board.GetAccelerometerValue(Z_AXIS);");
			}
			else if(pindx == ValueTypeI2C.GyroAccX.getID()){
				src.add("int sv" + suffix + " = board.GetGyroscopeValue(X_AXIS);");
			}
			else if(pindx == ValueTypeI2C.GyroAccY.getID()){
				src.add("int sv" + suffix + " = board.GetGyroscopeValue(Y_AXIS);");
			}
			else if(pindx == ValueTypeI2C.GyroAccZ.getID()){
				src.add("int sv" + suffix + " = board.GetGyroscopeValue(Z_AXIS);");
			}
			else if(pindx == ValueTypeI2C.GyroAngX.getID()){
				src.add("int sv" + suffix + " = board.GetGyroscopeValue(GX_AXIS);");
			}
			else if(pindx == ValueTypeI2C.GyroAngY.getID()){
				src.add("int sv" + suffix + " = board.GetGyroscopeValue(GY_AXIS);");
			}
			else if(pindx == ValueTypeI2C.GyroAngZ.getID()){
				src.add("int sv" + suffix + " = board.GetGyroscopeValue(GZ_AXIS);");
			}
			else if(pindx == ValueTypeI2C.Color.getID()){
				src.add("int sv" + suffix + " = board.GetColorCode();");
			}
		}
		// 赤外線リフレクタの場合
		else if(kind == StuduinoPart.IRReflect.getID()){
			src.add("int sv" + suffix + " = board.GetIRPhotoreflectorValue(" + KindOfSensorPort[pindx] + ");");
		}
		// 赤外線レシーバの場合
		else if(kind == StuduinoPart.IRReceive.getID()){
			// When both entries are IR receivers, only the first emits the read, so both
			// comparisons share one received value.
			if((index == 1) && (Sensors[0].kind == StuduinoPart.IRReceive.getID())){
				//2つのうち1つ目のみ判定を行う
			}
			else{
				// A nonzero resultIR is kept; a new value is read only while it is 0.
				src.add("resultIR = (resultIR == 0) ? board.GetIRReceiverValue() : resultIR;");
			}
		}
		// ライトセンサの場合
		else if(kind == StuduinoPart.LightSensor.getID()){
			src.add("int sv" + suffix + " = board.GetLightSensorValue(" + KindOfSensorPort[pindx] + ");");
		}
		// サウンドセンサの場合
		else if(kind == StuduinoPart.SoundSensor.getID()){
			src.add("int sv" + suffix + " = board.GetSoundSensorValue(" + KindOfSensorPort[pindx] + ");");				
		}
		// 温度センサの場合
		else if(kind == StuduinoPart.Temperature.getID()){
			src.add("int sv" + suffix + " = board.GetTemperatureSensorValue(" + KindOfSensorPort[pindx] + ");");				
		}
		// 超音波センサの場合
		else if(kind == StuduinoPart.Ultrasonic.getID()){
			// The ultrasonic call takes two pins, the chosen port and the next one, so pindx + 1
			// must also be in range.
			src.add("int sv" + suffix + " = board.GetUltrasonicSensorValue(" + KindOfSensorPort[pindx] + ", " + KindOfSensorPort[pindx + 1] + ");");
		}
		// BluetoothUnitの場合
		// 2つ目のセンサは、1つ目がBluetoothでない場合のみ値の取得コードを出力する。
		else if(kind == StuduinoPart.Bluetooth.getID()){
			if(index == 0){
				// An earlier true result in resultBT is kept; UpdateBluetooth is called only while
				// it is false.
				src.add("resultBT = resultBT ? resultBT : board.UpdateBluetooth();");
			}
			else{
				if(Sensors[0].kind != StuduinoPart.Bluetooth.getID())
				{
					//１つ目と異なるセンサの場合のみ
					src.add("resultBT = resultBT ? resultBT : board.UpdateBluetooth();");
				}
			}
		}
	}
	
	/**
	 * Builds the parenthesised comparison for one entry. idx 1 reads entry 1 and any other value
	 * reads entry 0. The variable name matches what outputCondition declared, except that IR
	 * receiver and Bluetooth compare resultIR or resultBT.
	 */
	private String getConditionCode(int idx){
		String str = "";
		SensorConditionInfo sc = Sensors[(idx == 1) ? 1 : 0];

		int id = sc.kind;
		int th = sc.threshold;
		int min = sc.minimum;
		int max = sc.maximum;
		int valueType = sc.port;
		int exp = sc.expression;
		
		String varSv = "sv";
		if(idx != -1){
			varSv = (idx == 0) ? "sv1" : "sv2";
		}
		// 赤外線レシーバとBluetoothUnitはsvでなく受信値を比較する
		if(id == StuduinoPart.IRReceive.getID()){
			varSv = "resultIR";
		}else if(id == StuduinoPart.Bluetooth.getID()){
			varSv = "resultBT";
		}
		
		// All three strings are built whatever the expression, though each case uses either the
		// threshold or the min/max pair.
		String valueThre = codeForMapping(id, th);
		String valueMin = codeForMapping(id, min);
		String valueMax = codeForMapping(id, max);
		
		switch(ExpressionID.valueOf(exp)){
			// センサ値＝指定値の場合
			case Equal:
				str = "(" + varSv + " == " + valueThre + ")";
				break;

			// センサ値＜指定値の場合
			case Smaller:
				str = "(" + varSv + " < " + valueThre + ")";
				break;
					
			// センサ値＞指定値の場合
			case Bigger:
				str = "(" + varSv + " > " + valueThre + ")";
				break;
					
			// センサ値が最小、最大値の間の場合
			case InRange:
				// Bounds are exclusive in both range cases. With min 3 and max 7, a value of
				// exactly 3 or 7 satisfies neither InRange nor OutRange.
				str = "((" + varSv + " > " + valueMin + ") && (" + varSv + " < " + valueMax + "))";
				break;

			// センサ値が最小、最大値の間でない場合
			case OutRange:
				str = "((" + varSv + " < " + valueMin + ") || (" + varSv + " > " + valueMax + "))";
				break;
					
			// 設定なしは何もしない
			default:
				break;
		}		
		
		return str;
	}

	/**
	 * Wraps a configured number in the macro for its kind; for example, a light sensor with value
	 * 5 gives CONVERT_SENSORVALUE(5). Kinds other than button, touch and I2C, including IR
	 * receiver and Bluetooth, all use CONVERT_SENSORVALUE.
	 */
	private String codeForMapping(int id, int value)
	{
		String str = "";
		if((id == StuduinoPart.Button.getID())				// ボタン押下
		|| (id == StuduinoPart.TouchSensor.getID())){		// タッチセンサ
			str = (value == 0) ? "STATUS_ON" : "STATUS_OFF";
		}
		else if(id == StuduinoPart.I2CDevice.getID()){		// 加速度センサ
			str = "CONVERT_ACCSENS(" + value + ")";
		}
		else{
			str = "CONVERT_SENSORVALUE(" + value + ")";
		}
		
		return str;
	}
	
	
	private String getConditionCode2(int idx){
		String varSv = "sv";
		if(idx != -1){
			varSv = (idx == 0) ? "sv1" : "sv2";
		}
		
		String[] kindOfSwitch = {"STATUS_ON", "STATUS_OFF"};
		String code = "";
		SensorConditionInfo sc = Sensors[(idx == 1) ? 1 : 0];

		int id = sc.kind;
		int th = sc.threshold;
		int min = sc.minimum;
		int max = sc.maximum;
		int valueType = sc.port;
		int exp = sc.expression;
		
		String mapFunction = "CONVERT_SENSORVALUE(" + varSv + ")";
		
		if(id == StuduinoPart.Button.getID())				// ボタン押下
		{
			mapFunction = varSv;
		}
		else if(id == StuduinoPart.TouchSensor.getID())			// タッチセンサ
		{
			mapFunction = varSv;
		}
		else if(id == StuduinoPart.I2CDevice.getID())			// 加速度センサ
		{
			mapFunction = "CONVERT_ACCSENS(" + varSv + ")";
		}
		else if(id == StuduinoPart.IRReceive.getID())		// 赤外線レシーバ
		{
			mapFunction = "resultIR";
		}
		else if(id == StuduinoPart.Bluetooth.getID())		// BluetoothUnit
		{
			// 変換なし
		}
		else if(id == StuduinoPart.Temperature.getID())			// 温度センサ
		{
			mapFunction = "MAP_TEMP_VAL(" + varSv + ")";
		}
		else if(id == StuduinoPart.Ultrasonic.getID())			// 超音波センサ
		{
			mapFunction = "MAP_ULTRASONIC_VAL(" + varSv + ")";
		}
		
		String valueThre = String.valueOf(th);
		String valueMin = String.valueOf(min);
		String valueMax = String.valueOf(max);
		
		if((id == StuduinoPart.TouchSensor.getID()) || (id == StuduinoPart.Button.getID())){
			valueThre = kindOfSwitch[th];
		}
		if(id == StuduinoPart.IRReceive.getID()){
			// 閾値のバイト列を数値に戻し、"0x"を付けて出力
			byte[] bytes = BitConverter.GetBytes(th);
			valueThre = "0x" + BitConverter.ToInt32(bytes, 0);
		}
		
		
		switch(ExpressionID.valueOf(exp)){
			// センサ値＝指定値の場合
			case Equal:
				code = "(" + mapFunction + " == " + valueThre + ")";
				break;

			// センサ値＜指定値の場合
			case Smaller:
				code = "(" + mapFunction + " < " + valueThre + ")";
				break;
					
			// センサ値＞指定値の場合
			case Bigger:
				code = "(" + mapFunction + " > " + valueThre + ")";
				break;
					
			// センサ値が最小、最大値の間の場合
			case InRange:
				code = "((" + mapFunction + " > " + valueMin + ") && (" + mapFunction + " < " + valueMax + "))";
				break;

			// センサ値が最小、最大値の間でない場合
			case OutRange:
				code = "((" + mapFunction + " < " + valueMin + ") || (" + mapFunction + " > " + valueMax + "))";
				break;
					
			// 設定なしは何もしない
			default:
				break;
		}
		return code;

	}
	
	/*
	 * バイナリ形式のコンディション情報を表すデータをBox情報に変換する。
	 * 
	 *[入力]data コンディション情報を表すデータ
	 *[出力]data 読み込み後の位置
	 *
	 *[説明]利用するデータ一覧
	 *nBlockID,fDisable,logic,続いてセンサ2つ分の条件情報(各6要素)
	 */
	@Override
	int setBlockProperties(byte data[], int index){

		// Reads 15 consecutive 4-byte integers: 3 header values, then 6 for each entry. It returns
		// the index just past them, so a start of 0 returns 60, and data must hold that many bytes
		// from index on.
		nBlockID = BitConverter.ToInt32(data, index); index += 4;
		// Only the value 1 marks the card disabled; any other integer enables it.
		fDisable = BitConverter.ToInt32(data, index) == 1 ? true : false; index += 4; 
		logic = BitConverter.ToInt32(data,index); index += 4;

		for(SensorConditionInfo elm : Sensors){
			int value1, value2, value3, value4, value5, value6;
			value1 = BitConverter.ToInt32(data, index); index +=4;
			value2 = BitConverter.ToInt32(data, index); index +=4;
			value3 = BitConverter.ToInt32(data, index); index +=4;
			value4 = BitConverter.ToInt32(data, index); index +=4;
			value5 = BitConverter.ToInt32(data, index); index +=4;
			value6 = BitConverter.ToInt32(data, index); index +=4;

			elm.setSensorProperties(value1,value2,value3,value4,value5,value6);
		}		
		
		return index;
	}
	
	/**
	 * ブロック表示設定
	 * ブロックIDの応じて、表示を設定
	 * ①条件無し、センサ条件の場合で表示変更
	 * ②カードの種別と種別IDでアイコン画像を設定
	 */
	@Override
	void setBlockDisp(){
		// nBlockID -1 is tested first and shows the base image. Otherwise sensor cards use
		// conditionImage[index + 1] because slot 0 belongs to the no-condition card, and a
		// category matching neither keeps the current icon.
		int cat = getBlockCategory();
		int index = getBlockIndex();
				
		// カードが選択されていない場合
		if(nBlockID == -1){
			// 表示用カードイメージを設定(枠無しの空イメージ)
			setIcon(baseImage);
		}
		// ブロックが条件なしの条件分岐ブロックの場合
		else if(cat == InstructionID.noCondition.getID()){
			setIcon(conditionImage[0]);
		}
		// センサ条件の条件分岐ブロックの場合
		else if(cat == InstructionID.SensorTop.getID()){
			setIcon(conditionImage[index + 1]);
		}
	}
	
	/*
	 * BOX情報を数列に変換する。
	 * nBlockID,fDisable,logic,続いてセンサ2つ分の条件情報(各6要素、種別とポートはV1形式)
	 * 
	 *[出力]情報を変換した数列
	 */
	@Override
	int[] getBlockProperties(){

		// Writes the same 15-value layout that setBlockProperties reads. Kind and port are
		// converted to V1 numbering only in the output array, and the entries themselves stay
		// unchanged. For example, a button on port 1 is written as kind 9, and port 257 is written
		// as 15.
		int counter = 0;
		int[] props = new int[15];
		props[counter++] = nBlockID;
		props[counter++] = fDisable ? 1 : 0;
		props[counter++] = logic;

		for(SensorConditionInfo elm : Sensors){
			int[] scon = elm.getSensorProperties();

			// 種別をV1形式に変換
			int kind = scon[0];
			int port = scon[5];
			kind = convertSensorKind21(kind, port);
			
			props[counter++] = kind;
			// Copies indexes 1 to length-2, skipping the kind at index 0 and the port at the last
			// index. With the 6 values the 15-slot array expects, that is indexes 1 to 4.
			for(int i=1; i<scon.length - 1; i++){	// 種別とポート以外はそのまま
				props[counter++] = scon[i];
			}
			
			port = convertSensorPort21(port);	// ポートをV1形式に変換
			props[counter++] = port;
		}
		
		return props;
	}
	
	/**
	 * Rewrites both entries in place: kinds go through convertSensorKind12, ports 14, 15 and 16
	 * become 256, 257 and 258, and other ports are kept.
	 */
	public void convertV1toV2(){
		Sensors[0].kind = convertSensorKind12(Sensors[0].kind);
		Sensors[1].kind = convertSensorKind12(Sensors[1].kind);
		
		int portS1 = Sensors[0].port;
		int portS2 = Sensors[1].port;
		if(portS1 == 14) portS1 = 256;
		if(portS1 == 15) portS1 = 257;
		if(portS1 == 16) portS1 = 258;
		if(portS2 == 14) portS2 = 256;
		if(portS2 == 15) portS2 = 257;
		if(portS2 == 16) portS2 = 258;
		Sensors[0].port = portS1;
		Sensors[1].port = portS2;
	}

	/**
	 * The kind is converted before the port, so convertSensorKind21 still sees the V2 port value,
	 * which it adds to 8 for buttons.
	 */
	public void convertV2toV1(){
		Sensors[0].kind = convertSensorKind21(Sensors[0].kind, Sensors[0].port);
		Sensors[1].kind = convertSensorKind21(Sensors[1].kind, Sensors[1].port);
		int portS1 = Sensors[0].port;
		int portS2 = Sensors[1].port;
		if(portS1 == 256) portS1 = 14;
		if(portS1 == 257) portS1 = 15;
		if(portS1 == 258) portS1 = 16;
		if(portS2 == 256) portS2 = 14;
		if(portS2 == 257) portS2 = 15;
		if(portS2 == 258) portS2 = 16;
		Sensors[0].port = portS1;
		Sensors[1].port = portS2;
	}
	
	/**
	 * V1 kinds 8 to 11 all become Button. Kind 7 and any value outside 0 to 11 become -1, which
	 * getPortText and getConditionText treat as an unset entry.
	 */
	private int convertSensorKind12(int kind)
	{
		int newKind;
		switch(kind)
		{
		case 0:		newKind = StuduinoPart.LightSensor.getID();	break;
		case 1:		newKind = StuduinoPart.TouchSensor.getID();	break;
		case 2:		newKind = StuduinoPart.SoundSensor.getID();	break;
		case 3:		newKind = StuduinoPart.IRReflect.getID();	break;
		case 4:		newKind = StuduinoPart.I2CDevice.getID();	break;
		case 5:		newKind = StuduinoPart.LED.getID();			break;
		case 6:		newKind = StuduinoPart.Buzzer.getID();		break;
		case 8:
		case 9:
		case 10:
		case 11:
			newKind = StuduinoPart.Button.getID();
			break;
		default:	newKind = -1;								break;
		}
		return newKind;
	}

	/**
	 * Kinds not tested here, including -1, fall through to 0, the code that convertSensorKind12
	 * reads back as a light sensor. A button becomes 8 plus its port; for example, port 2 gives
	 * 10.
	 */
	private int convertSensorKind21(int kind, int port)
	{
		int newKind = 0;
		if(kind == StuduinoPart.LightSensor.getID()){	// lightSensor
			newKind = 0;	
		}
		if(kind == StuduinoPart.TouchSensor.getID()){	// touchSensor
			newKind = 1;	
		}
		if(kind == StuduinoPart.SoundSensor.getID()){	// soundSensor
			newKind = 2;	
		}
		if(kind == StuduinoPart.IRReflect.getID()){	// irSensor
			newKind = 3;	
		}
		if(kind == StuduinoPart.I2CDevice.getID()){		// I2Cdevice
			newKind = 4;	
		}
		
		if(kind == StuduinoPart.Button.getID()){		// ボタン
			// BUTTONの場合は portの値を加えた値が返る
			newKind = 8 + port;
		}
		return newKind;
	}
	
	/**
	 * Only ports 256 to 258 are renumbered; every other port passes through unchanged.
	 */
	private int convertSensorPort21(int port){
		int newPort = port;
		if(port == 256) newPort = 14;
		if(port == 257) newPort = 15;
		if(port == 258) newPort = 16;

		return newPort;
	}
	
	/**
	 * Returns the array element itself, so changes made through it alter this card; idx must be 0
	 * or 1.
	 */
	public SensorConditionInfo getSensorCondition(int idx){
		return Sensors[idx];
	}
	
	/**
	 * [概要] センサ条件カードの有効/無効判断処理
	 * 
	 * 現在の環境IO情報に条件として使えるセンサがあるかを判断する。
	 * 無い場合は、カード自体を無効にし、アイコンを再設定する。
	 */
	public void updateValidity(){
		// Only light, touch, IR reflector, sound and accelerometer sensors plus available buttons
		// count, so a configuration with just other kinds disables sensor cards. Re-enabling a
		// card runs initialize while fDisable is still true, which resets its entries. Cards of
		// any other category are left untouched.
		stRobotIOStatus IOStat = MainFrame.stRobotIOConf;
		
		// センサ数をカウントを取得
		int snum = IOStat.getNumOfSensors(StuduinoPart.LightSensor);
		snum += IOStat.getNumOfSensors(StuduinoPart.TouchSensor);
		snum += IOStat.getNumOfSensors(StuduinoPart.IRReflect);
		snum += IOStat.getNumOfSensors(StuduinoPart.SoundSensor);
		snum += IOStat.getNumOfSensors(StuduinoPart.Accelerometer);
		snum += IOStat.getNumOfAvailableButtons();
				
		// ブロックIDから情報を取得
		int cat = getBlockCategory(nBlockID);	// ブロック種別の取得
		int index = getBlockIndex(nBlockID);			// ブロック種別内のIndexの取得

		// センサ条件カードの場合
		if(cat == InstructionID.SensorTop.getID()){
			if(snum > 0){
				// カード自身が無効に設定されている場合
				if(fDisable){
					// 内部情報を初期化
					initialize(nBlockID);
				}
				// 有効状態のアイコンを設定
				setIcon(conditionImage[index + 1]);
				fDisable = false;
			}
			// センサが無い場合
			else{
				// アイコン画像を無効状態に設定
				setIcon(disableConditionImage[index]);
				fDisable = true;
			}
		}		
	}
}
