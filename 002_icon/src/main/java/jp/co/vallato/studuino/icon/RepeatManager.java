/*
 * Tracks repeat loops as pairs of block positions with a loop count, all held in static state.
 * addStart records a pending start in stCurrentRepeatInfo. addEnd turns that start into a
 * RepeatInfo pair in stRepInfo and resets the pending state, so a start must be added before its
 * end. insertAt, removeAt and clearAt shift or drop positions as blocks change, and getRepeatInfo
 * flattens everything into one int array.
 */
package jp.co.vallato.studuino.icon;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * 繰り返しの管理情報
 */
public class RepeatManager
{
	public static CurrentRepeatInfo stCurrentRepeatInfo = new CurrentRepeatInfo();
	
	private static RepeatManager instance = new RepeatManager(); 
	/**
	 * Has no initializer, so the list assigned by the constructor while instance is created above
	 * is kept. An initializer here would run after that and replace the list.
	 */
	public static List<RepeatInfo> stRepInfo;
	
	// stRepInfo is created here, through the static instance above
	private RepeatManager()
	{ 
		stRepInfo = new ArrayList<RepeatInfo>();
	}
	
	/**
	 * 指定した繰り返しブロックの反復回数を取得する
	 * @param target 繰り返しブロック
	 * @return 反復回数、該当しない場合は-1
	 */
	public static int getLoopNumber(RepeatBox target){
		// Returns the first pair in which the block is either the start or the end, so both blocks
		// of a pair find the same count.
		for (RepeatInfo elm : stRepInfo)
		{
			if(elm.start == target.number || elm.end == target.number){
				return elm.loopNumber;
			}
		}
		return -1;
	}
	
	public static void initialize(){
		stRepInfo.clear();
		stCurrentRepeatInfo.initSet();
	}
	
	public static CurrentRepeatInfo getCurrentState(){
		return stCurrentRepeatInfo;
	}
	
	/**
	 * 繰り返し開始を設定する
	 * @param repBox 開始ブロック
	 */
	public static void addStart(RepeatBox repBox){
		stCurrentRepeatInfo.status = RepeatState.STARTED;
		stCurrentRepeatInfo.start = repBox.number;
	}
	
	/**
	 * 繰り返し終了を設定する
	 * @param repBox 終了ブロック
	 * @param number 反復回数
	 */
	public static void addEnd(RepeatBox repBox, int number)
	{
		RepeatInfo obj = new RepeatInfo();
		obj.start = stCurrentRepeatInfo.start;
		obj.end = repBox.number;
		obj.loopNumber = number;
		stRepInfo.add(obj);
		stCurrentRepeatInfo.initSet();
	}
	
	/**
	 * ブロックに対するループ数を変更する
	 * @param repBox ループ開始または終了ブロック
	 * @param number ループ回数
	 */
	public static void setNumber(RepeatBox repBox, int number)
	{
		// Counts outside 0 to 255 throw. Every pair touching the block is updated, not only the
		// first.
		if (number < 0 || number > 255)
			throw new IllegalArgumentException();
		
		for(RepeatInfo elm : stRepInfo)
		{
			if(elm.start == repBox.number || elm.end == repBox.number)
			{
				elm.loopNumber = number;
			}
		}
	}
	
	/**
	 * 全ての繰り返し情報を取得する
	 * @return 繰り返し情報、存在しない場合はnull
	 */
	public static int[][] getAllRepeatInfo(){
		if (stRepInfo.size() == 0)
			return null;
		
		int[][] info = new int[stRepInfo.size()][3];
		for(RepeatInfo elm : stRepInfo)
		{
			// indexOf finds each element's own row because RepeatInfo keeps Object identity
			// equality.
			info[stRepInfo.indexOf(elm)][0] = elm.start;
			info[stRepInfo.indexOf(elm)][1] = elm.end;
			info[stRepInfo.indexOf(elm)][2] = elm.loopNumber;
		}
		return info;
	}
	
	/**
	 * 全ての繰り返し情報を取得する
	 * @return 繰り返し情報
	 * 			0番目要素：繰り返し情報の数
	 * 			以降：START、END、LOOP回数
	 * 			最後：現在の状態（BLANK以外の場合は開始位置が続く）
	 */
	public static int[] getRepeatInfo()
	{
		// Example: pairs (1,4,3) and (6,8,255) with a pending start at 10 give size 9 and [2,
		// 1,4,3, 6,8,255, 1, 10], where 1 is the STARTED ordinal.
		int size = stRepInfo.size() * 3 + 2;
		if (stCurrentRepeatInfo.status != RepeatState.BLANK)
			size++;
		int[] result = new int[size];
		int counter = 0;
		result[counter++] = stRepInfo.size();	// Size
		for(RepeatInfo elm : stRepInfo)
		{
			result[counter++] = elm.start;
			result[counter++] = elm.end;
			result[counter++] = elm.loopNumber;
		}
		result[counter++] = stCurrentRepeatInfo.status.ordinal();
		if (stCurrentRepeatInfo.status != RepeatState.BLANK)
			result[counter++] = stCurrentRepeatInfo.start;
		return result;
	}
	
	/**
	 * STARTインデックスを指定してENDを取得する
	 * @param start
	 * @return STARTが存在しない場合は-1 
	 */
	public static int getEnd(int start)
	{
		for(RepeatInfo elm : stRepInfo)
		{
			if (elm.start == start)
			{
				return elm.end;
			}
		}
		return -1;
	}
	
	/**
	 * ENDインデックスを指定してSTARTを取得する
	 * @param end
	 * @return ENDが存在しない場合は-1 
	 */
	public static int getStart(int end)
	{
		for(RepeatInfo elm : stRepInfo)
		{
			if (elm.end == end)
			{
				return elm.start;
			}
		}
		return -1;
	}
	
	/**
	 * 指定位置にテーブルを空ける
	 * @param index
	 */
	public static void insertAt(int index)
	{
		// Opens a slot. A pair at or after the index shifts whole; a pair that only spans it
		// shifts just its end. Example: (2,5) with insertAt(3) becomes (2,6). A pending start
		// shifts as in removeAt.
		if (stCurrentRepeatInfo.status == RepeatState.STARTED && index <= stCurrentRepeatInfo.start)
			stCurrentRepeatInfo.start++;
		for(RepeatInfo elm : stRepInfo)
		{
			if (elm.start >= index)
			{
				elm.start++;
				elm.end++;
			}
			else if (elm.end >= index)
				elm.end++;
		}
	}
	
	/**
	 * 指定位置のインデックス削除
	 * @param index
	 */
	public static void removeAt(int index)
	{
		// Example with pair (2,5): removeAt(3) leaves (2,4). removeAt(5) drops the pair and makes
		// 2 the pending start again, waiting for a new end. removeAt(2) drops the pair entirely.
		RepeatInfo candidate = null;
		try
		{
			// current
			if (stCurrentRepeatInfo.status == RepeatState.STARTED)
			{
				// A pending start at the removed index is discarded; a pending start after it
				// moves down with the rest.
				if (index == stCurrentRepeatInfo.start)
				{
					stCurrentRepeatInfo.status = RepeatState.BLANK;
					stCurrentRepeatInfo.start = -1;
				}
				else if (index < stCurrentRepeatInfo.start)
					stCurrentRepeatInfo.start--;
			}
			
			for(RepeatInfo elm : stRepInfo)
			{
				if (elm.start == index)	// Remove it anyway.
				{
					candidate = elm;
				}
				else if (elm.start > index)
				{
					elm.start--;
					elm.end--;
				}
				else if (elm.end == index)
				{
					candidate = elm;
					stCurrentRepeatInfo.status = RepeatState.STARTED;
					stCurrentRepeatInfo.start = elm.start;
					elm.end = -1;
				}
				else if (elm.end > index)
				{
					elm.end--;
				}
			}
			// Removal waits until after the loop. If several pairs match, only the last one found
			// is removed.
			if (candidate != null)
				stRepInfo.remove(candidate);
		}
		catch(ConcurrentModificationException ex)
		{
		}
	}
	
	/**
	 * Clear指定位置を空ける
	 * @param index
	 */
	public static void clearAt(int index)
	{
		// Works like removeAt but shifts no positions, since the cleared slot stays in place. With
		// (2,5), clearAt(5) drops the pair and leaves 2 pending, while pairs after the index keep
		// their numbers.
		RepeatInfo candidate = null;
		try
		{
			// current
			if (stCurrentRepeatInfo.status == RepeatState.STARTED)
			{
				if (index == stCurrentRepeatInfo.start)
				{
					stCurrentRepeatInfo.status = RepeatState.BLANK;
					stCurrentRepeatInfo.start = -1;
				}
			}
			
			for(RepeatInfo elm : stRepInfo)
			{
				if (elm.start == index)	// Remove it anyway.
				{
					candidate = elm;
				}
				else if (elm.end == index)
				{
					candidate = elm;
					stCurrentRepeatInfo.status = RepeatState.STARTED;
					stCurrentRepeatInfo.start = elm.start;
					elm.end = -1;
				}
			}
			if (candidate != null)
				stRepInfo.remove(candidate);
		}
		catch(ConcurrentModificationException ex)
		{
		}
	}
	
}
