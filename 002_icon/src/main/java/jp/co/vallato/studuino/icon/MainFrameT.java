/*
 * Builds a fixed-layout Swing window holding a scrolling MainMenu, an ActionBox driven by a
 * slider, four draggable part icons and four property panels placed at the same spot. Pressing an
 * icon starts a drag through the label's TransferHandler. MyTransferHandler then supplies the icon
 * image and a string holding an InstructionID number chosen by which label started it.
 * displayProperty hides the panel in focus and shows the one matching a box's category, so at most
 * one property panel is visible through it. Resizing the frame widens the scroll pane to follow
 * the frame's width.
 */
package jp.co.vallato.studuino.icon;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MainFrameT extends JFrame implements ComponentListener {

	private JPanel contentPane;
	private MainMenu mainMenu;
	private JScrollPane scrollPane;
	private JLabel lbServo;
	private JLabel lbDC;
	
	private final int DC = 1;
	private final int HOGE = 513;
	private JLabel lbLED;
	private JLabel lbBuzzer;
	/**
	 * Property panel that displayProperty last made visible, or null when none is shown; it is the
	 * one hidden on the next call.
	 */
	private BaseProperty currentFocus;
	private PropertyBuzzer propertyBuzzer;
	private PropertyLED propertyLED;
	private PropertyServo propertyServo;
	private PropertyDCMotor propertyDCMotor;
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					MainFrameT frame = new MainFrameT();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public MainFrameT() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 840, 708);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		// With a null layout nothing is positioned automatically, so every child added below needs
		// its own setBounds call to appear.
		contentPane.setLayout(null);
		setContentPane(contentPane);
		// The frame listens to its own component events so that componentResized can stretch the
		// scroll pane.
		addComponentListener(this);
		
		propertyBuzzer = new PropertyBuzzer();
		// All four property panels share these bounds and overlap exactly, so visibility alone
		// decides which one the user sees; each starts hidden.
		propertyBuzzer.setBounds(35, 468, 730, 160);
		getContentPane().add(propertyBuzzer);
		propertyBuzzer.setVisible(false);
		
		propertyLED = new PropertyLED();
		propertyLED.setBounds(35, 468, 730, 160);
		getContentPane().add(propertyLED);
		propertyLED.setVisible(false);
		
		propertyServo = new PropertyServo();
		propertyServo.setBounds(35, 468, 730, 160);
		contentPane.add(propertyServo);
		propertyServo.setVisible(false);
		
		propertyDCMotor = new PropertyDCMotor();
		propertyDCMotor.setBounds(35, 468, 730, 160);
		contentPane.add(propertyDCMotor);
		propertyDCMotor.setVisible(false);
		
		scrollPane = new JScrollPane();
		scrollPane.setBounds(47, 38, 552, 193);
        getContentPane().add(scrollPane);
        
        mainMenu = new MainMenu();
        scrollPane.setViewportView(mainMenu);

        // Declared final so the slider's anonymous listener can capture it.
        final ActionBox actionBox = new ActionBox();
        actionBox.setBounds(413, 283, 68, 65);
        getContentPane().add(actionBox);
        
        final JSlider slider = new JSlider();
        slider.setMinorTickSpacing(1);
        slider.setMinimum(1);
        slider.addChangeListener(new ChangeListener() {
        	// Feeds the same slider value to both the speed and time images, then repaints so the
        	// box shows them at once.
        	public void stateChanged(ChangeEvent e) {
            	actionBox.setSpeedImage(slider.getValue());
            	actionBox.setTimeImage(slider.getValue());
            	actionBox.repaint();
        	}
        });
        // The listener is registered before this call, so clamping the slider's default value into
        // the 1 to 10 range fires it once during construction.
        slider.setMaximum(10);
        slider.setBounds(411, 358, 200, 23);
        getContentPane().add(slider);
        
        lbDC = new JLabel("");
        lbDC.setIcon(new ImageIcon(MainFrameT.class.getResource("/com/artec/studuino/icon/resources/dc.png")));
        lbDC.setBounds(35, 290, 58, 58);
        getContentPane().add(lbDC);
        
        lbServo = new JLabel("hoge");
        lbServo.setIcon(new ImageIcon(MainFrameT.class.getResource("/com/artec/studuino/icon/resources/sv.png")));
        lbServo.setBounds(105, 290, 58, 58);
        getContentPane().add(lbServo);
        
        // Shared by all four icons: a press immediately starts a MOVE drag through whatever
        // handler the pressed label carries, so each label must have a handler set. The cast
        // assumes the listener is only attached to JLabels.
        MouseAdapter mMouseAdapter = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent arg0) {
				
		        JLabel label = (JLabel)arg0.getSource();
		        TransferHandler handler = label.getTransferHandler();
		        handler.exportAsDrag(label, arg0, TransferHandler.MOVE);
			}
		};
		// The property name only matters in the superclass fallback of createTransferable, which
		// these four labels never reach because each is matched by identity first.
		lbDC.setTransferHandler(new MyTransferHandler("icon"));
        lbDC.addMouseListener(mMouseAdapter);
        
		lbServo.setTransferHandler(new MyTransferHandler("text"));
        lbServo.addMouseListener(mMouseAdapter);
        
        lbLED = new JLabel("");
        lbLED.setIcon(new ImageIcon(MainFrameT.class.getResource("/com/artec/studuino/icon/resources/led.png")));
        lbLED.setBounds(35, 359, 58, 58);
        lbLED.setTransferHandler(new MyTransferHandler("icon"));
        lbLED.addMouseListener(mMouseAdapter);
        contentPane.add(lbLED);
        
        lbBuzzer = new JLabel("");
        lbBuzzer.setIcon(new ImageIcon(MainFrameT.class.getResource("/com/artec/studuino/icon/resources/buzzer.png")));
        lbBuzzer.setBounds(105, 359, 58, 58);
        lbBuzzer.setTransferHandler(new MyTransferHandler("icon"));
        lbBuzzer.addMouseListener(mMouseAdapter);
        contentPane.add(lbBuzzer);
        
	}
	
	public void displayProperty(BaseBox target){
		// The category number picks the panel; it is compared against InstructionID values below.
		int cat = target.getBlockCategory();
		System.out.println(String.format("category: %d", cat));
		
		// Hiding the old panel first means switching from one category to another never leaves two
		// overlapping panels visible.
		if(currentFocus != null){
			currentFocus.setVisible(false);
			currentFocus = null;
		}
		
		if(cat == InstructionID.Buzzer.getID()){
			// Only the buzzer panel is handed the box here; the other panels are shown as they
			// already are.
			currentFocus = propertyBuzzer;
			currentFocus.setProperty(target);
		}else if(cat == InstructionID.LED.getID()){
			currentFocus = propertyLED;
		}else if(cat == InstructionID.Svm.getID()){
			currentFocus = propertyServo;
		}else if(cat == InstructionID.ADCMotor.getID()){
			currentFocus = propertyDCMotor;
		}else if(cat == InstructionID.ActionTop.getID()){
		}
		
		if(currentFocus != null){
			currentFocus.setVisible(true);
		}		
	}
	
	/**
	 * Used only as a drag source: canImport always answers false, so none of these labels accepts
	 * a drop.
	 */
	class MyTransferHandler extends TransferHandler {
		
		public MyTransferHandler(){
			super();
		}
		public MyTransferHandler(String property) {
			super(property);
		}

		@Override
		public int getSourceActions(JComponent c) {
			if (!(c instanceof JLabel)) {
				return TransferHandler.NONE;
			} else {
				JLabel src = (JLabel) c;
				// The pointer's position inside the label becomes the drag image offset, so the
				// image stays under the cursor where it was grabbed. The ImageIcon cast relies on
				// each label having been given an ImageIcon in the constructor.
				Point pt = src.getMousePosition();
				ImageIcon img = (ImageIcon) src.getIcon();
				setDragImage(img.getImage());
				setDragImageOffset(pt);
			}
			return TransferHandler.MOVE;
		}

		@Override
		public boolean canImport(TransferSupport support) {
			return false;
		}

		@Override
		protected Transferable createTransferable(JComponent component) {
			// The payload is the decimal string of an InstructionID number. The DC and servo icons
			// send their Top ids, and the LED and buzzer icons send their own ids. Matching is by
			// object identity, not by name.
			if (component == lbDC) {
				System.out.println("This is DC.");
				return new StringSelection(String.valueOf(InstructionID.DCMotorTop.getID()));
			} else if (component == lbServo) {
				System.out.println("This is hoge.");
				return new StringSelection(String.valueOf(InstructionID.ServoMotorTop.getID()));
			}else if(component == lbLED){
				System.out.println("This is LED.");
				return new StringSelection(String.valueOf(InstructionID.LED.getID()));
			}else if(component == lbBuzzer){
				System.out.println("This is Buzzer.");
				return new StringSelection(String.valueOf(InstructionID.Buzzer.getID()));
			}
			// Any other component falls back to the superclass, which exports the property given
			// at construction.
			return super.createTransferable(component);
		}

		@Override
		protected void exportDone(JComponent c, Transferable data, int action) {
			System.out.println("export done: " + c.getName());
		}
	}
	@Override
	public void componentResized(ComponentEvent e) {
		// Only the width follows the frame, keeping 150 px of margin. An 840 px wide frame gives a
		// 690 px wide pane, while the height stays at 193.
		scrollPane.setBounds(47, 38, getSize().width - 150, 193);
	}
	@Override
	public void componentHidden(ComponentEvent arg0) {
		
	}
	@Override
	public void componentMoved(ComponentEvent arg0) {
		
	}
	@Override
	public void componentShown(ComponentEvent arg0) {
		
	}
}
