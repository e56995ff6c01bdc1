/*
 * Keeps one shared serial connection to a board and exchanges short byte messages over it.
 * openPort picks a port by name prefix, sets it to 115200 baud, 8 data bits, 1 stop bit and no
 * parity, and fills the in and out streams that every send, receive and clear method uses, so it
 * must succeed first. syncSend frames a payload with a counter byte and reads one reply byte; the
 * receive methods copy raw bytes into a caller's list. Registered IDisconnected listeners are told
 * when syncSend or syncRecv2 hits an IOException.
 */
package jp.co.vallato.studuino.icon.communication;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class RobotConnector {

	final int ACK = 0x01;
	final int NACK = 0xFF;
	final int RET_ACK = 1;
	final int RET_NACK = 2;
	final int NO_RESPONSE = 0;
	final int NOT_CONNECT = 3;
	final int RECV_SUCCESS = 4;
	final int DCMotorCalib = 0x11;

	final byte HEADER = (byte) 0xED;
	final byte FOOTER = (byte) 0xDE;

	private final int BAUDRATE = 115200;
	private SerialPort targetPort;

	/**
	 * Sequence byte placed in each syncSend frame; openPort resets it to 0, and it advances only
	 * on an ACK or NACK reply, so a resent frame keeps the same number.
	 */
	int Counter;
	String comPortName;

	private static final String PORT_NAMES[] = { "/dev/tty.usbserial",
			"/dev/tty.Plser", "/dev/ttyACM0", "/dev/ttyUSB0", "COM3", };
	OutputStream out;
	InputStream in;
	
	public interface IDisconnected {
		public void onDisconnected(String reason);
	}
	
	List<IDisconnected> listeners = new ArrayList<IDisconnected>();

	/**
	 * Created eagerly at class load, so every caller of getInstance shares the same port, streams
	 * and Counter.
	 */
	private static RobotConnector mRobotConnector = new RobotConnector();

	private RobotConnector() {

	}

	public static RobotConnector getInstance() {
		return mRobotConnector;
	}

	public boolean openPort() {
		try {
			CommPortIdentifier portId = null;
			Enumeration portEnum = CommPortIdentifier.getPortIdentifiers();
			while (portEnum.hasMoreElements()) {
				CommPortIdentifier currPortId = (CommPortIdentifier) portEnum
						.nextElement();
				// The break only leaves this inner loop, so scanning goes on and the last matching
				// port in the enumeration is the one opened.
				for (String portName : PORT_NAMES) {
					if (currPortId.getName().startsWith(portName)) {
						portId = currPortId;
						break;
					}
				}
			}
			if (portId == null) {
				System.out.println("Could not find COM port.");
				return false;
			}
			targetPort = (SerialPort) portId.open("serial", 2000);
			targetPort.setSerialPortParams(BAUDRATE, SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			targetPort.setDTR(true);
			Counter = 0;
			in = targetPort.getInputStream();
			out = targetPort.getOutputStream();
			// With no receive timeout and a threshold of one byte, reads wait for at least one
			// byte.
			targetPort.disableReceiveTimeout();
			targetPort.enableReceiveThreshold(1);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * If closing out throws, in and the port are not closed; targetPort keeps its value, so a
	 * later call tries again.
	 */
	public void closePort() {

		if (targetPort != null) {
			System.out.println("Closing the port.");
			try {
				out.close();
				in.close();
				targetPort.close();
			} catch (Exception e) {
				System.out.println("Encountered an error.");
			}
			System.out.println("Closed.");
		}
	}

	/**
	 * Only an ACK reply, or end-of-stream or an IOException once cnt has reached 10, ends the
	 * loop. The check runs before cnt is incremented, so up to 11 writes happen; any other reply
	 * byte causes another write.
	 */
	public int connect(byte data) {

		int MAX_RESENDCOUNT = 10;
		int fsuccess = NO_RESPONSE;
		int cnt = 0;
		byte DATA[] = new byte[1];
		DATA[0] = data;

		while (true) {
			try {
				out.write(DATA, 0, DATA.length);
				int recv = in.read();

				System.out.println(recv);
				if (recv == ACK) {
					fsuccess = RET_ACK;
					break;
				} else if (recv == -1) {
					if (cnt >= MAX_RESENDCOUNT) {
						fsuccess = NO_RESPONSE;
						break;
					}
				}
			} catch (IOException e) {
				if (cnt >= MAX_RESENDCOUNT) {
					fsuccess = NO_RESPONSE;
					break;
				}
			}
			cnt += 1;
		}
		return fsuccess;
	}

	/**
	 * Writes the byte twice and reads one reply; anything but ACK, including an IOException, gives
	 * NO_RESPONSE.
	 */
	public int connect2(byte data) {

		int fsuccess = NO_RESPONSE;
		try {
			out.write(data);
			out.write(data);
			int recv = in.read();

			if (recv == ACK)
				fsuccess = RET_ACK;
			else
				fsuccess = NO_RESPONSE;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return fsuccess;
	}

	public void resetBoard() {
		if (openPort()) {
			closePort();
		}
	}

	public int syncSend(byte data[], int retry, boolean showMsg) {

		int MAX_RESENDCOUNT = retry;
		// Frame layout: two HEADER bytes, the low 8 bits of Counter, the payload, then FOOTER. A
		// 3-byte payload with Counter 256 gives ED ED 00 d0 d1 d2 DE.
		byte send[] = new byte[data.length + 4];
		int fsuccess = RECV_SUCCESS;
		int cnt = 0;

		send[0] = HEADER;
		send[1] = HEADER;
		send[2] = (byte) Counter;

		for (int i = 0; i < data.length; i++) {
			send[i + 3] = data[i];
		}
		send[send.length - 1] = FOOTER;

		// A reply other than ACK, NACK or -1 causes a resend; if attempts run out that way the
		// result stays RECV_SUCCESS, and retry 0 writes nothing and returns RECV_SUCCESS.
		while (cnt < MAX_RESENDCOUNT) {
			try {
				out.write(send, 0, send.length);
				int recv = in.read();
				if (recv == ACK) {
					fsuccess = RET_ACK;
					Counter += 1;
					break;
				} else if (recv == NACK) {
					fsuccess = RET_NACK;
					Counter += 1;
					break;
				} else if (recv == -1) {
					if (cnt >= MAX_RESENDCOUNT - 1) {
						fsuccess = NO_RESPONSE;
						break;
					}
				}
			} catch (IOException e) {
				for (IDisconnected listener : listeners) {
					listener.onDisconnected("send");
				}
				fsuccess = NO_RESPONSE;
				break;
				
			}

		cnt += 1;
		}
		return fsuccess;
	}



	/**
	 * One read of at most 8 bytes; the result is always RECV_SUCCESS, and after an exception num
	 * stays 0, leaving the list unchanged.
	 */
	public int syncRecv(List<Byte> list) {
		int fsuccess = RECV_SUCCESS;
        byte[] data = new byte[8];
        int num = 0;

        try {
            num = in.read(data);
            System.out.println(String.format("Read bytes count: %d", num));
        } catch (Exception e) {
            System.out.println("Exception" + e.getMessage());
        }

        for (int i = 0; i < num; i++) {
            list.add(data[i]);
        }

        return fsuccess;
    }
	
	/**
	 * Reads exactly 60 bytes one at a time; on an IOException the bytes read so far stay in the
	 * list.
	 */
	public int syncRecv2(List<Byte> list) {

		int fsuccess = RECV_SUCCESS;

		int num = 60;
		try {
			for (int i = 0; i < num; i++) {
				list.add((byte) in.read());
			}
            System.out.println(String.format("Read bytes count: %d", num));
		} catch (IOException e) {
			for (IDisconnected listener : listeners) {
				listener.onDisconnected("receive");
			}

			fsuccess = NO_RESPONSE;
		} catch (Exception e) {
            System.out.println("Exception" + e.getMessage());
        }
        return fsuccess;
    }

	/**
	 * Drops only the bytes available right now; later arrivals are kept.
	 */
	public void bufferClear() {
		try {
			InputStream in = targetPort.getInputStream();
			int available = in.available();
			in.skip(available);
            System.out.println(String.format("%d data are skipped.", available));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int testModeDCMotorCalib(byte subCommand, byte power) {

		byte data1 = DCMotorCalib;
		byte data2 = subCommand;
		byte data3 = power;
		int ret;

        System.out.println(String.format("DC calib %d %d %d", data1, data2, data3));

		// With retry 1 one frame is written; syncSend never returns NOT_CONNECT, so only
		// NO_RESPONSE passes the check below.
		ret = syncSend(new byte[] { data1, data2, data3 }, 1, false);

		// Only failures are passed through; any other result counts as success
		if (ret != NOT_CONNECT && ret != NO_RESPONSE)
			ret = RECV_SUCCESS;

		return ret;

	}


	public void addOnDisconnected(IDisconnected listener) {
		listeners.add(listener);
	}

	public void removeOnDisconnected(IDisconnected listener) {
		listeners.remove(listener);
	}
}
