/*
 * Shows eleven opaque labels in a row as a bar whose colours mirror a comparison condition, and
 * lets the user set the condition's numbers by clicking and dragging on it. A single threshold
 * serves Equal, Smaller and Bigger, and a minimum and maximum pair serves InRange and OutRange.
 * All three are stored as label positions 0 to 10. A press picks the value to edit and keeps it in
 * dragTarget, drags move that value, and release clears it. Each edit ends with setBarColor
 * recolouring the labels, and user edits also call fireConditionChangeEvent with all three values
 * and the current mode.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AnalogConditionController extends SimpleConditionController{

	/**
	 * Labels in on-screen order; a label's index in this list is the value it stands for, whatever
	 * text setLabels puts on it.
	 */
	protected List<JLabel> numbers = new ArrayList<JLabel>();
	/**
	 * Index of the label the mouse was pressed on, or -1 when no press is in progress;
	 * mouseDragged uses it as the origin for its pixel arithmetic.
	 */
	protected int indexMouseDown = -1;
	protected Value minimum = new Value(3);
	protected Value maximum = new Value(7);
	protected Value threshold = new Value(5);
	/**
	 * Alias of threshold, minimum or maximum, chosen by mousePressed; drags write through it, and
	 * the range code compares it by identity to know which end is moving.
	 */
	protected Value dragTarget;

	protected JLabel lb0;
	protected JLabel lb1;
	protected JLabel lb2;
	protected JLabel lb3;
	protected JLabel lb4;
	protected JLabel lb5;
	protected JLabel lb6;
	protected JLabel lb7;
	protected JLabel lb8;
	protected JLabel lb9;
	protected JLabel lb10;
	
	public AnalogConditionController() {
		pnlEquation.setBounds(0, 0, 393, 45);

		setState(ExpressionID.Equal);
		
		JPanel panel = new JPanel();
		// 330 pixels fits exactly eleven labels of 30 pixels each, the step width that
		// mouseDragged divides by.
		panel.setBounds(10, 55, 330, 40);
		add(panel);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		// Every label shares the same two listeners and is added to numbers in this order, so that
		// its index equals its value.
		lb0 = new JLabel("0");
		panel.add(lb0);
		lb0.addMouseMotionListener(mMouseMotionListener);
		lb0.addMouseListener(mMouseAdapter);
		lb0.setVerticalAlignment(JLabel.TOP);
		// Opaque is needed for the background colour set by setBarColor to be painted, because
		// JLabel is transparent by default.
		lb0.setOpaque(true);
		lb0.setHorizontalAlignment(JLabel.CENTER);
		lb0.setBackground(INACTIVE);
		// Fixing both preferred and maximum width at 30 stops BoxLayout from stretching the
		// labels, which keeps the 30-pixel step in mouseDragged valid.
		lb0.setPreferredSize(new Dimension(30, 100 ));
		lb0.setMaximumSize(new Dimension(30, 100));
		numbers.add(lb0);
		
		lb1 = new JLabel("1");
		panel.add(lb1);
		lb1.addMouseMotionListener(mMouseMotionListener);
		lb1.addMouseListener(mMouseAdapter);
		lb1.setBackground(INACTIVE);
		lb1.setVerticalAlignment(JLabel.TOP);
		lb1.setHorizontalAlignment(JLabel.CENTER);
		lb1.setOpaque(true);
		lb1.setPreferredSize(new Dimension(30, 100 ));
		lb1.setMaximumSize(new Dimension(30, 100));
		numbers.add(lb1);
		
		lb2 = new JLabel("2");
		panel.add(lb2);
		lb2.addMouseMotionListener(mMouseMotionListener);
		lb2.addMouseListener(mMouseAdapter);
		lb2.setVerticalAlignment(JLabel.TOP);
		lb2.setOpaque(true);
		lb2.setHorizontalAlignment(JLabel.CENTER);
		lb2.setBackground(INACTIVE);
		lb2.setPreferredSize(new Dimension(30, 100 ));
		lb2.setMaximumSize(new Dimension(30, 100));
		numbers.add(lb2);
		
		lb3 = new JLabel("3");
		panel.add(lb3);
		lb3.addMouseMotionListener(mMouseMotionListener);
		lb3.addMouseListener(mMouseAdapter);
		lb3.setVerticalAlignment(JLabel.TOP);
		lb3.setOpaque(true);
		lb3.setHorizontalAlignment(JLabel.CENTER);
		lb3.setBackground(INACTIVE);
		lb3.setPreferredSize(new Dimension(30, 100 ));
		lb3.setMaximumSize(new Dimension(30, 100));
		numbers.add(lb3);
		
		lb4 = new JLabel("4");
		panel.add(lb4);
		lb4.addMouseMotionListener(mMouseMotionListener);
		lb4.addMouseListener(mMouseAdapter);
		lb4.addMouseListener(mMouseAdapter);
		lb4.setVerticalAlignment(JLabel.TOP);
		lb4.setOpaque(true);
		lb4.setHorizontalAlignment(JLabel.CENTER);
		lb4.setBackground(INACTIVE);
		lb4.setPreferredSize(new Dimension(30, 100 ));
		lb4.setMaximumSize(new Dimension(30, 100));
		numbers.add(lb4);
		
		lb5 = new JLabel("5");
		panel.add(lb5);
		lb5.addMouseMotionListener(mMouseMotionListener);
		lb5.addMouseListener(mMouseAdapter);
		lb5.setVerticalAlignment(JLabel.TOP);
		lb5.setOpaque(true);
		lb5.setHorizontalAlignment(JLabel.CENTER);
		lb5.setBackground(INACTIVE);
		lb5.setPreferredSize(new Dimension(30, 100 ));
		lb5.setMaximumSize(new Dimension(30, 100));
		numbers.add(lb5);
		
		lb6 = new JLabel("6");
		panel.add(lb6);
		lb6.addMouseMotionListener(mMouseMotionListener);
		lb6.addMouseListener(mMouseAdapter);
		lb6.setVerticalAlignment(JLabel.TOP);
		lb6.setOpaque(true);
		lb6.setHorizontalAlignment(JLabel.CENTER);
		lb6.setBackground(INACTIVE);
		lb6.setPreferredSize(new Dimension(30, 100 ));
		lb6.setMaximumSize(new Dimension(30, 100));
		numbers.add(lb6);
		
		lb7 = new JLabel("7");
		panel.add(lb7);
		lb7.addMouseMotionListener(mMouseMotionListener);
		lb7.addMouseListener(mMouseAdapter);
		lb7.setVerticalAlignment(JLabel.TOP);
		lb7.setOpaque(true);
		lb7.setHorizontalAlignment(JLabel.CENTER);
		lb7.setBackground(INACTIVE);
		lb7.setPreferredSize(new Dimension(30, 100 ));
		lb7.setMaximumSize(new Dimension(30, 100));
		numbers.add(lb7);
		
		lb8 = new JLabel("8");
		panel.add(lb8);
		lb8.addMouseMotionListener(mMouseMotionListener);
		lb8.addMouseListener(mMouseAdapter);
		lb8.setVerticalAlignment(JLabel.TOP);
		lb8.setOpaque(true);
		lb8.setHorizontalAlignment(JLabel.CENTER);
		lb8.setBackground(INACTIVE);
		lb8.setPreferredSize(new Dimension(30, 100 ));
		lb8.setMaximumSize(new Dimension(30, 100));
		numbers.add(lb8);
		
		lb9 = new JLabel("9");
		panel.add(lb9);
		lb9.addMouseMotionListener(mMouseMotionListener);
		lb9.addMouseListener(mMouseAdapter);
		lb9.setVerticalAlignment(JLabel.TOP);
		lb9.setOpaque(true);
		lb9.setHorizontalAlignment(JLabel.CENTER);
		lb9.setBackground(INACTIVE);
		lb9.setPreferredSize(new Dimension(30, 100 ));
		lb9.setMaximumSize(new Dimension(30, 100));
		numbers.add(lb9);
		
		lb10 = new JLabel("10");
		panel.add(lb10);
		lb10.addMouseMotionListener(mMouseMotionListener);
		lb10.addMouseListener(mMouseAdapter);
		lb10.setVerticalAlignment(JLabel.TOP);
		lb10.setOpaque(true);
		lb10.setHorizontalAlignment(JLabel.CENTER);
		lb10.setBackground(INACTIVE);
		lb10.setPreferredSize(new Dimension(30, 100 ));
		lb10.setMaximumSize(new Dimension(30, 100));
		numbers.add(lb10);
				
	}

	@Override
	public void setValues(int t, int min, int max) {
		threshold.setValue(t);
		minimum.setValue(min);
		maximum.setValue(max);
		setBarColor();
	}
	
	/**
	 * Colours each label from the current mode: the label at the threshold, or at either range
	 * end, is ACTIVE, labels meeting the condition are VALID, and the rest are INACTIVE. With
	 * threshold 5 in Smaller mode, labels 0 to 4 are VALID, 5 is ACTIVE and 6 to 10 are INACTIVE;
	 * with range 3 to 7 in InRange mode, 4 to 6 are VALID.
	 */
	void setBarColor() {
		for (JLabel elm : numbers) {
			// The labels are distinct objects, so indexOf gives the loop position.
			int targetNum = numbers.indexOf(elm);
			if (currentExpId==ExpressionID.Equal || currentExpId==ExpressionID.Smaller || currentExpId==ExpressionID.Bigger) {
				if (targetNum == threshold.getValue()) {
					elm.setBackground(ACTIVE);
				} else {
					elm.setBackground(INACTIVE);
					// In Equal mode only the threshold label stands out, so no label gets the
					// VALID colour.
					if(currentExpId == ExpressionID.Smaller) {
						if (targetNum < threshold.getValue()) {
							elm.setBackground(VALID);
						}	
					} else if (currentExpId == ExpressionID.Bigger) {
						if (targetNum > threshold.getValue()) {
							elm.setBackground(VALID);
						}						
					}
				}
			} else {
				if(targetNum == minimum.getValue() || targetNum == maximum.getValue()) {
					elm.setBackground(ACTIVE);
				}else {
					elm.setBackground(INACTIVE);	
					if (currentExpId == ExpressionID.InRange) {
						if(targetNum > minimum.getValue() && targetNum< maximum.getValue()) {
							elm.setBackground(VALID);
						}
					}else {
						// Any other mode lands here and marks labels outside the closed range, for
						// example 0 to 2 and 8 to 10 when the range is 3 to 7.
						if(!(targetNum >= minimum.getValue() && targetNum<= maximum.getValue())) {
							elm.setBackground(VALID);
						}						
					}
				}
			}
		}
		
		
		repaint();
	}


	@Override
	public void itemStateChanged(ItemEvent e) {
		JRadioButton target = (JRadioButton) e.getSource();
		// A radio group also sends an event for the button losing selection; only the newly
		// selected button is handled, so the values are converted once per switch.
		if (!target.isSelected()) {
			return;
		}
		
		ExpressionID to;
		if (target == rbEqual) {
			to = ExpressionID.Equal;
		} else if (target == rbLessThan) {
			to = ExpressionID.Smaller;
		} else if (target == rbGraterThan) {
			to = ExpressionID.Bigger;
		} else if (target == rbInclude) {
			to = ExpressionID.InRange;
		} else {
			to = ExpressionID.OutRange;
		}
		
		// currentExpId is passed as the mode being left; recolouring and notifying come after the
		// superclass handler.
		changeValues(this.currentExpId, to);
		super.itemStateChanged(e);
		setBarColor();
		fireConditionChangeEvent(minimum.getValue(), maximum.getValue(), threshold.getValue(), this.currentExpId);
	}
	
	/**
	 * Carries the values across a mode switch so the bar keeps a similar shape. Moving from a
	 * threshold mode to a range mode builds minimum and maximum from the threshold, and moving the
	 * other way picks one range end as the threshold. Switches within the same family change
	 * nothing.
	 */
	void changeValues(ExpressionID from, ExpressionID to) {
		if (from == ExpressionID.Equal) {
			if (to == ExpressionID.InRange || to == ExpressionID.OutRange) {

				
				// Equal threshold 5 becomes range 4 to 5; threshold 0 becomes 0 to 1, so the
				// minimum stays at or above 0 and below the maximum.
				maximum.setValue(this.threshold.getValue()==0 ? 1 : this.threshold.getValue());
				minimum.setValue(this.threshold.getValue()==0 ?  0 : this.threshold.getValue()-1);
			}
		} else if (from == ExpressionID.Smaller) {
			if (to == ExpressionID.InRange || to == ExpressionID.OutRange) {
				// Smaller threshold 5 becomes range 0 to 5; threshold 0 becomes 0 to 1.
				maximum.setValue(this.threshold.getValue()==0 ? 1 : this.threshold.getValue());
				minimum.setValue(0);
			}
		} else if (from == ExpressionID.Bigger) {
			if (to == ExpressionID.InRange || to == ExpressionID.OutRange) {
				// Bigger threshold 5 becomes range 5 to 10; threshold 10 becomes 9 to 10, which
				// keeps the minimum below the maximum.
				minimum.setValue(this.threshold.getValue()==10 ? 9 : this.threshold.getValue());
				maximum.setValue(10);
			}
		} else if (from == ExpressionID.InRange ) {
			if (to == ExpressionID.Equal || to == ExpressionID.Smaller) {
				threshold.setValue(maximum.getValue());
			} else if (to == ExpressionID.Bigger) {
				threshold.setValue(minimum.getValue());
			}
		} else {
			// Reached from OutRange or any other mode: Equal and Bigger take the maximum, Smaller
			// takes the minimum.
			if (to == ExpressionID.Equal || to == ExpressionID.Bigger) {
				threshold.setValue(maximum.getValue());
			} else if (to == ExpressionID.Smaller) {
				threshold.setValue(minimum.getValue());
			}
		}
	}

	/**
	 * Relabels the eleven labels with consecutive numbers starting at from, so 10 gives 10 to 20;
	 * only the text changes, and the stored values stay positions 0 to 10.
	 */
	public void setLabels(int from) {
		for (JLabel elm : numbers) {
            elm.setText(String.valueOf(from));
            from++;
        }
	}

	MouseAdapter mMouseAdapter = new MouseAdapter() {
    	@Override
        public void mousePressed(MouseEvent e) {
        	indexMouseDown = numbers.indexOf(e.getSource());
        	System.out.println("pressed: " + indexMouseDown);
    		
        	// The press itself sets the value, so a single click with no drag is enough to change
        	// the condition.
        	switch (currentExpId){
        	case Equal:
        	case Smaller:
        	case Bigger:
        		threshold.setValue(indexMouseDown);
                dragTarget = threshold;
        		System.out.println(String.format("Threshold : %d", threshold.getValue()));
            	break;	
        	case InRange:
        	case OutRange:
        		// Picks the range end nearer the click by comparing with the integer midpoint:
        		// with range 3 to 7 the midpoint is 5, so a press on 5 moves the minimum and a
        		// press on 6 moves the maximum.
        		if(indexMouseDown <= (minimum.getValue() + maximum.getValue())/2){
            		minimum.setValue(indexMouseDown);
                    dragTarget = minimum;
                    System.out.println(String.format("minimum : %d", minimum.getValue()));
            	}else{
            		maximum.setValue(indexMouseDown);
                    dragTarget = maximum;
                    System.out.println(String.format("maximum : %d", maximum.getValue()));
            	}
        		break;
        	}
            setBarColor();
			fireConditionChangeEvent(minimum.getValue(), maximum.getValue(), threshold.getValue(), currentExpId);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        	// Resetting both fields marks that no drag is in progress.
        	indexMouseDown = -1;
            dragTarget = null;
            System.out.println(String.format("release: %d %d %d", threshold.getValue(), minimum.getValue(), maximum.getValue()));
            super.mouseReleased(e);
        }
    };

    MouseMotionListener mMouseMotionListener = new MouseMotionListener() {

        @Override
        public void mouseMoved(MouseEvent e) {}

        @Override
        public void mouseDragged(MouseEvent e) {
            // each label is 30 pixels wide; x is relative to the pressed label
            int dragPosition = (indexMouseDown * 30 + e.getX())/30;

            System.out.println(String.format("Mouse Drag X: %d %d", indexMouseDown,dragPosition));
            // Example: pressed on label 2 and dragged to x = 75 gives (60 + 75) / 30 = 4. Division
            // truncates toward zero, so x from -29 to -1 on label 0 still gives 0, and positions
            // past either end of the bar are ignored.
            if(dragPosition < 0 || dragPosition > 10 ){
            	return;
            }
            switch (currentExpId){
        	case Equal:
        	case Smaller:
        	case Bigger:
        		// In these modes mousePressed has set dragTarget to threshold.
        		dragTarget.setValue(dragPosition);
        		System.out.println(String.format("Threshold : %d", threshold.getValue()));
            	break;	
        	case InRange:
        	case OutRange:
        		// Range ends can never meet or cross: the minimum moves only to positions below
        		// the maximum and the maximum only to positions above the minimum, and any other
        		// drag step is ignored.
        		if(dragTarget == minimum){
        			if(dragPosition < maximum.getValue() ){
        				dragTarget.setValue(dragPosition);
        				System.out.println(String.format("minimum : %d", dragTarget.getValue()));
        			}
            	}else if(dragTarget == maximum ){
            		if(dragPosition > minimum.getValue() ){
            			dragTarget.setValue(dragPosition);
            			System.out.println(String.format("maximum : %d", dragTarget.getValue()));
            		}
            	}
        		break;
        	}
            setBarColor();
            fireConditionChangeEvent(minimum.getValue(), maximum.getValue(), threshold.getValue(), currentExpId);
        }
    };
}
