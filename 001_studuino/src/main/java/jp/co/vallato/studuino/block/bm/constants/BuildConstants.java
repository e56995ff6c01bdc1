/*
 * Static counterpart of BuildConst with the board fixed at an atmega168 running at 8 MHz. Every
 * path and file list matches BuildConst, and the compiler and linker options equal what
 * BuildConst's methods build for that MCU and clock, but here they are constant strings. The
 * avrdude option differs from BuildConst's. All values are set once at class initialisation, the
 * class cannot be instantiated, and it has no counterpart to maxSize.
 */
package jp.co.vallato.studuino.block.bm.constants;

import java.io.File;

/**
 * ビルド処理の各設定値
 */
public class BuildConstants {

    /**
     * Private so the class is used only through its static members.
     */
    private BuildConstants() {}

    public static String LibStuduinoHeader   = "libraries"    + File.separator + "Studuino" + File.separator + "libdefine.h"; //ライブラリヘッダパス
    public static String LibStuduinoSource   = "libraries"    + File.separator + "Studuino" + File.separator + "Studuino.cpp"; //ライブラリソースパス
    public static String LibStuduinoObject   = "build"        + File.separator + "Studuino" + File.separator + "Studuino.cpp.o"; //ライブラリオブジェクトパス

    /**
     * Final, unlike UserCodePath on the next line, which any caller may reassign for every user of
     * the class.
     */
    public static final String ArduinoSystemPath = ".." + File.separator + "common" + File.separator + "tools" + File.separator;
    public static String UserCodePath = "." + File.separator + "user" + File.separator;

    /**
     * Static and mutable, but ObjectFile, ElfFile, EepFile and USER_PROGRAM copy its value once
     * when the class initialises, so changing it later does not rename those outputs.
     */
    public static String SourceFile          = "artecRobot.cpp";

    public static final String Compiler = "hardware" + File.separator + "tools" + File.separator + "avr" + File.separator + "bin" + File.separator + "avr-g++";
    /**
     * Fixed to -mmcu=atmega168 and -DF_CPU=8000000L, so unlike BuildConst.CompilerOption, which
     * builds the same text from a BoardType, this constant cannot follow another MCU or clock.
     */
    public static final String CompilerOption = "-c -g -Os -w -fno-exceptions -ffunction-sections -fdata-sections -fno-threadsafe-statics -MMD -mmcu=atmega168 -DF_CPU=8000000L -DARDUINO=10603 -DARDUINO_AVR_PRO -DARDUINO_ARCH_AVR" ;

    /**
     * Final fixes only the array reference; its elements can still be overwritten, and such a
     * change would reach every user of the class.
     */
    public static final String[] IncludeFiles = {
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

    public static final String ObjectFile = "build" + File.separator + SourceFile + ".o";

    /**
     * The same 24 core objects as the BuildConst list.
     */
    public static final String[] SystemObjectFiles = {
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

    public static final String Archiver = "hardware" + File.separator + "tools" + File.separator + "avr" + File.separator + "bin" + File.separator + "avr-ar";
    /**
     * Makes avr-ar replace or insert members, create the archive if it is missing, and write a
     * symbol index.
     */
    public static final String ArchiverOption = "rcs";
    public static final String ArchiverFile =  "build" + File.separator + "core.a" ;

    public static final String Linker = "hardware" + File.separator + "tools"+ File.separator + "avr" +  File.separator + "bin"+ File.separator +"avr-gcc";
    /**
     * Equal to BuildConst.LinkerOption for an atmega168; --gc-sections removes sections that
     * nothing references.
     */
    public static final String LinkerOption =  "-w -Os -Wl,--gc-sections -mmcu=atmega168";
    public static final String ElfFile =  "build" + File.separator + SourceFile + ".elf" ;

    /**
     * Library objects for the newer layout, including both the avr and the sam Servo builds.
     */
    public static final String[] LinkFiles = {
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
     * Two tokens in one string: the build directory and the -lm math-library flag.
     */
    public static final String LinkDirectory ="build" + " -lm";

    public static final String  Objcopy = "hardware" + File.separator + "tools" + File.separator + "avr" + File.separator + "bin" +   File.separator + "avr-objcopy";
    /**
     * Extracts only .eeprom as Intel HEX at address 0, while ObjcopyOption2 strips .eeprom and
     * keeps the rest.
     */
    public static final String ObjcopyOption1 = "-O ihex -j .eeprom --set-section-flags=.eeprom=alloc,load --no-change-warnings --change-section-lma .eeprom=0";
    public static final String EepFile = "build" + File.separator + SourceFile + ".eep";
    public static final String ObjcopyOption2 = "-O ihex -R .eeprom" ;

    /**
     * Intel HEX flash image named after SourceFile as it stood at class initialisation.
     */
    public static final String USER_PROGRAM = "build" + File.separator + SourceFile + ".hex";

    public static final String AVRDUDE = "hardware" + File.separator + "tools" + File.separator + "avr" + File.separator + "bin" + File.separator + "avrdude";
    public static final String AVRDUDE_CONF = "hardware" + File.separator + "tools" + File.separator + "avr" + File.separator + "etc" + File.separator + "avrdude.conf";
    /**
     * Unlike BuildConst.AVRDUDE_OPTION, -v makes avrdude print verbose progress, and without -V
     * the written flash is verified; the part is fixed at atmega168.
     */
    public static final String AVRDUDE_OPTION = "-v -patmega168 -carduino -b115200 -D" ;

    /**
     * The same objdump path as in BuildConst.
     */
    public static final String ObjDump = "hardware" + File.separator + "tools" + File.separator + "avr" + File.separator + "bin" + File.separator  + "avr-objdump";

}
