/*
 * Builds a property panel for composing a short melody for the target block. A 37-key keyboard
 * picks the pitch, a row of radio buttons picks a note or rest length, and the enter button adds
 * that pair to a list of at most eight entries. setOption fills the connector combo from the pins
 * the buzzer is connected to. setProperty then loads the block's key, tempo, port and stored codes
 * into the controls, and must run before any listener, because the listeners use targetBlock.
 * Added entries, deletions, tempo and port changes go straight to the block, while the highlighted
 * key and length stay panel state until the enter button reads them.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class PropertyNewMelody extends PropertyOutput {

	JPanel[] key;
	/**
	 * All key panels in pitch order, so a position here is the pitch code that is passed to the
	 * block and used to index scaleName.
	 */
	private List<JPanel> keys;
	/**
	 * White and black keys kept apart so they can be laid out separately and so a deselected key
	 * gets its own colour back.
	 */
	private List<JPanel> listWhite;
	private List<JPanel> listBlack;
	/**
	 * The key currently painted SELECTED, or null before any key is chosen; whoever changes it
	 * first restores the old key's colour.
	 */
	private JPanel selected;
	/**
	 * Holds the eight notes (16th to whole) at indices 0 to 7 and the five rests at 8 to 12, in
	 * the order they are added below. That index is the value stored in the block and used to
	 * index noteRestName.
	 */
	private List<JRadioButton> listNoteRest;
	private JRadioButton selectedNoteRest;
	private ButtonGroup bgNoteRest;
	private JList<String> lstCode;
	private DefaultListModel<String> lstCodeModel;
	private JButton btEnter;
	/**
	 * Thirty-seven keys run from C4 to C7, three octaves plus one, matching the entries of
	 * scaleName.
	 */
	final int keySize = 37;
	final int octave = 12;
	final Color SELECTED = new Color(124, 252, 0);
	String[] scaleName;
	String[] scaleNamePrefix;
	String[] noteRestName;
	String restNamePrefix;
	private JComboBox<String> cbPort;
	private JComboBox cbTempo;

	/**
	 * Create the panel.
	 */
	public PropertyNewMelody() {
		lbItem.setIcon(new ImageIcon(PropertyNewMelody.class.getResource("/jp/co/vallato/studuino/icon/resources/melody.png")));

		JPanel pnlKeyboard = new JPanel();
		pnlKeyboard.setLayout(null);

		pnlKeyboard.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), "メロディ作成", TitledBorder.LEFT, TitledBorder.TOP, null, new Color(0, 0, 128)));
		pnlKeyboard.setBackground(new Color(255, 239, 213)); // PapayaWhip
		pnlKeyboard.setBounds(91, 6, 528, 152);
		add(pnlKeyboard);

		JPanel pnlKeyBase = new JPanel();
		pnlKeyBase.setBackground(new Color(173, 216, 230));
		pnlKeyBase.setBounds(10, 15, 371, 130);
		pnlKeyboard.add(pnlKeyBase);
		pnlKeyBase.setLayout(null);

		btEnter = new JButton("");
		btEnter.setIcon(new ImageIcon(PropertyNewMelody.class.getResource("/jp/co/vallato/studuino/icon/resources/entry.png")));
		// Entries are added from mouseClicked in btnKeyListener, not from an action listener.
		btEnter.addMouseListener(btnKeyListener);
		btEnter.setFont(new Font("MS UI Gothic", Font.PLAIN, 9));
		btEnter.setBounds(330, 5, 35, 21);
		pnlKeyBase.add(btEnter);

		// 音符・休符ボタン
		bgNoteRest = new ButtonGroup();
		listNoteRest = new ArrayList<JRadioButton>();

		JRadioButton rbNote16 = new JRadioButton("", null);
		rbNote16.setHorizontalAlignment(SwingConstants.CENTER);
		rbNote16.setBounds(34, 97, 20, 27);
		pnlKeyBase.add(rbNote16);
		bgNoteRest.add(rbNote16);
		listNoteRest.add(rbNote16);
		// The 16th note starts selected, and its listener is attached afterwards, so
		// selectedNoteRest is set by hand here.
		rbNote16.setSelected(true);
		rbNote16.addItemListener(noterestItemListener);
		selectedNoteRest = rbNote16;

		JRadioButton rbNote8 = new JRadioButton("", null);
		rbNote8.setHorizontalAlignment(SwingConstants.CENTER);
		rbNote8.setBounds(55, 97, 20, 27);
		pnlKeyBase.add(rbNote8);
		bgNoteRest.add(rbNote8);
		listNoteRest.add(rbNote8);
		rbNote8.addItemListener(noterestItemListener);

		JRadioButton rbNote8D = new JRadioButton("", null);
		rbNote8D.setHorizontalAlignment(SwingConstants.CENTER);
		rbNote8D.setBounds(76, 97, 20, 27);
		pnlKeyBase.add(rbNote8D);
		bgNoteRest.add(rbNote8D);
		listNoteRest.add(rbNote8D);
		rbNote8D.addItemListener(noterestItemListener);

		JRadioButton rbNote4 = new JRadioButton("", null);
		rbNote4.setHorizontalAlignment(SwingConstants.CENTER);
		rbNote4.setBounds(97, 97, 20, 27);
		pnlKeyBase.add(rbNote4);
		bgNoteRest.add(rbNote4);
		listNoteRest.add(rbNote4);
		rbNote4.addItemListener(noterestItemListener);

		JRadioButton rbNote4D = new JRadioButton("", null);
		rbNote4D.setHorizontalAlignment(SwingConstants.CENTER);
		rbNote4D.setBounds(118, 97, 20, 27);
		pnlKeyBase.add(rbNote4D);
		bgNoteRest.add(rbNote4D);
		listNoteRest.add(rbNote4D);
		rbNote4D.addItemListener(noterestItemListener);

		JRadioButton rbNote2 = new JRadioButton("", null);
		rbNote2.setHorizontalAlignment(SwingConstants.CENTER);
		rbNote2.setBounds(139, 97, 20, 27);
		pnlKeyBase.add(rbNote2);
		bgNoteRest.add(rbNote2);
		listNoteRest.add(rbNote2);
		rbNote2.addItemListener(noterestItemListener);

		JRadioButton rbNote2D = new JRadioButton("", null);
		rbNote2D.setHorizontalAlignment(SwingConstants.CENTER);
		rbNote2D.setBounds(160, 97, 20, 27);
		pnlKeyBase.add(rbNote2D);
		bgNoteRest.add(rbNote2D);
		listNoteRest.add(rbNote2D);
		rbNote2D.addItemListener(noterestItemListener);

		JRadioButton rbNoteWhole = new JRadioButton("", null);
		rbNoteWhole.setHorizontalAlignment(SwingConstants.CENTER);
		rbNoteWhole.setBounds(181, 97, 20, 27);
		pnlKeyBase.add(rbNoteWhole);
		bgNoteRest.add(rbNoteWhole);
		listNoteRest.add(rbNoteWhole);
		rbNoteWhole.addItemListener(noterestItemListener);

		// The rests follow the notes with a wider gap on screen, so they take list indices 8 to
		// 12.
		JRadioButton rbRest16 = new JRadioButton("", null);
		rbRest16.setHorizontalAlignment(SwingConstants.CENTER);
		rbRest16.setBounds(227, 97, 20, 27);
		pnlKeyBase.add(rbRest16);
		bgNoteRest.add(rbRest16);
		listNoteRest.add(rbRest16);
		rbRest16.addItemListener(noterestItemListener);

		JRadioButton rbRest8 = new JRadioButton("", null);
		rbRest8.setHorizontalAlignment(SwingConstants.CENTER);
		rbRest8.setBounds(248, 97, 20, 27);
		pnlKeyBase.add(rbRest8);
		bgNoteRest.add(rbRest8);
		listNoteRest.add(rbRest8);
		rbRest8.addItemListener(noterestItemListener);

		JRadioButton rbRest4 = new JRadioButton("", null);
		rbRest4.setHorizontalAlignment(SwingConstants.CENTER);
		rbRest4.setBounds(269, 97, 20, 27);
		pnlKeyBase.add(rbRest4);
		bgNoteRest.add(rbRest4);
		listNoteRest.add(rbRest4);
		rbRest4.addItemListener(noterestItemListener);

		JRadioButton rbRest2 = new JRadioButton("", null);
		rbRest2.setHorizontalAlignment(SwingConstants.CENTER);
		rbRest2.setBounds(290, 97, 20, 27);
		pnlKeyBase.add(rbRest2);
		bgNoteRest.add(rbRest2);
		listNoteRest.add(rbRest2);
		rbRest2.addItemListener(noterestItemListener);

		JRadioButton rbRestWhole = new JRadioButton("", null);
		rbRestWhole.setHorizontalAlignment(SwingConstants.CENTER);
		rbRestWhole.setBounds(311, 97, 20, 27);
		pnlKeyBase.add(rbRestWhole);
		bgNoteRest.add(rbRestWhole);
		listNoteRest.add(rbRestWhole);
		rbRestWhole.addItemListener(noterestItemListener);

		lstCode = new JList<String>();
		lstCodeModel = new DefaultListModel<String>();
		lstCode.setModel(lstCodeModel);
		lstCode.setCellRenderer(new MelodyListCellRenderer());
		lstCode.setBorder(new LineBorder(new Color(130, 135, 144)));
		lstCode.setBounds(385, 15, 139, 100);
		lstCode.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		pnlKeyboard.add(lstCode);

		// Lets the Delete key remove the selected entry from both the list and the block.
		lstCode.addKeyListener(lstCodeKeyListener);

		cbTempo = new JComboBox<String>();
		// The tempo is stored as the selected index 0, 1 or 2, not as the number shown.
		cbTempo.setModel(new DefaultComboBoxModel<String>(new String[] { "90", "120", "150" }));
		cbTempo.setBounds(459, 120, 61, 25);
		pnlKeyboard.add(cbTempo);
		cbTempo.addItemListener(mItemListener);

		JLabel lblNewLabel = new JLabel("テンポ");
		lblNewLabel.setBounds(393, 125, 50, 15);
		pnlKeyboard.add(lblNewLabel);

		JPanel pnlConnector = new JPanel();
		pnlConnector.setLayout(null);

		pnlConnector.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), "コネクター", TitledBorder.LEFT, TitledBorder.TOP, COMMON, new Color(0, 0, 128)));
		pnlConnector.setBackground(new Color(255, 239, 213)); // PapayaWhip
		pnlConnector.setBounds(625, 10, 100, 148);
		add(pnlConnector);

		cbPort = new JComboBox<String>();
		// The listener is attached while the combo is still empty; setOption removes it around
		// every refill.
		cbPort.addItemListener(mItemListener);
		cbPort.setFont(new Font("メイリオ", Font.PLAIN, 14));
		cbPort.setBackground(Color.WHITE);
		cbPort.setAlignmentX(4.0F);
		cbPort.setBounds(12, 27, 59, 31);
		pnlConnector.add(cbPort);


		// One name per key, so the pitch code 0 to 36 indexes this directly.
		scaleName = new String[] { "C4", "C#4", "D4", "D#4", "E4", "F4", "F#4", "G4", "G#4", "A4", "A#4", "B4", "C5", "C#5", "D5", "D#5", "E5", "F5", "F#5", "G5", "G#5", "A5", "A#5", "B5", "C6", "C#6", "D6", "D#6", "E6", "F6", "F#6", "G6", "G#6", "A6", "A#6", "B6", "C7" };
		// Indexed by code % 12, so only the first twelve entries are reached.
		scaleNamePrefix = new String[] { "ド", "ド#", "レ", "レ#", "ミ", "ファ", "ファ#", "ソ", "ソ#", "ラ", "ラ#", "シ", "シ#" };
		// Parallel to listNoteRest: indices 8 to 12 repeat the lengths for rests.
		noteRestName = new String[] { "16分", "8分", "付点8分", "4分", "付点4分", "2分", "付点2分", "全", "16分", "8分", "4分", "2分", "全" };

		keys = new ArrayList<JPanel>();
		listWhite = new ArrayList<JPanel>();
		listBlack = new ArrayList<JPanel>();

		// Every key starts at the same spot, and the two loops below then move them into place.
		for (int i = 0; i < keySize; i++) {
			int index = i % octave; // 1オクターブ12音の何番目か

			JPanel elm = new JPanel();
			keys.add(elm);
			// index 1,3,6,8,10 が黒鍵（半音）、それ以外が白鍵
			if (index == 1 || index == 3 || index == 6 || index == 8 || index == 10) {
				// 半音を生成
				elm.setBackground(new Color(0, 0, 0));
				listBlack.add(elm);
				elm.setBounds(9, 24, 15, 40);

			} else {
				// 普通の音を生成
				elm.setBackground(new Color(255, 255, 255));
				listWhite.add(elm);
				elm.setBounds(9, 24, 17, 65);
			}

			elm.setBorder(new LineBorder(new Color(100, 100, 100)));
			elm.addMouseListener(keysMouseListener);
			pnlKeyBase.add(elm);

		}
		// 鍵盤の音の位置調整（ベタ）
		for (JPanel elm : listWhite) {
			// White keys go behind the black ones, so the black keys are painted on top and get
			// the mouse first where they overlap.
			pnlKeyBase.setComponentZOrder(elm, 1);
			int index = listWhite.indexOf(elm);
			if (index == 0)
				continue;
			JPanel base = listWhite.get(index - 1);

			// Each white key overlaps the previous one by one pixel, so the x positions are 9, 25,
			// 41 and so on (9 + 16k). This works only because the previous key was already moved
			// in an earlier pass.
			elm.setBounds(base.getLocation().x + base.getSize().width - 1, base.getLocation().y, 17, 65);
			System.out.println(index);
		}

		// 黒鍵の位置調整
		listBlack.get(0).setLocation(listWhite.get(0).getLocation().x + (listWhite.get(0).getWidth() + 1) / 2, 24);
		// The first black key sits at 9 + (17 + 1) / 2 = 18, and each later one is offset from the
		// black key before it.
		for (JPanel elm : listBlack) {
			pnlKeyBase.setComponentZOrder(elm, 0);
			int index = listBlack.indexOf(elm);
			if (index == 0)
				continue;
			JPanel base = listBlack.get(index - 1);
			int delta = listWhite.get(0).getWidth() - 1;
			// Positions 0 and 2 of each five-key group (C# and F#) follow a gap where no black key
			// exists, so their step doubles. For example, D# lands at 18 + 16 = 34, F# at 34 + 32
			// = 66, and the next C# at 98 + 32 = 130.
			int sort = index % 5;
			if (sort == 0 || sort == 2) {
				delta *= 2;
			}
			elm.setBounds(base.getLocation().x + delta, elm.getLocation().y, 15, 40);
		}

		restNamePrefix = "休符";

	}

	@Override
	void setProperty(BaseBox target) {
		// Every later listener call writes through this reference.
		targetBlock = (ActionBox) target;

		// Used directly as an index into keys, so it must be 0 to 36.
		int pos = targetBlock.getBuzzerSelectKeyPosition();

		// Paints the old highlight back to its key colour before marking the block's stored key.
		if (selected != null) {
			if (listWhite.contains(selected))
				selected.setBackground(Color.WHITE);
			else
				selected.setBackground(Color.BLACK);
		}
		keys.get(pos).setBackground(SELECTED);
		selected = keys.get(pos);
		
		repaint();

		// テンポ設定
		cbTempo.setSelectedIndex(targetBlock.getMelodyTempo());

		// A stored port is kept only if its pin name is still offered by cbPort.
		if (targetBlock.getBuzzerPort() != -1) {
			int index = -1;
			for (int i = 0; i < cbPort.getItemCount(); i++) {
				// Strings are compared by reference; the items are the strUserPin elements added
				// by setOption.
				if (cbPort.getItemAt(i) == strUserPin[targetBlock.getBuzzerPort()]) {
					index = i;
					break;
				}
			}
			// If the stored pin is no longer offered, the first offered pin is chosen, mapped back
			// to its strUserPin index and written to the block.
			if (index == -1) {
				cbPort.setSelectedIndex(0);
				index = 0;
				while (index < strUserPin.length && strUserPin[index] != (String) cbPort.getSelectedItem())
					index++;

				targetBlock.setBuzzerPort(index);
			} else
				cbPort.setSelectedIndex(index);
		} else {
			// With no stored port, the first offered pin becomes the block's port in the same way.
			cbPort.setSelectedIndex(0);
			int index = 0;
			while (index < strUserPin.length && strUserPin[index] != (String) cbPort.getSelectedItem())
				index++;

			targetBlock.setBuzzerPort(index);
		}

		// Rebuilds the visible list from the block's codes, using the same text format as the
		// enter button.
		lstCodeModel.clear();
		for (int i = 0; i < targetBlock.getCodeNum(); i++) {
			int code = targetBlock.getMelodyCode(i);
			int note = targetBlock.getMelodyNote(i);
			String item;
			// Values above 7 are rests and show no pitch. A note with code 14 and value 3 shows as
			// レ D5, a tab, then 4分.
			if (note > 7) {
				item = restNamePrefix + '\t' + noteRestName[note];
			} else
				item = scaleNamePrefix[code % octave] + ' ' + scaleName[code] + '\t' + noteRestName[note];
			lstCodeModel.addElement(item);
		}
		// Applied again after the port and list updates, which may have changed the combo.
		cbTempo.setSelectedIndex(targetBlock.getMelodyTempo());
		listNoteRest.get(0).setEnabled(true);

	}

	@Override
	void setOption() {

		cbPort.removeItemListener(mItemListener); // コンボボックスクリアによるイベント実行させない様にする

		cbPort.removeAllItems();

		// A null result leaves the combo empty.
		int[] pins = prop.getConnectedPartsPin(StuduinoPart.Buzzer); // ピンの配列
		if (pins != null)
			for (int elm : pins)
				cbPort.addItem(strUserPin[elm]);

		cbPort.addItemListener(mItemListener);
	}

	/**
	 * Returns the position of the selected button in the group's order. With no selection it
	 * returns the last position, and -1 for an empty group.
	 */
	private int getSelectedIndexNoteRest() {
		int index = -1;

		Enumeration enu = bgNoteRest.getElements();
		while (enu.hasMoreElements()) {
			index++;
			if (bgNoteRest.getSelection() == enu.nextElement()) {
				return index;
			}
		}
		return index;
	}

	KeyListener lstCodeKeyListener = new KeyListener() {

		@Override
		public void keyTyped(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		@Override
		public void keyPressed(KeyEvent e) {
			// Deletes from the block first, then from the model, keeping both lists in step by
			// index.
			if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				int codeIndex = lstCode.getSelectedIndex();
				if (codeIndex != -1) {

					// モデルコードからアイテム削除
					targetBlock.removeCode(codeIndex);
					lstCodeModel.remove(codeIndex);

					int numCode = lstCodeModel.size();
					if (numCode > 0) {
						// Keeps a selection near the deleted spot. Deleting index 4 of 5 leaves 4
						// entries, so index 3 is selected.
						int index = (codeIndex <= numCode - 1) ? codeIndex : numCode - 1;
						lstCode.setSelectedIndex(index);
					}

				}
			}
		}
	};

	MouseListener keysMouseListener = new MouseListener() {
		@Override
		public void mouseReleased(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// Only the left button moves the highlight; nothing is written to the block until
			// enter is clicked.
			if (e.getButton() == MouseEvent.BUTTON1) {
				JPanel target = (JPanel) e.getSource();
				if (selected != null) {
					// 選択済みが白鍵なら白に戻す
					if (listWhite.contains(selected))
						selected.setBackground(Color.WHITE);
					else
						selected.setBackground(Color.BLACK);

				}
				target.setBackground(SELECTED);
				repaint();
				selected = target;
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseClicked(MouseEvent e) {
		}
	};

	MouseListener btnKeyListener = new MouseListener() {
		@Override
		public void mouseReleased(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// The list is capped at eight entries; further clicks do nothing.
			if (lstCode.getModel().getSize() >= 8) {
				return;
			}

			// Both values are indices: the key's pitch code and the length's position in
			// listNoteRest.
			int selectedScale = keys.indexOf(selected);
			int selectedValue = listNoteRest.indexOf(selectedNoteRest);

			// 音表記作成
			String item;
			// Lengths 8 to 12 are rests, so their text carries no pitch name.
			if (selectedValue > 7) { // 音符と休符の場合分け
				item = restNamePrefix + '\t' + NoteRest.valueOf(selectedValue).getName();
			} else
				item = scaleNamePrefix[selectedScale % octave] + ' ' + scaleName[selectedScale] + '\t' + NoteRest.valueOf(selectedValue).getName();

			// With no selection the entry is appended. Otherwise it is inserted into the list
			// ahead of the selected entry.
			if (lstCode.getSelectedIndex() == -1) {
				lstCodeModel.addElement(item);
				targetBlock.appendCode(selectedScale, selectedValue);
			} else {
				lstCodeModel.add(lstCode.getSelectedIndex(), item);
				// The selected index is read again after the model change, and one less is passed
				// to the block.
				targetBlock.insertCode(lstCode.getSelectedIndex() - 1, selectedScale, selectedValue);
			}
		}
	};

	ItemListener mItemListener = new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent e) {

			// One listener serves both combos, told apart by the event source.
			if (e.getSource() == cbPort) {

				String selectedPortName = (String) cbPort.getSelectedItem();
				// Stays -1 when nothing is selected, such as when the combo is empty.
				int port = -1;
				for (int i = 0; i < strUserPin.length; i++) {
					if (strUserPin[i] == selectedPortName) {
						port = i;
						break;
					}
				}
				targetBlock.setLEDPort(port);
			} else if (e.getSource() == cbTempo) {
				// Stores the index, so 0 stands for 90, 1 for 120 and 2 for 150.
				targetBlock.setMelodyTempo(cbTempo.getSelectedIndex());
			}
		}
	};

	ItemListener noterestItemListener = new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent e) {
			// The button group fires a DESELECTED event for the old button as well, so only the
			// SELECTED event updates the tracked button.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				selectedNoteRest = (JRadioButton) e.getSource();
			}

		}
	};

	class MelodyListCellRenderer implements ListCellRenderer {
		
		/**
		 * One text area is reused for every cell; each call resets its text and colours.
		 */
		JTextArea textArea;
		
		public MelodyListCellRenderer() {
			textArea = new JTextArea();
			textArea.setFont(new Font("MS UI Gothic", Font.PLAIN, 12));
			// The tab in each entry lines up the length after the pitch name.
			textArea.setTabSize(6);
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Selected rows get white text on blue, and others black on white.
			if (isSelected) {
				textArea.setText(value.toString());
				textArea.setBackground(new Color(51,153,255));
				textArea.setForeground(Color.white);
			} else {
				textArea.setText(value.toString());
				textArea.setBackground(Color.white);
				textArea.setForeground(Color.black);
			}
			System.out.println(String.format("w: %d h: %d", textArea.getSize().width, textArea.getSize().height));
			return textArea;
		}
		
	}
	
}
