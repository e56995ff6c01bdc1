/*
 * Keeps a list of condition listeners and, whenever a subclass calls fireConditionChangeEvent,
 * sends each of them one shared ConditionChangeEvent carrying minimum, maximum, threshold and
 * mode.
 */
package jp.co.vallato.studuino.icon;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

public class BaseConditionController extends JPanel {

	protected final Vector listenerList = new Vector();
	
	public void addConditionChangeListener(ConditionChangeListener l){
        // A listener already in the list is not added again, so it is notified once per event.
        if (listenerList.contains(l)){
            return;
        }
        listenerList.add(l);
    }
    public void removeConditionChangeListener(ConditionChangeListener l) {
        listenerList.remove(l);
    }
    
    protected void fireConditionChangeEvent(int minimum, int maximum, int threshold, ExpressionID expression) {
        // Iterates over a copy, so a listener that adds or removes listeners during dispatch does
        // not disturb this loop.
        Vector list = (Vector)listenerList.clone();
        Enumeration e = list.elements();
    	ConditionChangeEvent evt = new ConditionChangeEvent(this, minimum, maximum, threshold, expression);
        while (e.hasMoreElements() ) {
            ConditionChangeListener listener = (ConditionChangeListener) e.nextElement();
            listener.OnConditionChanged(evt);
        }
        revalidate();
    }
	
}
