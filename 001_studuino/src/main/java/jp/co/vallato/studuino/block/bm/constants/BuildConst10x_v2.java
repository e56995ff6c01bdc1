/*
 * Build settings that use the older include tree and older compiler flags but still link the full
 * set of sensor libraries. The constructor replaces IncludeFiles and LinkFiles after super(bt) and
 * leaves SystemObjectFiles from the base, so the newer core object list, with hooks.c.o and
 * HardwareSerial0 to 3, stays in use. LinkerOption and AVRDUDE_OPTION are inherited unchanged.
 */
package jp.co.vallato.studuino.block.bm.constants;

import java.io.File;

import jp.co.vallato.studuino.BoardType;

public class BuildConst10x_v2 extends BuildConst {

    public BuildConst10x_v2(BoardType bt) {
        super(bt);
        IncludeFiles = new String[]{
                "hardware" + File.separator + "arduino" + File.separator + "cores" + File.separator + "arduino",
                "hardware" + File.separator + "arduino" + File.separator + "variants" + File.separator + "standard",
                "libraries" + File.separator + "Servo",
                "libraries" + File.separator + "Wire",
                "libraries" + File.separator + "Wire" + File.separator + "utility",
                "libraries" + File.separator + "MMA8653",
                "libraries" + File.separator + "MPU6050",
                "libraries" + File.separator + "IRremoteForStuduino",
                "libraries" + File.separator + "ColorSensor",
                "libraries" + File.separator + "Studuino",
        };
        // A single Servo object takes the place of the base's separate avr and sam ones.
        LinkFiles = new String[]{
                "build" + File.separator + "Servo" + File.separator + "Servo.cpp.o",
                "build" + File.separator + "Wire" + File.separator + "Wire.cpp.o",
                "build" + File.separator + "Wire" + File.separator + "utility" + File.separator + "twi.c.o",
                "build" + File.separator + "MMA8653" + File.separator + "MMA8653.cpp.o",
                "build" + File.separator + "MPU6050" + File.separator + "I2Cdev.cpp.o",
                "build" + File.separator + "MPU6050" + File.separator + "MPU6050.cpp.o",
                "build" + File.separator + "IRremoteForStuduino" + File.separator + "IRremoteForStuduino.cpp.o",
                "build" + File.separator + "ColorSensor" + File.separator + "ColorSensor.cpp.o",
                "build" + File.separator + "Studuino" + File.separator + "Studuino.cpp.o",
        };
    }

    /**
     * Same string as BuildConst10x.CompilerOption, -Wall and ARDUINO=101 included.
     */
    @Override
    public String CompilerOption(){
        return "-c -g -Os -Wall -fno-exceptions -ffunction-sections -fdata-sections -mmcu=" + boardType.mcu.optionMCU + " -DF_CPU=" + boardType.frequency +"L -MMD -DUSB_VID=null -DUSB_PID=null -DARDUINO=101";
    }

}
