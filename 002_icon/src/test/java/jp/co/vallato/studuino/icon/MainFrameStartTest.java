/*
 * Starts the application through its main entry point, takes the resulting frame, and then
 * inspects it inside a callable handed to Gui.edt: the first tabbed pane found must have three
 * tabs, the third titled from the resource bundle; each tooltip key must resolve to a palette
 * entry; and the menu bar must hold three menus.
 */
package jp.co.vallato.studuino.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.Callable;

import javax.swing.JTabbedPane;

import org.junit.Test;

public class MainFrameStartTest {

	/**
	 * Tooltip resource keys that the palette lookups below are made with.
	 */
	static final String[] PALETTE = { "MainFrame.lbOperationFwd.toolTipText", "MainFrame.lbBack.toolTipText",
			"MainFrame.lbOperationRot.toolTipText", "MainFrame.lbDC.toolTipText", "MainFrame.lbServo.toolTipText",
			"MainFrame.lbLED.toolTipText", "MainFrame.lbBuzzer.toolTipText", "MainFrame.lbMelody.toolTipText",
			"MainFrame.lbWait.toolTipText", "MainFrame.lbSensorNone.toolTipText", "MainFrame.lbSensorSingle.toolTipText",
			"MainFrame.lbSensorMulti.toolTipText", "MainFrame.lbSubMenu1.toolTipText", "MainFrame.lbRepeatStart.toolTipText" };

	@Test
	public void windowWithPaletteAndThreeTabs() throws Exception {
		MainFrame.main(new String[0]);
		final MainFrame frame = Gui.window(MainFrame.class);
		assertNotNull(frame);
		Gui.edt(new Callable<Void>() {
			public Void call() {
				JTabbedPane tabs = Gui.find(frame.getContentPane(), JTabbedPane.class).get(0);
				assertEquals(3, tabs.getTabCount());
				assertEquals(MainFrame.res.getString("MainFrame.SubMenu2.label"), tabs.getTitleAt(2));
				// the palette: each icon carries its tooltip and a drag handler
				for (String key : PALETTE) {
					// The key doubles as the assertion message, so a failure names the missing
					// palette entry.
					assertNotNull(key, Gui.palette(frame, key));
				}
				assertEquals(3, frame.getJMenuBar().getMenuCount());
				// The frame is disposed after the checks so that its window does not outlast the
				// test.
				frame.dispose();
				return null;
			}
		});
	}
}
