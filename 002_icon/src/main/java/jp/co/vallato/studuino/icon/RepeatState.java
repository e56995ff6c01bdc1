/*
 * Repeat pairing states; valueOf(int) maps an ordinal back and throws for any other value.
 */
package jp.co.vallato.studuino.icon;

enum RepeatState
{
	BLANK, STARTED, FINISHED;
	
	public static RepeatState valueOf(int order)
	{
		for(RepeatState elm : RepeatState.values())
		{
			if (elm.ordinal() == order)
			{
				return elm;
			}
		}
		throw new IllegalArgumentException();
	}
}
