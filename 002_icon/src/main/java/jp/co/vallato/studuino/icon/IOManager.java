/*
 * Holds one shared robot I/O status object, created at class load and returned by getIO.
 */
package jp.co.vallato.studuino.icon;

public class IOManager {
	private static stRobotIOStatus mIOStatus = new stRobotIOStatus();

	private static IOManager mIOManager = new IOManager();


	private IOManager(){

	}

	public static stRobotIOStatus getIO(){
		return mIOStatus;
	}

}
