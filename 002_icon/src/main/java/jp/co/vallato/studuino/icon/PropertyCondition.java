/*
 * Base for condition property panels; holds the ConditionBox being edited, cleared by resetTarget.
 */
package jp.co.vallato.studuino.icon;

public abstract class PropertyCondition extends BaseProperty {
	protected ConditionBox targetBlock;

	void resetTarget(){
		if(targetBlock != null){
			targetBlock = null;
		}
	}
}
