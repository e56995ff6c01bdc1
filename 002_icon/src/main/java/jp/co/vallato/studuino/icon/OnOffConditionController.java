/*
 * Builds a two-cell ON/OFF selector on top of SimpleConditionController, fixed to the Equal
 * comparison with the other comparisons disabled. Pressing or dragging across a cell sets the
 * threshold to that cell's index, 0 for ON and 1 for OFF. setBarColor then recolors the cells, and
 * a condition change with range 0 to 1 is fired. Releasing the mouse clears the press index and
 * drag target.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class OnOffConditionController extends SimpleConditionController{

	/**
	 * List order gives each cell's index, and threshold values are compared against that index, so
	 * ON must stay first and OFF second.
	 */
	protected List<JLabel> numbers = new ArrayList<JLabel>();
	/**
	 * Index of the cell where the current press began, or -1 when no button is held.
	 */
	protected int indexMouseDown = -1;
	protected Value threshold = new Value(0);
	/**
	 * Points at threshold while a press is active in Equal, Smaller or Bigger; mouseDragged writes
	 * through it, and release clears it.
	 */
	protected Value dragTarget;
	
	protected JLabel lb0;
	protected JLabel lb1;

	public OnOffConditionController(){
		super();
		
		lbExclude.setEnabled(false);
		lbInclude.setEnabled(false);
		lbGraterThan.setEnabled(false);
		lbLessThan.setEnabled(false);
		
		this.setState(ExpressionID.Equal);
		
		rbLessThan.setEnabled(false);
		rbGraterThan.setEnabled(false);
		rbInclude.setEnabled(false);
		rbExclude.setEnabled(false);
		
		JPanel panel = new JPanel();
		panel.setBackground(this.getBackground());
		panel.setBounds(10, 55, 85, 40);
		panel.setOpaque(false);
		add(panel);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		// Each cell gets both listeners: press and release go to mMouseAdapter, and drag goes to
		// mMouseMotionListener.
		lb0 = new JLabel("ON");
		panel.add(lb0);
		lb0.addMouseMotionListener(mMouseMotionListener);
		lb0.addMouseListener(mMouseAdapter);
		lb0.setVerticalAlignment(SwingConstants.TOP);
		lb0.setOpaque(true);
		lb0.setHorizontalAlignment(SwingConstants.CENTER);
		lb0.setBackground(INACTIVE);
		lb0.setPreferredSize(new Dimension(30, 100));
		lb0.setMaximumSize(new Dimension(30, 100));

		numbers.add(lb0);

		lb1 = new JLabel("OFF");
		panel.add(lb1);
		lb1.addMouseMotionListener(mMouseMotionListener);
		lb1.addMouseListener(mMouseAdapter);
		
		lb1.setBackground(INACTIVE);		
		lb1.setVerticalAlignment(SwingConstants.TOP);
		lb1.setHorizontalAlignment(SwingConstants.CENTER);
		lb1.setOpaque(true);
		lb1.setPreferredSize(new Dimension(30, 100));
		lb1.setMaximumSize(new Dimension(30, 100));
		numbers.add(lb1);
	}
	
	@Override
	public void setValues(int threshold, int minimum, int maximum) {
		// The minimum and maximum are ignored because the range is always the two cells.
		this.threshold.setValue(threshold);
		setBarColor();
	}
	
	/**
	 * The cell at the threshold turns ACTIVE. Under Smaller, cells below it turn VALID; under
	 * Bigger, cells above it do; all others are INACTIVE. With threshold 1 under Smaller, ON
	 * becomes VALID and OFF ACTIVE. For any other expression no color is changed.
	 */
	void setBarColor(){
		for(JLabel elm : numbers){
			int targetNum = numbers.indexOf(elm);

			if(currentExpId == ExpressionID.Equal ||
					currentExpId == ExpressionID.Smaller ||
					currentExpId == ExpressionID.Bigger){

				if(targetNum == threshold.getValue()){
					elm.setBackground(ACTIVE);
				}else{
					elm.setBackground(INACTIVE);
					
					if(currentExpId == ExpressionID.Smaller){
						if(targetNum < threshold.getValue()){
							elm.setBackground(VALID);
						}
					}else if(currentExpId == ExpressionID.Bigger){
						if(targetNum > threshold.getValue()){
							elm.setBackground(VALID);
						}
					}
				}
			}
		}
		repaint();
	}

	MouseAdapter mMouseAdapter  = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			// The source label's position in numbers becomes the pressed index.
			indexMouseDown = numbers.indexOf(e.getSource());
			System.out.println("pressed: " + indexMouseDown);
			switch (currentExpId) {
			case Equal:
			case Smaller:
			case Bigger:
				threshold.setValue(indexMouseDown);
				dragTarget = threshold;
				
				System.out.println(String.format("Threshold : %d", threshold.getValue()));
				break;
			default:
				break;
			}
			setBarColor();
			// The change is fired on every press, even when the expression is none of the three
			// handled above.
			fireConditionChangeEvent(0, 1, threshold.getValue(), currentExpId);
		}
		@Override
		public void mouseReleased(MouseEvent e) {
			indexMouseDown = -1;
			dragTarget = null;
			System.out.println(String.format("release: %d", threshold.getValue()));
			super.mouseReleased(e);
		}
	};
	
	MouseMotionListener mMouseMotionListener = new MouseMotionListener() {
		@Override
		public void mouseMoved(MouseEvent e) {
			
		}
		
		@Override
		public void mouseDragged(MouseEvent e) {
			// X is relative to the pressed cell; adding its offset gives a cell index for the 30 px
			// cells, e.g. x=35 from cell 0 gives 1.
			int dragPosition = (e.getX() + 30 * indexMouseDown) / 30;
			System.out.println(String.format("Mouse Drag X: %d %d", indexMouseDown, dragPosition));
			
			// Drag positions past the two cells are ignored. For example, x=70 from cell 0 gives 2
			// and leaves the threshold as it was.
			if(dragPosition < 0 || dragPosition > 1){
				return;
			}
			
			switch (currentExpId) {
			case Equal:
			case Smaller:
			case Bigger:
				dragTarget.setValue(dragPosition);
				
				System.out.println(String.format("Threshold : %d", threshold.getValue()));
				break;
			default:
				break;
			}
			setBarColor();
			fireConditionChangeEvent(0, 1, threshold.getValue(), currentExpId);
		}
	};
}
