/*
 * Two constants, MOTOR1 and MOTOR2, each identifying one DC motor.
 */
package jp.co.vallato.studuino.icon;

enum DCMOTOR{
	MOTOR1,
	MOTOR2
}
