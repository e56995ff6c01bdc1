/*
 * Draws a piano-style keyboard from absolutely positioned key panels and keeps at most one key
 * highlighted. A key is highlighted either by the program through selectKey and setEnabled, or by
 * a left mouse press, which also notifies registered listeners. The constructor adds all keys in
 * order to keys and sorts them into white and black lists by their place in a twelve-step octave.
 * It then lays the white keys side by side and sets the black keys over them. The selected field
 * is the shared highlight state, and each path that changes it first restores the old key's colour
 * from its list membership.
 */
package jp.co.vallato.studuino.icon.forms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class Keyboard extends JPanel implements MouseListener {

	private static final ResourceBundle BUNDLE = ResourceBundle
			.getBundle("jp.co.vallato.studuino.icon.resources.text.widget");//$NON-NLS-1$

	/**
	 * Key positions per octave; a key's position within the octave decides whether it is black.
	 */
	private final int octave = 12;
	private final Color SELECTED = new Color(124, 252, 0);

	/**
	 * All keys in creation order; an index in this list is the key number used by selectedKey,
	 * selectKey and KeyboardEvent.
	 */
	private List<JPanel> keys;
	private List<JPanel> listWhite;
	private List<JPanel> listBlack;

	/**
	 * The highlighted key, or null when none is highlighted.
	 */
	private JPanel selected;

	/**
	 * Create the panel.
	 */
	public Keyboard() {
		// Twelve keys make one octave: seven white and five black.
		this(12, 45, 130);
	}

	public Keyboard(int keySize, int keyWidth, int keyHeight) {
		setLayout(null);
		{
			JLabel lblTest = new JLabel("test");
			lblTest.setBounds(388, 277, 50, 13);
			add(lblTest);
		}
		
		keys = new ArrayList<JPanel>();
		listWhite = new ArrayList<JPanel>();
		listBlack = new ArrayList<JPanel>();
	
		for (int i = 0; i < keySize; i++) {
			int index = i % octave;

			JPanel elm = new JPanel();
			elm.setLayout(new BorderLayout(0, 0));
			keys.add(elm);
			// Positions 1, 3, 6, 8 and 10 of each octave are black; black keys are 2 px narrower
			// and 55% as tall, e.g. 43 by 71 for the default 45 by 130.
			if (index == 1 || index == 3 || index == 6 || index == 8
					|| index == 10) {
				elm.setBackground(Color.BLACK);
				listBlack.add(elm);
				elm.setBounds(0, 0, keyWidth - 2, (int) (keyHeight * 0.55));
			} else {
				elm.setBackground(Color.WHITE);
				listWhite.add(elm);
				elm.setBounds(0, 0, keyWidth, keyHeight);
			}
			elm.setBorder(new LineBorder(Color.BLACK));
			elm.addMouseListener(this);
			add(elm);
		}

		String[] note = new String[] { BUNDLE.getString("keyboard.do"),
				BUNDLE.getString("keyboard.re"),
				BUNDLE.getString("keyboard.mi"),
				BUNDLE.getString("keyboard.fa"),
				BUNDLE.getString("keyboard.so"),
				BUNDLE.getString("keyboard.la"),
				BUNDLE.getString("keyboard.si") };
		// Each white key takes its label from the seven names by its place in listWhite, then
		// starts one pixel left of the previous key's right edge so the borders overlap: with
		// width 45 the x values run 0, 44, 88 and so on.
		for (JPanel elm : listWhite) {
			// Z-order 1 keeps white keys beneath the black keys, which get z-order 0 and so paint
			// on top.
			setComponentZOrder(elm, 1);
			int index = listWhite.indexOf(elm);
			JLabel lb = new JLabel(note[index]);
			lb.setFont(new Font("Meiryo", Font.BOLD, 14));
			lb.setHorizontalAlignment(SwingConstants.CENTER);
			elm.add(lb, BorderLayout.SOUTH);
			if (index == 0)
				continue;
			JPanel base = listWhite.get(index - 1);
			elm.setBounds(base.getLocation().x + base.getSize().width - 1,
					base.getLocation().y, keyWidth, keyHeight);
			System.out.println(index);
		}

		// The first black key starts half a white key in, (45 + 1) / 2 = 23 with the default
		// width.
		listBlack
				.get(0)
				.setLocation(
						listWhite.get(0).getLocation().x
								+ (listWhite.get(0).getWidth() + 1) / 2, 0);
		for (JPanel elm : listBlack) {
			setComponentZOrder(elm, 0);
			int index = listBlack.indexOf(elm);
			if (index == 0)
				continue;
			JPanel base = listBlack.get(index - 1);
			// Neighbouring black keys sit one white-key step apart (44 px by default), and the
			// step doubles where two whites have no black between them: before index % 5 == 2 and
			// before index % 5 == 0. The defaults give x = 23, 67, 155, 199, 243.
			int delta = listWhite.get(0).getWidth() - 1;
			int sort = index % 5;

			if (sort == 0 || sort == 2)
				delta *= 2;

			// y is still 0 from the first setBounds, so black keys hang from the top edge.
			elm.setBounds(base.getLocation().x + delta, elm.getLocation().y,
					keyWidth - 2, (int) (keyHeight * 0.55));
		}
	}

	/**
	 * Enabling highlights key 0 and disabling clears the highlight; neither path notifies
	 * listeners.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled)
			selectKey(0);
		else
			selectKey(-1);
	}

	/**
	 * Returns -1 when nothing is selected, since null is not in keys.
	 */
	public int selectedKey() {
		return keys.indexOf(selected);
	}

	/**
	 * Highlights the key at this index in keys, or clears the highlight for -1; any other value
	 * outside 0..size-1 makes keys.get throw. Unlike a mouse press, this fires no KeyboardEvent.
	 */
	public void selectKey(int index) {
		if (selected != null) {
			if (listWhite.contains(selected))
				selected.setBackground(Color.WHITE);
			else
				selected.setBackground(Color.BLACK);
		}
		if (index == -1) {
			selected = null;
			return;
		}
		JPanel target = keys.get(index);
		target.setBackground(SELECTED);
		selected = target;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// A disabled keyboard ignores presses, and only the left button selects.
		if (!isEnabled())
			return;

		if (e.getButton() == MouseEvent.BUTTON1) {
			JPanel target = (JPanel) e.getSource();
			if (selected != null) {
				if (listWhite.contains(selected))
					selected.setBackground(Color.WHITE);
				else
					selected.setBackground(Color.BLACK);
			}
			target.setBackground(SELECTED);
			repaint();
			selected = target;
			
			// The listener list is created lazily, so it is null until the first
			// addKeyboardPressedListener; each listener gets its own event carrying the key's
			// index in keys.
			if(keyboardPressedListeners!=null){
				for(KeyboardPressedListener elm:keyboardPressedListeners){
					elm.onKeyboardPressed(new KeyboardEvent(this, keys.indexOf(target)));
				}
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Inner class, so each event is tied to a Keyboard instance; the one-argument constructor
	 * leaves the index at 0.
	 */
	public class KeyboardEvent extends EventObject {
		private static final long serialVersionUID = 1L;
		int index;

		public KeyboardEvent(Object source) {
			super(source);
		}

		public KeyboardEvent(Object source, int index) {
			super(source);
			this.index = index;
		}

		public int getKeyboardIndex() {
			return index;
		}
	}

	public interface KeyboardPressedListener {
		public void onKeyboardPressed(KeyboardEvent e);
	}

	List<KeyboardPressedListener> keyboardPressedListeners;

	public void addKeyboardPressedListener(KeyboardPressedListener listener) {
		if (keyboardPressedListeners == null)
			keyboardPressedListeners = new ArrayList<KeyboardPressedListener>();
		keyboardPressedListeners.add(listener);
	}

	public void removeKeyboardPressedListener(KeyboardPressedListener listner) {
		keyboardPressedListeners.remove(listner);
	}
}
