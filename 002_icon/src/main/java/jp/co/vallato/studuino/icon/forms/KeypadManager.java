/*
 * Keeps one keypad open above the registered field the user pressed last. registerFocusListener
 * hooks a field so that a mouse press on it opens the keypad for that field. A focus loss on the
 * field hides the keypad after a short delay, unless the keypad window is active by then.
 */
package jp.co.vallato.studuino.icon.forms;

import java.awt.Dialog;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class KeypadManager {
	private Keypad mKeypad;
	
	private void showKeypad(JComponent target){
		showKeypad(target, null);
	}
	
	/**
	 * A press on the field that already owns the visible keypad leaves it as it is. Otherwise the
	 * old keypad is hidden and a new one is placed with its bottom at the field's top: a field at
	 * screen y 500 gets the 276 px keypad at y 224.
	 */
	private void showKeypad(JComponent target, Dialog owner) {
		if (mKeypad != null && mKeypad.isVisible()) {
			if (mKeypad.getTarget() == target)
				return;

			mKeypad.setVisible(false);
		}

		if (owner == null) {
			mKeypad = new Keypad();
		} else {
			mKeypad = new Keypad(owner);
		}
		mKeypad.setTarget(target);
		mKeypad.setAlwaysOnTop(true);

		int x = target.getLocationOnScreen().x;
		int y = target.getLocationOnScreen().y - mKeypad.getHeight();
		mKeypad.setLocation(x, y);
		mKeypad.setVisible(true);
	}
	
	private void hideKeypadIfInactive(){
		if(mKeypad != null && !mKeypad.isActive()){
			mKeypad.setVisible(false);
		}
	}
	
	private boolean isKeypadActive(){
		if(mKeypad!=null)
			return mKeypad.isActive();
		else
			return false;
	}
	
	public void hideKeypad(){
		if(mKeypad!=null)
			mKeypad.setVisible(false);
	}
	
	public void registerFocusListener(JComponent target){
		registerFocusListener(target, null);
	}
	
	public void registerFocusListener(JComponent target, Dialog owner){
		target.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				// The 100 ms delay runs on a timer thread and gives focus time to reach the keypad
				// when it is clicked, so pressing a keypad key does not hide it.
				Timer hideTimer = new Timer();
				hideTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						System.out.println(String.format("focus lost: %s", isKeypadActive()));
						System.out.println(String.format("target is: %s", ((JTextField)target).getText()));
						hideKeypadIfInactive();
					}
				}, 100);
				
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		target.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e) {
				showKeypad(target, owner);
			}
		});
	}
}
