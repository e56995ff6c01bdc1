/*
 * Enumerates seven single-letter connector constants in a fixed declaration order.
 */
package jp.co.vallato.studuino.icon;

enum Connector{
	P,
	A,
	D,
	M,
	I,
	S,
	U
}
