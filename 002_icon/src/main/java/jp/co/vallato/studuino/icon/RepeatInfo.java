/*
 * One repeat pair: start and end positions plus a loop count, each defaulting to -1 or 0.
 */
package jp.co.vallato.studuino.icon;

class RepeatInfo
{
	public int start = -1;
	public int end = -1;
	public int loopNumber = 0; 

	public RepeatInfo() {}
}
