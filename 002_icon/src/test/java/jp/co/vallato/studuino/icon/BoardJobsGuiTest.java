/*
 * Launches the real MainFrame once for the class and works it through the Gui helpers against a
 * BoardStandIn, whose log the tests check with await and first. The class setup saves startup_ini
 * and removes both calibration files, and the class teardown puts startup_ini back and removes
 * those files again. Before each test the program is reset from the menu and the board log is
 * emptied. After each test any MessageBox still open is disposed. The frame and board are static
 * and shared, so a test can depend on what an earlier test left behind.
 */
package jp.co.vallato.studuino.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JSlider;

import jp.co.vallato.studuino.BoardStandIn;
import jp.co.vallato.studuino.icon.forms.BigSpinner;
import jp.co.vallato.studuino.icon.forms.MessageBox;
import jp.co.vallato.studuino.icon.forms.MotorCalib;
import jp.co.vallato.studuino.icon.forms.SensorViewer;
import jp.co.vallato.studuino.icon.forms.SettingDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The GUI's board jobs against the board stand-in, chosen from the menus as a user does. In name
 * order: the board holds a program from one test to the next, as it would for a user.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoardJobsGuiTest {
	/**
	 * Shared by every test, because the GUI is started only once for the class.
	 */
	static MainFrame frame;
	/**
	 * Replaced inside the no-board test, and read again by the class teardown.
	 */
	static BoardStandIn board;
	static final File STARTUP = new File("../common/startup_ini");
	/**
	 * The startup file's bytes from before the run, written back in the teardown because the
	 * calibration-setting test changes that file.
	 */
	static byte[] startup;
	static final File SV_OFFSET = new File("../common/sv_offset_ini");
	static final File DC_CALIB = new File("../common/dc_calib_ini");

	@BeforeClass
	public static void open() throws Exception {
		// This must be read before anything can write KEY_CALIB into the file.
		startup = Files.readAllBytes(STARTUP.toPath());
		// start with no stored calibration
		SV_OFFSET.delete();
		DC_CALIB.delete();
		board = new BoardStandIn("328p");
		// MainFrame.main starts the GUI, and Gui.window then polls for up to 30 s until the frame
		// is showing.
		MainFrame.main(new String[0]);
		frame = Gui.window(MainFrame.class);
		Gui.idle();
	}

	@AfterClass
	public static void close() throws Exception {
		frame.dispose();
		if (board != null) board.stop();
		Files.write(STARTUP.toPath(), startup);
		SV_OFFSET.delete();
		DC_CALIB.delete();
	}

	@Before
	public void reset() throws Exception {
		// Empties every row, so each test places its blocks into blank rows.
		Gui.choose(frame, "menu.edit.reset");
		// Empties the log, so a null from first("upload") reflects only what this test caused.
		board.clearLog();
	}

	@After
	public void normal() throws Exception {
		// A box left open by a failed assertion would otherwise be the first showing MessageBox
		// that Gui.window returns in the next test.
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			if (w instanceof MessageBox) w.dispose();
		}
	}

	/** The text of the message box the GUI shows. */
	static String message(MessageBox box) {
		// The box's first JTextArea holds its whole message.
		return Gui.find(box, javax.swing.JTextArea.class).get(0).getText();
	}

	/**
	 * Waits for the box, checks that its text starts with the bundle's text for bodyKey, and then
	 * presses OK. startsWith is used so that any text after the bundle text still passes.
	 */
	static void ok(String bodyKey) throws Exception {
		MessageBox box = Gui.window(MessageBox.class);
		assertNotNull(bodyKey, box);
		assertTrue(message(box), message(box).startsWith(MainFrame.res.getString(bodyKey)));
		Gui.press(box, MainFrame.res.getString("Common.ButtonLabel.OK"));
	}

	@Test
	public void makeWritesBuildsAndUploadsTheSketch() throws Exception {
		Gui.drag(Gui.palette(frame, "MainFrame.lbLED.toolTipText"), EditTest.action(0, 0));
		Gui.drag(Gui.palette(frame, "MainFrame.lbMelody.toolTipText"), EditTest.action(0, 1));
		// The upload check then compares against a hex file that can only have come from this
		// build.
		new File("../common/tools/build/artecRobot.cpp.hex").delete();
		Gui.choose(frame, "menu.run.make");
		ok("MainFrame.TransferComplete.BodyText");
		// The make step writes the sketch here, and the file must equal the code that the frame
		// generates.
		String sketch = new String(Files.readAllBytes(new File("user/artecRobot.cpp").toPath()), "UTF-8");
		assertEquals(Gui.sketch(frame), sketch);
		assertEquals(BoardStandIn.upload("../common/tools/build/artecRobot.cpp.hex"), board.await("upload"));

		// a build error (here the board library is missing) shows the compiler's message
		File lib = new File("../common/tools/libraries/Studuino");
		File away = new File("../common/tools/libraries/Studuino.away");
		// Moving the library away makes the build fail. The finally block moves it back so that
		// later builds work.
		assertTrue(lib.renameTo(away));
		try {
			board.clearLog();
			Gui.choose(frame, "menu.run.make");
			MessageBox box = Gui.window(MessageBox.class);
			String text = message(box);
			// The message is the compile-error text, then a newline, then the compiler's output,
			// which names the missing header.
			assertTrue(text, text.startsWith(MainFrame.res.getString("MainFrame.Error.Compile") + "\n"));
			assertTrue(text, text.contains("Studuino.h"));
			// the whole message is shown
			javax.swing.JTextArea area = Gui.find(box, javax.swing.JTextArea.class).get(0);
			// A preferred height equal to the real height means no line of the message is cut off.
			assertEquals(area.getPreferredSize().height, area.getHeight());
			// A failed build uploads nothing. The box is left open for the @After step to dispose.
			assertEquals(null, board.first("upload"));
		} finally {
			away.renameTo(lib);
		}
	}

	@Test
	public void blocksAndPropertyChangesAreSentInTestMode() throws Exception {
		Gui.drag(Gui.palette(frame, "MainFrame.lbLED.toolTipText"), EditTest.action(0, 0));
		Gui.drag(Gui.palette(frame, "MainFrame.lbBuzzer.toolTipText"), EditTest.action(0, 1));
		Gui.choose(frame, "menu.run.testmode");
		ok("MainFrame.TestMode.BodyText");
		assertTrue(Gui.menu(frame, "menu.run.testmode").isSelected());
		assertEquals(BoardStandIn.upload("etc/TestMode.cpp.hex"), board.await("upload"));
		assertNotNull(board.await("test mode"));
		assertNotNull(board.await("dc calib M2 rate"));

		// A left click on the placed LED block sends its current state to the board.
		Gui.click(EditTest.action(0, 0), EditTest.LEFT);
		assertNotNull(board.await("led A4 off"));
		// Pressing On in the property panel sends the changed state right away.
		Gui.press(Gui.find(frame.getContentPane(), PropertyNewLED.class).get(0), MainFrame.res.getString("PropertyNewLED.rdbtnOn.text"));
		assertNotNull(board.await("led A4 on"));
		Gui.click(EditTest.action(0, 1), EditTest.LEFT);
		assertNotNull(board.await("buzzer A5 key=0 time=1000"));

		// a second connect finds the test program on the board and does not upload it again
		Gui.choose(frame, "menu.run.testmode");
		assertFalse(Gui.menu(frame, "menu.run.testmode").isSelected());
		// Empties the log, so the null check below covers only the reconnect.
		board.clearLog();
		Gui.choose(frame, "menu.run.testmode");
		ok("MainFrame.TestMode.BodyText");
		assertNotNull(board.await("test mode"));
		assertEquals(null, board.first("upload"));
		// Leaves test mode, so the next test starts with the item unticked.
		Gui.choose(frame, "menu.run.testmode");
	}

	@Test
	public void sensorViewShowsTheStreamedValues() throws Exception {
		FileWriter w = new FileWriter(board.values);
		w.write("6 9\n7 3\n");
		w.close();
		Gui.choose(frame, "menu.run.sensormode");
		ok("MainFrame.WatchMode.BodyText");
		assertEquals(BoardStandIn.upload("etc/SensorViewer.cpp.hex"), board.await("upload"));
		// the pins of the I/O settings in force: buttons A0..A3, light sensors A6, A7
		assertNotNull(board.await("pin 6 kind 1"));
		// Four buttons on A0 to A3 plus two light sensors on A6 and A7 give the count of 6.
		assertNotNull(board.await("pin count 6"));
		SensorViewer viewer = Gui.window(SensorViewer.class);
		final java.util.List<JSlider> sliders = Gui.find(viewer, JSlider.class);
		// The values arrive asynchronously, so this polls for up to 100 × 50 ms = 5 s for the 9 to
		// appear.
		for (int i = 0; i < 100 && sliders.get(sliders.size() - 2).getValue() != 9; i++) {
			Thread.sleep(50);
		}
		assertEquals(9, sliders.get(sliders.size() - 2).getValue());
		assertEquals(3, sliders.get(sliders.size() - 1).getValue());

		// Choosing the item again stops the view on the board and hides the viewer.
		Gui.choose(frame, "menu.run.sensormode");
		assertNotNull(board.await("stop sensor view"));
		assertFalse(viewer.isShowing());

		// closing the viewer's window stops it as well
		board.clearLog();
		Gui.choose(frame, "menu.run.sensormode");
		ok("MainFrame.WatchMode.BodyText");
		SensorViewer second = Gui.window(SensorViewer.class);
		// Waits for the connect steps to be logged, so the close box acts on a viewer that is
		// already running.
		assertNotNull(board.await("dc calib M2 rate"));
		Gui.closeBox(second);
		assertNotNull(board.await("stop sensor view"));
		// Closing the window also clears the menu tick.
		assertFalse(Gui.menu(frame, "menu.run.sensormode").isSelected());
	}

	@Test
	public void motorCalibrationIsSentAndStored() throws Exception {
		Gui.choose(frame, "menu.edit.calibmotor");
		// Calibration runs in test mode, so the same message as for test mode is shown first.
		ok("MainFrame.TestMode.BodyText");
		final MotorCalib calib = Gui.window(MotorCalib.class);
		Gui.press(calib, MainFrame.res.getString("MotorCalib.Rotation.Text"));
		assertNotNull(board.await("dc calib rotate"));
		// while the motors turn: the DC rates (M1, M2) and the servo offsets of the ports in use
		Gui.edt(new Callable<Void>() {
			public Void call() {
				for (BigSpinner s : Gui.find(calib, BigSpinner.class)) {
					if (s.isEnabled()) s.setValue(((Integer) s.getValue()) == 0 ? 5 : 200);
				}
				return null;
			}
		});
		assertNotNull(board.await("servo D9 angle=95"));
		assertNotNull(board.await("dc calib M1 rate 200"));
		Gui.press(calib, MainFrame.res.getString("MotorCalib.Stop.Text"));
		assertNotNull(board.await("dc calib stop"));
		Gui.press(calib, MainFrame.res.getString("Common.ButtonLabel.OK"));
		// Lets the OK handler finish writing both files before they are read.
		Gui.idle();
		assertEquals(5, Files.readAllBytes(SV_OFFSET.toPath())[0]);
		// The masking gives 200 and not -56, because the file's byte is signed.
		assertEquals(200, Files.readAllBytes(DC_CALIB.toPath())[0] & 0xff);
		String src = Gui.sketch(frame);
		// Once calibration is stored, the generated sketch applies it.
		assertTrue(src, src.contains("board.SetServomotorCalibration(offset);"));
		assertTrue(src, src.contains("board.SetDCMotorCalibration(rate);"));
		// Closing the dialog with OK leaves test mode.
		assertFalse(Gui.menu(frame, "menu.run.testmode").isSelected());

		// the close box stops the turning motors
		Gui.choose(frame, "menu.edit.calibmotor");
		ok("MainFrame.TestMode.BodyText");
		MotorCalib again = Gui.window(MotorCalib.class);
		board.clearLog();
		Gui.press(again, MainFrame.res.getString("MotorCalib.Rotation.Text"));
		assertNotNull(board.await("dc calib rotate"));
		Gui.closeBox(again);
		assertNotNull(board.await("dc calib stop"));
	}

	@Test
	public void calibrationSettingIsStoredAndReadAtStart() throws Exception {
		Gui.choose(frame, "menu.file.calibsetting");
		SettingDialog dialog = Gui.window(SettingDialog.class);
		Gui.press(dialog, MainFrame.res.getString("SettingDialog.saveFile.TitleText"));
		Gui.press(dialog, MainFrame.res.getString("Common.ButtonLabel.OK"));
		// Pressing the save option and then OK writes "1" under KEY_CALIB into startup_ini.
		assertEquals("1", new SettingManager("../common/startup_ini").getValue(SettingManager.KEY_CALIB));
		// in force: a saved program now carries the calibration (DC rates 255, not the 100 of "on the PC")
		File ipd = new File(Files.createTempDirectory("ipd").toFile(), "calib.ipd");
		Gui.choose(frame, "menu.file.saveas");
		EditTest.chooseFile(ipd);
		byte[] saved = Files.readAllBytes(ipd.toPath());
		// The cast is needed because file bytes are signed: 255 is read back as -1.
		assertEquals((byte) 255, saved[saved.length - 1]);
	}

	@Test
	public void runResetsTheBoard() throws Exception {
		Gui.choose(frame, "menu.run.run");
		assertNotNull(board.await("port opened"));
	}

	@Test
	public void testModeWithNoBoardShowsTheErrorAndClearsTheCheckBox() throws Exception {
		board.stop();
		board = null;
		try {
			// as after a start: Main keeps the make test's build error text, and with it any later
			// error but a build error shows as "Unknown error"
			jp.co.vallato.studuino.block.bm.Main.ErrorMessage = null;
			Gui.choose(frame, "menu.run.make");
			// Make with no board shows the not-connected message, not the build error.
			ok("MainFrame.Error.NotConnected1");
			Gui.choose(frame, "menu.run.testmode");
			ok("MainFrame.Error.NotConnected1");
			// A failed connect leaves the test-mode item unticked.
			assertFalse(Gui.menu(frame, "menu.run.testmode").isSelected());
		} finally {
			board = new BoardStandIn("328p");
		}
		// the board plugged in: test mode uploads its program, as nothing reached the board before
		Gui.choose(frame, "menu.run.testmode");
		ok("MainFrame.TestMode.BodyText");
		assertEquals(BoardStandIn.upload("etc/TestMode.cpp.hex"), board.await("upload"));
		// Leaves test mode again after the upload.
		Gui.choose(frame, "menu.run.testmode");
	}
}
