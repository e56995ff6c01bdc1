/*
 * Defines an abstract Swing label that is the shared base for block icons: it holds a block's
 * identifier, its disabled, selected and drop-target flags, and class-wide tables of port names,
 * buzzer pitch and tempo names and preloaded images. The identifier packs a category in its upper
 * bits and an index in its low eight bits, which the two getBlockCategory/getBlockIndex pairs
 * split apart. Subclasses supply setBlockProperties, setBlockDisp and getBlockProperties, and copy
 * relies on setBlockDisp to redraw after copyParameter has moved the state across. Initialize
 * resets the identifier to -1, restores the base image through initialize and clears the flags.
 * Every image loads once, when the class is first initialized, and all instances share them.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import jp.co.vallato.studuino.icon.util.IconUtility;

/**
 * ラベルを継承した、ブロック表示の基底クラス。
 */

public abstract class BaseBox extends JLabel
{
	/** ブロック種類、ダイアログ入力値を表す数値 */
	public int nBlockID;
	/** -無効のブロックかどうかを表す */
	public boolean fDisable;   
	/** 番号 */
	public int number;
	/** -選択状態かどうかを表す */
	public boolean fSelect;

    /**
     * Eight servomotor port names, one per array position. Code that turns a position into a name
     * needs an index from 0 to 7, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    protected final static String[] KindOfServomotorPort ={
        "PORT_D9", "PORT_D10", "PORT_D11", "PORT_D12",
        "PORT_D2",  "PORT_D4", "PORT_D7", "PORT_D8"
    };
    /**
     * Eight sensor port names, with the same 0 to 7 index range as the servomotor table.
     */
    protected final static String[] KindOfSensorPort ={
        "PORT_A0", "PORT_A1", "PORT_A2",  "PORT_A3",
        "PORT_A4", "PORT_A5",  "PORT_A6", "PORT_A7"
    };
    /**
     * Forty-nine pitch names in seven rows of seven. Their order is the order a stored pitch index
     * maps to, so inserting or reordering entries shifts every pitch that is already saved by
     * index.
     */
    protected final static String[] KindOfPitch ={
        "BZR_C4" , "BZR_CS4", "BZR_D4" , "BZR_DS4", "BZR_E4", "BZR_F4", "BZR_FS4",
        "BZR_G4" , "BZR_GS4", "BZR_A4" , "BZR_AS4", "BZR_B4", "BZR_C5", "BZR_CS5",
        "BZR_D5" , "BZR_DS5", "BZR_E5" , "BZR_F5" , "BZR_FS5", "BZR_G5" , "BZR_GS5",
        "BZR_A5" , "BZR_AS5", "BZR_B5" , "BZR_C6" , "BZR_CS6", "BZR_D6" , "BZR_DS6",
        "BZR_E6" , "BZR_F6" , "BZR_FS6", "BZR_G6" , "BZR_GS6", "BZR_A6" , "BZR_AS6",
        "BZR_B6" , "BZR_C7" , "BZR_CS7", "BZR_D7" , "BZR_DS7", "BZR_E7" , "BZR_F7" ,
        "BZR_FS7", "BZR_G7" , "BZR_GS7", "BZR_A7" , "BZR_AS7", "BZR_B7" , "BZR_C8"
    };
    /**
     * Three tempo names, so a tempo index must be 0, 1 or 2.
     */
    protected final static String[] KindOfTempo = {
        "TEMPO90" , "TEMPO120", "TEMPO150"
    };
	
	/** 基本画像 */
	protected ImageIcon baseImage;
	/** ドロップ可能を表す */
	protected boolean fDropTargetted;


	/**
	 * Ten speed bar images, speedBar1 to speedBar10, at indexes 0 to 9. A speed value of 1 to 10
	 * therefore needs 1 subtracted before it is used as an index. Like every image table here,
	 * this one is filled while the class initializes. If a resource path is missing, getResource
	 * returns null, the ImageIcon URL constructor fails on it, and the class cannot be
	 * initialized.
	 */
	protected static final Image speedBar[] ={
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/speedBar1.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/speedBar2.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/speedBar3.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/speedBar4.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/speedBar5.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/speedBar6.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/speedBar7.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/speedBar8.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/speedBar9.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/speedBar10.png")).getImage()
		
	};
	/**
	 * Twenty-six timer images. The file numbers start at 0, so timer0 is index 0 and timer25 is
	 * index 25, and the file number equals the index.
	 */
	protected static final Image time[] ={
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer0.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer1.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer2.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer3.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer4.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer5.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer6.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer7.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer8.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer9.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer10.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer11.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer12.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer13.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer14.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer15.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer16.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer17.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer18.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer19.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer20.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer21.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer22.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer23.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer24.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/timer25.png")).getImage()
		
	};
	/**
	 * Sixty wait images, wait_00 to wait_59, at indexes 0 to 59, again with file number equal to
	 * index. timeTray below is loaded from the same folder as a separate single image rather than
	 * as an entry in this array.
	 */
	protected static final Image wait[] ={
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_00.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_01.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_02.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_03.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_04.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_05.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_06.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_07.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_08.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_09.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_10.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_11.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_12.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_13.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_14.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_15.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_16.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_17.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_18.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_19.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_20.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_21.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_22.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_23.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_24.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_25.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_26.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_27.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_28.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_29.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_30.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_31.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_32.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_33.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_34.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_35.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_36.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_37.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_38.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_39.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_40.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_41.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_42.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_43.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_44.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_45.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_46.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_47.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_48.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_49.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_50.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_51.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_52.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_53.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_54.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_55.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_56.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_57.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_58.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_59.png")).getImage()
		
	};
	/**
	 * A single image shared by all instances, kept apart from the indexed wait and timer frames.
	 */
	protected static final Image timeTray = new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/wait_back.png")).getImage();
	/**
	 * Two entries: index 0 holds the loaded image and index 1 holds null. A caller that reads
	 * index 1 gets no Image and must be able to handle null.
	 */
	protected static final Image brake[] ={
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/break.png")).getImage(),
		null
	};
	/**
	 * Two port number images, so the index is 0 or 1.
	 */
	protected static final Image portNumber[] ={
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/pnum1.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/pnum2.png")).getImage()
	};
	/**
	 * Index 0 is loaded from direct_right and index 1 from direct_left. A two-valued direction
	 * setting picks its picture by this order.
	 */
	protected static final Image rotation[] ={
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/direct_right.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/direct_left.png")).getImage()
	};
	/**
	 * Twelve buzzer images in file order, from buzzer_do through buzzer_ti, with the _s files
	 * placed right after their base note. The trailing comma after the last entry is legal Java
	 * and adds no element.
	 */
	protected static final Image scale[] ={
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/buzzer_do.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/buzzer_do_s.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/buzzer_re.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/buzzer_re_s.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/buzzer_mi.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/buzzer_fa.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/buzzer_fa_s.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/buzzer_so.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/buzzer_so_s.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/buzzer_la.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/buzzer_la_s.png")).getImage(),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/actionbox/buzzer_ti.png")).getImage(),
		
	};

	/**
	 * Nine action icons, read as whole ImageIcons and not as Images. disableActionImage below
	 * keeps the same order and length, so one index selects the matching picture in either table.
	 */
	protected static final ImageIcon actionImage[] ={
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/entity_movef.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/entity_stop.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/entity_left_f.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/entity_right_f.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/entity_left_b.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/entity_right_b.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/entity_back.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/entity_rotation.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/entity_rotation_rev.png"))
	};
	/**
	 * One DC motor icon, so the only valid index is 0.
	 */
	protected static final ImageIcon dcImage[] ={
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/dc.png"))
	};
	/**
	 * Two entries that both load sv.png, so index 0 and index 1 show the same picture.
	 */
	protected static final ImageIcon servoImage[] = {
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/sv.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/sv.png"))
    };
	/**
	 * Index 0 is loaded from led_off and index 1 from led, so an off/on value of 0 or 1 indexes it
	 * directly.
	 */
	protected static final ImageIcon ledImage[] ={
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/led_off.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/led.png"))
	};
	/**
	 * Index 0 is the buzzer icon and index 1 the melody icon. disableBuzzerImage keeps the same
	 * two positions.
	 */
	protected static final ImageIcon buzzerImage[] ={
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/buzzer.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/melody.png"))
	};
	/**
	 * One wait icon, so the only valid index is 0.
	 */
	protected static final ImageIcon waitImage[] ={
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/wait.png"))
	};
    /**
     * Three condition icons: index 0 is noCondition, index 1 the single sensor icon and index 2
     * the sensor pair icon.
     */
    protected static final ImageIcon conditionImage[] = {
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/noCondition.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/entity_sensor_single.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/entity_sensor_pair.png"))
    };
	/**
	 * Unlike the other icons, the repeat start and end images are scaled to 44 by 44 pixels while
	 * the class loads.
	 */
	protected static final ImageIcon repeatImage[] ={
        IconUtility.createScaledImage(new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/rep_s.png")), 44, 44),
        IconUtility.createScaledImage(new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/rep_e.png")), 44, 44)
	};
    /**
     * Two sub-menu icons, read as-is without the scaling that repeatImage applies.
     */
    protected static final ImageIcon subMenuImage[] = {
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/sub1.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/sub2.png"))
    };
	
	/**
	 * Disabled counterparts of actionImage, position for position. Index 1 loads the same
	 * entity_stop.png as the enabled table, so that action looks the same whether or not it is
	 * disabled.
	 */
	protected static final ImageIcon disableActionImage[] ={
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_entity_movef.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/entity_stop.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_entity_left_f.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_entity_right_f.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_entity_left_b.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_entity_right_b.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_entity_back.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_entity_rotation.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_entity_rotation_rev.png"))
	};
	/**
	 * One disabled DC motor icon, matching dcImage's single index 0.
	 */
	protected static final ImageIcon disableDcImage[] ={
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_dc.png"))
	};
	/**
	 * Both entries load disable_sv.png, matching the two-entry servoImage.
	 */
	protected static final ImageIcon disableServoImage[] ={
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_sv.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_sv.png"))
	};
	/**
	 * Holds only index 0, although ledImage has two entries. An index of 1 used here throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected static final ImageIcon disableLedImage[] ={
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_led.png"))
	};
	/**
	 * Disabled buzzer at index 0 and disabled melody at index 1, matching buzzerImage.
	 */
	protected static final ImageIcon disableBuzzerImage[] ={
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_buzzer.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_melody.png"))
	};
	/**
	 * Two entries against conditionImage's three, with no noCondition picture. The single sensor
	 * picture is at index 0 here but at index 1 in conditionImage, so the same index cannot be
	 * used in both tables.
	 */
	protected static final ImageIcon disableConditionImage[] = {
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_entity_sensor_single.png")),
		new ImageIcon(BaseBox.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_entity_sensor_pair.png"))
	};

	/**
	 * Puts the block back to its new, unset state. It writes the -1 marker before calling
	 * initialize, because initialize only restores the base image when it receives -1.
	 */
	public void Initialize()
	{
		//ブロック種類、ダイアログ入力値初期化
		nBlockID =-1;
		// Goes through the overridable initialize, so a subclass override also runs during a
		// reset. That override sees fDisable and fSelect before they are cleared on the next
		// lines.
		this.initialize(nBlockID);
		// The flags are cleared only after the icon reset, and no repaint is requested here. A
		// change in appearance depends on the next paint.
		fDisable =false;
		fSelect =false;
	}
	/**
	 * Hook called by Initialize with the current identifier. The base version acts only on -1 and
	 * leaves the icon untouched for any other id.
	 */
	protected void initialize( int id) {
		if( id == -1) {
			// JLabel.setIcon with a null baseImage removes the icon, so the label shows no picture
			// until a subclass sets baseImage.
			this.setIcon(baseImage);		//新規(-1)の場合は基本画像に戻す
		}
	}

    
	//ブロック種類、ダイアログ入力値設定
	abstract int setBlockProperties( byte id[], int pos);
	
	//パネル表示設定
	abstract void setBlockDisp();
	
	//ブロック種類、ダイアログ入力値取得(配列)
	abstract int[] getBlockProperties();

	/**
	 * ブロックIDのカテゴリーを取り出す
	 */
	public int getBlockCategory() {
		// Clears the low eight bits and keeps the rest. For example, 0x0203 gives category 0x0200,
		// and the reset value -1 gives -256 (0xFFFFFF00), so a reset block does not report
		// category 0.
		return nBlockID & ~0xff;
	}
	/**
	 * ブロックIDのインデックス値を取り出す
	 */
	public int getBlockIndex() {
		// Keeps only the low eight bits, so the result is always between 0 and 255. For example,
		// 0x0203 gives index 3, and -1 gives 255.
		return nBlockID & 0xff;
	}
	/**
	 * ブロックIDを渡しカテゴリーを取り出す
	 */
	public static int getBlockCategory( int nBlockID)
	{
		// Same mask as the instance version but applied to the argument, so an identifier can be
		// split without a block instance. For example, 0x0105 gives 0x0100.
		return nBlockID & ~0xff;
	}
	/**
	 * ブロックIDを渡しインデックス値を取り出す
	 */
	public static int getBlockIndex( int nBlockID)
	{
		// Static counterpart of the instance index. For example, 0x0105 gives 5, and any value
		// gives a result from 0 to 255.
		return nBlockID & 0xff;
	}
	
	/**
	 * 他のブロックの値をコピーし、表示を更新する。
	 */
    protected void copy( BaseBox fromBase) {
		// The state has to be copied before setBlockDisp runs, because setBlockDisp redraws from
		// this block's own fields. Reversing the two calls would draw the old values.
		copyParameter( fromBase);
		// Subclass code rebuilds the display from the copied values. copyParameter on its own does
		// not do this.
		setBlockDisp();
	}
	/**
	 * Copies only the identifier and the disabled and selected flags. number, baseImage,
	 * fDropTargetted and any subclass fields keep this block's own values, and nothing is redrawn.
	 * It reads fromBase directly, so a null argument throws NullPointerException.
	 */
	public void copyParameter( BaseBox fromBase) {
		// The whole packed identifier is copied, so the copy takes both the category and the index
		// of the source.
		nBlockID = fromBase.nBlockID;
		fDisable = fromBase.fDisable;
		fSelect = fromBase.fSelect;
	}
	/**
	 * ブロックに選択状態を設定
	 */
	public void setSelection( boolean fSelect)
	{
		// The parameter has the same name as the field and hides it, so the assignment has to use
		// this.
		this.fSelect =fSelect;
		// Asks Swing to paint again so that paint code reading fSelect shows the new selection
		// state.
		repaint();
	}
    /**
     * ドロップ可能状態を設定
     */
    public void setDropTargetted( boolean fDropTargetted) {
        // Only records the flag: there is no repaint, so any paint code reading fDropTargetted
        // reflects the change only when the component is next painted.
        this.fDropTargetted =fDropTargetted;
    }

}
