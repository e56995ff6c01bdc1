/*
 * Prints the port name that PortManager detects on this machine.
 */
package jp.co.vallato.studuino.block.bm;

public class TestPortMan {

	public static void main(String[] args) {
		
		PortManager port = PortManager.getInstance();
		String pname = port.getPortName();
		System.out.println("Port Name: " + pname );
	}

}
