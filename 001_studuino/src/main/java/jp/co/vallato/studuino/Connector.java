package jp.co.vallato.studuino;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *     Connector.java : CommPortIdentifierを使用したシリアル通信
 */
public class Connector {

	private final int BAUDRATE = 115200;
	
	/**
	 * Connector本体
	 */
	private SerialPort targetPort;
	OutputStream out;
	InputStream in;
	
	/**
	 * Open Port by improved comm package : CommPortIdentifier
	 * @param portName String Port Name
	 * @return true if open
	 */
	public boolean openPort(String portName) {
        try {
            CommPortIdentifier pid = CommPortIdentifier.getPortIdentifier(portName);
            // Waits up to 2000 ms for the port to be released by its current owner before failing.
            targetPort = (SerialPort)pid.open("serial", 2000);
            targetPort.setSerialPortParams(BAUDRATE,
                	SerialPort.DATABITS_8,
                	SerialPort.STOPBITS_1,
                	SerialPort.PARITY_NONE);
			// DTR is raised right after configuring the line, before the streams are taken.
			targetPort.setDTR(true);
            in = targetPort.getInputStream();
            out = targetPort.getOutputStream();
            // Reads block until at least one byte arrives; receive() switches to a 500 ms timeout
            // on each call.
            targetPort.disableReceiveTimeout();
            targetPort.enableReceiveThreshold(1);
            
        } catch (NoSuchPortException e) {
        	System.out.println(String.format("Could not find the port: %s.", portName));
        	return false;
        } catch (Exception e) {
            System.out.println(String.format("Com Port error: %s", e.getMessage()));
            e.printStackTrace();
            if (targetPort != null) targetPort.close();
            return false;
		}
        return true;
	}
	
	/**
	 * close port if opend
	 */
	public void closePort() {
        // Does nothing if openPort never succeeded; targetPort is not cleared, so a second call
        // closes again.
        if (targetPort != null) {
        	System.out.println("Closing the port.");
            try {
    			out.close();
    			in.close();
                targetPort.close();
            } catch (Exception e) {
                System.out.println(String.format("Com Port error: %s", e.getMessage()));
                e.printStackTrace();
            }
            System.out.println("Closed.");
        }	
	}
	
	/**
	 * send data to the port
	 *
	 * @param data
	 */
	public void send(byte[] data) {
        try {
			// Write failures are printed and swallowed, so the caller never learns that a send
			// failed.
			out.write(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * receive data from the port 
	 * by CommPortIdentifier, use timeout
	 *
	 * @return read 1byte data (-1: no data)
	 * @throws IOException
	 */
	public int receive() throws IOException {
		// Stays -1 when the timeout cannot be set, which callers treat the same as no data.
		int c = -1;
		try {
			// try to read data BUT timeout 500mS
			targetPort.enableReceiveTimeout(500);
			c = in.read();
		} catch (UnsupportedCommOperationException e) {
			e.printStackTrace();
		}
		return c;
	}	

	/**
	 * receive up to countMax bytes, stopping at the first timeout
	 * @param readdata buffer for the received bytes
	 * @param countMax maximum number of bytes to read
	 * @return number of bytes received
	 */
    public int receive(byte[] readdata, int countMax) {
        int count = 0;
        // Stops at the first -1, so the returned count is the length of the leading run of
        // received bytes; readdata must hold at least countMax bytes.
        for (int cnt = 0; cnt < countMax; cnt++) {
            try {
                int ret = receive();
                if (ret != -1) {
                    readdata[cnt] = (byte)ret;
                    count++;
                } else {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An IOException skips this slot without storing a byte, so later bytes may land
                // after an unfilled index.
                continue;
            }
        }
        return count;
    }
 }
