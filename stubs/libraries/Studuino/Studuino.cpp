// Stand-in for the board library (not the maker's); see Studuino.h.
#include "Studuino.h"

// DC motor pins of this stand-in: PWM and direction per motor
static const byte MOTOR_PWM[2] = { 3, 5 };
static const byte MOTOR_DIR[2] = { 6, 13 };
// servo connectors in the order SetServomotorCalibration's offsets come
static const byte SERVO_PIN[8] = { 2, 4, 7, 8, 9, 10, 11, 12 };

void Studuino::InitBluetooth() { Serial.begin(115200); }

void Studuino::InitDCMotorPort(byte port)
{
	pinMode(MOTOR_PWM[port], OUTPUT);
	pinMode(MOTOR_DIR[port], OUTPUT);
	rate[port] = 255;
}

void Studuino::InitServomotorPort(byte port)
{
	pinMode(port, OUTPUT);
	angle[port] = 90;
}

void Studuino::InitSensorPort(byte port, byte pid)
{
	if (pid == PIDLED || pid == PIDBUZZER) {
		pinMode(port, OUTPUT);
	} else if (pid == PIDPUSHSWITCH || pid == PIDTOUCHSENSOR) {
		pinMode(port, INPUT_PULLUP);
	} else {
		pinMode(port, INPUT);
	}
}

void Studuino::InitSensorPort(byte trig, byte echo, byte pid)
{
	pinMode(trig, OUTPUT);
	pinMode(echo, INPUT);
}

void Studuino::InitI2CPort(byte pid) {}

void Studuino::SetDCMotorCalibration(byte *r)
{
	rate[0] = r[0];
	rate[1] = r[1];
}

void Studuino::SetServomotorCalibration(char *o)
{
	for (byte i = 0; i < 8; i++) offset[i] = o[i];
}

void Studuino::motor(byte port, byte direction, byte power)
{
	digitalWrite(MOTOR_DIR[port], direction == REVERSE ? HIGH : LOW);
	analogWrite(MOTOR_PWM[port], (word)power * rate[port] / 255);
}

void Studuino::stopMotor(byte port, byte stop)
{
	analogWrite(MOTOR_PWM[port], 0);
	// a brake holds the driver's direction pin low as well
	if (stop == BRAKE) digitalWrite(MOTOR_DIR[port], LOW);
}

void Studuino::Move(byte direction, byte power, unsigned long ms, byte stop)
{
	// left and right motor power and direction for each move
	byte left = power, right = power;
	byte ldir = NORMAL, rdir = REVERSE;
	switch (direction) {
	case BACKWARD: ldir = REVERSE; rdir = NORMAL; break;
	case FORWARD_RIGHT: right = 0; break;
	case BACKWARD_RIGHT: right = 0; ldir = REVERSE; break;
	case FORWARD_LEFT: left = 0; break;
	case BACKWARD_LEFT: left = 0; rdir = NORMAL; break;
	case CLOCKWISE: rdir = NORMAL; break;
	case COUNTERCLOCKWISE: ldir = REVERSE; break;
	}
	motor(PORT_M1, ldir, left);
	motor(PORT_M2, rdir, right);
	delay(ms);
	stopMotor(PORT_M1, stop);
	stopMotor(PORT_M2, stop);
}

void Studuino::DCMotor(byte port, byte direction, byte power, unsigned long ms, byte stop)
{
	motor(port, direction, power);
	delay(ms);
	stopMotor(port, stop);
}

void Studuino::servo(byte pin, int degree)
{
	// one 50 Hz frame: 544 us at 0 degrees to 2400 us at 180
	digitalWrite(pin, HIGH);
	delayMicroseconds(544 + (long)degree * (2400 - 544) / 180);
	digitalWrite(pin, LOW);
}

void Studuino::SyncServomotors(byte *ports, byte *degrees, byte num, byte dt)
{
	// all servos step together, one degree every dt frames
	boolean moving = true;
	while (moving) {
		moving = false;
		for (byte i = 0; i < num; i++) {
			byte p = ports[i];
			char o = 0;
			for (byte k = 0; k < 8; k++) if (SERVO_PIN[k] == p) o = offset[k];
			int target = constrain(degrees[i] + o, 0, 180);
			if (dt == 0) angle[p] = target;
			else if (angle[p] < target) { angle[p]++; moving = true; }
			else if (angle[p] > target) { angle[p]--; moving = true; }
			servo(p, angle[p]);
		}
		delay(20 + dt);
	}
}

void Studuino::LED(byte port, byte on) { digitalWrite(port, on ? HIGH : LOW); }

void Studuino::Buzzer(byte port, word pitch, unsigned long ms)
{
	tone(port, pitch, ms);
	delay(ms);
}

void Studuino::Melody(byte port, word *pitches, float *beats, byte num, byte tempo)
{
	for (byte i = 0; i < num; i++) {
		unsigned long ms = (unsigned long)(60000.0 / tempo * beats[i]);
		if (pitches[i] != BZR_S) tone(port, pitches[i], ms);
		delay(ms);
	}
}

void Studuino::EnableIRReceiver() { irEnabled = true; }
void Studuino::DisableIRReceiver() { irEnabled = false; }

int Studuino::GetTouchSensorValue(byte port) { return digitalRead(port); }
int Studuino::GetPushSwitchValue(byte port) { return digitalRead(port); }
// no I2C devices on this stand-in: level, still and no colour
int Studuino::GetAccelerometerValue(byte axis) { return 0; }
int Studuino::GetGyroscopeValue(byte axis) { return 0; }
int Studuino::GetColorCode() { return 0; }
int Studuino::GetIRPhotoreflectorValue(byte port) { return analogRead(port); }

int Studuino::GetIRReceiverValue()
{
	// the length of one low pulse on A0 (the receiver idles high), 0 when none came
	if (!irEnabled) return 0;
	return (int)(pulseIn(PORT_A0, LOW, 10000) / 100);
}

int Studuino::GetLightSensorValue(byte port) { return analogRead(port); }
int Studuino::GetSoundSensorValue(byte port) { return analogRead(port); }
int Studuino::GetTemperatureSensorValue(byte port) { return analogRead(port); }

int Studuino::GetUltrasonicSensorValue(byte trig, byte echo)
{
	digitalWrite(trig, LOW);
	delayMicroseconds(2);
	digitalWrite(trig, HIGH);
	delayMicroseconds(10);
	digitalWrite(trig, LOW);
	// echo time in us to cm
	return (int)(pulseIn(echo, HIGH, 30000) / 58);
}

byte Studuino::UpdateBluetooth()
{
	return Serial.available() > 0 ? Serial.read() : 0;
}
