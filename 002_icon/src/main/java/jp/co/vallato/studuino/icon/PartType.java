/*
 * Three part kinds, IN, OUT and OPTION_IN, with no fields.
 */
package jp.co.vallato.studuino.icon;

enum PartType{
	IN,
	OUT,
	OPTION_IN
}
