/*
 * Lists note and rest durations. Each has a numeric id, a length counted in sixteenth notes, a
 * display name read from MainFrame.res and a beat string. The beat is the length divided by four:
 * Note8D has length 3 and beat "0.75", and RestWhole has length 16 and beat "4.0". Ids run from 0
 * to 12 with notes first.
 */
package jp.co.vallato.studuino.icon;

enum NoteRest{
	/**
	 * Names are looked up when the enum class initializes, so MainFrame.res must already be usable
	 * at that point.
	 */
	Note16( 0,  1, MainFrame.res.getString("NoteRest.Note16.text"), "0.25"),
	Note8 ( 1,  2, MainFrame.res.getString("NoteRest.Note8.text"), "0.5"),
	Note8D( 2,  3, MainFrame.res.getString("NoteRest.Note8D.text"), "0.75"),
	Note4 ( 3,  4, MainFrame.res.getString("NoteRest.Note4.text"), "1.0"),
	Note4D( 4,  6, MainFrame.res.getString("NoteRest.Note4D.text"), "1.5"),
	
	Note2( 5,  8, MainFrame.res.getString("NoteRest.Note2.text"), "2.0"),
	Note2D( 6,  12, MainFrame.res.getString("NoteRest.Note2D.text"), "3.0"),
	NoteWhole( 7,  16, MainFrame.res.getString("NoteRest.NoteWhole.text"), "4.0"),
	
	Rest16( 8,  1, MainFrame.res.getString("NoteRest.Rest16.text"), "0.25"),
	Rest8 ( 9,  2, MainFrame.res.getString("NoteRest.Rest8.text"), "0.5"),
	Rest4 (10,  4, MainFrame.res.getString("NoteRest.Rest4.text"), "1.0"),
	
	Rest2(11,  8, MainFrame.res.getString("NoteRest.Rest2.text"), "2.0"),
	RestWhole(12,  16, MainFrame.res.getString("NoteRest.RestWhole.text"), "4.0");

	
	private int id;
	private int length;
	private String name;
	private String srcBeatValue;
	
	NoteRest(int id, int length, String name, String srcBeatValue){
		this.id = id;
		this.length = length;
		this.name = name;
		this.srcBeatValue = srcBeatValue;
	}
	
	/**
	 * This overload sits beside the built-in valueOf(String) and does a linear search by id. An id
	 * outside 0 to 12, such as 13, throws IllegalArgumentException.
	 */
	public static NoteRest valueOf(int id){
		for(NoteRest elm : values()){
			if(elm.id == id){
				return elm;
			}
		}
		throw new IllegalArgumentException();
	}
	
	public int getID(){
		return id;
	}
	
	/**
	 * Duration length in 16th notes
	 * @return Duration length
	 */
	public int getLength(){
		return length;
	}
	
	public String getName(){
		return name;
	}
	
	public String getBeat(){
		return srcBeatValue;
	}
}
