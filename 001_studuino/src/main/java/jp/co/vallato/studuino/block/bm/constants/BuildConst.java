/*
 * Holds the tool paths, file lists and command-line options for building and uploading a sketch:
 * avr-g++ compiling, avr-ar archiving into core.a, avr-gcc linking to an ELF, avr-objcopy
 * splitting it into .eep and .hex images, and avrdude. Every path is relative and joined with
 * File.separator. Options that depend on the board are methods that read the BoardType given to
 * the constructor on each call, while the paths are fixed once the object is built. Subclasses
 * replace the public arrays in their constructors and override the option methods.
 */
package jp.co.vallato.studuino.block.bm.constants;

import java.io.File;

import jp.co.vallato.studuino.BoardType;

public class BuildConst {
    /**
     * Board description read by each option method and by maxSize, so they follow whatever MCU and
     * clock it reports at the moment of the call; nothing here reassigns it after the constructor.
     */
    protected BoardType boardType ;
    public BuildConst(BoardType bt) {
        boardType = bt;
    }

    /**
     * These three library paths and UserCodePath are non-final, so callers may repoint them;
     * unlike SourceFile, nothing else in this class is derived from them.
     */
    public String LibStuduinoHeader   = "libraries" + File.separator +  "Studuino" + File.separator + "libdefine.h";
    public String LibStuduinoSource   = "libraries" + File.separator +  "Studuino" + File.separator + "Studuino.cpp";
    public String LibStuduinoObject   = "build"     + File.separator +  "Studuino" + File.separator + "Studuino.cpp.o";
    public final String ArduinoSystemPath = ".." + File.separator + "common" + File.separator + "tools" + File.separator;
    public String UserCodePath = "." + File.separator + "user" + File.separator;

    /**
     * ObjectFile, ElfFile, EepFile and USER_PROGRAM are built from this name during field
     * initialisation, so reassigning it afterwards leaves those four paths still naming
     * artecRobot.cpp.
     */
    public String SourceFile = "artecRobot.cpp";

    public final String Compiler = "hardware" + File.separator + "tools" + File.separator + "avr" + File.separator + "bin" + File.separator + "avr-g++";

    /**
     * Concatenates fixed avr-g++ flags with the board values; for example an MCU option of
     * atmega168 and a frequency of 8000000 give "-mmcu=atmega168 -DF_CPU=8000000L", which makes
     * the whole result the same text as the static BuildConstants.CompilerOption.
     */
    public String CompilerOption() {
        return "-c -g -Os -w -fno-exceptions -ffunction-sections -fdata-sections -fno-threadsafe-statics -MMD -mmcu="+
                boardType.mcu.optionMCU+
                " -DF_CPU=" + boardType.frequency +"L" +
                " -DARDUINO=10603 -DARDUINO_AVR_PRO -DARDUINO_ARCH_AVR" ;
    };

    /**
     * Include directories for the newer core layout, with the core, variant and Wire under
     * hardware/arduino/avr and Servo under its src folder; the subclasses swap in the older tree.
     */
    public String[] IncludeFiles = {
            "hardware" + File.separator + "arduino" + File.separator + "avr" + File.separator + "cores" + File.separator +"arduino",
            "hardware" + File.separator + "arduino" + File.separator + "avr" + File.separator + "variants" + File.separator +"standard",
            "hardware" + File.separator + "arduino" + File.separator + "avr" + File.separator + "libraries" + File.separator +"Wire",
            "libraries" + File.separator + "Servo" + File.separator + "src",
            "libraries" + File.separator + "MMA8653",
            "libraries" + File.separator + "MPU6050",
            "libraries" + File.separator + "IRremoteForStuduino",
            "libraries" + File.separator + "ColorSensor",
            "libraries" +  File.separator + "Studuino",
    };

    public final String ObjectFile = "build" + File.separator + SourceFile + ".o";

    /**
     * Core object paths, all directly under build; this list has hooks.c.o, abi.cpp.o and
     * HardwareSerial0 to 3, which the list in BuildConst10x lacks.
     */
    public String[] SystemObjectFiles = {
            "build" + File.separator + "hooks.c.o",
            "build" + File.separator + "WInterrupts.c.o",
            "build" + File.separator + "wiring.c.o",
            "build" + File.separator + "wiring_analog.c.o",
            "build" + File.separator + "wiring_digital.c.o",
            "build" + File.separator + "wiring_pulse.c.o",
            "build" + File.separator + "wiring_shift.c.o",
            "build" + File.separator + "abi.cpp.o",
            "build" + File.separator + "CDC.cpp.o",
            "build" + File.separator + "HardwareSerial.cpp.o",
            "build" + File.separator + "HardwareSerial0.cpp.o",
            "build" + File.separator + "HardwareSerial1.cpp.o",
            "build" + File.separator + "HardwareSerial2.cpp.o",
            "build" + File.separator + "HardwareSerial3.cpp.o",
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

    public final String Archiver = "hardware" + File.separator + "tools" + File.separator + "avr" + File.separator + "bin" + File.separator + "avr-ar";
    /**
     * In avr-ar, r inserts or replaces members, c creates the archive without a warning if it is
     * absent, and s writes a symbol index.
     */
    public final String ArchiverOption = "rcs";
    public final String ArchiverFile =  "build" + File.separator + "core.a" ;

    public final String Linker = "hardware" + File.separator + "tools"+ File.separator + "avr" +  File.separator + "bin"+ File.separator +"avr-gcc";
    /**
     * --gc-sections lets the linker drop the unused sections that -ffunction-sections and
     * -fdata-sections in CompilerOption split out, and -w hides warnings.
     */
    public String LinkerOption() {
        return  "-w -Os -Wl,--gc-sections -mmcu=" + boardType.mcu.optionMCU;
    };
    public final String ElfFile =  "build" + File.separator + SourceFile + ".elf"  ;

    /**
     * Library objects for the newer layout, including both the avr and the sam Servo builds.
     */
    public String[] LinkFiles = {
            "build" + File.separator + "Servo" + File.separator + "avr"+ File.separator +"Servo.cpp.o",
            "build" + File.separator + "Servo" + File.separator + "sam"+ File.separator +"Servo.cpp.o",
            "build" + File.separator + "Wire" + File.separator  +"Wire.cpp.o",
            "build" + File.separator + "Wire" + File.separator  +"utility" + File.separator + "twi.c.o",
            "build" + File.separator + "MMA8653"+ File.separator  +"MMA8653.cpp.o",
            "build" + File.separator + "MPU6050"+ File.separator  +"I2Cdev.cpp.o",
            "build" + File.separator + "MPU6050"+ File.separator  +"MPU6050.cpp.o",
            "build" + File.separator + "IRremoteForStuduino"+ File.separator  +"IRremoteForStuduino.cpp.o",
            "build" + File.separator + "ColorSensor"+ File.separator  +"ColorSensor.cpp.o",
            "build" + File.separator + "Studuino"+ File.separator +"Studuino.cpp.o",
    };
    /**
     * One string holding two tokens, the build directory followed by the -lm flag that links the
     * math library.
     */
    public final String LinkDirectory = "build" + " -lm";

    public final String  Objcopy = "hardware" + File.separator + "tools" + File.separator + "avr" + File.separator + "bin" +   File.separator + "avr-objcopy";
    /**
     * Selects only the .eeprom section and writes it as Intel HEX at load address 0;
     * ObjcopyOption2 instead removes .eeprom and keeps everything else.
     */
    public final String ObjcopyOption1 = "-O ihex -j .eeprom --set-section-flags=.eeprom=alloc,load --no-change-warnings --change-section-lma .eeprom=0";
    public final String EepFile = "build" + File.separator + SourceFile + ".eep";
    public final String ObjcopyOption2 = "-O ihex -R .eeprom" ;

    public final String USER_PROGRAM = "build" + File.separator + SourceFile + ".hex" ;

    public final String AVRDUDE = "hardware" + File.separator + "tools" + File.separator + "avr" + File.separator + "bin" + File.separator + "avrdude";
    public final String AVRDUDE_CONF = "hardware" + File.separator + "tools" + File.separator + "avr" + File.separator + "etc" + File.separator + "avrdude.conf";
    public String AVRDUDE_OPTION() {
        // -q -q keeps avrdude quiet, -V skips verification after writing, -carduino picks the
        // Arduino bootloader protocol at 115200 baud, and -D skips the chip erase.
        return  "-q -q -V -p" + boardType.mcu.optionMCU + " -carduino -b115200 -D";
    } ;

    public final String ObjDump = "hardware" + File.separator + "tools" + File.separator + "avr" + File.separator + "bin" + File.separator  + "avr-objdump";

    /**
     * Delegates to the board, so the limit follows the BoardType given to the constructor.
     */
    public int maxSize() {
        return boardType.MaxProgramSize() ;
    }

}
