package jp.co.vallato.studuino.icon;

/**
 * Property panel base for the output parts on the sensor ports (LED, buzzer, melody).
 */
public abstract class PropertyOutput extends PropertyAction {

	/**
	 * Sensor-port labels, indexed by port number. The port combos hold these very objects and
	 * compare items with ==, so the array is shared.
	 */
	protected static final String[] strUserPin = { "A0", "A1", "A2", "A3", "A4", "A5", "A6", "A7" };

	/**
	 * Buzzer key table in Hz, C4 to C8, indexed by key position.
	 */
	protected static final int[] frequency = {
		 262,  277,  294,  311,  330,  349,  370,  392,  415,  440,  466,  494,
		 523,  554,  587,  622,  659,  698,  740,  784,  831,  880,  932,  988,
		1047, 1109, 1175, 1245, 1319, 1397, 1480, 1568, 1661, 1760, 1865, 1976,
		2093, 2217, 2349, 2489, 2637, 2794, 2960, 3136, 3322, 3520, 3729, 3951,
		4186 };
}
