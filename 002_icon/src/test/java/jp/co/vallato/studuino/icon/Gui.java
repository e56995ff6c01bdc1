package jp.co.vallato.studuino.icon;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** Runs test steps on the event thread, finds components and works the mouse as a user does. */
class Gui {

	static Robot robot;

	static <T> T edt(final Callable<T> step) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(step.call());
				} catch (Exception e) {
					error.set(e);
				}
			}
		});
		if (error.get() != null) throw error.get();
		return result.get();
	}

	static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(find((Container) c, type));
		}
		return found;
	}

	/** The palette icon whose tooltip is the bundle's text for the key. */
	static JLabel palette(MainFrame frame, String key) {
		for (JLabel l : find(frame.getContentPane(), JLabel.class)) {
			if (MainFrame.res.getString(key).equals(l.getToolTipText()) && l.getTransferHandler() != null) return l;
		}
		return null;
	}

	/** The sketch the frame generates for the program on screen. */
	static String sketch(final MainFrame frame) throws Exception {
		return edt(new Callable<String>() {
			public String call() {
				return frame.createArduinoLanguageCode();
			}
		});
	}

	/** The visible window of the given type, opened by the code under test (waits up to 30 s). */
	static <T extends Window> T window(Class<T> type) throws Exception {
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) return type.cast(w);
			}
			Thread.sleep(50);
		}
		return null;
	}

	static Point center(final Component c) throws Exception {
		return edt(new Callable<Point>() {
			public Point call() {
				Point p = c.getLocationOnScreen();
				p.translate(c.getWidth() / 2, c.getHeight() / 2);
				return p;
			}
		});
	}

	static Robot robot() throws Exception {
		if (robot == null) {
			robot = new Robot();
			robot.setAutoDelay(20);
		}
		return robot;
	}

	/** Drags with the left button from one component to another, as a user does. */
	static void drag(Component from, Component to) throws Exception {
		Point a = center(from), b = center(to);
		Robot r = robot();
		r.mouseMove(a.x, a.y);
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 10; i++) {
			r.mouseMove(a.x + i, a.y + i);
		}
		r.delay(300);
		for (int i = 1; i <= 20; i++) {
			r.mouseMove(a.x + (b.x - a.x) * i / 20, a.y + (b.y - a.y) * i / 20);
		}
		r.delay(300);
		r.mouseMove(b.x + 1, b.y);
		r.delay(300);
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		idle();
	}

	static void click(Component c, int button) throws Exception {
		Point a = center(c);
		Robot r = robot();
		r.mouseMove(a.x, a.y);
		r.mousePress(button);
		r.mouseRelease(button);
		idle();
	}

	/** The menu item with the bundle's text for the key. */
	static javax.swing.JMenuItem menu(javax.swing.JFrame frame, String key) {
		javax.swing.JMenuBar bar = frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			for (Component c : bar.getMenu(i).getMenuComponents()) {
				if (c instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) c).getText() == MainFrame.res.getString(key)) {
					return (javax.swing.JMenuItem) c;
				}
			}
		}
		return null;
	}

	/** Chooses a menu item; a modal dialog it opens does not block the caller. */
	static void choose(javax.swing.JFrame frame, String key) throws Exception {
		final javax.swing.JMenuItem item = menu(frame, key);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				item.doClick();
			}
		});
		idle();
	}

	/** Clicks the button with the given text in a window. */
	static void press(Container w, String text) throws Exception {
		for (javax.swing.AbstractButton b : find(w, javax.swing.AbstractButton.class)) {
			if (text.equals(b.getText())) {
				click(b, InputEvent.BUTTON1_DOWN_MASK);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Closes a window by its close box, as a window manager does. */
	static void closeBox(final Window w) throws Exception {
		edt(new Callable<Void>() {
			public Void call() {
				w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
				return null;
			}
		});
		idle();
	}

	/** Sets the first number spinner in the container to the value. */
	static void spin(final Container c, final int value) throws Exception {
		edt(new Callable<Void>() {
			public Void call() {
				find(c, jp.co.vallato.studuino.icon.forms.BigSpinner.class).get(0).setValue(value);
				return null;
			}
		});
	}

	static void idle() throws Exception {
		robot().waitForIdle();
		Thread.sleep(200);
		robot().waitForIdle();
	}
}
