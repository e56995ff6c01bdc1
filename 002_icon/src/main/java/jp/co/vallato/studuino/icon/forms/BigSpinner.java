/*
 * Shows a number spinner whose own arrow buttons are removed by NoneArrowSpinnerUI, with two large
 * image buttons placed below it by absolute bounds. Pressing a button steps once at once and
 * starts a java.util.Timer that keeps stepping until release or focus loss, clamping to the
 * model's minimum or maximum at a bound. The mouse wheel also steps and snaps to a bound when a
 * step would overshoot. addDocumentListener forwards typed text to a ChangeListener only when it
 * parses inside the model's range. Most paths cast the model to SpinnerNumberModel and the editor
 * to NumberEditor.
 */
package jp.co.vallato.studuino.icon.forms;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Arrays;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSpinner.NumberEditor;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicSpinnerUI;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

@SuppressWarnings("serial")
public class BigSpinner extends JPanel {
    
    private JSpinner spinner;
    private JButton btnUp;
    /**
     * One keypad shared by every BigSpinner; spMouseAdapter aims it at this spinner's text field.
     */
    static Keypad mKeypad = new Keypad();
    /**
     * Timer driving the repeat while a button is held; null when none runs.
     */
    Timer btnHold;
    /**
     * Milliseconds between repeated steps, about 20 steps per second.
     */
    final int AUTO_CHANGE_INTERVAL = 50;
    /**
     * Holds only the most recent listener from addDocumentListener, so removeDocumentListener
     * detaches just that one.
     */
    DocumentListener mDocumentListener;
    
    public BigSpinner() {
        this(null);
    }
    
    /**
     * With a null layout the setBounds calls fix placement: spinner at (12,10) sized 93x30, down
     * at (12,46), up at (60,46), each 45x45. The wheel and button listeners are field
     * initializers, which run before this body, so they are non-null when attached here.
     */
    public BigSpinner(SpinnerModel model) {
        setLayout(null);
        if(model == null)
            spinner = new JSpinner();
        else
            spinner = new JSpinner(model);
        spinner.addMouseWheelListener(spDxMouseWheelListener);
        spinner.setFont(new Font("メイリオ", Font.PLAIN, 18));
        spinner.setBounds(12, 10, 93, 30);
        add(spinner);
        Dimension d = spinner.getPreferredSize();
        d.width = 30;
        spinner.setUI(new NoneArrowSpinnerUI());
        spinner.setPreferredSize(d);

        btnDown = new JButton("");
        btnDown.addMouseListener(btnListener);
        btnDown.setIcon(new ImageIcon(BigSpinner.class.getResource("/jp/co/vallato/studuino/icon/resources/down.png")));
        btnDown.setBounds(12, 46, 45, 45);
        add(btnDown);
        btnUp = new JButton("");
        btnUp.addMouseListener(btnListener);
        btnUp.setIcon(new ImageIcon(BigSpinner.class.getResource("/jp/co/vallato/studuino/icon/resources/up.png")));
        btnUp.setBounds(60, 46, 45, 45);
        add(btnUp);
        
        // Stops any running repeat when the panel loses focus.
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                stopTimer();
            }
        });
    }

    public Object getValue() {
        return spinner.getValue();
    }

    public void setValue(Object value) {
        spinner.setValue(value);
    }

    public void setModel(SpinnerModel model) {
        spinner.setModel(model);
    }
    
    public SpinnerModel getModel() {
        return spinner.getModel();
    }
    
    /**
     * Uses the string as a DecimalFormat pattern; the new editor has a new text field, so
     * listeners added earlier by addDocumentListener stay on the old document.
     */
    public void setEditor(String format) {
        NumberEditor editor = new NumberEditor(spinner, format);
        spinner.setEditor(editor);
    }

    public JFormattedTextField getTextField() {
        return ((NumberEditor)spinner.getEditor()).getTextField();
    }

    /**
     * Each document event bumps lastChange and queues a check on the event thread; a queued check
     * runs only if lastChange moved since the last one. Example: a remove and an insert arrive
     * together, lastChange becomes 2, the first run checks the text and sets lastNotifiedChange to
     * 2, and the second run does nothing.
     */
    public void addDocumentListener(ChangeListener listener) {

        final JTextComponent text = ((NumberEditor)spinner.getEditor()).getTextField();
        Objects.requireNonNull(text);
        Objects.requireNonNull(listener);
        DocumentListener dl = new DocumentListener() {
            private int lastChange = 0, lastNotifiedChange = 0;

            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                lastChange++;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if(lastNotifiedChange != lastChange) {
                            lastNotifiedChange = lastChange;
                            
                            Comparable max = ((SpinnerNumberModel)spinner.getModel()).getMaximum();
                            Comparable min = ((SpinnerNumberModel)spinner.getModel()).getMinimum();
                            Object val = spinner.getValue();
                            System.out.println(min);
                            System.out.print(val);
                            System.out.print("@");
                            System.out.println(text.getText());
                            System.out.println(max);
                            
                            // Notify only when the typed text is a number within the model's range
                            if(min.toString().contains(".") || max.toString().contains(".")) {
                                // Bounds are first cast to Double; Float bounds raise
                                // ClassCastException and the Float path repeats the check, while
                                // unparsable text returns through the NumberFormatException catch.
                                try {
                                    double d = 0;
                                    double iMax = (Double)max;
                                    double iMin = (Double)min;
                                    d = Double.parseDouble(text.getText());
                                    if(iMin <= d && iMax >= d) {
                                        System.out.println("OK: ChangeEvent");
                                        listener.stateChanged(new ChangeEvent(text));
                                    }
                                }
                                catch(ClassCastException ex) {
                                    float d = 0;
                                    float iMax = (Float)max;
                                    float iMin = (Float)min;
                                    try {
                                        d = Float.parseFloat(text.getText());
                                    } catch(NumberFormatException ex2) {
                                        return;
                                    }
                                    if(iMin <= d && iMax >= d) {
                                        System.out.println("OK: ChangeEvent");
                                        listener.stateChanged(new ChangeEvent(text));
                                    }
                                }
                                catch(NumberFormatException ex) {
                                    return ;
                                }
                            }
                            else {
                                // Example with Integer bounds 0 and 100: text "150" parses to 150,
                                // which exceeds 100, so no event; text "abc" returns without
                                // notifying.
                                try {
                                    int iMax = (Integer)max;
                                    int iMin = (Integer)min;
                                    int d = 0;
                                    d = Integer.parseInt(text.getText());
                                    if(iMin <= d && iMax >= d) {
                                        System.out.println("OK: ChangeEvent");
                                        listener.stateChanged(new ChangeEvent(text));
                                    }
                                }
                                catch(NumberFormatException ex) {
                                    return ;
                                }
                            }
                  }
                  }
                });
            }
        };
        // Without a document nothing is attached and mDocumentListener keeps its previous value.
        Document d = text.getDocument();
        if(d != null) {
            d.addDocumentListener(dl);
            mDocumentListener = dl;
        }
    }
    
    /**
     * Works on the current editor's document, so it must run before setEditor replaces the editor.
     */
    public void removeDocumentListener() {

        final JTextComponent text = ((NumberEditor)spinner.getEditor()).getTextField();
        text.getDocument().removeDocumentListener(mDocumentListener);
        
    }
    
    public void addChangeListener(ChangeListener listener) {
        spinner.addChangeListener(listener);
    }
    
    public void removeChangeListener(ChangeListener listener) {
        spinner.removeChangeListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        spinner.setEnabled(enabled);
        btnDown.setEnabled(enabled);
        btnUp.setEnabled(enabled);
        if(enabled) {
            if(!Arrays.asList(spinner.getMouseWheelListeners()).contains(spDxMouseWheelListener))
                spinner.addMouseWheelListener(spDxMouseWheelListener);
            if(!Arrays.asList(btnDown.getMouseListeners()).contains(btnListener))
                btnDown.addMouseListener(btnListener);
            if(!Arrays.asList(btnUp.getMouseListeners()).contains(btnListener))
                btnUp.addMouseListener(btnListener);
        }
        else {
            if(Arrays.asList(spinner.getMouseWheelListeners()).contains(spDxMouseWheelListener))
                spinner.removeMouseWheelListener(spDxMouseWheelListener);
            if(Arrays.asList(btnDown.getMouseListeners()).contains(btnListener))
                btnDown.removeMouseListener(btnListener);
            if(Arrays.asList(btnUp.getMouseListeners()).contains(btnListener))
                btnUp.removeMouseListener(btnListener);
        }
    }
    
    /**
     * Positive rotation takes the previous value, any other the next; null means that step would
     * leave the model's range.
     */
    MouseWheelListener spDxMouseWheelListener = new MouseWheelListener() {    
        public void mouseWheelMoved(MouseWheelEvent e) {
            int scroll = e.getScrollType();
            int rot = e.getWheelRotation();
            JSpinner target = (JSpinner)e.getSource();
            System.out.println("Scroll");
            Object changed = rot > 0 ? target.getPreviousValue() : target.getNextValue();
            if(changed != null) {
                target.setValue(changed);
            }
            else {
                // Out of range by less than one step: snap to the nearest bound
                Comparable max = ((SpinnerNumberModel)spinner.getModel()).getMaximum();
                Comparable min = ((SpinnerNumberModel)spinner.getModel()).getMinimum();
                Number value = ((SpinnerNumberModel)spinner.getModel()).getStepSize();
                
                // Only bounds whose text has a '.' are snapped; with Integer bounds an
                // out-of-range step changes nothing. Example: min 0.0, max 1.0, step 0.3, value
                // 0.8: the next value 1.1 gave null, 0.8 > 0.7, so the value becomes 1.0.
                if(min.toString().contains(".") || max.toString().contains(".")) {
                    try {
                        double iMax = (Double)max;
                        double iMin = (Double)min;
                        double iValue = (Double)value;
                        double val = (Double)spinner.getValue();
                        if(val < (iMin + iValue)) {
                            target.setValue(iMin);
                        }
                        else if(val > (iMax - iValue)) {
                            target.setValue(iMax);
                        }
                    }
                    catch(ClassCastException ex) {
                        // Reached when the bounds, step or value are Floats rather than Doubles;
                        // the same rule runs in float arithmetic.
                        float iMax = (Float)max;
                        float iMin = (Float)min;
                        float iValue = (Float)value;
                        float val = (Float)spinner.getValue();
                        if(val < (iMin + iValue)) {
                            target.setValue(iMin);
                        }
                        else if(val > (iMax - iValue)) {
                            target.setValue(iMax);
                        }
                    }
                    catch(NumberFormatException ex) {
                        return ;
                    }
                }             
            }
        }
    };

    /**
     * Opens the shared keypad on this spinner's text field unless it is already visible.
     */
    MouseAdapter spMouseAdapter = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            System.out.println("Spinner prresed.");
            if(mKeypad.isVisible() == false) {
                mKeypad.setTarget(((NumberEditor)spinner.getEditor()).getTextField());
                mKeypad.setVisible(true);
            }
        }
    };
    
    /**
     * A press steps once right away, taking the minimum or maximum when a full step would leave
     * the range: with max 100, step 5 and value 98 the next value is null, so the spinner is set
     * to 100. The timer starts before that step; release stops it.
     */
    MouseAdapter btnListener = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            System.out.println("pressed");
            Object newValue;
            if(btnDown.equals(e.getSource())) {
                newValue = spinner.getPreviousValue();
                if(newValue == null) {
                    newValue = ((SpinnerNumberModel)getModel()).getMinimum();
                }
            }
            else {
                newValue = spinner.getNextValue();
                if(newValue == null) {
                    newValue = ((SpinnerNumberModel)getModel()).getMaximum();
                }
                System.out.println(newValue);
            }
            startTimer((JButton)e.getSource());
            if(newValue != null) {
                spinner.setValue(newValue);
            }
        }
        public void mouseReleased(MouseEvent e) {
            System.out.println("released");
            stopTimer();
        }
    };

    private JButton btnDown;

    // Repeats the step while the button is held, after an initial delay
    void startTimer(final JButton source) {
        // Cancelling the old timer keeps one repeat running when presses overlap.
        if(btnHold != null) {
            btnHold.cancel();
        }
        btnHold = new Timer();
        // The task runs on the Timer's own thread, first 1000 ms after the press, then every
        // AUTO_CHANGE_INTERVAL ms; reaching a bound sets it and cancels the timer.
        btnHold.schedule(new TimerTask() {
            public synchronized void run() {
                Object newValue;
                if(btnDown.equals(source)) {
                    newValue = spinner.getPreviousValue();
                    if(newValue == null) {
                        newValue = ((SpinnerNumberModel)getModel()).getMinimum();
                        btnHold.cancel();
                    }
                }
                else {
                    newValue = spinner.getNextValue();
                    if(newValue == null) {
                        newValue = ((SpinnerNumberModel)getModel()).getMaximum();
                        btnHold.cancel();
                    }
                    System.out.println(newValue);
                }
                if(newValue != null)
                    spinner.setValue(newValue);
            }}
            , 1000, AUTO_CHANGE_INTERVAL);
        
    }

    /**
     * Nulling btnHold tells startTimer that no repeat is running.
     */
    synchronized void stopTimer() {
        if(btnHold != null) {
            btnHold.cancel();
            btnHold = null;
        }
    }
    
    /**
     * BasicSpinnerUI skips arrow buttons whose factory returns null, leaving the large buttons
     * below as the clickable step controls.
     */
    class NoneArrowSpinnerUI extends BasicSpinnerUI {
        @Override
        protected Component createPreviousButton() {
          return null;
        }

        @Override
        protected Component createNextButton() {
          return null;
        }
    }
}
