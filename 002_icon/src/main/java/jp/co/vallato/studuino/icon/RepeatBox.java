/*
 * Shows a repeat block icon and, for a RepStart or RepTime ID, registers itself with RepeatManager
 * as the start or the end of a loop. Its two saved properties, the block ID and the disabled flag,
 * are read from bytes by setBlockProperties and returned in the same order by getBlockProperties.
 */
package jp.co.vallato.studuino.icon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import jp.co.vallato.studuino.icon.forms.RepeatNumber;
import jp.co.vallato.studuino.icon.util.BitConverter;

/**
 * 繰り返しブロックアイコン
 */
public class RepeatBox extends BaseBox
{
	public static ResourceBundle res = ResourceBundle.getBundle("jp.co.vallato.studuino.icon.resources.text.Icon_hiragana_ja");

	/**
	 * Constructor
	 */
	public RepeatBox()
	{
		// set image 
		baseImage = new ImageIcon(getClass().getResource("/jp/co/vallato/studuino/icon/resources/repeat_base.png"));
	
		Initialize();
	}
	
	/**
	 * アイコンを初期化する
	 * @param id	実行用ID
	 */
	public void initialize(int id)
	{	
		nBlockID = id;
		fDisable = true;
		// Called before setBlockDisp, which picks the image through getBlockIndex().
		getBlockIndex(id);
		setBlockDisp(); 
		
		if (nBlockID == InstructionID.RepStart.getID())
		{
			RepeatManager.addStart(this);
		}
		else if (nBlockID == InstructionID.RepTime.getID())
		{
			// The end is registered only when the dialog's result is 1. The count then pairs with
			// the pending start held by RepeatManager.
			RepeatNumber repeatNumber = new RepeatNumber(5);
			repeatNumber.setLocationRelativeTo(this);
			repeatNumber.setVisible(true);
			if (repeatNumber.result == 1)
			{
				int number = repeatNumber.getNumber();
				RepeatManager.addEnd(this, number);
				// A count of 255 gets its own tooltip; any other count gets ToolTip02 followed by
				// the number.
				if (number == 255) {
					setToolTipText(res.getString("RepeatBox.RepeatBox.ToolTip01"));
				} else {
					setToolTipText(String.format(res.getString("RepeatBox.RepeatBox.ToolTip02") + "%d", number));
				}
			}
		}
	}
	
	/**
	 * ブロック図形を描画する
	 * @param	g	描画オブジェクト
	 */
	public void paint(Graphics g)
	{ 
		System.out.println("RepeatBox repaint");
		super.paint(g); 
		// A diagonal line across the icon marks a disabled block that has no ID.
		if (nBlockID == -1 && fDisable)
		{
			g.drawLine(0, 40, 40, 0);
		}
		if (fDropTargetted)
		{
			g.setColor(Color.RED);
			((Graphics2D)g).setStroke(new BasicStroke(4));
			g.drawRect(2, 2, 40, 40);
		}
		
	}
	
	/**
	 * 指定配置からプロパティを設定する
	 * @param b バイナリ配列 
	 * @param pos 開始位置
	 * @return 配置ポインタ
	 */
	int setBlockProperties(byte[] b, int pos)
	{
		// Reads two 4-byte ints and returns pos advanced by 8.
		nBlockID = BitConverter.ToInt32(b, pos); pos += 4;
		fDisable = BitConverter.ToInt32(b, pos) == 1; pos += 4;
		return pos;
	}
	
	/**
	 * 図形更新
	 */
	void setBlockDisp()
	{
		if (nBlockID == -1)
			setIcon(baseImage);
		else
			setIcon(repeatImage[getBlockIndex()]);
	}
	
	/**
	 * 保持しているプロパティを配列に変換する
	 * @return 配列
	 */
	int[] getBlockProperties()
	{
		int[] props = new int[2];
		props[0] = nBlockID;
		props[1] = fDisable ? 1 : 0;
		return props;
	}

}
