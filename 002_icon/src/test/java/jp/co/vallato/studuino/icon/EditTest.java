/*
 * Starts the real MainFrame once and edits programs through it with mouse drags, clicks, menu
 * choices and dialogs driven by the Gui helpers. Before each test the program is reset, the
 * FileManager history is cleared so undo reaches only this test's changes, and the main tab is
 * selected. The helpers map a (menu, row) pair to a DropArea in MainMenu.lstMenus and to the
 * action, condition or repeat box in it. The checks read back block IDs, flags, palette icons, and
 * the sketch text that the frame generates on the event thread. BoardJobsGuiTest reuses the static
 * helpers and the LEFT mask.
 */
package jp.co.vallato.studuino.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import jp.co.vallato.studuino.icon.forms.ArduinoLanguageViewer;
import jp.co.vallato.studuino.icon.forms.MessageBox;
import jp.co.vallato.studuino.icon.forms.RepeatNumber;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Writing a program in the GUI as a user does: drags, clicks, menus and dialogs.
 */
public class EditTest {
	/**
	 * The left-button mask used by every mouse press and click here and in BoardJobsGuiTest.
	 */
	static final int LEFT = InputEvent.BUTTON1_DOWN_MASK;
	static MainFrame frame;
	/**
	 * The tabs for the main menu and the sub-menus. The tab index matches the menu index that row
	 * takes.
	 */
	static JTabbedPane tabs;

	@BeforeClass
	public static void open() throws Exception {
		MainFrame.main(new String[0]);
		frame = Gui.window(MainFrame.class);
		// The first tabbed pane in the content pane is the one that holds the menus.
		tabs = Gui.find(frame.getContentPane(), JTabbedPane.class).get(0);
		Gui.idle();
	}

	@AfterClass
	public static void close() throws Exception {
		frame.dispose();
	}

	@Before
	public void reset() throws Exception {
		Gui.choose(frame, "menu.edit.reset");
		// Without this, an undo could take back a change made by an earlier test.
		FileManager.getInstance().clearHistory();
		tab(0);
	}

	static void tab(final int i) throws Exception {
		// Selection is Swing state, so it is changed on the event thread. The idle that follows
		// lets the tab show before the robot drags onto it.
		Gui.edt(new Callable<Void>() {
			public Void call() {
				tabs.setSelectedIndex(i);
				return null;
			}
		});
		Gui.idle();
	}

	static DropArea row(int menu, int row) {
		// Menu 0 is the main menu, and menus 1 and 2 generate submenu1 and submenu2.
		return MainMenu.lstMenus.get(menu).lstInstSet[row];
	}

	static ActionBox action(int menu, int row) {
		return Gui.find(row(menu, row), ActionBox.class).get(0);
	}

	static ConditionBox condition(int menu, int row) {
		return Gui.find(row(menu, row), ConditionBox.class).get(0);
	}

	static RepeatBox repeat(int row) {
		// Covers the main menu only, the only menu in which these tests place repeats.
		return Gui.find(row(0, row), RepeatBox.class).get(0);
	}

	static void place(String paletteKey, BaseBox target) throws Exception {
		Gui.drag(Gui.palette(frame, paletteKey), target);
	}

	static String source() throws Exception {
		return Gui.sketch(frame);
	}

	/** The generated code of one menu function, e.g. "menu" or "submenu1". */
	static String function(String name) throws Exception {
		String src = source();
		// The sketch uses CRLF line ends. The cut runs from the function's header up to, but not
		// including, its closing brace. If the function is absent, start is -1 and substring
		// throws.
		int start = src.indexOf("void " + name + "(void) {");
		return src.substring(start, src.indexOf("\r\n}\r\n", start));
	}

	@Test
	public void paletteIconsGoIntoTheThreeTabs() throws Exception {
		place("MainFrame.lbOperationFwd.toolTipText", action(0, 0));
		place("MainFrame.lbDC.toolTipText", action(0, 1));
		place("MainFrame.lbSensorSingle.toolTipText", condition(0, 1));
		place("MainFrame.lbSubMenu1.toolTipText", action(0, 2));
		tab(1);
		// sub-menu calls are offered on the main tab only
		assertFalse(Gui.palette(frame, "MainFrame.lbSubMenu1.toolTipText").isShowing());
		place("MainFrame.lbLED.toolTipText", action(1, 0));
		tab(2);
		place("MainFrame.lbWait.toolTipText", action(2, 0));

		// A single-sensor icon dropped into a condition cell takes the SensorUnit ID.
		assertEquals(InstructionID.SensorUnit.getID(), condition(0, 1).nBlockID);
		String menu = function("menu");
		// The generated calls follow the row order, so the forward move comes before the DC call.
		assertTrue(menu, menu.indexOf("board.Move(FORWARD, DCMPWR(10), 1000, COAST);") < menu.indexOf("board.DCMotor(PORT_M1, NORMAL, DCMPWR(10), 1000, COAST);"));
		assertTrue(menu, menu.contains("submenu1();"));
		assertTrue(function("submenu1").contains("board.LED(PORT_A4, OFF);"));
		assertTrue(function("submenu2").contains("delay(1000UL);"));
	}

	@Test
	public void repeatStartEndWithCountAndInfiniteRepeat() throws Exception {
		// a repeat end with no start is refused
		place("MainFrame.lbRepeatEnd.toolTipText", repeat(1));
		// -1 marks an empty cell: the end was refused because no start is above it.
		assertEquals(-1, repeat(1).nBlockID);

		place("MainFrame.lbOperationFwd.toolTipText", action(0, 0));
		place("MainFrame.lbRepeatStart.toolTipText", repeat(0));
		place("MainFrame.lbRepeatEnd.toolTipText", repeat(1));
		// With a start above it, the end is accepted, stored with RepTime's ID, and opens the
		// count dialog.
		assertEquals(InstructionID.RepTime.getID(), repeat(1).nBlockID);

		// Clicking a placed repeat end reopens its count dialog.
		Gui.click(repeat(1), LEFT);
		RepeatNumber count = Gui.window(RepeatNumber.class);
		// a finite count shows no infinity mark
		for (JLabel l : Gui.find(count, JLabel.class)) {
			assertFalse(l.getText().equals(MainFrame.res.getString("RepeatNumber.infinite.text")) && l.isShowing());
		}
		// A count of 3 becomes the loop bound "i < 3".
		Gui.spin(count, 3);
		Gui.press(count, MainFrame.res.getString("Common.ButtonLabel.OK"));
		String menu = function("menu");
		assertTrue(menu, menu.contains("for (int i = 0; i < 3; i++) {"));

		// The first check box on the main menu panel wraps the whole menu in an endless loop.
		Gui.click(Gui.find(MainMenu.lstMenus.get(0), JCheckBox.class).get(0), LEFT);
		assertTrue(function("menu").startsWith("void menu(void) {\r\n  for (;;) {"));
		// undo of a later change keeps the tick
		place("MainFrame.lbWait.toolTipText", action(0, 1));
		Gui.choose(frame, "menu.edit.undo");
		// Undo removed only the wait, not the tick.
		assertEquals(-1, action(0, 1).nBlockID);
		assertTrue(function("menu").startsWith("void menu(void) {\r\n  for (;;) {"));
	}

	@Test
	public void popupInsertDeleteAndClear() throws Exception {
		place("MainFrame.lbOperationFwd.toolTipText", action(0, 0));
		place("MainFrame.lbWait.toolTipText", action(0, 1));
		// Insert shifts the rows down by one, delete shifts them back up, and clear empties a row
		// without moving the others.
		popup(action(0, 0), "menu.pop.insert");
		assertEquals(-1, action(0, 0).nBlockID);
		assertEquals(InstructionID.AFwd.getID(), action(0, 1).nBlockID);
		assertEquals(InstructionID.Wait.getID(), action(0, 2).nBlockID);
		popup(action(0, 0), "menu.pop.delete");
		assertEquals(InstructionID.AFwd.getID(), action(0, 0).nBlockID);
		assertEquals(InstructionID.Wait.getID(), action(0, 1).nBlockID);
		popup(action(0, 1), "menu.pop.clear");
		assertEquals(-1, action(0, 1).nBlockID);
		assertEquals(InstructionID.AFwd.getID(), action(0, 0).nBlockID);

		// on a sub tab they leave the main tab's repeat as it is
		place("MainFrame.lbWait.toolTipText", action(0, 1));
		place("MainFrame.lbRepeatStart.toolTipText", repeat(0));
		place("MainFrame.lbRepeatEnd.toolTipText", repeat(1));
		// Confirms the dialog that placing the end opened.
		Gui.press(Gui.window(RepeatNumber.class), MainFrame.res.getString("Common.ButtonLabel.OK"));
		// The main function's text is kept so it can be compared after the edits on the sub tab.
		String menu = function("menu");
		tab(2);
		place("MainFrame.lbLED.toolTipText", action(2, 0));
		place("MainFrame.lbWait.toolTipText", action(2, 1));
		popup(action(2, 0), "menu.pop.insert");
		assertEquals(menu, function("menu"));
		popup(action(2, 1), "menu.pop.delete");
		popup(action(2, 1), "menu.pop.clear");
		assertEquals(-1, action(2, 1).nBlockID);
		assertEquals(menu, function("menu"));

		// an insert before a repeat start that has no end yet moves the start along
		tab(0);
		place("MainFrame.lbRepeatStart.toolTipText", repeat(3));
		// Inserting at row 2 pushes the open start from row 3 to row 4, so the end placed at row 5
		// still has a start above it.
		popup(action(0, 2), "menu.pop.insert");
		place("MainFrame.lbRepeatEnd.toolTipText", repeat(5));
		Gui.press(Gui.window(RepeatNumber.class), MainFrame.res.getString("Common.ButtonLabel.OK"));
		menu = function("menu");
		assertTrue(menu, menu.contains("for (int i = 0; i < 5; i++) {"));
	}

	static void popup(BaseBox box, String key) throws Exception {
		// A right click opens the block's popup menu.
		Gui.click(box, InputEvent.BUTTON3_DOWN_MASK);
		javax.swing.JPopupMenu menu = null;
		// A heavyweight popup has a window of its own. If several popups show, the last one found
		// is used.
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			for (javax.swing.JPopupMenu p : Gui.find(w, javax.swing.JPopupMenu.class)) {
				if (p.isShowing()) menu = p;
			}
		}
		if (menu == null) {
			// a light-weight popup lies in the frame's layered pane
			for (javax.swing.JPopupMenu p : Gui.find(frame.getLayeredPane(), javax.swing.JPopupMenu.class)) {
				if (p.isShowing()) menu = p;
			}
		}
		assertNotNull(menu);
		for (java.awt.Component c : menu.getComponents()) {
			// Items are matched by their bundle text. A missing item fails with the key as the
			// message.
			if (c instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) c).getText().equals(MainFrame.res.getString(key))) {
				Gui.click(c, LEFT);
				return;
			}
		}
		throw new AssertionError(key);
	}

	@Test
	public void propertyPanelsEditTheSelectedBlock() throws Exception {
		place("MainFrame.lbLED.toolTipText", action(0, 0));
		place("MainFrame.lbDC.toolTipText", action(0, 1));
		Gui.click(action(0, 0), LEFT);
		PropertyNewLED led = Gui.find(frame.getContentPane(), PropertyNewLED.class).get(0);
		assertTrue(led.isShowing());
		Gui.press(led, MainFrame.res.getString("PropertyNewLED.rdbtnOn.text"));
		// Pressing On sets the block's light value to 1.
		assertEquals(1, action(0, 0).getLEDLight());

		Gui.click(action(0, 1), LEFT);
		PropertyNewDCMotor dc = Gui.find(frame.getContentPane(), PropertyNewDCMotor.class).get(0);
		assertTrue(dc.isShowing());
		// Selecting another block swaps in that block's property panel.
		assertFalse(led.isShowing());
		Gui.press(dc, MainFrame.res.getString("PropertyNewDCMotor.rbCCW.text"));
		Gui.press(dc, MainFrame.res.getString("PropertyNewDCMotor.rbM2.text"));
		// These choices appear later in the generated code as PORT_M2, REVERSE and BRAKE.
		Gui.press(dc, MainFrame.res.getString("PropertyNewDCMotor.rbBrake.text"));

		// the buzzer's octave
		place("MainFrame.lbBuzzer.toolTipText", action(0, 2));
		Gui.click(action(0, 2), LEFT);
		// An octave spinner value of 2 gives BZR_C5, where a fresh buzzer gives BZR_C4.
		Gui.spin(Gui.find(frame.getContentPane(), PropertyNewBuzzer.class).get(0), 2);
		assertTrue(function("menu").contains("board.Buzzer(PORT_A5, BZR_C5, 1000);"));

		// a sensor condition on the LED's row: choose the light sensor on A6
		place("MainFrame.lbSensorSingle.toolTipText", condition(0, 0));
		Gui.click(condition(0, 0), LEFT);
		PropertyNewSensor sensor = Gui.find(frame.getContentPane(), PropertyNewSensor.class).get(0);
		assertTrue(sensor.isShowing());
		// The first combo box of the sensor panel chooses the part. It is set on the event thread.
		final javax.swing.JComboBox<?> part = Gui.find(sensor, javax.swing.JComboBox.class).get(0);
		Gui.edt(new Callable<Void>() {
			public Void call() {
				for (int i = 0; i < part.getItemCount(); i++) {
					if (part.getItemAt(i).toString().startsWith("A6")) part.setSelectedIndex(i);
				}
				return null;
			}
		});
		String menu = function("menu");
		// The condition reads the chosen sensor into sv.
		assertTrue(menu, menu.contains("int sv = board.GetLightSensorValue(PORT_A6);"));
		assertTrue(menu, menu.contains("board.LED(PORT_A4, ON);"));
		assertTrue(menu, menu.contains("board.DCMotor(PORT_M2, REVERSE, DCMPWR(10), 1000, BRAKE);"));

		// I/O settings confirmed while the condition is shown keep it
		Gui.choose(frame, "menu.edit.iosetting");
		Gui.press(Gui.window(Configure.class), MainFrame.res.getString("Common.ButtonLabel.OK"));
		// Confirming the I/O settings without changes leaves the generated menu exactly as it was.
		assertEquals(menu, function("menu"));

		// undo of a later change keeps the condition
		place("MainFrame.lbWait.toolTipText", action(0, 3));
		Gui.choose(frame, "menu.edit.undo");
		assertEquals(menu, function("menu"));

		// a button condition: a press on ON that moves a little within the cell keeps ON
		place("MainFrame.lbSensorSingle.toolTipText", condition(0, 1));
		Gui.click(condition(0, 1), LEFT);
		Gui.edt(new Callable<Void>() {
			public Void call() {
				// Index 0 of the part list selects the A0 button.
				part.setSelectedIndex(0); // A0 button
				return null;
			}
		});
		Gui.idle();
		JLabel on = null;
		for (OnOffConditionController c : Gui.find(sensor, OnOffConditionController.class)) {
			// Only the condition controller that is showing belongs to the selected cell. Its
			// first number label is ON.
			if (c.isShowing()) on = c.numbers.get(0);
		}
		java.awt.Point p = Gui.center(on);
		java.awt.Robot r = Gui.robot();
		// The press starts 10 px left of the label's centre and moves pixel by pixel to 8 px right
		// of it before the release.
		r.mouseMove(p.x - 10, p.y);
		r.mousePress(LEFT);
		for (int x = -9; x <= 8; x++) {
			r.mouseMove(p.x + x, p.y);
		}
		r.mouseRelease(LEFT);
		Gui.idle();
		// The short movement still counts as choosing ON, not as a drag out of the cell.
		assertTrue(function("menu").contains("(sv == STATUS_ON)"));
	}

	@Test
	public void ioSettingsEnableIconsAndMarkPlacedBlocksInvalid() throws Exception {
		place("MainFrame.lbDC.toolTipText", action(0, 0));
		JLabel dcIcon = Gui.palette(frame, "MainFrame.lbDC.toolTipText");
		// The icon object is kept, so that assertSame can tell whether the settings replaced it.
		javax.swing.Icon enabled = dcIcon.getIcon();

		// Cancel leaves all as it was
		Gui.choose(frame, "menu.edit.iosetting");
		Configure conf = Gui.window(Configure.class);
		// Each press flips that port's setting in the dialog.
		Gui.press(conf, "M1");
		Gui.press(conf, "M2");
		Gui.press(conf, MainFrame.res.getString("Common.ButtonLabel.Cancel"));
		assertSame(enabled, dcIcon.getIcon());
		assertFalse(action(0, 0).fDisable);

		// so does the window's close box
		Gui.choose(frame, "menu.edit.iosetting");
		conf = Gui.window(Configure.class);
		Gui.press(conf, "M1");
		Gui.closeBox(conf);
		// The close box kept M1 set up as a DC motor port, just as Cancel did.
		assertTrue(source().contains("board.InitDCMotorPort(PORT_M1);"));
		assertSame(enabled, dcIcon.getIcon());

		Gui.choose(frame, "menu.edit.iosetting");
		conf = Gui.window(Configure.class);
		Gui.press(conf, "M1");
		Gui.press(conf, "M2");
		Gui.press(conf, MainFrame.res.getString("Common.ButtonLabel.OK"));
		// OK replaces the palette icon, marks the placed block disabled, and drops its call from
		// the menu.
		assertNotSame(enabled, dcIcon.getIcon());
		assertTrue(action(0, 0).fDisable);
		assertFalse(function("menu").contains("board.DCMotor"));

		Gui.choose(frame, "menu.edit.undo");
		// Undo brings back the previous settings together with the original icon object.
		assertSame(enabled, dcIcon.getIcon());
		assertFalse(action(0, 0).fDisable);
	}

	@Test
	public void saveOpenNewAndUndo() throws Exception {
		place("MainFrame.lbOperationFwd.toolTipText", action(0, 0));
		place("MainFrame.lbWait.toolTipText", action(0, 1));
		tab(1);
		place("MainFrame.lbLED.toolTipText", action(1, 0));
		tab(0);
		place("MainFrame.lbDC.toolTipText", action(0, 2));
		// undo takes back the last change only
		Gui.choose(frame, "menu.edit.undo");
		assertEquals(-1, action(0, 2).nBlockID);
		assertEquals(InstructionID.Wait.getID(), action(0, 1).nBlockID);
		// The program after the undo, which open must reproduce.
		String before = source();

		File dir = java.nio.file.Files.createTempDirectory("ipd").toFile();
		Gui.choose(frame, "menu.file.saveas");
		chooseFile(new File(dir, "robot"));
		// The chooser was given "robot", and the file was stored as "robot.ipd".
		assertTrue(new File(dir, "robot.ipd").exists());

		Gui.choose(frame, "menu.edit.reset");
		assertEquals(-1, action(0, 0).nBlockID);
		assertEquals(-1, action(1, 0).nBlockID);
		Gui.choose(frame, "menu.file.open");
		chooseFile(new File(dir, "robot.ipd"));
		// Opening the saved file restores code identical to what was generated before the save.
		assertEquals(before, source());

		// New with a change asks to save first; its buttons work from the keyboard too: Cancel
		place("MainFrame.lbWait.toolTipText", action(0, 3));
		Gui.choose(frame, "menu.file.new");
		final MessageBox cancel = Gui.window(MessageBox.class);
		Gui.edt(new Callable<Void>() {
			public Void call() {
				for (javax.swing.JButton b : Gui.find(cancel, javax.swing.JButton.class)) {
					if (b.getText().equals(MainFrame.res.getString("Common.ButtonLabel.Cancel"))) b.doClick();
				}
				return null;
			}
		});
		// Gives the click time to close the box before its visibility is checked.
		Gui.idle();
		assertFalse(cancel.isShowing());
		assertEquals(InstructionID.Wait.getID(), action(0, 3).nBlockID);

		// a save that fails keeps the program
		Gui.choose(frame, "menu.file.new");
		Gui.press(Gui.window(MessageBox.class), MainFrame.res.getString("Common.ButtonLabel.OK"));
		// The folder "missing" does not exist, so the save fails, and the program must survive it.
		chooseFile(new File(dir, "missing/robot"));
		assertEquals(InstructionID.Wait.getID(), action(0, 3).nBlockID);

		// Open: a cancelled save opens nothing
		Gui.choose(frame, "menu.file.open");
		Gui.press(Gui.window(MessageBox.class), MainFrame.res.getString("Common.ButtonLabel.OK"));
		final JDialog save = Gui.window(JDialog.class);
		Gui.edt(new Callable<Void>() {
			public Void call() {
				Gui.find(save, JFileChooser.class).get(0).cancelSelection();
				return null;
			}
		});
		Gui.idle();
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			// After the save is cancelled, no chooser dialog may follow for opening a file.
			assertFalse(w.isShowing() && w instanceof JDialog && !Gui.find((JDialog) w, JFileChooser.class).isEmpty());
		}

		// No drops the program
		Gui.choose(frame, "menu.file.new");
		MessageBox prompt = Gui.window(MessageBox.class);
		assertNotNull(prompt);
		// NO discards the changed program and starts a new one.
		Gui.press(prompt, MainFrame.res.getString("Common.ButtonLabel.NO"));
		assertEquals(-1, action(0, 0).nBlockID);
		assertEquals(-1, action(0, 3).nBlockID);
	}

	static void chooseFile(final File file) throws Exception {
		// Waits for the first showing JDialog, which is expected to hold the chooser.
		final JDialog dialog = Gui.window(JDialog.class);
		Gui.edt(new Callable<Void>() {
			public Void call() {
				JFileChooser chooser = Gui.find(dialog, JFileChooser.class).get(0);
				chooser.setSelectedFile(file);
				// Approving on the event thread acts like the chooser's Open or Save button for
				// the given file.
				chooser.approveSelection();
				return null;
			}
		});
		Gui.idle();
	}

	@Test
	public void sourceViewerShowsTheSketch() throws Exception {
		place("MainFrame.lbBuzzer.toolTipText", action(0, 0));
		Gui.choose(frame, "menu.edit.source");
		ArduinoLanguageViewer viewer = Gui.window(ArduinoLanguageViewer.class);
		String shown = Gui.find(viewer, JTextArea.class).get(0).getText();
		// The viewer is disposed before the checks, so a failed check leaves no window open.
		viewer.dispose();
		assertEquals(source(), shown);
		assertTrue(shown.startsWith("#include \"Studuino.h\""));
		// A freshly placed buzzer plays BZR_C4 on A5 for 1000.
		assertTrue(shown.contains("board.Buzzer(PORT_A5, BZR_C4, 1000);"));
	}
}
