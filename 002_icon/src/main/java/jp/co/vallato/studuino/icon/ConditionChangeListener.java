/*
 * Callback through which a condition change is reported as a ConditionChangeEvent.
 */
package jp.co.vallato.studuino.icon;

import java.util.EventListener;

public interface ConditionChangeListener extends EventListener{
	
	public void OnConditionChanged(ConditionChangeEvent ce);
	
}
