/*
 * Transparent base panel; each subclass must implement setTitle, setValue and setNoSensor.
 */
package jp.co.vallato.studuino.icon.forms;

import javax.swing.JPanel;

public abstract class SensorDispBase extends JPanel {
    public SensorDispBase()
    {
    	this.setOpaque(false);
    }
	
	abstract void setTitle(String title);
	abstract void setValue(Object value);
	abstract void setNoSensor();
}
