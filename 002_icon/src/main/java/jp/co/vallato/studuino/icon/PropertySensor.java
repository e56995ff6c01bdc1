/*
 * Moves the settings of a block's one or two sensor conditions between this Swing form and a
 * ConditionBox. setOption fills both sensor combo boxes with identical rows built from prop's port
 * settings. setProperty then loads a block's two Sensors entries into the combos and the on/off or
 * analog controllers, and attaches the block as targetBlock only at the end. The item and
 * condition listeners copy combo choices, the logic choice and controller edits into the per-side
 * sensorConditions cache. They pass them on to the attached block and repaint it. getComboIndex
 * and getSensorType convert between stored kind/port values and combo rows, so both must follow
 * the row layout that setOption builds.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * 各センサの条件入力フォーム<-->XMLアイコンブロック間の値受け渡し
 */
@SuppressWarnings({ "rawtypes", "unchecked", "serial" })
public class PropertySensor extends PropertyCondition {

	///////////////////////////////////////////////////////
	// Swingコンポーネント 
	///////////////////////////////////////////////////////
	private JPanel			pnlCompare1;
	// Right-hand condition panel, hidden and disabled for single-sensor SensorUnit blocks.
	private JPanel			pnlCompare2;
	// Icon label for the second sensor; the first sensor's icon goes to the inherited lbItem.
	private JLabel			lbItem2;

	// センサ選択コンボボックス
	private JComboBox[]		cmbbSensor;
	// センサ情報
	private SensorConditionInfo[]	sensorConditions;

	// 論理演算コンボボックス
	private JComboBox		cmbLogic;

	// センサ１入力条件（BUTTON / TOUCH用）
	private OnOffConditionController			onoffSensor1;
	// センサ２入力条件（BUTTON / TOUCH用）
	private OnOffConditionController			onoffSensor2;
	// センサ１入力条件（LIGHT/SOUND/IR用）
	private AnalogConditionController			accSensor1;
	// センサ２入力条件（LIGHT/SOUND/IR用）
	private AnalogConditionController			accSensor2;
	// センサ条件入力コントローラ
	private SimpleConditionController[]			controller		= new SimpleConditionController[2];

	// ON/OFF条件コントローラ
	private OnOffConditionController[]			onoff;
	// アナログ入力条件コントローラ
	private AnalogConditionController[]			analog;

	// 各センサのアイコンファイル
	private final ImageIcon[] SensorImages = { 
			new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_button.png")),
			new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_light.png")),
			new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_touch.png")),
			new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_sound.png")),
			new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_ir.png")), 
			new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_ir_recv.png")),
			new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_temp.png")),
			new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_ultrasonic.png")),
			new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_acc.png")),
			new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_gyro.png")),
			new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_color.png")),
			new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_bluetooth.png")) };

	// Shown when a side has kind -1 or getImageIndex finds no image. getImageIndex uses a basic
	// sensor's kind id directly as the SensorImages index, so that array's order must follow those
	// ids. Indices 8–10 serve the I2C categories and 11 serves Bluetooth.
	private final ImageIcon noSensor = new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/noSensor.png"));
	
	/**
	 * コンストラクタ
	 */
	public PropertySensor() {
		// センサアイコン用ラベル
		lbItem2 = new JLabel("");
		lbItem2.setBounds(390, 20, 60, 60);
		this.add(lbItem2);

		// 左辺センサ
		pnlCompare1 = new JPanel();
		// Left-hand condition panel, shown for every block type.
		pnlCompare1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
				null, null), "条件1", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		pnlCompare1.setBounds(100, 16, 253, 130);
		this.add(pnlCompare1);
		// With a null layout, the combo and controllers inside keep the absolute bounds given to
		// them with setBounds.
		pnlCompare1.setLayout(null);
		pnlCompare1.setOpaque(false);

		JComboBox cmbbSensor1 = new JComboBox();
		cmbbSensor1.setBounds(12, 25, 200, 29);
		pnlCompare1.add(cmbbSensor1);
		cmbbSensor1.addItemListener(mItemListener);

		// The analog and on/off controllers share the same bounds; setController keeps only one of
		// them visible per side.
		accSensor1 = new AnalogConditionController();
		accSensor1.pnlEquation.setLocation(0, 0);
		accSensor1.setBounds(12, 52, 229, 68);
		accSensor1.addConditionChangeListener(mConditionChangeListener);
		pnlCompare1.add(accSensor1);

		onoffSensor1 = new OnOffConditionController();
		onoffSensor1.setBounds(12, 52, 229, 68);
		onoffSensor1.addConditionChangeListener(mConditionChangeListener);
		pnlCompare1.add(onoffSensor1);

		// 右辺センサ
		pnlCompare2 = new JPanel();
		pnlCompare2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
				null, null), "条件2", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		pnlCompare2.setBounds(465, 16, 253, 130);
		this.add(pnlCompare2);
		pnlCompare2.setLayout(null);
		pnlCompare2.setOpaque(false);

		JComboBox cmbbSensor2 = new JComboBox();
		cmbbSensor2.setBounds(12, 25, 200, 29);
		pnlCompare2.add(cmbbSensor2);
		cmbbSensor2.addItemListener(mItemListener);
		
		accSensor2 = new AnalogConditionController();
		accSensor2.setBounds(12, 52, 229, 68);
		accSensor2.addConditionChangeListener(mConditionChangeListener);
		pnlCompare2.add(accSensor2);
	
		onoffSensor2 = new OnOffConditionController();
		onoffSensor2.setBounds(12, 52, 229, 68);
		onoffSensor2.addConditionChangeListener(mConditionChangeListener);
		pnlCompare2.add(onoffSensor2);

		cmbLogic = new JComboBox();
		// Row 0 "かつ" and row 1 "または" are stored unchanged as targetBlock.logic 0 and 1.
		cmbLogic.addItemListener(logicItemListener);
		cmbLogic.setModel(new DefaultComboBoxModel(new String[]{"かつ", "または"}));
		cmbLogic.setBounds(375, 106, 75, 25);
		this.add(cmbLogic);

		// 各センサリスト
		cmbbSensor = new JComboBox[] { cmbbSensor1, cmbbSensor2 };
		// センサプロパティ
		sensorConditions = new SensorConditionInfo[] { new SensorConditionInfo(), new SensorConditionInfo() };

		// ON/OFFコントローラ
		onoff = new OnOffConditionController[] { onoffSensor1, onoffSensor2 };
		// アナログコントローラ
		analog = new AnalogConditionController[] { accSensor1, accSensor2 };
	}

	/**
	 * センサ系ブロック用プロパティ設定
	 * 
	 * @param target		対象XMLブロック
	 */
	@Override
	void setProperty(BaseBox target) {
		// Callers must pass a ConditionBox, or the cast throws ClassCastException.
		ConditionBox targetNew = (ConditionBox) target;
		// Detaching the block first means combo and controller events fired while loading only
		// update the sensorConditions cache, never the block.
		targetBlock = null;
		// SensorUnit blocks hold one sensor, so the second panel, the logic combo and the second
		// icon are hidden.
		if(target.nBlockID == InstructionID.SensorUnit.getID()){
			lbItem2.setVisible(false);
			pnlCompare1.setEnabled(true);
			pnlCompare1.setVisible(true);
			pnlCompare2.setEnabled(false);
			pnlCompare2.setVisible(false);
			cmbLogic.setEnabled(false);
			cmbLogic.setVisible(false);
		} else {
			lbItem2.setVisible(true);
			pnlCompare1.setEnabled(true);
			pnlCompare1.setVisible(true);
			pnlCompare2.setEnabled(true);
			pnlCompare2.setVisible(true);
			cmbLogic.setEnabled(true);
			cmbLogic.setVisible(true);
		}
		
		// センサによってアナログ入力/ON/OFF入力を切り替える
		setController(targetNew.Sensors[0].kind, targetNew.Sensors[0].port, 0);	// Left{kind, port}
		setController(targetNew.Sensors[1].kind, targetNew.Sensors[1].port, 1);	// Right{kind, port}
		
		// JComboBox.setSelectedIndex throws IllegalArgumentException for a logic value outside
		// 0..1.
		cmbLogic.setSelectedIndex(targetNew.logic);	// 論理

		for (int i = 0; i < 2; i++) {
			// A -1 from getComboIndex clears the selection. Any other row fires mItemListener,
			// which rereads kind and port from the row into sensorConditions[i].
			cmbbSensor[i].setSelectedIndex(getComboIndex(
					targetNew.Sensors[i].kind, targetNew.Sensors[i].port));
			// If the sensor kind keeps the controller unchanged (I2C or other kinds), this fills
			// whichever controller was chosen last for that side, if any.
			if (controller[i] != null) {
				// The expression is stored as an id and turned back into an ExpressionID before
				// the controller is set.
				controller[i].setState(ExpressionID.valueOf(targetNew.Sensors[i].expression));
				controller[i].setValues(
						targetNew.Sensors[i].threshold,
						targetNew.Sensors[i].minimum,
						targetNew.Sensors[i].maximum);
			}
		}

		// Attached only after all fields are filled, so later user edits write through to this
		// block.
		targetBlock = targetNew;
		// setSensorImage reads targetBlock, so it must follow the assignment above.
		setSensorImage();
	}

	/**
	 * studuinoProperty　→　画面へのオプション設定
	 */
	@Override
	void setOption() {
		// Both combos receive exactly the same rows, so a row index means the same port on either
		// side.
		cmbbSensor[0].removeAllItems();
		cmbbSensor[1].removeAllItems();

		// センサオプション設定
		String[] portNumber = new String[] { "A0 ", "A1 ", "A2 ", "A3 ",
				"A4 ", "A5 ", "A6 ", "A7 " };
		// Ports A0–A7 are handled by position: index i lines up portNumber, used and kind.
		boolean[] used = new boolean[] { prop.fSns1Used, prop.fSns2Used,
				prop.fSns3Used, prop.fSns4Used, prop.fSns5Used, prop.fSns6Used,
				prop.fSns7Used, prop.fSns8Used };
		int[] kind = new int[] { prop.nSns1Kind, prop.nSns2Kind, prop.nSns3Kind,
				prop.nSns4Kind, prop.nSns5Kind, prop.nSns6Kind, prop.nSns7Kind,
				prop.nSns8Kind };

		// The two continue branches increment i themselves, since continue skips the i++ at the
		// loop's end.
		int i = 0;
		for (boolean b : used) {
			if (b) {
				// A used port whose kind is in one of the analog, I2C or option part lists gets a
				// named row; any other used port is listed as unconnected.
				if (StuduinoPart.getAnalog().contains(StuduinoPart.valueOf(kind[i]))
					|| StuduinoPart.getI2C().contains(StuduinoPart.valueOf(kind[i]))
					|| StuduinoPart.getOptionParts().contains(StuduinoPart.valueOf(kind[i]))
					|| StuduinoPart.getOptionPartsI2C().contains(StuduinoPart.valueOf(kind[i]))){ 
					// An ultrasonic sensor on A0 becomes one "A0/A1" row and A1 adds none. For
					// example, ports A0–A3 then give only three rows.
					if (i == 0 && prop.nSns1Kind == StuduinoPart.Ultrasonic.getID()) {
						cmbbSensor[0].addItem("A0/A1 " + StuduinoPart.Ultrasonic.getName());
						cmbbSensor[1].addItem("A0/A1 " + StuduinoPart.Ultrasonic.getName());
					} else if (i == 1 && prop.nSns1Kind == StuduinoPart.Ultrasonic.getID()) {
						i++; // 超音波センサ利用，A1ポートをスキップ
						continue;
					} else if (i == 4 && prop.nSns5Kind == StuduinoPart.I2CDevice.getID()) {
						for(ValueTypeI2C elm : ValueTypeI2C.values()){
							if((prop.fI2C1Used && elm.getCategory() == 256)
									||(prop.fI2C2Used && elm.getCategory() == 512)
									||(prop.fI2C3Used && elm.getCategory() == 768)){
								cmbbSensor[0].addItem("A4/A5 " + elm.getName());
								cmbbSensor[1].addItem("A4/A5 " + elm.getName());
							}
						}
					} else if (i == 5 && prop.nSns5Kind == StuduinoPart.I2CDevice.getID()) {
						i++; // I2C利用，A5ポートをスキップ
						continue;
					} else if (kind[i] == StuduinoPart.Bluetooth.getID()) {
						// Bluetoothはセンサーとして表示しない
						cmbbSensor[0].addItem(portNumber[i] + "センサー未接続");
						cmbbSensor[1].addItem(portNumber[i] + "センサー未接続");
					} else {
						cmbbSensor[0].addItem(portNumber[i] + StuduinoPart.valueOf(kind[i]).getName());
						cmbbSensor[1].addItem(portNumber[i] + StuduinoPart.valueOf(kind[i]).getName());
					}
				} else{
					cmbbSensor[0].addItem(portNumber[i] + "センサー未接続");
					cmbbSensor[1].addItem(portNumber[i] + "センサー未接続");
				}
			} else {
				// An unused A0–A3 port can still list its button, named with the button number i +
				// 1.
				if (i == 0 && prop.fBtn1Used) {
					cmbbSensor[0].addItem(portNumber[i] + StuduinoPart.Button.getName() + (i + 1));
					cmbbSensor[1].addItem(portNumber[i] + StuduinoPart.Button.getName() + (i + 1));
				} else if (i == 1 && prop.fBtn2Used) {
					cmbbSensor[0].addItem(portNumber[i] + StuduinoPart.Button.getName() + (i + 1));
					cmbbSensor[1].addItem(portNumber[i] + StuduinoPart.Button.getName() + (i + 1));
				} else if (i == 2 && prop.fBtn3Used) {
					cmbbSensor[0].addItem(portNumber[i] + StuduinoPart.Button.getName() + (i + 1));
					cmbbSensor[1].addItem(portNumber[i] + StuduinoPart.Button.getName() + (i + 1));
				} else if (i == 3 && prop.fBtn4Used) {
					cmbbSensor[0].addItem(portNumber[i] + StuduinoPart.Button.getName() + (i + 1));
					cmbbSensor[1].addItem(portNumber[i] + StuduinoPart.Button.getName() + (i + 1));
				} else if (i < 2 && prop.fUltrasonic) {
					// Ultrasonicが使用されている
					if(i == 0) {
						cmbbSensor[0].addItem("A0/A1 " + StuduinoPart.Ultrasonic.getName());
						cmbbSensor[1].addItem("A0/A1 " + StuduinoPart.Ultrasonic.getName());
					} else {
						// 何も挿入しない(A0側に追加済み)
					}
				} else {
					cmbbSensor[0].addItem(portNumber[i] + "センサー未接続");
					cmbbSensor[1].addItem(portNumber[i] + "センサー未接続");
				}
			}
			i++;
		}
		if (prop.fBluetooth) {
		}
		
		// Cleared so the initial selection below is not written into the block that was last
		// shown.
		targetBlock = null;
		cmbbSensor[0].setSelectedIndex(0);
		cmbbSensor[1].setSelectedIndex(0);
	}
	
	// Returns the combo row for a stored kind/port, using the rows setOption builds. Port 0 is row
	// 0, and ports 1–5 move up one row when A0/A1 are merged for ultrasonic. Ports 6–7 also shift
	// by the I2C row count minus the two rows A4/A5 would have had. For example, with only I2C1
	// and I2C3 set and no ultrasonic, there are 4 I2C rows, the offset is 2 and port 6 maps to row
	// 8. Ports of 8 or more are I2C value ids, found after A0–A3; anything else returns -1.
	private int getComboIndex(int kind, int port){
		// 超音波が設定されていたらオフセット分計上
		int offsetUltrasonic = (prop.fUltrasonic)? -1 : 0;
		// I2Cの数によって調節
		int offsetI2C = getNumberOfI2CValues();
		offsetI2C = offsetI2C == 0 ? 0 : offsetI2C - 2; 
		
		if(port == 0){
			return port;
		} else if(port < 6){
			return port + offsetUltrasonic;
		} 
		else if(port < 8){
			return port + offsetUltrasonic + offsetI2C;
		} 
		else{
			if(kind == StuduinoPart.I2CDevice.getID()){
				return 4 + offsetUltrasonic + relativeItemPosition(port);
			} else{
				return -1;
			}
		}
	}
	
	// Adds 3, 6 and 1 for the three fI2C flags. These totals must equal the number of ValueTypeI2C
	// entries in categories 256, 512 and 768, or row arithmetic here and in getSensorType goes out
	// of step.
	private int getNumberOfI2CValues(){
		boolean i2c1 = prop.fI2C1Used;
		boolean i2c2 = prop.fI2C2Used;
		boolean i2c3 = prop.fI2C3Used;
		int num = 0;
		
		if(i2c1) num += 3;
		if(i2c2) num += 6;
		if(i2c3) num += 1;
		
		return num;
	}
	
	// Converts a value id into its position among the listed I2C rows. It takes the id's index
	// over all ValueTypeI2C values and subtracts the entries of earlier categories that were not
	// listed. For example, with only I2C2 and I2C3 set, the category-768 entry at overall index 9
	// becomes 9 - 3 = 6. The masked high byte of the id picks the category.
	private int relativeItemPosition(int selection){
		boolean i2c1 = prop.fI2C1Used;
		boolean i2c2 = prop.fI2C2Used;
		boolean i2c3 = prop.fI2C3Used;
		
		int position = ValueTypeI2C.indexOf(selection);
		switch(selection & 0xff00){
		case 256:
			return position;
		case 512:
			if(!i2c1){
				position -= 3;
			}
			return position;
		case 768:
			if(!i2c1){
				position -= 3;
			}
			if(!i2c2){
				position -= 6;
			}
			return position;
		default: return position;
		}
	}

	/**
	 * センサに応じたアイコンを描画する
	 */
	private void setSensorImage() {
		// A side with kind -1, or with no matching image, shows noSensor. The left icon goes to
		// lbItem and the right to lbItem2.
		int index;
		if(targetBlock.Sensors[0].kind != -1){
			index = getImageIndex(targetBlock.Sensors[0].kind, targetBlock.Sensors[0].port);
			if(index != -1){
				lbItem.setIcon(SensorImages[index]);
			} else{
				lbItem.setIcon(noSensor);
			}
		}
		else{
			lbItem.setIcon(noSensor);
		}
		
		if(targetBlock.Sensors[1].kind != -1){
			index = getImageIndex(targetBlock.Sensors[1].kind, targetBlock.Sensors[1].port);
			if(index != -1){
				lbItem2.setIcon(SensorImages[index]);
			} else{
				lbItem2.setIcon(noSensor);
			}
		}
		else{
			lbItem2.setIcon(noSensor);
		}
	}
	
	/**
	 * センサ種と子種（I2C等による）に応じたアイコン画像インデックスを得る
	 * @param sensKind	センサ種
	 * @param port		センサ子種値
	 * @return	セットするアイコンのインデックス
	 */
	private int getImageIndex(int sensKind, int port){
		// Returns -1 for any kind not listed, which setSensorImage shows as noSensor.
		int index = -1;
		switch(StuduinoPart.valueOf(sensKind)){
			case Button:
			case LightSensor:
			case TouchSensor:
			case SoundSensor:
			case IRReflect:
			case IRReceive:
			case Temperature:
			case Ultrasonic:		
				index = sensKind;
				break;	
			case I2CDevice:
				// The port must equal a ValueTypeI2C id. Category 256 gives image 8, 512 gives 9
				// and any other category gives 10; with no match the result stays -1.
				for(ValueTypeI2C elm : ValueTypeI2C.values()){
					if (port == elm.getID()){
						if(elm.getCategory() == 256){
							index = 8;
						} else if(elm.getCategory() == 512){
							index = 9;
						} else {
							index = 10;
						}
					}
				}
				break;
			case Bluetooth:
				index = 11;
				break;
			default:
				break;
		}
		return index;
	}
	
	/**
	 * センサによって，コントローラをアナログ/ON-OFFに切り替える
	 * @param kind		センサ種
	 * @param port		センサ子種
	 * @param index		センサ番号
	 */
	private void setController(int kind, int port, int index){
		// Sets controller[index] and which of the two controllers is visible on that side. Kinds
		// not listed leave both unchanged from the last call.
		switch(StuduinoPart.valueOf(kind)){
		case Button:					// Button
		case TouchSensor:				// Touch
			controller[index] = onoff[index];
			onoff[index].setVisible(true);
			analog[index].setVisible(false);
			break;
		case LightSensor:				// Light
		case SoundSensor:				// Sound
		case IRReflect:					// IR
			controller[index] = analog[index];
			onoff[index].setVisible(false);
			analog[index].setVisible(true);
			break;	
		case I2CDevice:
			// I2Cデバイスではコントローラを切り替えない
			for(ValueTypeI2C elm : ValueTypeI2C.values()){
				if (port == elm.getID() && elm.getCategory() != 256 && elm.getCategory() == 512){
				}
			}
			break;
		default:
			break;
		}		
	}


	////////////////////////////////////////////////////////
	// イベントリスナ
	////////////////////////////////////////////////////////
	/**
	 * センサ選択コンボボックス用　リスナ<br>
	 * どのセンサが選択されているかを判別し、getSensorTypeを呼び出す
	 */
	ItemListener mItemListener = new ItemListener() {
		// Changing a combo fires DESELECTED then SELECTED; only the SELECTED event is handled.
		public void itemStateChanged(ItemEvent e) {
			JComboBox target;
			if (e.getStateChange() != ItemEvent.SELECTED)
				return;
			target = (JComboBox) e.getSource();
			if (target == cmbbSensor[0])
				getSensorType(0);//左辺
			else
				getSensorType(1);//右辺
			// Once a block is attached, the updated Sensors entries drive a repaint, new icons and
			// the controller switch for both sides.
			if (targetBlock != null) {
				targetBlock.repaint();		// ブロックを再描画
				setSensorImage();
				setController(targetBlock.Sensors[0].kind, targetBlock.Sensors[0].port, 0);	// Left{kind, port}
				setController(targetBlock.Sensors[1].kind, targetBlock.Sensors[1].port, 1);	// Right{kind, port}
				
			}

			// Writes the event and the selected row to standard output.
			System.out.println(String.format("Item event ID: %d StateChange: %d", e.getID(), e.getStateChange()));

			System.out.println(target.getSelectedItem().toString());
		}
	};
	
	/**
	 * 論理値リスナ（かつ，または）
	 */
	ItemListener logicItemListener = new ItemListener(){
		public void itemStateChanged(ItemEvent e){
			JComboBox target;
			if(e.getStateChange() != ItemEvent.SELECTED) return;
			target = (JComboBox)e.getSource();
			if(targetBlock != null){
				targetBlock.logic = target.getSelectedIndex();
			}
				
		}
	};
	

	/**
	 * どのセンサが選択されているかを，コンボボックスを元にセット
	 * @param index			センサID
	 */
	void getSensorType(int index) {
		// Derives kind and port from the selected row's index and text, then stores them in the
		// cache for that side.
		JComboBox target = cmbbSensor[index];
		int kind = -1;
		int port;
		String cmbbItem = (String) target.getSelectedItem();
		int cmbbIndex = target.getSelectedIndex();
		// Port starts as the row index, so row 0 is A0.
		port = cmbbIndex;
		// 超音波センサ利用時はA0/A1が1項目にまとまっている
		if (cmbbIndex > 0 && prop.fUltrasonic) {
			port += 1; // 超音波センサ分，A1ポートをスキップ
		}

		// 未接続が含まれているか
		if (cmbbItem.contains("センサー未接続")) {
			kind = -1;
		}
		// I2Cデバイスか
		if (prop.nSns5Kind == StuduinoPart.I2CDevice.getID() && cmbbIndex > 3) {
			if(prop.fI2C1Used) port -= 3;
			if(prop.fI2C2Used) port -= 6;
			if(prop.fI2C3Used) port -= 1;
			port += 2;
		}

		// Kind comes from the first input device whose name appears in the row text; an
		// unconnected row keeps -1.
		for(StuduinoPart elm : StuduinoPart.getInputDevice()){
			if(cmbbItem.contains(elm.getName())){
				kind = elm.getID();
				break;
			}
		}
		// "A4/A5"が含まれていたらI2C
		if (cmbbItem.contains("A4/A5")) {
			kind = StuduinoPart.I2CDevice.getID();

			for(ValueTypeI2C elm : ValueTypeI2C.values()){
				if(target.getSelectedItem().toString().contains(elm.getName())){
					port = elm.getID();
				}
			}

		}
		// "Bluetooth"が含まれたら
		if (cmbbItem.contains("Bluetooth")) {
			kind = StuduinoPart.Bluetooth.getID();
		}
		
		// The cache always updates, but the block only receives it when one is attached.
		sensorConditions[index].kind = kind;
		sensorConditions[index].port = port;
		if (targetBlock != null){
			targetBlock.Sensors[index].setSensorProperties(sensorConditions[index]);
		}
	}
	

	/**
	 *  条件変更リスナ
	 *  コンポーネントからのイベントをcondInfoに適用
	 */
	ConditionChangeListener mConditionChangeListener = new ConditionChangeListener() {

		public void OnConditionChanged(ConditionChangeEvent event) {
			
			// The source controller picks the side. Any source other than the left analog or
			// on/off controller is treated as side 1.
			BaseConditionController target = (BaseConditionController)event.getSource();
			int min = event.getMinimum();
			int max = event.getMaximum();
			int th = event.getThreshold();
			int eq = event.getExpression().getID();
			
			if (target == accSensor1 || target == onoffSensor1){	// 条件1
				System.out.println("analog 1");
				// All four values go into the cache before the whole SensorConditionInfo,
				// including the kind and port last set by getSensorType, is passed to the block.
				sensorConditions[0].minimum = min;	// 最小値変更
				sensorConditions[0].maximum = max;	// 最大値変更
				sensorConditions[0].threshold = th;	// 閾値
				sensorConditions[0].expression = eq; // 大小判断
				if(targetBlock != null){
					targetBlock.Sensors[0].setSensorProperties(sensorConditions[0]);
					targetBlock.repaint();
				}
			}
			else{
				System.out.println("analog 2");
				sensorConditions[1].minimum = min;
				sensorConditions[1].maximum = max;
				sensorConditions[1].threshold = th; 	
				sensorConditions[1].expression = eq; 
				if(targetBlock != null){
					targetBlock.Sensors[1].setSensorProperties(sensorConditions[1]);
					targetBlock.repaint();
				}
			}
			
			// Writes the received values to standard output.
			System.out.println(String.format("Event fired values: %d %d %d %d", event.getMinimum(), event.getMaximum(), event.getThreshold(), event.getExpression().getID()));
		}
		
	};
}
