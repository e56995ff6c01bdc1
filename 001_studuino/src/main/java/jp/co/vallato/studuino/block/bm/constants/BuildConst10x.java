/*
 * Adapts the build settings to the older core by replacing three path arrays right after the base
 * constructor and overriding all three option methods. Every other path, including the output
 * files derived from SourceFile, comes unchanged from BuildConst.
 */
package jp.co.vallato.studuino.block.bm.constants;

import java.io.File;

import jp.co.vallato.studuino.BoardType;

/**
 * Settings for the older core: a shorter core object list, a single Servo object, and no MPU6050,
 * IR or color sensor objects. The include paths follow the older directory tree, as in
 * BuildConst10x_v2.
 */
public class BuildConst10x extends BuildConst {

    public BuildConst10x(BoardType bt) {
        super(bt);
        // Runs after super(bt), so these assignments replace the arrays that the base field
        // initialisers already created; this tree keeps the core and variant directly under
        // hardware/arduino and adds Wire/utility as its own include path.
        IncludeFiles = new String[]{
                "hardware" + File.separator + "arduino" + File.separator + "cores" + File.separator + "arduino",
                "hardware" + File.separator + "arduino" + File.separator + "variants" + File.separator + "standard",
                "libraries" + File.separator + "Servo",
                "libraries" + File.separator + "Wire",
                "libraries" + File.separator + "Wire" + File.separator + "utility",
                "libraries" + File.separator + "MMA8653",
                "libraries" + File.separator + "Studuino",
        };

        // Unlike the base list, omits hooks.c.o, abi.cpp.o and HardwareSerial0 to 3.
        SystemObjectFiles = new String[] {
                    "build" + File.separator + "WInterrupts.c.o",
                    "build" + File.separator + "wiring.c.o",
                    "build" + File.separator + "wiring_analog.c.o",
                    "build" + File.separator + "wiring_digital.c.o",
                    "build" + File.separator + "wiring_pulse.c.o",
                    "build" + File.separator + "wiring_shift.c.o",
                    "build" + File.separator + "CDC.cpp.o",
                    "build" + File.separator + "HardwareSerial.cpp.o",
                    "build" + File.separator + "HID.cpp.o",
                    "build" + File.separator + "IPAddress.cpp.o",
                    "build" + File.separator + "main.cpp.o",
                    "build" + File.separator + "new.cpp.o",
                    "build" + File.separator + "Print.cpp.o",
                    "build" + File.separator + "Stream.cpp.o",
                    "build" + File.separator + "Tone.cpp.o",
                    "build" + File.separator + "USBCore.cpp.o",
                    "build" + File.separator + "WMath.cpp.o",
                        "build" + File.separator + "WString.cpp.o"
        };

        LinkFiles = new String[]{
                "build" + File.separator + "Servo" + File.separator + "Servo.cpp.o",
                "build" + File.separator + "Wire" + File.separator + "Wire.cpp.o",
                "build" + File.separator + "Wire" + File.separator + "utility" + File.separator + "twi.c.o",
                "build" + File.separator + "MMA8653" + File.separator + "MMA8653.cpp.o",
                "build" + File.separator + "Studuino" + File.separator + "Studuino.cpp.o",
        };
    }

    @Override
    public String CompilerOption(){
        // Differs from the base in using -Wall instead of -w, dropping -fno-threadsafe-statics,
        // defining USB_VID and USB_PID as null and setting ARDUINO=101; with atmega168 at 8000000
        // the board part still reads "-mmcu=atmega168 -DF_CPU=8000000L".
        return "-c -g -Os -Wall -fno-exceptions -ffunction-sections -fdata-sections -mmcu=" + boardType.mcu.optionMCU + " -DF_CPU=" + boardType.frequency +"L -MMD -DUSB_VID=null -DUSB_PID=null -DARDUINO=101";
    }

    @Override
    public String LinkerOption() {
        // The base linker option without -w, so linker warnings are shown.
        return "-Os -Wl,--gc-sections -mmcu=" + boardType.mcu.optionMCU;
    }

    @Override
    public String AVRDUDE_OPTION() {
        // Returns the same text as the base method.
        return "-q -q -V -p" + boardType.mcu.optionMCU + " -carduino -b115200 -D";
    } ;
}
