package jp.co.vallato.studuino.block.bm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.Test;

/**
 * The build server as a client sees it: started through Main.main, found through portNumber.info.
 */
public class ServerTest {

	/** Starts Main.main on its own thread and returns the port it wrote to portNumber.info. */
	static int startServer(final String... args) throws Exception {
		File info = new File(Main.portNumberFile);
		info.delete();
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					Main.main(args);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		t.setDaemon(true);
		t.start();
		for (int i = 0; i < 100 && info.length() < 4; i++) {
			Thread.sleep(50);
		}
		DataInputStream in = new DataInputStream(new FileInputStream(info));
		try {
			return in.readInt();
		} finally {
			in.close();
		}
	}

	/** Sends one command and reads the answer up to its closing line. */
	static String command(Socket s, String cmd, String last) throws IOException {
		s.getOutputStream().write(cmd.getBytes("ASCII"));
		s.getOutputStream().flush();
		InputStream in = s.getInputStream();
		StringBuilder sb = new StringBuilder();
		int c;
		while (!sb.toString().endsWith(last) && (c = in.read()) != -1) {
			sb.append((char) c);
		}
		return sb.toString();
	}

	@Test
	public void ipaddrBreakAndFinish() throws Exception {
		int port = startServer();
		assertTrue(port >= 49212);
		Socket s = new Socket("127.0.0.1", port);
		String ip = InetAddress.getLocalHost().getHostAddress();
		String answer = command(s, "IPADDR\r\n", "FINISH\r\n");
		assertEquals(ip + ";\r\n" + (ip.length() + 3) + ";\r\nFINISH\r\n", answer);

		// BREAK drops this client; the server takes the next one
		s.getOutputStream().write("BREAK".getBytes("ASCII"));
		assertEquals(-1, s.getInputStream().read());
		s.close();

		// a second server started meanwhile takes the next free port; only -v:2 changes the version
		int second = startServer("-v:3");
		assertTrue(second > port);
		assertEquals(1, Main.version);
		Socket s2 = new Socket("127.0.0.1", second);
		assertEquals("ACK;\r\n", command(s2, "FINISH", "ACK;\r\n"));
		s2.close();

		s = new Socket("127.0.0.1", port);
		assertTrue(command(s, "IPADDR", "FINISH\r\n").startsWith(ip + ";"));
		assertEquals("ACK;\r\n", command(s, "FINISH", "ACK;\r\n"));
		assertEquals(-1, s.getInputStream().read());
		s.close();
		// the server has stopped: its port is free again
		Thread.sleep(200);
		new java.net.ServerSocket(port, 0, InetAddress.getByName("127.0.0.1")).close();
	}
}
