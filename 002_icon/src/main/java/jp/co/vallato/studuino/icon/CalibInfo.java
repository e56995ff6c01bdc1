/*
 * Holds calibration values for eight servos and two DC motors in one shared instance, and loads
 * them from or saves them to two small binary files. Each file stores one byte per entry in array
 * order. getDataForStore packs the same values into a ten-byte array.
 */
package jp.co.vallato.studuino.icon;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CalibInfo {
	
	/**
	 * Servo offsets, default 0; isServoCalibrated treats any nonzero entry as calibrated.
	 */
	int servo[] = {0,0,0,0,0,0,0,0};
	/**
	 * DC motor values, default 255; isDCCalibrated treats 100 and 255 as uncalibrated.
	 */
	int dc[] = {255, 255};
	String pathServoInfo = "../common/sv_offset_ini";
	String pathDCInfo = "../common/dc_calib_ini";
	
	/**
	 * Created eagerly; the arrays keep their defaults until readFromFile runs.
	 */
	private static CalibInfo instance = new CalibInfo();
	public static CalibInfo getInstance() {
	    return instance;
	  }
	private CalibInfo() {  }
	
	public int getServoInfo(int index){
		if(index >= 0 && index <= servo.length){
			return servo[index];
		}else{
			throw new ArrayIndexOutOfBoundsException(index);
		}
	}
	
	public void setServoInfo(int index, int offset){
		if(index >= 0 && index <= servo.length){
			servo[index] = offset;
		}else{
			throw new ArrayIndexOutOfBoundsException(index);
		}
	}
	
	public int getDCInfo(int index){
		if(index >= 0 && index <= dc.length){
			return dc[index];
		}else{
			throw new ArrayIndexOutOfBoundsException(index);
		}
	}
	
	public void setDCInfo(int index, int value){
		if(index >= 0 && index <= dc.length){
			dc[index] = value;
		}else{
			throw new ArrayIndexOutOfBoundsException(index);
		}
	}

	/**
	 * Values of 100 or more are scaled to percent with integer division: 255 gives 100, 200 gives
	 * 78 and 100 gives 39. Smaller values are returned unchanged.
	 */
	public int getDCRateInfo(int index){
		if(index >= 0 && index <= dc.length){
			if(dc[index] >= 100){
				return dc[index]*100/255;
			}else{
				return dc[index];
			}
		}else{
			throw new ArrayIndexOutOfBoundsException(index);
		}
	}
	
	public boolean isServoCalibrated(){
		for(int i=0 ; i < servo.length ; i++){
			if(servo[i] != 0) return true;
		}
		return false;
	}
	public boolean isDCCalibrated(){
		for(int i=0 ; i < dc.length ; i++){
			if(dc[i]!= 100 &&  dc[i]!= 255) return true;
		}
		return false;
	}
	
	/**
	 * Saving is the only effect, because the values in memory are already current.
	 */
	public void update(){
		writeToFile();
	}

	public void readFromFile() {
		try(FileInputStream fis = new FileInputStream(pathServoInfo)){
			// read returns 0 to 255, or -1 at end of file. The byte cast restores the sign, so 253
			// reads back as -3, and -1 is stored for entries past the end.
			for(int i = 0; i < servo.length ; i++){
				// offsets are stored as signed bytes
				servo[i] = (byte)fis.read();
			}
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try (FileInputStream fis = new FileInputStream(pathDCInfo)) {
			for(int i = 0; i < dc.length ; i++){
				// DC values are read unsigned, 0 to 255; a short file leaves -1 in the remaining
				// entries.
				dc[i] = fis.read();
			}
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}

	void writeToFile(){
		try(FileOutputStream fo = new FileOutputStream(pathServoInfo)){
			for(int i = 0; i < servo.length ; i++){
				// write keeps only the low eight bits, so an offset of -3 is written as 253.
				fo.write(servo[i]);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try(		FileOutputStream fo = new FileOutputStream(pathDCInfo)){

			for(int i = 0; i < dc.length ; i++){
				fo.write(dc[i]);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Bytes 0 to 7 hold the servo offsets and bytes 8 and 9 the two DC values, each cut to its low
	 * eight bits.
	 */
	public byte[] getDataForStore(){
		byte[] result = new byte[10];
		int i = 0;
		for(int elm : servo){
			result[i++] = (byte)elm;
		}
		
		result[i++] = (byte)dc[0];
		result[i++] = (byte)dc[1];
		return result;
	}
}
