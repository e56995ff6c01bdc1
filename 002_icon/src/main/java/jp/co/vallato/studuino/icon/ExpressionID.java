/*
 * Comparison kinds with fixed numeric IDs; valueOf(int) scans every constant and returns null for
 * an unknown ID.
 */
package jp.co.vallato.studuino.icon;

public enum ExpressionID {
	Equal(0),
	Bigger(1),
	Smaller(2),
	InRange(3),
	OutRange(4);

	private int id;

	ExpressionID(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public static ExpressionID valueOf(int id) {

		for (ExpressionID elm : ExpressionID.values()) {
			if (elm.getID() == id) {
				return elm;
			}
		}
		return null;
	}
}
