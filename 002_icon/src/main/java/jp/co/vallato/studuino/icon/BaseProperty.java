/*
 * Base panel for property editors. It sets the shared border and background colours, an absolute
 * layout and an empty item label, and holds a test-mode flag, the robot I/O status and a keypad
 * manager for subclasses. Subclasses supply setProperty, setOption and resetTarget.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import jp.co.vallato.studuino.icon.forms.KeypadManager;

public abstract class BaseProperty extends JPanel{

	protected boolean fTestMode;
	protected JLabel lbItem;
	protected final Font TITLE_BORDER = new Font("Meiryo", Font.PLAIN, 14);
	protected final Font COMMON = new Font("Meiryo", Font.PLAIN, 18);
	protected final Font inner = new Font("Meiryo", Font.PLAIN, 12);
	protected final Color foreGroundColor = new Color(  0,   0, 128);
	protected final Color backGroundColor = new Color(255, 239, 213);
	protected stRobotIOStatus prop;
	protected KeypadManager mKeypadManager = new KeypadManager();
	
	public BaseProperty() {
		

		setBorder(new LineBorder(new Color(0, 0, 128)));
		setBackground(new Color(255, 239, 213));
		// With a null layout every child has to be placed with setBounds, as lbItem is below.
		this.setLayout(null);
		
		lbItem = new JLabel("");
		lbItem.setBounds(25, 20, 60, 60);
		add(lbItem);
	}
	
	abstract void setProperty(BaseBox box);
	
	abstract void setOption();
	abstract void resetTarget();

	@Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        mKeypadManager.hideKeypad();
    }

	protected void setTestMode(boolean b){
		this.fTestMode = b;
	}

	protected void setIOStatus(stRobotIOStatus io){
		this.prop = io;
	}
	
	/**
	 * Delegates to the keypad manager; call it once for each component that should use the keypad.
	 */
	public void registerFocusListener(JComponent target){
		mKeypadManager.registerFocusListener(target);
	}

}
