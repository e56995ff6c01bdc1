/*
 * Abstract panel for choosing a comparison operator. Five radio buttons, each followed by an icon
 * label, sit in one horizontal box and share a ButtonGroup, so only one is selected at a time.
 * Selecting a button, directly or through setState, fires itemStateChanged, which records the
 * choice in currentExpId. Clicking a label calls setState for its button, and subclasses supply
 * setValues for the numeric fields. The inner Value class wraps an int for strict comparisons.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * 単純判定コントローラクラス
 *
 */
public abstract class SimpleConditionController extends BaseConditionController implements
		ItemListener
{
	protected final Color ACTIVE = Color.YELLOW;	
	protected final Color INACTIVE = Color.LIGHT_GRAY;	
	protected final Color VALID = new Color(124, 252, 0);	
	
	protected JPanel pnlEquation;
	protected JRadioButton rbEqual;			// radio button "="
	protected JRadioButton rbLessThan;		// radio button "＜"
	protected JRadioButton rbGraterThan;	// radio button "＞"
	protected JRadioButton rbInclude;		// radio button "範囲内"
	protected JRadioButton rbExclude;		// radio button "範囲外"
	protected JLabel lbEqual;				// label "="
	protected JLabel lbLessThan;			// label "＜"
	protected JLabel lbGraterThan;			// label "＞"
	protected JLabel lbInclude;				// label "範囲内"
	protected JLabel lbExclude;				// label "範囲外"
	/**
	 * In the code shown it is set only by itemStateChanged, and it stays null until a button is
	 * first selected.
	 */
	protected ExpressionID currentExpId;

	/**
	 * コンストラクタ
	 */
	public SimpleConditionController()
	{
		// With a null layout, pnlEquation is placed only by its explicit bounds.
		setLayout(null);
		setOpaque(false);
		
		pnlEquation = new JPanel();
		pnlEquation.setBounds(0, 0, 388, 45);
		pnlEquation.setLayout(new BoxLayout(pnlEquation, BoxLayout.X_AXIS));
		pnlEquation.setOpaque(false);
		add(pnlEquation);

		// Buttons carry empty text; their meaning comes from the label icons beside them.
		rbEqual = new JRadioButton("");
		rbEqual.addItemListener(this);
		rbEqual.setOpaque(false);
		pnlEquation.add(rbEqual);

		// The next button is created before this label is added but is added after it. Each label
		// therefore sits right after its own button in the row, and the same order repeats for
		// each later pair.
		rbLessThan = new JRadioButton("");
		rbLessThan.addItemListener(this);
		lbEqual = new JLabel("");
		lbEqual.addMouseListener(labelMouseAdapter);
		lbEqual.setIcon(new ImageIcon(SimpleConditionController.class.getResource("/jp/co/vallato/studuino/icon/resources/equal.png")));
		
		pnlEquation.add(lbEqual);
		
		rbLessThan.setOpaque(false);
		pnlEquation.add(rbLessThan);
		
		rbGraterThan = new JRadioButton("");
		rbGraterThan.addItemListener(this);
		lbLessThan = new JLabel("");
		lbLessThan.addMouseListener(labelMouseAdapter);
		lbLessThan.setIcon(new ImageIcon(SimpleConditionController.class.getResource("/jp/co/vallato/studuino/icon/resources/less.png")));
		
		pnlEquation.add(lbLessThan);
		
		rbGraterThan.setOpaque(false);
		pnlEquation.add(rbGraterThan);

		rbInclude = new JRadioButton("");
		rbInclude.addItemListener(this);
		lbGraterThan = new JLabel("");
		lbGraterThan.addMouseListener(labelMouseAdapter);
		lbGraterThan.setIcon(new ImageIcon(SimpleConditionController.class.getResource("/jp/co/vallato/studuino/icon/resources/grater.png")));
		
		pnlEquation.add(lbGraterThan);
		
		rbInclude.setOpaque(false);
		pnlEquation.add(rbInclude);
		
		rbExclude = new JRadioButton("");
		rbExclude.addItemListener(this);
		lbInclude = new JLabel("");
		lbInclude.addMouseListener(labelMouseAdapter);
		lbInclude.setIcon(new ImageIcon(SimpleConditionController.class.getResource("/jp/co/vallato/studuino/icon/resources/include.png")));
		
		pnlEquation.add(lbInclude);

		rbExclude.setOpaque(false);
		pnlEquation.add(rbExclude);

		lbExclude = new JLabel("");
		lbExclude.addMouseListener(labelMouseAdapter);
		lbExclude.setIcon(new ImageIcon(SimpleConditionController.class.getResource("/jp/co/vallato/studuino/icon/resources/exclude.png")));
	
		pnlEquation.add(lbExclude);

		// The group deselects the previous button whenever another is selected.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rbEqual);
		bg.add(rbLessThan);
		bg.add(rbGraterThan);
		bg.add(rbInclude);
		bg.add(rbExclude);
	}
	
	/**
	 * 比較演算子の状態を設定する
	 * @param expression 比較演算子
	 */
	public void setState(ExpressionID expression)
	{
		// Selection goes through the buttons, so currentExpId changes in itemStateChanged rather
		// than here. A button that is already selected fires no event.
		switch (expression)
		{
		case Equal:		rbEqual.setSelected(true);		break;
		case Smaller:	rbLessThan.setSelected(true);	break;
		case Bigger:	rbGraterThan.setSelected(true);	break;
		case InRange:	rbInclude.setSelected(true);		break;
		case OutRange:	rbExclude.setSelected(true);		break;
		}
	}
	
	public abstract void setValues(int value, int minimum, int maximum);
	
	public void itemStateChanged(ItemEvent e)
	{
		
		JRadioButton target = (JRadioButton)e.getSource();
		// A group switch fires one event for the deselected button and one for the newly selected
		// one. This check skips the first, so currentExpId follows the new selection.
		if (!target.isSelected()) return;
		if (e.getSource() == rbEqual) {
			currentExpId = ExpressionID.Equal;
		} else if (e.getSource() == rbLessThan) {
			currentExpId = ExpressionID.Smaller;
		} else if (e.getSource() == rbGraterThan) {
			currentExpId = ExpressionID.Bigger;
		} else if (e.getSource() == rbInclude) {
			currentExpId = ExpressionID.InRange;
		} else  {

			// rbExcludeの場合以外はないはず
			currentExpId = ExpressionID.OutRange;
		}
	}
	
	/**
	 * 演算子変更操作を可能にするラベル用マウスイベントハンドラ
	 */
	MouseAdapter labelMouseAdapter = new MouseAdapter()
	{
		// The adapter is a field initializer, so it exists before the constructor registers it on
		// the labels. Clicks on disabled labels are ignored.
		public void mouseClicked(MouseEvent e)
		{ 
			JLabel src = (JLabel)e.getSource(); 
			if (!src.isEnabled()) return;
			
			if (src == lbEqual) setState(ExpressionID.Equal); 
			if (src == lbLessThan) setState(ExpressionID.Smaller); 
			if (src == lbGraterThan) setState(ExpressionID.Bigger); 
			if (src == lbInclude) setState(ExpressionID.InRange); 
			if (src == lbExclude) setState(ExpressionID.OutRange);
		}
	}; 
	
	/**
	 * センサー数値情報の基底クラス
	 */
	class Value
	{
		int n;

		public Value(int value) { this.n = value; }
		
		public void setValue(int value) { this.n = value; }
		
		public int getValue() { return this.n; }
		
		/**
		 * Comparisons are strict, so equal values make both isSmaller and isBigger false.
		 */
		public boolean isSmaller(Value c) { return n < c.getValue(); }
		
		public boolean isBigger(Value c) { return n > c.getValue(); }
	}
}
