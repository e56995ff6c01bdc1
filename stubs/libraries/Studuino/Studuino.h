// Stand-in for the board library (not the maker's): only what the icon GUI's sketch generator
// emits, each doing the plain work with the Arduino API. Pin choices for the motors are this
// stand-in's own.
#ifndef STUDUINO_H
#define STUDUINO_H

#include <Arduino.h>

// Connectors
#define PORT_M1  0
#define PORT_M2  1
#define PORT_D2  2
#define PORT_D4  4
#define PORT_D7  7
#define PORT_D8  8
#define PORT_D9  9
#define PORT_D10 10
#define PORT_D11 11
#define PORT_D12 12
#define PORT_A0  A0
#define PORT_A1  A1
#define PORT_A2  A2
#define PORT_A3  A3
#define PORT_A4  A4
#define PORT_A5  A5
#define PORT_A6  A6
#define PORT_A7  A7

// Parts
#define PIDPUSHSWITCH        1
#define PIDTOUCHSENSOR       2
#define PIDBUZZER            3
#define PIDLED               4
#define PIDLIGHTSENSOR       5
#define PIDSOUNDSENSOR       6
#define PIDIRPHOTOREFLECTOR  7
#define PIDIRRECEIVER        8
#define PIDTEMPERATURESENSOR 9
#define PIDACCELEROMETER     10
#define PIDGYROSCOPE         11
#define PIDCOLORSENSOR       12
#define PIDULTRASONICSENSOR  13

// Moves
#define FORWARD          0
#define BACKWARD         1
#define FORWARD_RIGHT    2
#define BACKWARD_RIGHT   3
#define FORWARD_LEFT     4
#define BACKWARD_LEFT    5
#define CLOCKWISE        6
#define COUNTERCLOCKWISE 7

#define BRAKE   0
#define COAST   1
#define NORMAL  0
#define REVERSE 1
#define ON      1
#define OFF     0
// speed 1..10 to PWM 0..255
#define DCMPWR(x) ((byte)((x) * 255 / 10))

#define X_AXIS  0
#define Y_AXIS  1
#define Z_AXIS  2
#define GX_AXIS 3
#define GY_AXIS 4
#define GZ_AXIS 5

// switches read LOW when pressed
#define STATUS_ON  0
#define STATUS_OFF 1
// GUI thresholds 0..15 to the 10-bit reading, accelerometer 0..10 (5 = level) to the reading
#define CONVERT_SENSORVALUE(x) ((x) << 6)
#define CONVERT_ACCSENS(x)     (((x) - 5) * 25)

#define TEMPO90  90
#define TEMPO120 120
#define TEMPO150 150

// Buzzer pitches in Hz, C4 to C8; BZR_S is a rest
#define BZR_S   0
#define BZR_C4  262
#define BZR_CS4 277
#define BZR_D4  294
#define BZR_DS4 311
#define BZR_E4  330
#define BZR_F4  349
#define BZR_FS4 370
#define BZR_G4  392
#define BZR_GS4 415
#define BZR_A4  440
#define BZR_AS4 466
#define BZR_B4  494
#define BZR_C5  523
#define BZR_CS5 554
#define BZR_D5  587
#define BZR_DS5 622
#define BZR_E5  659
#define BZR_F5  698
#define BZR_FS5 740
#define BZR_G5  784
#define BZR_GS5 831
#define BZR_A5  880
#define BZR_AS5 932
#define BZR_B5  988
#define BZR_C6  1047
#define BZR_CS6 1109
#define BZR_D6  1175
#define BZR_DS6 1245
#define BZR_E6  1319
#define BZR_F6  1397
#define BZR_FS6 1480
#define BZR_G6  1568
#define BZR_GS6 1661
#define BZR_A6  1760
#define BZR_AS6 1865
#define BZR_B6  1976
#define BZR_C7  2093
#define BZR_CS7 2217
#define BZR_D7  2349
#define BZR_DS7 2489
#define BZR_E7  2637
#define BZR_F7  2794
#define BZR_FS7 2960
#define BZR_G7  3136
#define BZR_GS7 3322
#define BZR_A7  3520
#define BZR_AS7 3729
#define BZR_B7  3951
#define BZR_C8  4186

class Studuino {
public:
	void InitBluetooth();
	void InitDCMotorPort(byte port);
	void InitServomotorPort(byte port);
	void InitSensorPort(byte port, byte pid);
	void InitSensorPort(byte trig, byte echo, byte pid);
	void InitI2CPort(byte pid);
	void SetDCMotorCalibration(byte *rate);
	void SetServomotorCalibration(char *offset);

	void Move(byte direction, byte power, unsigned long ms, byte stop);
	void DCMotor(byte port, byte direction, byte power, unsigned long ms, byte stop);
	void SyncServomotors(byte *ports, byte *degrees, byte num, byte dt);
	void LED(byte port, byte on);
	void Buzzer(byte port, word pitch, unsigned long ms);
	void Melody(byte port, word *pitches, float *beats, byte num, byte tempo);

	void EnableIRReceiver();
	void DisableIRReceiver();
	int GetTouchSensorValue(byte port);
	int GetPushSwitchValue(byte port);
	int GetAccelerometerValue(byte axis);
	int GetGyroscopeValue(byte axis);
	int GetColorCode();
	int GetIRPhotoreflectorValue(byte port);
	int GetIRReceiverValue();
	int GetLightSensorValue(byte port);
	int GetSoundSensorValue(byte port);
	int GetTemperatureSensorValue(byte port);
	int GetUltrasonicSensorValue(byte trig, byte echo);
	byte UpdateBluetooth();

private:
	void motor(byte port, byte direction, byte power);
	void stopMotor(byte port, byte stop);
	void servo(byte pin, int degree);
	byte rate[2];
	char offset[8];
	byte angle[13];
	boolean irEnabled;
};

#endif
