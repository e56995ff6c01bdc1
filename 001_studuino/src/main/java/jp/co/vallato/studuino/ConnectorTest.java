/*
 * Tests that a Connector can open the port PortManager reports, and closes it only when opening
 * succeeded.
 */
package jp.co.vallato.studuino;

import jp.co.vallato.studuino.block.bm.PortManager;

import org.junit.Assert;
import org.junit.Test;

public class ConnectorTest {

	@Test
	public void testOpenClose() {
		Connector conn = new Connector();
		String portName = PortManager.getInstance().getPortName();
		boolean isOpend = conn.openPort(portName);
		if(isOpend) {
			conn.closePort();
		}
		Assert.assertEquals(isOpend, true);
	}
}
