/*
 * Event carrying a condition's new minimum, maximum, threshold and expression together with its
 * source. The values are set once in the constructor and are read through getters, in the form
 * ConditionChangeListener.OnConditionChanged receives.
 */
package jp.co.vallato.studuino.icon;

import java.util.EventObject;

class ConditionChangeEvent extends EventObject {
    private final int minimum;
    private final int maximum;
    private final int threshold;
    private final ExpressionID expression;

    public int getMinimum(){
        return minimum;
    }
    
    public int getMaximum(){
    	return maximum;
    }
    
    public int getThreshold(){
    	return threshold;
    }
    
    public ExpressionID getExpression(){
    	return expression;
    }

    /**
     * EventObject rejects a null source with IllegalArgumentException.
     */
    public ConditionChangeEvent(Object source, int minimum, int maximum, int threshold, ExpressionID expression){
        super(source);

        this.minimum = minimum;
        this.maximum = maximum;
        this.threshold = threshold;
        this.expression = expression;
    }
}
