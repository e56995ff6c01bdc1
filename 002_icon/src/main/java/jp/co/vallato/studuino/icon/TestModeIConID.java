/*
 * Gives each test-mode icon a fixed int code read through getID: movement, stop and simple outputs
 * take 0 to 12, the DC motor entries take 0x10 and 0x11, and the eight servos run from 0x20 for
 * ServoMotor1 to 0x27 for ServoMotor8.
 */
package jp.co.vallato.studuino.icon;

enum TestModeIConID {
    Forward(0),
    Backward(1),
    ForwardRight(2),
    BackwardRight(3),
    ForwardLeft(4),
    BackwardLeft(5),
    ClockWise(6),
    CounterClockWise(7),
    Stop(8),
    Buzzer(9),
    LED(10),
    ColorLED(11),
    Melody(12),
    DCMotor(0x10),
    DCMotorCalib(0x11),
    ServoMotor1(0x20),
    ServoMotor2(0x21),
    ServoMotor3(0x22),
    ServoMotor4(0x23),
    ServoMotor5(0x24),
    ServoMotor6(0x25),
    ServoMotor7(0x26),
    ServoMotor8(0x27);


    private int id;

    private TestModeIConID(int id){
        this.id = id;
    }

    public int getID(){
        return id;
    }
}
