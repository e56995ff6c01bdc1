/*
 * Disables the five comparison radio buttons and their labels, and setValues ignores its
 * arguments, so this controller offers no comparison choice and keeps no threshold.
 */
package jp.co.vallato.studuino.icon;

public class NoneConditionController extends SimpleConditionController {

	public NoneConditionController(){
		super();
		
		
		rbEqual.setEnabled(false);
		rbLessThan.setEnabled(false);
		rbGraterThan.setEnabled(false);
		rbInclude.setEnabled(false);
		rbExclude.setEnabled(false);
		
		lbEqual.setEnabled(false);
		lbLessThan.setEnabled(false);
		lbGraterThan.setEnabled(false);
		lbInclude.setEnabled(false);
		lbExclude.setEnabled(false);
	}
	
	@Override
	public void setValues(int threshold, int minimum, int maximum) {
		//NOP

	}

}
