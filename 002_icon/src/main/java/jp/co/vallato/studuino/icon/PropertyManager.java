/*
 * Single shared registry of property panels that passes option refreshes and IO status to each
 * registered panel, in the order the panels were added.
 */
package jp.co.vallato.studuino.icon;

import java.util.ArrayList;
import java.util.List;

public class PropertyManager {
	private List<BaseProperty> listProperties = new ArrayList<BaseProperty>();
	
	private static PropertyManager instance = new PropertyManager();

	public static PropertyManager getInstance() {
		return instance;
	}
	
	private PropertyManager(){
		// シングルトンのため隠蔽
	}
	
	public void add(BaseProperty prop){
		listProperties.add(prop);
	}

	
	
	public void update(){
		for(BaseProperty elm: listProperties){
			elm.setOption();
		}
	}
	
	public void setIO(stRobotIOStatus io)
	{
		for(BaseProperty elm: listProperties){
			elm.setIOStatus(io);
		}
	}
}
