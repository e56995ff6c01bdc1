/*
 * Edits the sensor condition of a condition block: one sensor, or two sensors joined by an AND/OR
 * choice, each with its own comparison settings. setOption fills both sensor combos from the
 * board's port settings, and setProperty loads a block's stored sensors into the combos and into
 * the on/off, analog or empty controller panels. User edits flow back through three listeners into
 * the block's Sensors entries and logic field. getComboIndex and getSensorType convert between
 * combo positions and (kind, port) pairs, so both must agree with the item order setOption builds.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PropertyNewSensor extends PropertyCondition {
    /**
     * Same bundle object as MainFrame.res, which setOption and getSensorType also read for the
     * Disconnect marker text.
     */
    private static final ResourceBundle BUNDLE = MainFrame.res;

    private JPanel pnlCompare1, pnlCompare2;
    private JLabel lbItem2;
    private JComboBox[] cmbbSensor;             /* 0:left sensor / 1:right sensor */
    /**
     * Working copy per slot that is pushed into the block with setSensorProperties; fields an edit
     * does not rewrite keep whatever the previous edit or selection left in them.
     */
    private SensorConditionInfo[] sensorConditions;    /* 0:left sensor / 1:right sensor */
    private JComboBox cmbLogic;

    private OnOffConditionController onoffSensor1, onoffSensor2;    //for onoff sensor
    private AnalogConditionController accSensor1, accSensor2;        //for analog sensor
    private NoneConditionController noSensor1, noSensor2;            //for no sensor
    /**
     * Each slot points at the onoff or analog controller chosen by setController, or is null when
     * the empty panel is shown; setProperty loads stored values only into a non-null entry.
     */
    private SimpleConditionController[] controller = new SimpleConditionController[2]; // 0: sensor 1 / 1: sensor 2
    private OnOffConditionController[] onoff;                        //for onoff sensor
    private AnalogConditionController[] analog;                        //for analog sensor
    private NoneConditionController[] none;                            //for no sensor

    private JLabel lblCondition1;
    private JLabel lblCondition2;

    /**
     * Order matters: getImageIndex uses the part ID itself as the index for the first eight
     * entries, 8 to 10 for the three I2C value categories and 11 for Bluetooth.
     */
    private final ImageIcon[] SensorImages = {
            new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_button.png")), //button
            new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_light.png")), //light
            new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_touch.png")), //touch
            new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_sound.png")), //sound
            new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_ir.png")), //ir
            new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_ir_recv.png")), //ir recv
            new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_temp.png")), //temp
            new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_ultrasonic.png")), //ultrasonic
            new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_acc.png")), //acc
            new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_gyro.png")), //gyro
            new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_color.png")), //color
            new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/sensor_bluetooth.png")), //bluetooth
    };
    /**
     * Shown when a slot has kind -1 or a kind that getImageIndex maps to -1.
     */
    private final ImageIcon noSensor = new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/noSensor.png"));

    /**
     * Shared by both sensor combos; any source other than the first combo is treated as slot 1.
     */
    ItemListener mItemListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            // JComboBox also fires DESELECTED for the previous item, so only the new selection is
            // handled.
            if (e.getStateChange() != ItemEvent.SELECTED) return;
            JComboBox target = (JComboBox) e.getSource();
            if (target == cmbbSensor[0]) {
                getSensorType(0);
            }
            else {
                getSensorType(1);
            }
            // After getSensorType has written the new sensor into the block, the whole form is
            // reloaded from that block so the controller panel, combo position and images follow
            // the change.
            if (targetBlock != null) {
                setProperty(targetBlock);
                targetBlock.repaint();
            }

            System.out.println(String.format("Item event ID: %d StateChange: %d", e.getID(), e.getStateChange()));
            System.out.println(target.getSelectedItem().toString());
        }
    };

    ItemListener logicItemListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() != ItemEvent.SELECTED) return;
            JComboBox target = (JComboBox)e.getSource();
            // The index maps straight to the stored logic value: 0 for the first (AND) item, 1 for
            // the second (OR) item.
            if(targetBlock!=null) targetBlock.logic = target.getSelectedIndex();
        }
    };


    /**
     * Builds two absolutely positioned panels, one per sensor slot; each slot's three controllers
     * share the rectangle 12,70,340x100, and setController picks which of them is visible.
     */
    public PropertyNewSensor() {
        lbItem2 = new JLabel(BUNDLE.getString("PropertyNewSensor.lbItem2.text"));
        lbItem2.setBounds(550, 20, 60, 60);
        add(lbItem2);
        //--------------------------------------------------------------
        pnlCompare1 = new JPanel();
        pnlCompare1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), BUNDLE.getString("PropertyNewSensor.pnlCompare1.borderTitle"), TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        pnlCompare1.setBounds(100, 16, 370, 175);
        add(pnlCompare1);
        pnlCompare1.setLayout(null);
        pnlCompare1.setOpaque(false);

        JComboBox cmbbSensor1 = new JComboBox();
        cmbbSensor1.setBounds(12, 25, 326, 29);
        pnlCompare1.add(cmbbSensor1);
        cmbbSensor1.addItemListener(mItemListener);

        lblCondition1 = new JLabel(BUNDLE.getString("PropertyNewSensor.lblCondition1.text"));
        lblCondition1.setBounds(12, 55, 100, 13);
        pnlCompare1.add(lblCondition1);

        // The empty-sensor panels get no ConditionChangeListener, so only the onoff and analog
        // controllers report edits.
        noSensor1 = new NoneConditionController();
        noSensor1.setBounds(12, 70, 340, 100);
        pnlCompare1.add(noSensor1);

        onoffSensor1 = new OnOffConditionController();
        onoffSensor1.setBounds(12, 70, 340, 100);
        onoffSensor1.addConditionChangeListener(mConditionChangeListener);

        accSensor1 = new AnalogConditionController();
        accSensor1.setBounds(12, 70, 340, 100);
        pnlCompare1.add(accSensor1);
        accSensor1.pnlEquation.setLocation(0, 0);
        accSensor1.addConditionChangeListener(mConditionChangeListener);

        pnlCompare1.add(onoffSensor1);

        //-------------------------------------------------------------------------
        pnlCompare2 = new JPanel();
        pnlCompare2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), BUNDLE.getString("PropertyNewSensor.pnlCompare2.borderTitle"), TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        pnlCompare2.setBounds(625, 20, 370, 175);
        add(pnlCompare2);
        pnlCompare2.setLayout(null);
        pnlCompare2.setOpaque(false);

        JComboBox cmbbSensor2 = new JComboBox();
        cmbbSensor2.setBounds(12, 25, 326, 29);
        pnlCompare2.add(cmbbSensor2);
        cmbbSensor2.addItemListener(mItemListener);

        noSensor2 = new NoneConditionController();
        noSensor2.setBounds(12, 70, 340, 100);
        pnlCompare2.add(noSensor2);

        accSensor2 = new AnalogConditionController();
        accSensor2.setBounds(12, 70, 340, 100);
        accSensor2.addConditionChangeListener(mConditionChangeListener);

        lblCondition2 = new JLabel(BUNDLE.getString("PropertyNewSensor.lblCondition2.text"));
        lblCondition2.setBounds(12, 55, 100, 13);
        pnlCompare2.add(lblCondition2);

        pnlCompare2.add(accSensor2);

        onoffSensor2 = new OnOffConditionController();
        onoffSensor2.setBounds(12, 70, 340, 100);
        onoffSensor2.addConditionChangeListener(mConditionChangeListener);
        pnlCompare2.add(onoffSensor2);

        cmbLogic = new JComboBox();
        cmbLogic.addItemListener(logicItemListener);
        // The item order here defines the logic values written by logicItemListener and read back
        // in setProperty.
        cmbLogic.setModel(new DefaultComboBoxModel(new String[] {BUNDLE.getString("PropertyNewSensor.cmbLogic.AND"), BUNDLE.getString("PropertyNewSensor.cmbLogic.OR")}));
        cmbLogic.setBounds(478, 145, 90, 25);
        add(cmbLogic);

        //-------------------------------------------
        cmbbSensor = new JComboBox[]{cmbbSensor1, cmbbSensor2};
        sensorConditions = new SensorConditionInfo[]{
                new SensorConditionInfo(),
                new SensorConditionInfo()};
        onoff = new OnOffConditionController[]{onoffSensor1, onoffSensor2};
        analog = new AnalogConditionController[]{accSensor1, accSensor2};
        none = new NoneConditionController[]{noSensor1, noSensor2};

    }

    @Override
    void setProperty(BaseBox target) {
        // The target must be a ConditionBox; any other BaseBox fails this cast.
        ConditionBox targetNew = (ConditionBox)target;
        // Cleared so that the combo and logic selections made below do not write back into the
        // block through the listeners; it is restored only after loading finishes.
        targetBlock = null;
        // A SensorUnit block uses only slot 0, so the second panel, its image label and the AND/OR
        // choice are hidden; slot 1 is still loaded into the hidden controls.
        if (target.nBlockID == InstructionID.SensorUnit.getID()) {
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

        // Controllers are chosen before the combos are set, so the panel that setProperty fills
        // with values below is the one matching each stored sensor.
        setController(targetNew.Sensors[0].kind,targetNew.Sensors[0].port,0);
        setController(targetNew.Sensors[1].kind,targetNew.Sensors[1].port,1);

        cmbLogic.setSelectedIndex(targetNew.logic);

        for(int i=0;i<2;i++){
            // getComboIndex may return -1, which leaves the combo with no selected item.
            cmbbSensor[i].setSelectedIndex(getComboIndex(targetNew.Sensors[i].kind,targetNew.Sensors[i].port));
            // A slot showing the empty panel has no controller, so its threshold, minimum and
            // maximum are not shown anywhere.
            if(controller[i]!=null){
                controller[i].setState(ExpressionID.valueOf(targetNew.Sensors[i].expression));
                controller[i].setValues(targetNew.Sensors[i].threshold,targetNew.Sensors[i].minimum,targetNew.Sensors[i].maximum);
            }
        }

        targetBlock = targetNew;

        // Runs after targetBlock is restored because setSensorImage reads the sensors from
        // targetBlock.
        setSensorImage();
    }

    /**
     * Set all sensor options
     *
     */
    @Override
    void setOption() {
        // The target is cleared first, so that the selection events of refilling and resetting
        // both combos do not overwrite the current block's sensors.
        targetBlock = null;
        cmbbSensor[0].removeAllItems();
        cmbbSensor[1].removeAllItems();

        // The array index is the analog port number; the trailing space separates the port from
        // the part name in each item.
        String[] portNumber = new String[] {"A0 ", "A1 ", "A2 ", "A3 ", "A4 ", "A5 ", "A6 ", "A7 "};
        // Flags and kinds are listed for ports A0 to A7 in order, matching the loop counter i.
        final boolean[] used = new boolean[]{prop.fSns1Used, prop.fSns2Used, prop.fSns3Used, prop.fSns4Used, prop.fSns5Used, prop.fSns6Used, prop.fSns7Used, prop.fSns8Used};
        final int[] kind = new int[] {prop.nSns1Kind, prop.nSns2Kind, prop.nSns3Kind, prop.nSns4Kind, prop.nSns5Kind, prop.nSns6Kind, prop.nSns7Kind, prop.nSns8Kind};
        int i = 0;
        // Populate combobox if Sensor is used
        for (boolean b : used) {
            // Each port normally adds exactly one item to both combos, so both combos always hold
            // the same list and positions line up with ports except where two ports are merged
            // below.
            if (b) {
                // Mark port as disconnected if sensor kind is not a supported input part
                if (!StuduinoPart.getAnalog().contains(StuduinoPart.valueOf(kind[i]))
                        && !StuduinoPart.getI2C().contains(StuduinoPart.valueOf(kind[i]))
                        && !StuduinoPart.getOptionParts().contains(StuduinoPart.valueOf(kind[i]))
                        && !StuduinoPart.getOptionPartsI2C().contains(StuduinoPart.valueOf(kind[i]))) {
                    // Kinds outside the four supported part lists still take a position, shown as
                    // disconnected.
                    cmbbSensor[0].addItem(portNumber[i] +
                            MainFrame.res.getString("PropertyNewSensor.Disconnect.text"));
                    cmbbSensor[1].addItem(portNumber[i] +
                            MainFrame.res.getString("PropertyNewSensor.Disconnect.text"));

                } else {
                    // Populate combobox if sensor kind is ultrasonic
                    if (i == 0 && prop.nSns1Kind == StuduinoPart.Ultrasonic.getID()) {
                        // An ultrasonic sensor on A0 occupies A0 and A1 as one item, and the A1
                        // branch adds nothing, so every later port sits one position earlier;
                        // getComboIndex subtracts 1 and getSensorType adds 1 for this.
                        cmbbSensor[0].addItem("A0/A1" + " " + StuduinoPart.Ultrasonic.getName());
                        cmbbSensor[1].addItem("A0/A1" + " " + StuduinoPart.Ultrasonic.getName());

                    } else if (i == 1 && prop.nSns1Kind == StuduinoPart.Ultrasonic.getID()) {
                        // do nothing

                        // Populate combobox if sensor kind is I2C
                    } else if (i == 4 && prop.nSns5Kind == StuduinoPart.I2CDevice.getID()) {
                        // An I2C device on A4 expands into one item per ValueTypeI2C value whose
                        // library flag is set (category 0x0100, 0x0200 or 0x0300 for fI2C1Used,
                        // fI2C2Used, fI2C3Used), and A5 adds nothing; getNumberOfI2CValues counts
                        // these items.
                        for (ValueTypeI2C elm : ValueTypeI2C.values()) {
                            if ((prop.fI2C1Used && (elm.getCategory() == 0x0100))
                                    || (prop.fI2C2Used && (elm.getCategory() == 0x0200))
                                    || (prop.fI2C3Used && (elm.getCategory() == 0x0300)))
                            {
                                cmbbSensor[0].addItem("A4/A5" + " " + elm.getName());
                                cmbbSensor[1].addItem("A4/A5" + " " + elm.getName());
                            }
                        }

                    } else if (i == 5 && prop.nSns5Kind == StuduinoPart.I2CDevice.getID()) {
                        // do nothing
                    } else if (kind[i] == StuduinoPart.Bluetooth.getID()) {
                        // A Bluetooth port is offered as a disconnected entry rather than a
                        // selectable sensor.
                        cmbbSensor[0].addItem(portNumber[i] +
                                MainFrame.res.getString("PropertyNewSensor.Disconnect.text"));
                        cmbbSensor[1].addItem(portNumber[i] +
                                MainFrame.res.getString("PropertyNewSensor.Disconnect.text"));
                    } else {
                        // Populate combobox (other sensors)
                        cmbbSensor[0].addItem(portNumber[i] + StuduinoPart.valueOf(kind[i]).getName());
                        cmbbSensor[1].addItem(portNumber[i] + StuduinoPart.valueOf(kind[i]).getName());
                    }
                }

            } else {
                // Populate combobox if Button is used
                if (i == 0 && prop.fBtn1Used) {
                    // Unused ports A0 to A3 with a button flag set show the button number i + 1,
                    // so A2 reads as the button name followed by 3.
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

                } else if ((i < 2) && prop.fUltrasonic) {
                    if (i == 0) {
                        cmbbSensor[0].addItem("A0/A1" + " " + StuduinoPart.Ultrasonic.getName());
                        cmbbSensor[1].addItem("A0/A1" + " " + StuduinoPart.Ultrasonic.getName());
                    }

                    // Populate combobox if sensor kind isn't used
                } else {
                    // Every other unused port still adds a disconnected item so the following
                    // ports keep their positions.
                    cmbbSensor[0].addItem(portNumber[i] +
                            MainFrame.res.getString("PropertyNewSensor.Disconnect.text"));
                    cmbbSensor[1].addItem(portNumber[i] +
                            MainFrame.res.getString("PropertyNewSensor.Disconnect.text"));
                }
            }
            // The counter advances for skipped ports too, so used and kind stay aligned with the
            // port.
            ++i;
        }

        if (prop.fBluetooth) {
        }

        // Any selection event fired here reaches getSensorType with targetBlock null, so only
        // sensorConditions change and no block is modified.
        cmbbSensor[0].setSelectedIndex(0);
        cmbbSensor[1].setSelectedIndex(0);
    }

    /**
     * Get the position of the input item in the combobox
     * @param kind sensor kind
     * @param port sensor port
     */
    private int getComboIndex(int kind, int port) {
        // Inverse of getSensorType: turns a stored kind and port into the combo position that
        // setOption gave it.
        int offsetUltrasonic = 0;
        int offsetI2C = 0;
        int pos = -1;
        // The merged A0/A1 ultrasonic item moves every port from A1 upward one position earlier.
        offsetUltrasonic = prop.fUltrasonic ? -1 : 0;
        offsetI2C = getNumberOfI2CValues();
        // The I2C items replace the A4 and A5 items, so A6 and A7 move by the item count minus 2;
        // for example fI2C1Used and fI2C2Used give 9 items and an offset of 7, and with an
        // ultrasonic sensor port 6 maps to 6 - 1 + 7 = 12.
        offsetI2C = offsetI2C == 0 ? 0 : offsetI2C - 2; // compensates for port A4/A5

        // Port 0 is always the first item, whether it is a plain port or the merged ultrasonic
        // pair.
        if (port == 0) {
            return port;
        } else if (port < 6) {
            return port + offsetUltrasonic;
        } else if (port < 8) {
            return port + offsetUltrasonic + offsetI2C;
        } else if (kind == StuduinoPart.I2CDevice.getID()) {
            return 4 + offsetUltrasonic + relativeItemPosition(port);
        }
        // Any other combination returns -1, which setProperty passes to setSelectedIndex and which
        // clears the selection.
        return pos;
    }

    /**
     * Get the number of IMU related items
     *
     */
    private int getNumberOfI2CValues() {
        // The per-library counts 3, 6 and 1 must equal the number of ValueTypeI2C values that
        // setOption lists for categories 0x0100, 0x0200 and 0x0300; with all three flags set the
        // result is 10.
        boolean i2c1 = prop.fI2C1Used;
        boolean i2c2 = prop.fI2C2Used;
        boolean i2c3 = prop.fI2C3Used;
        int num = 0;
        if (i2c1) num += 3;
        if (i2c2) num += 6;
        if (i2c3) num++;
        return num;
    }

    /**
     * Get the relative position of IMU sensor values
     *
     */
    private int relativeItemPosition(int selection) {
        boolean i2c1 = prop.fI2C1Used;
        boolean i2c2 = prop.fI2C2Used;
        boolean i2c3 = prop.fI2C3Used;
        // Starts from the value's position in the full ValueTypeI2C list and removes the values of
        // earlier categories that setOption left out.
        int position = ValueTypeI2C.indexOf(selection);

        // The high byte of an I2C value ID is its category.
        switch(selection & 0xff00) {
            case 0x0100:
                break; // value is here on the list
            case 0x0200:
                // relative position depends if values of IMULibrary-1 belongs to the list or not
                if (!i2c1) position -= 3;
                break;
            case 0x0300:
                if (!i2c1) position -= 3;
                // For a 0x0300 value with neither of the other libraries shown, the position drops
                // by 9.
                if (!i2c2) position -= 6;
                break;
            default:
                break;
        }
        return position;
    }

    /**
     * Set images for sensor 1 and sensor 2
     *
     */
    private void setSensorImage() {
        int index;

        // Kind -1 means no sensor; lbItem is the inherited image label for slot 0, lbItem2 the one
        // for slot 1.
        if(targetBlock.Sensors[0].kind != -1) {
            index = getImageIndex(targetBlock.Sensors[0].kind,targetBlock.Sensors[0].port);
            if(index!=-1) lbItem.setIcon(SensorImages[index]);
            else lbItem.setIcon(noSensor);
        }
        else lbItem.setIcon(noSensor);

        if(targetBlock.Sensors[1].kind != -1) {
            index = getImageIndex(targetBlock.Sensors[1].kind,targetBlock.Sensors[1].port);
            if(index!=-1) lbItem2.setIcon(SensorImages[index]);
            else lbItem2.setIcon(noSensor);
        }
        else lbItem2.setIcon(noSensor);
    }

    /**
     * Get the index of the image for the sensor 1 or 2
     * @param sensKind sensor kind
     * @param port sensor port
     * @return index of the image
     *
     */
    private int getImageIndex(int sensKind, int port) {
        int index = -1;

        // For the eight basic parts the kind ID doubles as the image position, so SensorImages
        // must keep that order.
        switch(StuduinoPart.valueOf(sensKind)) {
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
                // The I2C value whose ID equals the port chooses image 8, 9 or 10 by its category;
                // a port matching no value leaves -1.
                for (ValueTypeI2C elm : ValueTypeI2C.values()) {
                    if(port == elm.getID()) {
                        if(elm.getCategory()==0x0100) {
                            index = 8;
                        } else if (elm.getCategory()==0x0200) {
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
     * Set controller (noSensor, onoffSensor or accSensor) according to sensor 1 or 2 (not used or used)
     * @param kind sensor kind
     * @param port sensor port
     * @param index 0: sensor 1 / 1: sensor 2
     *
     */
    private void setController(int kind,int port,int index) {
        try {
            // Shows the controller matching the part kind and records it in controller[index] so
            // setProperty can load stored values into it.
            switch (StuduinoPart.valueOf(kind)) {
                case Button:
                case TouchSensor:
                    controller[index] = onoff[index];
                    none[index].setVisible(false);
                    onoff[index].setVisible(true);
                    analog[index].setVisible(false);
                    break;
                case LightSensor:
                case SoundSensor:
                case IRReflect:
                case Temperature:
                case Ultrasonic:
                    controller[index] = analog[index];
                    none[index].setVisible(false);
                    onoff[index].setVisible(false);
                    analog[index].setVisible(true);
                    analog[index].setLabels(0);
                    break;
                // These kinds change neither controller[index] nor the panel visibility, so both
                // stay as the previous call left them.
                case IRReceive:
                case Bluetooth:
                    break;
                case I2CDevice:
                    // Only I2C values of category 0x0100 get the analog controller; a value of
                    // another category leaves the slot as it was.
                    for (ValueTypeI2C elm : ValueTypeI2C.values()) {
                        if (port == elm.getID()) {
                            if (elm.getCategory() == 0x0100) {
                                controller[index] = analog[index];
                                none[index].setVisible(false);
                                onoff[index].setVisible(false);
                                analog[index].setVisible(true);
                                analog[index].setLabels(-5);
                            } else if (elm.getCategory() == 0x0200) {
                            }
                        }
                    }
                    break;
                default:
                    // Unrecognised kinds, including -1 for no sensor, show the empty panel and
                    // clear the controller so no values are loaded.
                    controller[index] = null;
                    none[index].setVisible(true);
                    onoff[index].setVisible(false);
                    analog[index].setVisible(false);
                    break;
            }
        } catch (IllegalArgumentException e) {
            // If StuduinoPart.valueOf rejects the kind with IllegalArgumentException, the slot is
            // shown as having no sensor.
            controller[index] = null;
            none[index].setVisible(true);
            onoff[index].setVisible(false);
            analog[index].setVisible(false);
        }
    }

    /**
     * Get the sensor kind and port of sensor 1 or 2
     * @param index 0: sensor 1 / 1: sensor 2
     *
     */
    void getSensorType(int index){
        JComboBox target = cmbbSensor[index];
        int kind = -1; /* kind of sensor */
        int port = -1; /* port of sensor */
        // Decodes the selected item back into a kind and port and, when a block is loaded, stores
        // them into that block's sensor slot.
        String cmbbItem = (String) target.getSelectedItem();
        int cmbbIndex = target.getSelectedIndex();
        // Undoes the ultrasonic merge: with fUltrasonic set, position 1 is A2, so the port becomes
        // 2.
        port = cmbbIndex > 0 && prop.fUltrasonic ? cmbbIndex + 1 : cmbbIndex;

        if (cmbbItem.contains(MainFrame.res.getString("PropertyNewSensor.Disconnect.text"))) {
            kind = -1;
        }

        // compensate output when I2C devices are used
        if (prop.nSns5Kind == StuduinoPart.I2CDevice.getID() && cmbbIndex > 3) {
            if (prop.fI2C1Used) port = port - 3;
            if (prop.fI2C2Used) port = port - 6;
            if (prop.fI2C3Used) port--;
            port += 2;
        }

        // The first input device whose name appears in the item text sets the kind, so the order
        // of getInputDevice decides between names that contain one another.
        for (StuduinoPart elm : StuduinoPart.getInputDevice()) {
            if (cmbbItem.contains(elm.getName())) {
                kind = elm.getID();
                break;
            }
        }

        //I2C sensor
        if (cmbbItem.contains("A4/A5")){
            kind = StuduinoPart.I2CDevice.getID();
            for (ValueTypeI2C elm : ValueTypeI2C.values()) {
                if (target.getSelectedItem().toString().contains(elm.getName())) {
                    port = elm.getID();
                }
            }
        }

        if (cmbbItem.contains("Bluetooth")) {
            kind = StuduinoPart.Bluetooth.getID();
        }

        // Minimum, maximum, threshold and expression are left as the last edit set them and travel
        // with the new kind.
        sensorConditions[index].kind = kind;
        sensorConditions[index].port = port;

        // With no block loaded, as during setOption and setProperty, only the working copy is
        // updated.
        if(targetBlock!=null){
            int kind_from = targetBlock.Sensors[index].kind;
            int th_from = targetBlock.Sensors[index].threshold;

            //on/off sensors changed
            if(kind==StuduinoPart.Button.getID() || kind==StuduinoPart.TouchSensor.getID()){
                // On/off sensors compare for equality against 0 or 1: a threshold above 1, such as
                // an analog 700, becomes 0, while 0 or 1 is kept.
                int th_new = th_from > 1 ? 0 : th_from;
                sensorConditions[index].expression = ExpressionID.Equal.getID();
                sensorConditions[index].threshold = th_new;
            }

            //onoff to analog
            if((kind_from==StuduinoPart.Button.getID()|| kind_from==StuduinoPart.TouchSensor.getID())
                    && (
                    kind==StuduinoPart.LightSensor.getID() || kind==StuduinoPart.SoundSensor.getID() || kind==StuduinoPart.IRReflect.getID()
            )){
                // Switching from a button or touch sensor to a light, sound or IR reflect sensor
                // keeps the old threshold with an Equal comparison.
                sensorConditions[index].expression = ExpressionID.Equal.getID();
                sensorConditions[index].threshold = th_from;
            }
            targetBlock.Sensors[index].setSensorProperties(sensorConditions[index]);
        }

    }

    /**
     * Store the condition values set in the controllers of sensor 1 or 2
     *
     */
    ConditionChangeListener mConditionChangeListener = new ConditionChangeListener() {
        @Override
        public void OnConditionChanged(ConditionChangeEvent event) {
            // The source controller decides the slot: slot 0's analog or on/off controller writes
            // slot 0, and any other source writes slot 1.
            BaseConditionController target = (BaseConditionController)event.getSource();
            int min = event.getMinimum();
            int max = event.getMaximum();
            int th = event.getThreshold();
            int eq = event.getExpression().getID();

            if (target == accSensor1 || target == onoffSensor1) {
                System.out.println("analog 1");
                // All four values from the event overwrite the working copy, including the ones
                // getSensorType set on the last sensor change.
                sensorConditions[0].minimum = min;
                sensorConditions[0].maximum = max;
                sensorConditions[0].threshold = th;
                sensorConditions[0].expression = eq;

                // Edits made while no block is loaded stay in the working copy only.
                if(targetBlock!=null) {
                    targetBlock.Sensors[0].setSensorProperties(sensorConditions[0]);
                    targetBlock.repaint();
                }
            }else {
                System.out.println("analog 2");
                sensorConditions[1].minimum = min;
                sensorConditions[1].maximum = max;
                sensorConditions[1].threshold = th;
                sensorConditions[1].expression = eq;
                if(targetBlock!=null) {
                    targetBlock.Sensors[1].setSensorProperties(sensorConditions[1]);
                    targetBlock.repaint();
                }
            }

            System.out.println(String.format("Event fired values: %d %d %d %d",event.getMinimum(),event.getMaximum(),event.getThreshold(),event.getExpression().getID()));
        }
    };
}
