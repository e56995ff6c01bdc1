/*
 * Property panel base holding an ActionBox target, which resetTarget clears.
 */
package jp.co.vallato.studuino.icon;

public abstract class PropertyAction extends BaseProperty{

	protected ActionBox targetBlock;
	
	@Override
	void resetTarget(){
		if(targetBlock != null){
			targetBlock = null;
		}
	}
}
