/*
 * Clockwise and counterclockwise rotation directions as two enum constants.
 */
package jp.co.vallato.studuino.icon;

enum DIRECTION{
	CW,
	CCW
}
