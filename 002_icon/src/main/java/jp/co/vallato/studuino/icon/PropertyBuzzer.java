/*
 * Builds the buzzer property panel: a 49-key piano keyboard made of absolutely positioned panels,
 * a duration spinner and a connector combo box. setOption fills the combo with the pins connected
 * to a buzzer, and setProperty loads an ActionBox's key, duration and port into the controls,
 * matching the port against those entries. Pressing a key, turning the spinner or picking a port
 * writes the new value straight back into that block through its buzzer setters. The selected
 * field tracks the one highlighted key so that its own colour can be restored when another key
 * takes over.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PropertyBuzzer extends PropertyOutput implements MouseListener, ChangeListener {
	JPanel[] key;

	// all array
	private List<JPanel> keys; 

	// white array
	private List<JPanel> listWhite;

	// black array
	private List<JPanel> listBlack;

	// selected key panel
	private JPanel selected;

	final int keySize = 49; // number of keys
	/**
	 * Semitones per octave; a key's index modulo this gives its place in the repeating black and
	 * white pattern.
	 */
	final int octave = 12;

	// highlight color
	final Color SELECTED = new Color(124, 252, 0);

	// port selector
	private JComboBox<String> cbPort;

	// timer spinbox
	private JSpinner spTimer;

	public PropertyBuzzer() {
		lbItem.setIcon(new ImageIcon(PropertyBuzzer.class.getResource("/jp/co/vallato/studuino/icon/resources/buzzer.png")));

		// keybord panel
		JPanel pnlKeyboard = new JPanel();
		pnlKeyboard.setBackground(new Color(255, 239, 213));
		pnlKeyboard.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,new Color(255, 255, 255),new Color(213, 223, 229)),"出力音", TitledBorder.LEFT, TitledBorder.TOP, COMMON, new Color(0, 0, 128)));
		pnlKeyboard.setBounds(106, 16, 501, 134);
		add(pnlKeyboard);
		pnlKeyboard.setLayout(null);

		// spTimer
		spTimer = new JSpinner();
		spTimer.addChangeListener(this);
		spTimer.setFont(new Font("メイリオ", Font.PLAIN, 14));
		// Duration in seconds from 0.1 to 1.0 in steps of 0.1; the Float bounds make getValue
		// return a Float, which stateChanged unboxes.
		spTimer.setModel(new SpinnerNumberModel(new Float(0.1), new Float(0.1), new Float(1), new Float(0.1)));
		spTimer.setBounds(399, 103, 49, 28);
		JSpinner.NumberEditor editor = new JSpinner.NumberEditor(spTimer,"0.0");
		spTimer.setEditor(editor);
		pnlKeyboard.add(spTimer);

		// connector
		JPanel pnlConnector = new JPanel();
		pnlConnector.setLayout(null);
		pnlConnector.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,new Color(255, 255, 255),new Color(213, 223, 229)),"コネクター", TitledBorder.LEFT, TitledBorder.TOP, COMMON, new Color(0, 0, 128)));
		pnlConnector.setBackground(new Color(255, 239, 213));
		pnlConnector.setBounds(613, 16, 106, 134);
		add(pnlConnector);
		
		cbPort = new JComboBox<String>();
		cbPort.addItemListener(mItemListener);
		cbPort.setFont(new Font("メイリオ", Font.PLAIN, 14));
		cbPort.setBackground(Color.WHITE);
		cbPort.setAlignmentX(4.0F);
		cbPort.setBounds(12,27,59,31);
		pnlConnector.add(cbPort);
		
		// keys holds every key in pitch order, so a key's list index is the position stored in the
		// block; listWhite and listBlack split the same panels by colour for layout and for
		// restoring colours.
		keys = new ArrayList<JPanel>();
		listWhite = new ArrayList<JPanel>();
		listBlack = new ArrayList<JPanel>();

		// key generator
		for(int i=0;i<keySize;i++){
			int index = (i%octave);
			JPanel elm = new JPanel();
			keys.add(elm);
			// Places 1, 3, 6, 8 and 10 of each 12-key octave are black; with 49 keys this gives 29
			// white and 20 black keys, the last key (48, place 0) being white.
			if(index == 1 || index == 3 || index == 6 || index == 8 || index == 10){
				elm.setBackground(new Color(0, 0, 0));
				listBlack.add(elm);
				// key size set
				elm.setBounds(8, 22, 15, 50);
			}
			else{
				elm.setBackground(new Color(255, 255, 255));
				listWhite.add(elm);
				// key size set
				elm.setBounds(8, 22, 17, 80);
			}
			elm.setBorder(new LineBorder(new Color(0, 0, 0)));
			elm.addMouseListener(this);
			pnlKeyboard.add(elm);
		}
		
		// white key set bounds & Zorder
		for(JPanel elm:listWhite){
			// Z-order 1 keeps white keys beneath the black keys, which are later moved to 0, the
			// top.
			pnlKeyboard.setComponentZOrder(elm, 1);
			int index = listWhite.indexOf(elm);
			// The first white key keeps its starting x of 8.
			if(index == 0) continue;
			JPanel base = listWhite.get(index - 1);
			// Each later white key starts at the previous x plus its width minus 1, so
			// neighbouring borders overlap: x = 8, 24, 40, and so on.
			elm.setBounds(base.getLocation().x + base.getSize().width - 1, base.getLocation().y, 17, 80);
			System.out.println(index);
		}

		// black key set bounds & Zorder
		listBlack.get(0).setLocation(listWhite.get(0).getLocation().x + (listWhite.get(0).getWidth() + 1) / 2, 22);
		for(JPanel elm:listBlack){
			pnlKeyboard.setComponentZOrder(elm, 0);
			int index = listBlack.indexOf(elm);
			if(index == 0) continue;
			JPanel base = listBlack.get(index - 1);
			// Later black keys step one white-key pitch (16 px) from the previous black key,
			// doubled to 32 px where two white keys lie between them.
			int delta = listWhite.get(0).getWidth() - 1;
			// Among the five black keys per octave, index % 5 == 2 follows the gap between places
			// 3 and 6, and 0 follows the gap into the next octave; e.g. black 1 at 33, black 2 at
			// 33 + 32 = 65.
			int sort = index % 5;
			if(sort == 0 || sort == 2) delta *= 2;
			elm.setBounds(base.getLocation().x + delta, elm.getLocation().y, 15, 50);
		}
	}

	@Override
	void setProperty(BaseBox target) {
		// Any BaseBox other than an ActionBox throws ClassCastException here.
		targetBlock = (ActionBox) target;
		// pos indexes keys directly, so it must lie in 0..48.
		int pos = targetBlock.getBuzzerSelectKeyPosition();
		//set color
		if(selected != null){
			// The previous highlight gets back white or black according to which colour list holds
			// it.
			if(listWhite.contains((selected))) selected.setBackground(Color.WHITE);
			else selected.setBackground(Color.BLACK);
		}
		keys.get(pos).setBackground(SELECTED);
		selected = keys.get(pos);
		repaint();

		// set time
		int time = targetBlock.getBuzzerTime();
		// The block stores milliseconds and the spinner shows seconds, so 500 becomes 0.5; a
		// changed value fires stateChanged, which writes it back to this block.
		spTimer.setValue(new Float((float)time / 1000.0f));
		
		// set port
		if(targetBlock.getBuzzerPort() != -1){	// port is setted
			int index = -1;
			// Entries are compared with ==, which matches because setOption adds the very String
			// instances taken from strUserPin.
			for(int i = 0 ; i < cbPort.getItemCount(); i++){
				if(cbPort.getItemAt(i) == strUserPin[targetBlock.getBuzzerPort()]){
					index = i;
					break;
				}
			}
			// If the stored pin is not among the connected pins, the first entry is chosen and its
			// strUserPin index is stored in the block.
			if(index == -1){	// not found
				cbPort.setSelectedIndex(0);
				for(index  = 0; index < strUserPin.length; index++){
					if(strUserPin[index] == (String)cbPort.getSelectedItem()) break;
				}
				targetBlock.setBuzzerPort(index);
			}
			else{				// found
				cbPort.setSelectedIndex(index);
			}
		}
		else{					// port is blank
			// With no port stored yet, the first entry is likewise chosen and stored.
			cbPort.setSelectedIndex(0);
			int index;
			for(index  = 0; index < strUserPin.length; index++){
				if(strUserPin[index] == (String)cbPort.getSelectedItem()) break;
			}
			targetBlock.setBuzzerPort(index);
		}
	}

	@Override
	void setOption() {
		// The listener is detached while the list is rebuilt, so clearing and refilling it pushes
		// no port change into the block being shown.
		cbPort.removeItemListener(mItemListener);
		cbPort.removeAllItems();
		// Only pins reported as connected to a buzzer are offered; a null result leaves the list
		// empty.
		int[] pins = prop.getConnectedPartsPin(StuduinoPart.Buzzer);
		if(pins != null){
			for(int elm:pins){
				cbPort.addItem(strUserPin[elm]);
            }
		}
		cbPort.addItemListener(mItemListener);
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent arg0) {

	}

	public void mouseExited(MouseEvent arg0) {

	}

	public void mousePressed(MouseEvent e) {
		// Only a left-button press selects a key.
		if(e.getButton() == MouseEvent.BUTTON1){
			JPanel target = (JPanel)e.getSource();
			//set color
			if(selected != null){
				if(listWhite.contains(selected)) selected.setBackground(Color.WHITE);
				else selected.setBackground(Color.BLACK);
			}
			target.setBackground(SELECTED);
			repaint();
			// set key position
			targetBlock.setBuzzerSelectKeyPosition(keys.indexOf(target));
			// keys.indexOf(target) gives the key's position 0..48, used both as the stored key
			// position and as the index into frequency for the scale value.
			targetBlock.setBuzzerSelectScale(frequency[keys.indexOf(target)]);
			selected = target;
		}
	}

	public void mouseReleased(MouseEvent arg0) {
	}

	public void stateChanged(ChangeEvent e) {
		JSpinner target = (JSpinner) e.getSource();
		// Seconds go back to milliseconds, e.g. 0.5 becomes 500; this runs both for user edits and
		// for setProperty's setValue.
		targetBlock.setBuzzerTime((int)((float)target.getValue() * 1000f));
	}

	ItemListener mItemListener = new ItemListener() {
		
		@Override
		public void itemStateChanged(ItemEvent e) {

			if(e.getSource() instanceof JComboBox){
				String selectedPortName = (String)cbPort.getSelectedItem();
				int port = -1;
				// The chosen name is mapped back to its strUserPin index by reference; an empty or
				// unmatched selection leaves -1.
				for(int i = 0;i < strUserPin.length;i++){
					if(strUserPin[i] == selectedPortName){
						port = i;
						break;
					}
				}
				targetBlock.setBuzzerPort(port);
			}
		}
	};
}
