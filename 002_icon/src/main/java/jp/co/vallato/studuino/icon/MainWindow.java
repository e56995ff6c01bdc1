/*
 * Keeps a JFrame and a layout setup resembling MainFrameT's: a scrolling MainMenu, a slider-driven
 * ActionBox, DC and servo drag icons, and buzzer and LED property panels. The constructor stores a
 * new MainFrame as the frame that main shows. initialize holds a separate setup that builds a
 * plain JFrame and registers this object for its resize events. In that setup, pressing an icon
 * both starts a drag and switches the buzzer panel's visibility.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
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
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.TransferHandler;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MainWindow implements ComponentListener{
	
	private JFrame frame;
	private MainMenu mainMenu;
	private JScrollPane scrollPane;
	private JLabel lbServo;
	private JLabel lbDC;
	
	private final int DC = 1;
	private final int HOGE = 513;
	private PropertyBuzzer propertyBuzzer;
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					MainWindow window = new MainWindow();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public MainWindow() {
		// The field is typed JFrame, so a MainFrame is stored here and is what main makes visible.
		frame = new MainFrame();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame();
		// MainWindow is not itself a component, so it registers as the frame's listener to get
		// componentResized calls.
		frame.addComponentListener(this);
		frame.setBounds(100, 100, 840, 708);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The null layout requires explicit bounds on every child added below.
		frame.getContentPane().setLayout(null);
		
		propertyBuzzer = new PropertyBuzzer();
		propertyBuzzer.setBounds(35, 468, 730, 160);
		frame.getContentPane().add(propertyBuzzer);
		
		scrollPane = new JScrollPane();
		scrollPane.setBounds(47, 38, 552, 193);
        frame.getContentPane().add(scrollPane);
        
        mainMenu = new MainMenu();
        scrollPane.setViewportView(mainMenu);

        // Captured by the slider listener below, so it must not be reassigned.
        ActionBox actionBox = new ActionBox();
        actionBox.setBounds(413, 283, 68, 65);
        frame.getContentPane().add(actionBox);
        
        final JSlider slider = new JSlider();
        slider.setMinorTickSpacing(1);
        slider.setMinimum(1);
        // Pushes each slider value, 1 to 10 once the maximum is set, into both ActionBox images
        // and repaints.
        slider.addChangeListener(new ChangeListener() {
        	public void stateChanged(ChangeEvent e) {
            	actionBox.setSpeedImage(slider.getValue());
            	actionBox.setTimeImage(slider.getValue());
            	actionBox.repaint();
        	}
        });
        slider.setMaximum(10);
        slider.setBounds(411, 358, 200, 23);
        frame.getContentPane().add(slider);
        
        lbDC = new JLabel("");
        lbDC.setIcon(new ImageIcon(MainWindow.class.getResource("/com/artec/studuino/icon/resources/dc.png")));
        lbDC.setBounds(35, 290, 58, 58);
        frame.getContentPane().add(lbDC);
        
        lbServo = new JLabel("hoge");
        lbServo.setIcon(new ImageIcon(MainWindow.class.getResource("/com/artec/studuino/icon/resources/sv.png")));
        lbServo.setBounds(105, 290, 58, 58);
        frame.getContentPane().add(lbServo);
        
        // Starts the drag first, then toggles the panel on the same press.
        MouseAdapter mMouseAdapter = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent arg0) {
				
		        JLabel label = (JLabel)arg0.getSource();
		        TransferHandler handler = label.getTransferHandler();
		        handler.exportAsDrag(label, arg0, TransferHandler.MOVE);
		        
		        // A press on the servo icon hides the buzzer panel, and a press on any other label
		        // with this listener (here only DC) shows it.
		        if(label == lbServo){
		        	propertyBuzzer.setVisible(false);
		        }else{
		        	propertyBuzzer.setVisible(true);
		        }
			}
		};
		// The handler's property name only matters in the superclass fallback, which DC and servo
		// never reach.
		lbDC.setTransferHandler(new MyTransferHandler("icon"));
        lbDC.addMouseListener(mMouseAdapter);
        
		lbServo.setTransferHandler(new MyTransferHandler("text"));
        lbServo.addMouseListener(mMouseAdapter);
        
        // Held only in a local variable, placed at the same bounds as the buzzer panel and drawn
        // with a gray line border.
        PropertyLED propertyLED = new PropertyLED();
        propertyLED.setBorder(new LineBorder(new Color(105, 105, 105)));
        propertyLED.setBounds(35, 468, 730, 160);
        frame.getContentPane().add(propertyLED);
	}
	
	class MyTransferHandler extends TransferHandler {
		
		public MyTransferHandler(){
			super();
		}
		public MyTransferHandler(String property) {
			super(property);
		}

		@Override
		public int getSourceActions(JComponent c) {
			// Only labels can be dragged; any other component reports no source action.
			if (!(c instanceof JLabel)) {
				return TransferHandler.NONE;
			} else {
				JLabel src = (JLabel) c;
				int w = src.getWidth();
				int h = src.getHeight();
				// The drag image is offset to the label's center, so a 58 by 58 label gives an
				// offset of 29, 29, regardless of where it was grabbed.
				Point pt = new Point(w / 2, h / 2);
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
			// Only the DC and servo icons map to InstructionID strings here; anything else goes to
			// the superclass.
			if (component == lbDC) {
				System.out.println("This is DC.");
				return new StringSelection(String.valueOf(InstructionID.DCMotorTop.getID()));
			} else if (component == lbServo) {
				System.out.println("This is hoge.");
				return new StringSelection(String.valueOf(InstructionID.ServoMotorTop.getID()));
			}
			return super.createTransferable(component);
		}

		@Override
		protected void exportDone(JComponent c, Transferable data, int action) {
			System.out.println("export done: " + c.getName());
		}
	}
	@Override
	public void componentResized(ComponentEvent e) {
		// Widens the pane to the frame width minus 150 px; an 840 px frame gives 690.
		scrollPane.setBounds(47, 38, frame.getSize().width - 150, 193);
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
	private void displayProperty( BaseBox target){
		
	}
}
