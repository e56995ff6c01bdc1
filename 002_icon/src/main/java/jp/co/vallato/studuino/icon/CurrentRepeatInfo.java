/*
 * Mutable record of a RepeatState plus start and end, which default to BLANK, -1 and -1; initSet
 * restores exactly those defaults.
 */
package jp.co.vallato.studuino.icon;

class CurrentRepeatInfo{
	public RepeatState status;
	public int start;
	public int end;
	public CurrentRepeatInfo(){
		status = RepeatState.BLANK;
		start = -1;
		end = -1;
	}
	public void initSet(){
		status = RepeatState.BLANK;
		start = -1;
		end = -1;		
	}
}
