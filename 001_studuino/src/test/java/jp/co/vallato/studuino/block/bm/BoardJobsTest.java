/*
 * Tests the build server end to end over a loopback socket. The class starts one server through
 * ServerTest.startServer and opens a fresh client socket before each test. Each test writes
 * user/artecRobot.cpp, sends a command such as RUN, and checks the text answer, then the
 * BoardStandIn upload log or the options in Main.bc. The board, the port and Main.version are
 * static and shared, so any test that stops or replaces board must restore a "328p" one in
 * finally.
 */
package jp.co.vallato.studuino.block.bm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import jp.co.vallato.studuino.BoardStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The build server's board jobs against the board stand-in, through Main.main and its socket.
 */
public class BoardJobsTest {

	/**
	 * Bodies are placed inside setup(); SKETCH_TAIL closes setup and adds an empty loop so the
	 * sketch compiles.
	 */
	static final String SKETCH_HEAD = "#include \"Studuino.h\"\nStuduino board;\nvoid setup(void) {\n"
			+ "board.InitSensorPort(PORT_A0, PIDLED);\n";
	static final String SKETCH_TAIL = "}\nvoid loop(void) {\n}\n";

	static BoardStandIn board;
	/**
	 * The client side of the connection for the current test.
	 */
	static Socket server;
	static int port;

	@BeforeClass
	public static void start() throws Exception {
		board = new BoardStandIn("328p");
		// The port is read back from the file that Main.main writes once it is listening.
		port = ServerTest.startServer();
	}

	@AfterClass
	public static void stop() throws Exception {
		// The per-test socket is already closed by now, so FINISH goes over a new connection; the
		// server answers ACK and stops.
		Socket s = new Socket("127.0.0.1", port);
		s.setSoTimeout(300000);
		ServerTest.command(s, "FINISH", "ACK;\r\n");
		s.close();
		board.stop();
	}

	@Before
	public void connect() throws Exception {
		server = new Socket("127.0.0.1", port);
		server.setSoTimeout(300000); // a hung build fails the test
		// Clearing the log means await and first only see what this test caused.
		board.clearLog();
	}

	@After
	public void disconnect() throws Exception {
		// BREAK drops this client so the server can accept the next test's connection.
		server.getOutputStream().write("BREAK".getBytes("ASCII"));
		server.close();
		// One test sets version 2; resetting it keeps later builds on version 1.
		Main.version = 1;
	}

	static void writeSketch(String body) throws IOException {
		new File("user").mkdirs();
		FileWriter w = new FileWriter("user/artecRobot.cpp");
		w.write(SKETCH_HEAD + body + SKETCH_TAIL);
		w.close();
	}

	static String answer(String name) {
		// The middle field is the name's length plus 3; for "/dev/ttyUSB0" that is 12 + 3 = 15.
		return name + ";\r\n" + (name.length() + 3) + ";\r\nFINISH\r\n";
	}

	@Test
	public void runBuildsAndUploadsTheSketch() throws Exception {
		writeSketch("board.LED(PORT_A0, ON);\ndelay(500UL);\n");
		// Deleting the hex first means the upload can only match a file this RUN built.
		new File("../common/tools/build/artecRobot.cpp.hex").delete();
		assertEquals(answer("/dev/ttyUSB0"), ServerTest.command(server, "RUN", "FINISH\r\n"));
		assertEquals(BoardStandIn.upload("../common/tools/build/artecRobot.cpp.hex"), board.await("upload"));
		// The 328p board leads to atmega328p at 8 MHz.
		assertTrue(Main.bc.CompilerOption().contains("-mmcu=atmega328p -DF_CPU=8000000L"));
	}

	@Test
	public void compileErrorAnswersErrWithItsCodeAndWritesTheLog() throws Exception {
		writeSketch("board.LED(PORT_A0, ON)\n"); // no semicolon
		// A snapshot of the working directory, compared later to show the error log was written.
		File[] before = new File(".").listFiles();
		// Each compile error answers ERR with its own code: 20 here, 17 for an undeclared call, 18
		// for a redefinition.
		assertEquals("ERR;\r\n20;\r\nFINISH\r\n", ServerTest.command(server, "RUN", "FINISH\r\n"));
		writeSketch("undeclared();\n");
		assertEquals("ERR;\r\n17;\r\nFINISH\r\n", ServerTest.command(server, "RUN", "FINISH\r\n"));
		writeSketch("}\nint x = 1;\nint x = 2;\nvoid f() {\n");
		assertEquals("ERR;\r\n18;\r\nFINISH\r\n", ServerTest.command(server, "RUN", "FINISH\r\n"));
		// more error text than a pipe holds
		StringBuilder many = new StringBuilder();
		for (int i = 0; i < 2000; i++) {
			many.append("undeclared" + i + "();\n");
		}
		writeSketch(many.toString());
		// The answer arriving within the socket timeout shows the build did not stall on the large
		// output.
		assertEquals("ERR;\r\n17;\r\nFINISH\r\n", ServerTest.command(server, "RUN", "FINISH\r\n"));
		assertTrue(new File(".").listFiles().length > before.length);
		// No upload is recorded once compiling has failed.
		assertEquals(null, board.first("upload"));
	}

	@Test
	public void versionTwoPrebuildsTheBoardLibrary() throws Exception {
		File lib = new File("../common/tools/build/Studuino/Studuino.cpp.o");
		// Deleting the object first means exists() afterwards can only be true if this build made
		// it.
		lib.delete();
		writeSketch("board.LED(PORT_A0, OFF);\n");
		Main.version = 2;
		assertEquals(answer("/dev/ttyUSB0"), ServerTest.command(server, "RUN", "FINISH\r\n"));
		assertTrue(lib.exists());
		assertNotNull(board.await("upload"));
	}

	@Test
	public void testCommandsUploadTheirBoardPrograms() throws Exception {
		// Each pair is a command and the hex under etc/ that the board must receive.
		String[][] jobs = { { "CALIB", "calibration.cpp.hex" }, { "TEST", "ar.cpp.hex" }, { "TESTA", "ar.cpp.hex_ACC" },
				{ "TESTG", "ar.cpp.hex_GYRO" }, { "TESTC", "ar.cpp.hex_COLOR" }, { "TESTI", "ar.cpp.hex_IRREMOTE" } };
		for (String[] job : jobs) {
			board.clearLog();
			assertEquals(answer("/dev/ttyUSB0"), ServerTest.command(server, job[0], "FINISH\r\n"));
			// job[0] as the message names the command that failed.
			assertEquals(job[0], BoardStandIn.upload("etc/" + job[1]), board.await("upload"));
		}
	}

	@Test
	public void runWithNoBoardAnswersErrOne() throws Exception {
		board.stop();
		try {
			writeSketch("board.LED(PORT_A0, ON);\n");
			assertEquals("ERR;\r\n1;\r\nFINISH\r\n", ServerTest.command(server, "RUN", "FINISH\r\n"));
			// the board's by-id link is listed but its port is gone: avrdude cannot open it
			Path byId = Paths.get("/dev/serial/by-id/usb-Prolific_Technology_Inc._USB-Serial_Controller-if00-port0");
			Files.createDirectories(byId.getParent());
			// The relative link resolves to /dev/ttyUSB0, which is gone after stop.
			Files.createSymbolicLink(byId, Paths.get("../../ttyUSB0"));
			try {
				assertEquals("ERR;\r\n1;\r\nFINISH\r\n", ServerTest.command(server, "RUN", "FINISH\r\n"));
			} finally {
				Files.delete(byId);
			}
		} finally {
			// Restores a 328p board for the later tests.
			board = new BoardStandIn("328p");
		}
	}

	@Test
	public void resetAnswersThePortName() throws Exception {
		assertEquals(answer("/dev/ttyUSB0"), ServerTest.command(server, "RESET", "FINISH\r\n"));
	}

	@Test
	public void boardTypeFromTheSignatureChoosesTheMcu() throws Exception {
		board.stop();
		board = new BoardStandIn("168");
		try {
			writeSketch("board.LED(PORT_A0, ON);\n");
			assertEquals(answer("/dev/ttyUSB0"), ServerTest.command(server, "RUN", "FINISH\r\n"));
			assertTrue(Main.bc.CompilerOption().contains("-mmcu=atmega168"));
			assertTrue(Main.bc.AVRDUDE_OPTION().contains("-patmega168"));
			// avrdude checks the signature against -p, so the upload shows the MCU matched
			assertNotNull(board.await("upload"));
		} finally {
			board.stop();
			board = new BoardStandIn("328p");
		}
	}

	@Test
	public void testPortManPrintsTheBoardsPort() throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.io.PrintStream old = System.out;
		// TestPortMan prints to System.out, so its output is captured here and the old stream is
		// put back in finally.
		System.setOut(new java.io.PrintStream(out, true));
		try {
			TestPortMan.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Passing the output as the message shows what was printed if the check fails.
		assertTrue(out.toString(), out.toString().contains("Port Name: /dev/ttyUSB0\n"));
	}
}
