/*
 * Catalogs the parts a Studuino board can use. Each constant holds a numeric id, a display name
 * looked up in MainFrame.res, the Connector it plugs into, and a PartType of IN, OUT or OPTION_IN.
 * Static methods turn an id or a display name back into a constant, map an id to the older
 * numbering, and filter values() by connector and type into new lists in declaration order. The
 * names are read when the enum is first loaded, so MainFrame.res must be ready before any constant
 * is touched.
 */
package jp.co.vallato.studuino.icon;

import java.util.ArrayList;
import java.util.List;

public enum StuduinoPart {
    DCMotor(0x200, "parts.dc", Connector.M, PartType.OUT),
    ServoMotor(0x201, "parts.servo", Connector.D, PartType.OUT),
    LED(0x202, "parts.led", Connector.A, PartType.OUT),
    Buzzer(0x203, "parts.buzzer", Connector.A, PartType.OUT),
    Button(0x000, "parts.button", Connector.P, PartType.IN),
    LightSensor(0x001, "parts.light", Connector.A, PartType.IN),
    TouchSensor(0x002, "parts.touch", Connector.A, PartType.IN),
    SoundSensor(0x003, "parts.sound", Connector.A, PartType.IN),
    IRReflect(0x004, "parts.irreflect", Connector.A, PartType.IN),
    IRReceive(0x005, "parts.irreceive", Connector.A, PartType.OPTION_IN),
    Temperature(0x006, "parts.temperature", Connector.A, PartType.OPTION_IN),
    Ultrasonic(0x007, "parts.ultrasonic", Connector.U, PartType.OPTION_IN),
    I2CDevice(0x008, "parts.i2cdevice", Connector.A, PartType.OPTION_IN),
    Bluetooth(0x009, "parts.bluetooth", Connector.S, PartType.OPTION_IN),
    Accelerometer(0x100, "parts.accel", Connector.I, PartType.IN),
    Gyroscope(0x101, "parts.gyro", Connector.I, PartType.OPTION_IN),
    ColorSensor(0x102, "parts.color", Connector.I, PartType.OPTION_IN),
  ;

    private int id; // ID
    private String name; // 各部品の表示名
    private Connector connector;
    private PartType type;

    private StuduinoPart(int id, final String key, Connector connector, final PartType type) {
      this.id = id;
      // The display name is read once, when the constant is built, so later changes to the bundle
      // do not reach it.
      this.name = MainFrame.res.getString(key);
      this.connector = connector;
      this.type = type;
    }

    /**
        部品のIDを取得
    */
    public int getID() {
        return id;
    }

    /**
        名前を取得
    */
    public String getName() {
      return name;
    }

    /**
        名前を返す。
    */
    @Override public String toString() {
      return name;
    }

    /**
        v2用のIDから対応したv1用のIDを返す。
    */
    public static int getV1Kind(int v2Kind) {
      int v1Kind;
      // valueOf throws IllegalArgumentException for an unknown id before any case is chosen. Known
      // parts without a case, such as Ultrasonic (0x007), fall to the default and share 0 with
      // LightSensor. For example, Buzzer's 0x203 gives 6.
      switch(valueOf(v2Kind)) {
      case LightSensor:   v1Kind = 0; break;
      case TouchSensor:   v1Kind = 1; break;
      case SoundSensor:   v1Kind = 2; break;
      case IRReflect:   v1Kind = 3; break;
      case I2CDevice:   v1Kind = 4; break;
      case LED:   v1Kind = 5; break;
      case Buzzer:    v1Kind = 6; break;
      case Button:    v1Kind = 8; break;
      default:    v1Kind = 0;
      }

      return v1Kind;
    }

    /**
        v2用のIDを指定すると対応したenumを返す。
    */
    public static StuduinoPart valueOf(int id) {
        // Linear scan in declaration order that returns the first constant whose id matches; this
        // int overload sits beside the enum's built-in valueOf(String).
        for (StuduinoPart elm : StuduinoPart.values()) {
            if (elm.id == id) return elm;
        }

        throw new IllegalArgumentException("no such enum object for the id: " + id);
    }

    public static StuduinoPart valueFromName(String name) {
        for (StuduinoPart elm : StuduinoPart.values()) {
            // Compares against the localized display name, not the constant name, so the text must
            // come from getName or toString under the same bundle; a null argument also ends in
            // the exception.
            if (elm.name.equals(name)) return elm;
        }

        throw new IllegalArgumentException("no such enum object for the name: " + name);
    }

    /**
        入力デバイスの一覧を取得
    */
    public static List<StuduinoPart> getInputDevice() {
        List<StuduinoPart> list = new ArrayList<StuduinoPart>();
        for (StuduinoPart elm : values()) {
            // Only PartType.IN qualifies, giving Button, LightSensor, TouchSensor, SoundSensor,
            // IRReflect and Accelerometer; OPTION_IN parts belong to getOptionParts.
            if (elm.type == PartType.IN) {
                list.add(elm);
            }
        }

        return list;
    }

    /**
      *  アナログセンサの一覧を取得
      */
    public static List<StuduinoPart> getAnalog() {
        List<StuduinoPart> list = new ArrayList<StuduinoPart>();
        for (StuduinoPart elm : values()) {
            // Button is left out by its P connector, leaving LightSensor, TouchSensor, SoundSensor
            // and IRReflect.
            if (elm.connector == Connector.A && elm.type == PartType.IN) {
                list.add(elm);
            }
        }

        return list;
    }

    /**
        I2Cセンサの一覧を取得
    */
    public static List<StuduinoPart> getI2C() {
        List<StuduinoPart> list = new ArrayList<StuduinoPart>();
        for (StuduinoPart elm : values()) {
            // Of the constants here, only Accelerometer meets both tests.
            if (elm.connector == Connector.I && elm.type == PartType.IN) {
                list.add(elm);
            }
        }

        return list;
    }

    /**
        オプション品のI2Cセンサ一覧を取得
    */
    public static List<StuduinoPart> getOptionPartsI2C() {
        List<StuduinoPart> list = new ArrayList<StuduinoPart>();
        for (StuduinoPart elm : values()) {
            // Yields Gyroscope and ColorSensor.
            if (elm.connector == Connector.I && elm.type == PartType.OPTION_IN) {
                list.add(elm);
            }
        }

        return list;
    }

    /**
        出力デバイスの一覧を取得
    */
    public static List<StuduinoPart> getOutputDevice() {
        List<StuduinoPart> list = new ArrayList<StuduinoPart>();
        for (StuduinoPart elm : values()) {
            // Requiring connector A leaves out DCMotor (M) and ServoMotor (D), so only LED and
            // Buzzer are returned.
            if (elm.connector == Connector.A && elm.type == PartType.OUT) {
                list.add(elm);
            }
        }

        return list;
    }
    
    /**
 *  オプション品の入力デバイスの一覧を取得
 */
    public static List<StuduinoPart> getOptionParts() {
        List<StuduinoPart> list = new ArrayList<StuduinoPart>();
        for (StuduinoPart elm : values()) {
            if (elm.type == PartType.OPTION_IN) {
                list.add(elm);
            }
        }

        return list;
    }
}
