/*
 * Builds the main window of an icon-based robot programming editor: a palette of icon labels,
 * three tabbed block sheets (a main menu and two submenus) and a shared area where one property
 * panel at a time edits the selected block. Menu items and the clickable labels route through
 * actionPerformed and lbMouseListener into file handling, I/O configuration, calibration, test
 * mode, sensor mode and build-and-transfer. The nested StateManager holds the software mode and
 * enables or disables menu items and label icons to match it. toggleTestMode and toggleSensorMode
 * connect through BoardStatusManager before changing that mode. createArduinoLanguageCode turns
 * the three sheets into Arduino source, which createUserProgram writes to disk for the build.
 * Shared state sits in static fields (res, stRobotIOConf, state), and the constructor must finish
 * setup before that state is used.
 */
package jp.co.vallato.studuino.icon;

import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.co.vallato.studuino.block.bm.Main;
import jp.co.vallato.studuino.icon.communication.BoardStatus;
import jp.co.vallato.studuino.icon.communication.BoardStatusManager;
import jp.co.vallato.studuino.icon.communication.RobotConnector;
import jp.co.vallato.studuino.icon.forms.ArduinoLanguageViewer;
import jp.co.vallato.studuino.icon.forms.MessageBox;
import jp.co.vallato.studuino.icon.forms.MotorCalib;
import jp.co.vallato.studuino.icon.forms.RepeatNumber;
import jp.co.vallato.studuino.icon.forms.SensorViewer;
import jp.co.vallato.studuino.icon.forms.SettingDialog;
import jp.co.vallato.studuino.icon.forms.StateIndicator;
import jp.co.vallato.studuino.icon.util.BitConverter;
import jp.co.vallato.studuino.icon.util.FileUtility;

/**
 * Main frame for icon programming
 */

@SuppressWarnings("serial")
public class MainFrame extends JFrame implements ActionListener, AdjustmentListener{

	/**
	 * Active text bundle. The constructor reassigns it according to its language argument. Every
	 * menu and label text comes from it, and actionPerformed matches action commands against
	 * strings from this same bundle, so it has to stay the one used when the menus were built.
	 */
	public static ResourceBundle res = ResourceBundle.getBundle("jp.co.vallato.studuino.icon.resources.text.Icon_hiragana_ja");
	/**
	 * Background images are fetched from this bundle by key ("operation", "sensor", "repeat", and
	 * so on) and cast to Icon.
	 */
	public static ResourceBundle BUNDLE_IMG_BACKGROUND = ResourceBundle.getBundle("jp.co.vallato.studuino.icon.resources.images.Background");
	/**
	 * Robot I/O configuration, taken from IOManager.getIO() in setup. It is written into and read
	 * back from project files, and it supplies the initialization lines of the generated source.
	 */
	public static stRobotIOStatus stRobotIOConf;
	
	/**
	 * Palette labels that setup wires to iconMouseDown. The calibration, settings, test and make
	 * labels are kept out of this list and use lbMouseListener instead.
	 */
	List<JLabel> icons = new ArrayList<JLabel>();
	
	private JPanel contentPane;
	private JLabel lbOperationLeftFwd;
	private JLabel lbOperationFwd;
	private JLabel lbOperationRightFwd;
	private JLabel lbOperationRot;
	private JLabel lbLeftBack;
	private JLabel lbBack;
	private JLabel lbRightBack;
	private JLabel lbDC;
	private JLabel lbServo;
	private JLabel lbLED;
	private JLabel lbBuzzer;
	private JLabel lbMelody;
	private JLabel lbWait;

	private JLabel lbSensorNone;
	private JLabel lbSensorSingle;
	private JLabel lbSensorMulti;

	private JLabel lbSubMenu1;
	private JLabel lbSubMenu2;
	
	private JLabel lbRepeatStart;
	private JLabel lbRepeatEnd;
	
	private JLabel lbIOSetting;
	private JLabel lbTestMode;
	private JLabel lbMake;

	/**
	 * The three editable sheets. The order main, sub1, sub2 is the order used by
	 * FileManager.setMenu, openFile and saveFile, so the byte layout of a project depends on it.
	 */
	private MainMenu mainMenu;
	private MainMenu sub1;
	private MainMenu sub2;

	private JCheckBoxMenuItem menuItemTestMode;
	private JMenuItem menuItemSensorMode;
	private JMenuItem menuItemRun;
	private JMenuItem menuItemMakeAndRun;
	
	/**
	 * Property panel that is currently shown, or null. All panels share the same bounds, so
	 * displayProperty and selectNothing hide the old one before another is shown.
	 */
	private BaseProperty currentFocus;
	private PropertyNewBuzzer propertyBuzzer;
	private PropertyNewMelody propertyMelody;
	private PropertyNewLED propertyLED;
	private PropertyNewServo propertyServo;
	private PropertyNewDCMotor propertyDCMotor;
	private PropertyNewMove propertyMove;

	private PropertyNewWait propertyWait;

	private PropertyNewSensor propertySensor;
	
	/**
	 * Block highlighted as selected. It is cleared through selectNothing, or replaced in
	 * displayProperty.
	 */
	private BaseBox selectedBlock;
	
	/**
	 * Created in setup. It stays null until the constructor reaches setup, and changeState touches
	 * menu items, so those must already exist by then.
	 */
	public static StateManager state; 
	
	/**
	 * Path of the last file written by saveFile. This file never reads it back.
	 */
	String openedFile;
	
	SettingManager setting;
	
	FileManager fm;

	/**
	 * Last screen position reported by the drag-source motion listener. It is null until the first
	 * drag move. TabTransferHandler uses it to find the tab under the pointer.
	 */
	Point dragPosition;

	/**
	 * Sensor viewer window opened by toggleSensorMode. It is read again when sensor mode is
	 * switched off.
	 */
	SensorViewer sv;


	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The frame is built and shown on the event dispatch thread. Any exception from the
		// constructor is only printed, and no window appears.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					MainFrame frame = new MainFrame();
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
	public MainFrame() {
		// Language 0 selects the hiragana text bundle.
		this(0);
	}
	
	/**
	 * Field initializers, including the listener objects declared below, run before this body, so
	 * the listeners exist when they are registered here.
	 */
	public MainFrame(int lang){
		super();
		// 0 picks the hiragana bundle. Any other value picks the other bundle. The chosen bundle
		// replaces the static default before any text is read.
		if( lang == 0 ){
			//Create ResourseBundle of Language pack.
			res = ResourceBundle.getBundle("jp.co.vallato.studuino.icon.resources.text.Icon_hiragana_ja");
		}else{
			//Create ResourseBundle of Language pack.
			res = ResourceBundle.getBundle("jp.co.vallato.studuino.icon.resources.text.Icon_ja");
		}
		setTitle(res.getString("MainFrame.this.title"));
		// Closing is left to the window listener added in setup, which can refuse to close when
		// the user cancels the save prompt.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setBounds(100, 100, 1010, 760);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		setContentPane(contentPane);
		
		//window set;
		setMinimumSize(new Dimension(1030, 760));
		// Minimum and maximum heights are both 760, so only the width can change, between 1030 and
		// 1795.
		setMaximumSize(new Dimension(1795, 760));
		// windowResizeCheck stretches the tabbed pane's width to follow the frame.
		addComponentListener(windowResizeCheck);

 		
		//Menu file
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		JMenu menuFile = new JMenu(res.getString("menu.file"));
		menuFile.setMnemonic('f');
		menuFile.setFont(new Font("メイリオ", Font.PLAIN, 12));
		menuBar.add(menuFile);

		JMenuItem menuItemNew = new JMenuItem(res.getString("menu.file.new"));
		// Ctrl-based accelerators. Exit uses Ctrl+X and Save As uses Ctrl+A.
		menuItemNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
		menuFile.add(menuItemNew);
		menuItemNew.setHorizontalAlignment(SwingConstants.LEFT);
		menuItemNew.addActionListener(this);

		JMenuItem menuItemOpen = new JMenuItem(res.getString("menu.file.open"));
		menuItemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		menuFile.add(menuItemOpen);
		menuItemOpen.setHorizontalAlignment(SwingConstants.LEFT);
		menuItemOpen.addActionListener(this);

		JMenuItem menuItemSave = new JMenuItem(res.getString("menu.file.save"));
		menuItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		menuFile.add(menuItemSave);
		menuItemSave.setHorizontalAlignment(SwingConstants.LEFT);
		menuItemSave.addActionListener(this);

		JMenuItem menuItemSaveAs = new JMenuItem(res.getString("menu.file.saveas"));
		menuItemSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
		menuFile.add(menuItemSaveAs);
		menuItemSaveAs.setHorizontalAlignment(SwingConstants.LEFT);
		menuItemSaveAs.addActionListener(this);
		
		JMenuItem menuItemSettingCalib = new JMenuItem(res.getString("menu.file.calibsetting"));
		menuFile.add(menuItemSettingCalib);
		menuItemSettingCalib.setHorizontalAlignment(SwingConstants.LEFT);
		menuItemSettingCalib.addActionListener(this);

		menuFile.addSeparator();
		
		JMenuItem menuItemExit = new JMenuItem(res.getString("menu.file.exit"));
		menuItemExit.addActionListener(this);
		menuItemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
		menuItemExit.setFont(new Font("メイリオ", Font.PLAIN, 12));
		menuFile.add(menuItemExit);
		menuItemExit.setHorizontalAlignment(SwingConstants.LEFT);
		
		//Menu edit
		JMenu menuEdit = new JMenu(res.getString("menu.edit"));
		menuEdit.setFont(new Font("メイリオ", Font.PLAIN, 12));
		menuBar.add(menuEdit);
	
		// Its enabled state is refreshed from fm.hasHistory() by mMenuListener each time the Edit
		// menu opens.
		menuItemUndo = new JMenuItem(res.getString("menu.edit.undo"));
		menuItemUndo.addActionListener(this);
		menuEdit.add(menuItemUndo);
		
		menuEdit.addSeparator();
		
		JMenuItem menuItemReset = new JMenuItem(res.getString("menu.edit.reset"));
		menuItemReset.addActionListener(this);
		menuEdit.add(menuItemReset);

		menuEdit.addSeparator();
		
		JMenuItem menuItemSource = new JMenuItem(res.getString("menu.edit.source"));
		menuItemSource.addActionListener(this);
		menuEdit.add(menuItemSource);
		
		menuEdit.addSeparator();

		JMenuItem menuItemOption = new JMenuItem(res.getString("menu.edit.optionparts"));
		// Created and listened to, but disabled and hidden, so the user cannot reach it.
		menuItemOption.setEnabled(false);
		menuItemOption.addActionListener(this);
		menuItemOption.setVisible(false);
		menuEdit.add(menuItemOption);

		menuItemCalibMotor = new JMenuItem(res.getString("menu.edit.calibmotor"));
		menuItemCalibMotor.addActionListener(this);
		menuEdit.add(menuItemCalibMotor);

		JMenuItem menuItemCalibSensor = new JMenuItem(res.getString("menu.edit.calibsensor"));
		menuItemCalibSensor.setEnabled(false);
		menuItemCalibSensor.addActionListener(this);
		menuItemCalibSensor.setVisible(false);
		menuEdit.add(menuItemCalibSensor);
		
		//IO setting menu
		JMenuItem menuItemIO = new JMenuItem(res.getString("menu.edit.iosetting"));
		// F4 with no modifier opens the I/O configuration.
		menuItemIO.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
		menuItemIO.addActionListener(this);
		menuEdit.add(menuItemIO);

		// The menu listener only toggles undo when the Edit menu is selected.
		menuEdit.addMenuListener(mMenuListener);
		
		//Menu run
		JMenu menuRun = new JMenu(res.getString("menu.run"));
		menuRun.setFont(new Font("メイリオ", Font.PLAIN, 12));
		menuBar.add(menuRun);
		
		menuItemMakeAndRun = new JMenuItem(res.getString("menu.run.make"));
		menuItemMakeAndRun.addActionListener(this);
		menuRun.add(menuItemMakeAndRun);

		menuItemRun = new JMenuItem(res.getString("menu.run.run"));
		menuItemRun.addActionListener(this);
		menuRun.add(menuItemRun);
		
		menuRun.addSeparator();
		
		menuItemTestMode = new JCheckBoxMenuItem(res.getString("menu.run.testmode"));
		menuItemTestMode.addActionListener(this);
		menuRun.add(menuItemTestMode);

		menuItemSensorMode = new JCheckBoxMenuItem(res.getString("menu.run.sensormode"));
		menuItemSensorMode.addActionListener(this);
		menuRun.add(menuItemSensorMode);
		
		
		//It is to set up the background picture.

		//make pattern for background image
		BufferedImage bi = null;
		try {
			// Tile image for the window background. It is loaded through MainWindow's class loader
			// from a classpath resource.
			bi = ImageIO.read(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/background.png"));
		} catch (IOException ioe) {
			ioe.printStackTrace(); 
		} 
		// The anchor rectangle is the image's own size, so the tile repeats at 1:1 scale from the
		// panel origin.
		final TexturePaint texture = new TexturePaint(bi, new Rectangle(bi.getWidth(), bi.getHeight()));
		
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.X_AXIS));
		//make panel to draw
		final JPanel pnlBack = new JPanel(){
			// The texture is filled first. Because the panel is not opaque, super.paintComponent
			// does not paint a background over it.
			@Override
			public void paintComponent(Graphics g) {
				Graphics2D g2 = (Graphics2D)g;
				
		        g2.setPaint(texture);
		        g2.fillRect(0, 0, getWidth(), getHeight());
				super.paintComponent(g);
			}
		};
		pnlBack.setOpaque(false);
		pnlBack.setBounds(0,0,1000,698);
		getContentPane().add(pnlBack);
		// With a null layout, every child is placed by setBounds in pixel coordinates. Among
		// overlapping children, the ones added earlier are drawn on top.
		pnlBack.setLayout(null);

		
		//set label icon:show the icon of robot operation.
		lbOperationLeftFwd = new JLabel("");
		lbOperationLeftFwd.setToolTipText(res.getString("MainFrame.lbOperationLeftFwd.toolTipText")); //$NON-NLS-1$
		// Palette grid. Columns sit at x 36, 97 and 158 (61 px apart) and rows at y 42, 102 and
		// 162 (60 px apart). With 55 px icons this leaves gaps of 6 px across and 5 px down.
		lbOperationLeftFwd.setBounds(36, 42, 55, 55);
		pnlBack.add(lbOperationLeftFwd);
		lbOperationLeftFwd.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/left_f.png")));
		icons.add(lbOperationLeftFwd);
		
		lbOperationFwd = new JLabel("");
		lbOperationFwd.setToolTipText(res.getString("MainFrame.lbOperationFwd.toolTipText")); //$NON-NLS-1$
		lbOperationFwd.setBounds(97, 42, 55, 55);
		pnlBack.add(lbOperationFwd);
		lbOperationFwd.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/movef.png")));
		icons.add(lbOperationFwd);
		
		lbOperationRightFwd = new JLabel("");
		lbOperationRightFwd.setToolTipText(res.getString("MainFrame.lbOperationRightFwd.toolTipText")); //$NON-NLS-1$
		lbOperationRightFwd.setBounds(158, 42, 55, 55);
		pnlBack.add(lbOperationRightFwd);
		lbOperationRightFwd.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/right_f.png")));
		icons.add(lbOperationRightFwd);
		
		lbOperationRot = new JLabel("");
		lbOperationRot.setToolTipText(res.getString("MainFrame.lbOperationRot.toolTipText")); //$NON-NLS-1$
		lbOperationRot.setBounds(97, 102, 55, 55);
		pnlBack.add(lbOperationRot);
		lbOperationRot.setHorizontalAlignment(SwingConstants.CENTER);
		lbOperationRot.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/rotation.png")));
		icons.add(lbOperationRot);
		
		lbLeftBack = new JLabel("");
		lbLeftBack.setToolTipText(res.getString("MainFrame.lbLeftBack.toolTipText")); //$NON-NLS-1$
		lbLeftBack.setBounds(36, 162, 55, 55);
		pnlBack.add(lbLeftBack);
		lbLeftBack.setHorizontalAlignment(SwingConstants.CENTER);
		lbLeftBack.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/left_b.png")));
		icons.add(lbLeftBack);
		
		lbBack = new JLabel("");
		lbBack.setToolTipText(res.getString("MainFrame.lbBack.toolTipText")); //$NON-NLS-1$
		lbBack.setBounds(97, 162, 55, 55);
		pnlBack.add(lbBack);
		lbBack.setHorizontalAlignment(SwingConstants.CENTER);
		lbBack.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/back.png")));
		icons.add(lbBack);

		lbRightBack = new JLabel("");
		lbRightBack.setToolTipText(res.getString("MainFrame.lbRightBack.toolTipText")); //$NON-NLS-1$
		lbRightBack.setBounds(158, 162, 55, 55);
		pnlBack.add(lbRightBack);
		lbRightBack.setHorizontalAlignment(SwingConstants.CENTER);
		lbRightBack.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/right_b.png")));
		icons.add(lbRightBack);
		
		lbDC = new JLabel("");
		lbDC.setToolTipText(res.getString("MainFrame.lbDC.toolTipText")); //$NON-NLS-1$
		lbDC.setBounds(227, 42, 55, 55);
		// The only palette label given a component name.
		lbDC.setName("DC");
		pnlBack.add(lbDC);
		lbDC.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/dc.png")));
		icons.add(lbDC);
		
		lbServo = new JLabel("");
		lbServo.setToolTipText(res.getString("MainFrame.lbServo.toolTipText")); //$NON-NLS-1$
		lbServo.setBounds(227, 102, 55, 55);
		pnlBack.add(lbServo);
		lbServo.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/sv.png")));
		icons.add(lbServo);
		
		lbBuzzer = new JLabel("");
		lbBuzzer.setToolTipText(res.getString("MainFrame.lbBuzzer.toolTipText")); //$NON-NLS-1$
		lbBuzzer.setBounds(288, 42, 55, 55);
		pnlBack.add(lbBuzzer);
		lbBuzzer.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/buzzer.png")));
		icons.add(lbBuzzer);
		
		lbMelody = new JLabel("");
		lbMelody.setToolTipText(res.getString("MainFrame.lbMelody.toolTipText")); //$NON-NLS-1$
		lbMelody.setBounds(288, 102, 55, 55);
		pnlBack.add(lbMelody);
		lbMelody.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/melody.png")));
		icons.add(lbMelody);
		
		lbLED = new JLabel("");
		lbLED.setToolTipText(res.getString("MainFrame.lbLED.toolTipText")); //$NON-NLS-1$
		lbLED.setBounds(349, 42, 55, 55);
		pnlBack.add(lbLED);
		lbLED.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/led.png")));
		icons.add(lbLED);
		
		
		lbWait = new JLabel("");
		lbWait.setToolTipText(res.getString("MainFrame.lbWait.toolTipText")); //$NON-NLS-1$
		lbWait.setBounds(349, 102, 55, 55);
		pnlBack.add(lbWait);
		lbWait.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/wait.png")));
		icons.add(lbWait);

		
//==========================================================		
		//sensor icon is added here
		lbSensorNone = new JLabel("");
		lbSensorNone.setToolTipText(res.getString("MainFrame.lbSensorNone.toolTipText")); //$NON-NLS-1$
		lbSensorNone.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/noCondition.png")));
		lbSensorNone.setBounds(463, 42, 55, 55);
		pnlBack.add(lbSensorNone);
		icons.add(lbSensorNone);
		
		lbSensorSingle = new JLabel("");
		lbSensorSingle.setToolTipText(res.getString("MainFrame.lbSensorSingle.toolTipText")); //$NON-NLS-1$
		lbSensorSingle.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/sensor_single.png")));
		lbSensorSingle.setBounds(463, 102, 55, 55);
		pnlBack.add(lbSensorSingle);
		icons.add(lbSensorSingle);

		lbSensorMulti = new JLabel("");
		lbSensorMulti.setToolTipText(res.getString("MainFrame.lbSensorMulti.toolTipText")); //$NON-NLS-1$
		lbSensorMulti.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/sensor_pair.png")));
		lbSensorMulti.setBounds(463, 162, 55, 55);
		pnlBack.add(lbSensorMulti);
		icons.add(lbSensorMulti);
		
//==========================================================

		//Create Calibration icon
		lbCalib = new JLabel("");
		lbCalib.setToolTipText(res.getString("MainFrame.lbCalib.toolTipText")); //$NON-NLS-1$
		// Action labels use the click listener and stay out of icons, so they are neither
		// drag-cleared by iconMouseDown nor registered with IconManager.
		lbCalib.addMouseListener(lbMouseListener);
		lbCalib.setIcon(new ImageIcon(MainFrame.class.getResource("/jp/co/vallato/studuino/icon/resources/mcalib.png")));
		lbCalib.setBounds(237, 172, 45, 45);
		pnlBack.add(lbCalib);
		lbCalib.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		lbIOSetting = new JLabel("");
		lbIOSetting.setToolTipText(res.getString("MainFrame.lbIOSetting.toolTipText")); //$NON-NLS-1$
		lbIOSetting.addMouseListener(lbMouseListener);
		lbIOSetting.setIcon(new ImageIcon(MainFrame.class.getResource("/jp/co/vallato/studuino/icon/resources/setting.png")));
		lbIOSetting.setBounds(359, 172, 45, 45);
		pnlBack.add(lbIOSetting);
		lbIOSetting.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		lbTestMode = new JLabel("");
		lbTestMode.setToolTipText(res.getString("MainFrame.lbTestMode.toolTipText")); //$NON-NLS-1$
		lbTestMode.addMouseListener(lbMouseListener);
		lbTestMode.setIcon(new ImageIcon(MainFrame.class.getResource("/jp/co/vallato/studuino/icon/resources/act_test.png")));
		lbTestMode.setBounds(760, 42, 45, 45);
		pnlBack.add(lbTestMode);
		lbTestMode.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));


		lbMake = new JLabel("");
		lbMake.setToolTipText(res.getString("MainFrame.lbMake.toolTipText")); //$NON-NLS-1$
		lbMake.addMouseListener(lbMouseListener);
		lbMake.setIcon(new ImageIcon(MainFrame.class.getResource("/jp/co/vallato/studuino/icon/resources/output.png")));
		lbMake.setBounds(760, 102, 50, 45);
		pnlBack.add(lbMake);
		lbMake.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		//It is painted by the label as the background.
		//this is the background of operation parts
		JLabel lbOperation = new JLabel("");
		lbOperation.setVerticalAlignment(SwingConstants.TOP);
		lbOperation.setBounds(12, 10, 416, 220);
		// Added after the icons it frames, so under the null layout it is drawn behind them.
		pnlBack.add(lbOperation);
		lbOperation.setIcon((Icon)BUNDLE_IMG_BACKGROUND.getObject("operation"));
		

		//repeat parts
		lbRepeatStart = new JLabel(""); //$NON-NLS-1$
		lbRepeatStart.setToolTipText(res.getString("MainFrame.lbRepeatStart.toolTipText")); //$NON-NLS-1$
		lbRepeatStart.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/rep_s.png")));
		lbRepeatStart.setBounds(561, 42, 55, 55);
		pnlBack.add(lbRepeatStart);
		icons.add(lbRepeatStart);
				
		lbRepeatEnd = new JLabel("");
		lbRepeatEnd.setToolTipText(res.getString("MainFrame.lbRepeatEnd.toolTipText")); //$NON-NLS-1$
		lbRepeatEnd.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/rep_e.png")));
		lbRepeatEnd.setBounds(561, 102, 55, 55);
		pnlBack.add(lbRepeatEnd);
		icons.add(lbRepeatEnd);

		//submenu parts
		lbSubMenu1 = new JLabel(""); //$NON-NLS-1$
		lbSubMenu1.setToolTipText(res.getString("MainFrame.lbSubMenu1.toolTipText")); //$NON-NLS-1$
		lbSubMenu1.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/sub1.png")));
		lbSubMenu1.setBounds(659, 42, 55, 55);
		pnlBack.add(lbSubMenu1);
		icons.add(lbSubMenu1);
		
		lbSubMenu2 = new JLabel(""); //$NON-NLS-1$
		lbSubMenu2.setToolTipText(res.getString("MainFrame.lbSubMenu2.toolTipText")); //$NON-NLS-1$
		lbSubMenu2.setIcon(new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/sub2.png")));
		lbSubMenu2.setBounds(659, 102, 55, 55);
		pnlBack.add(lbSubMenu2);
		icons.add(lbSubMenu2);

		//this is the background of sidebar
		lbSideBar = new JLabel("");
		lbSideBar.setIcon((Icon) BUNDLE_IMG_BACKGROUND.getObject("left_col_main"));
		lbSideBar.setBounds(8, 290, 42, 172);
		pnlBack.add(lbSideBar);
		

		JLabel lbSensor = new JLabel("");
		lbSensor.setVerticalAlignment(SwingConstants.TOP);
		lbSensor.setIcon((Icon) BUNDLE_IMG_BACKGROUND.getObject("sensor"));
		lbSensor.setBounds(456, 10, 72, 220);
		pnlBack.add(lbSensor);
		

		lbRepeat = new JLabel("");
		lbRepeat.setVerticalAlignment(SwingConstants.TOP);
		lbRepeat.setIcon((Icon) BUNDLE_IMG_BACKGROUND.getObject("repeat"));
		lbRepeat.setBounds(554, 10, 72, 160);
		pnlBack.add(lbRepeat);
		
		lbSubMenu = new JLabel("");
		lbSubMenu.setVerticalAlignment(SwingConstants.TOP);
		lbSubMenu.setIcon((Icon) BUNDLE_IMG_BACKGROUND.getObject("submenu"));
		lbSubMenu.setBounds(652, 10, 72, 160);
		pnlBack.add(lbSubMenu);

		lbConnect = new JLabel("");
		lbConnect.setVerticalAlignment(SwingConstants.TOP);
		lbConnect.setIcon((Icon) BUNDLE_IMG_BACKGROUND.getObject("connection"));
		lbConnect.setBounds(749, 10, 72, 160);
		pnlBack.add(lbConnect);
		
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setBounds(53, 235, 935, 265);
		// Custom handler so a drag over the tab headers can switch sheets. See
		// TabTransferHandler.canImport.
		tabbedPane.setTransferHandler(new TabTransferHandler());
		pnlBack.add(tabbedPane);
		

		scpMain = new JScrollPane();
		// Only the main sheet sits inside a scroll pane. The submenus are added as tabs directly.
		tabbedPane.addTab(res.getString("MainFrame.MainMenu.label"), null, scpMain, null);
		// This frame's adjustmentValueChanged body is empty.
		scpMain.getHorizontalScrollBar().addAdjustmentListener(this);


		// The main sheet is built with 24, while the submenu sheets use 8 and false.
		mainMenu = new MainMenu(24);	// MainBlockNumber
		
		//set main menu
		mainMenu.setBackground(new Color(175, 238, 238));
		mainMenu.setBorder(null);
		scpMain.setViewportView(mainMenu);
		
		//set sub1 menu
		sub1 = new MainMenu(8, false);
		sub1.setBackground(new Color(255, 239, 213));		
		tabbedPane.addTab(res.getString("MainFrame.SubMenu1.label"), null, sub1, null);
		
		//set sub2 menu
		sub2 = new MainMenu(8, false);
		sub2.setBackground(new Color(255, 222, 173));
		tabbedPane.addTab(res.getString("MainFrame.SubMenu2.label"), null, sub2, null);

		// Registered after the three addTab calls, so the selection change caused by adding the
		// first tab does not run tabChange before setup.
		tabbedPane.addChangeListener(tabChange);
		
		//add property parts
		propertyServo = new PropertyNewServo();
		// Every property panel gets the same rectangle and starts hidden. displayProperty makes at
		// most one of them visible.
		propertyServo.setBounds(12, 490, 995, 200);
		propertyServo.setVisible(false);
		pnlBack.add(propertyServo);
		
		propertyMove = new PropertyNewMove();
		propertyMove.setBounds(12, 490, 995, 200);
		propertyMove.setVisible(false);
		pnlBack.add(propertyMove);
		
		propertyBuzzer = new PropertyNewBuzzer();
		propertyBuzzer.setBounds(12, 490, 995, 200);
		propertyBuzzer.setVisible(false);
		pnlBack.add(propertyBuzzer);
		
		propertyMelody = new PropertyNewMelody();
		propertyMelody.setBounds(12, 490, 995, 200);
		propertyMelody.setVisible(false);
		pnlBack.add(propertyMelody);
		
		propertyLED = new PropertyNewLED();
		propertyLED.setBounds(12, 490, 995, 200);
		propertyLED.setVisible(false);
		pnlBack.add(propertyLED);
		
		propertyDCMotor = new PropertyNewDCMotor();
		propertyDCMotor.setBounds(12, 490, 995, 200);
		propertyDCMotor.setVisible(false);
		pnlBack.add(propertyDCMotor);

		propertySensor = new PropertyNewSensor();
		propertySensor.setBounds(12, 490, 995, 200);
		propertySensor.setVisible(false);
		pnlBack.add(propertySensor);
		
		propertyWait = new PropertyNewWait();
		propertyWait.setBounds(12, 490, 995, 200);
		propertyWait.setVisible(false);
		pnlBack.add(propertyWait);
		
		JPanel empty = new JPanel();
		empty.setBounds(12, 490, 995, 200);
		empty.setBackground(new Color(255, 239, 213));
		empty.setBorder(new LineBorder(new Color(0, 0, 128)));
		// Added last, so it lies behind the property panels and shows whenever none of them is
		// visible.
		pnlBack.add(empty);
		
		// setup reads the labels, panels and menus built above, so it must run after them.
		// setupForMac comes last.
		setup();
		setupForMac();
	}
	
	void setup(){

		stRobotIOConf = IOManager.getIO();

		//set WindowListener
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.out.println("From is being closed...");
				
				// The port is closed after the save prompt, so cancelling keeps the connection.
				if(closeApplication()) {
					endTestMode();
					System.exit(0);
				}
			}
		});

		//make property parts relation
		PropertyManager mPropManager = PropertyManager.getInstance();
		mPropManager.add(propertyMove);
		mPropManager.add(propertyDCMotor);
		mPropManager.add(propertyServo);
		mPropManager.add(propertyLED);
		mPropManager.add(propertyBuzzer);
		mPropManager.add(propertyMelody);
		mPropManager.add(propertyWait);
		mPropManager.add(propertySensor);
		mPropManager.setIO(stRobotIOConf);
		mPropManager.update();

		//Set mouse click on the module in the pulette
		for(JLabel elm : icons){
			elm.addMouseListener(iconMouseDown);
		}
		
		//Create Manager for module on the pulette
		IconManager mIconManager = IconManager.getInstance();
		// Each palette label is registered with a category, an instruction ID, an enabled image
		// and a disabled image. A null disabled image is given for wait, no-condition, submenu and
		// repeat icons.
		mIconManager.setIO(stRobotIOConf);
		//Move
		mIconManager.add(lbOperationFwd, IconManager.IconType.Move, InstructionID.AFwd, "movef.png", "disable_movef.png");
		mIconManager.add(lbOperationLeftFwd, IconManager.IconType.Move, InstructionID.ALeft, "left_f.png", "disable_left_f.png");
		mIconManager.add(lbOperationRightFwd, IconManager.IconType.Move, InstructionID.ARight, "right_f.png", "disable_right_f.png");
		mIconManager.add(lbOperationRot, IconManager.IconType.Move, InstructionID.ARotation, "rotation.png", "disable_rotation.png");
		mIconManager.add(lbLeftBack, IconManager.IconType.Move, InstructionID.ABLeft, "left_b.png", "disable_left_b.png");
		mIconManager.add(lbRightBack, IconManager.IconType.Move, InstructionID.ABRight, "right_b.png", "disable_right_b.png");
		mIconManager.add(lbBack, IconManager.IconType.Move, InstructionID.ABack, "back.png", "disable_back.png");
		
		//DC
		mIconManager.add(lbDC, IconManager.IconType.DC, InstructionID.ADCMotor, "dc.png", "disable_dc.png");
		
		//Servo		
		mIconManager.add(lbServo, IconManager.IconType.Servo,InstructionID.SvmMulti, "sv.png", "disable_sv.png");
			
		//LED
		mIconManager.add(lbLED, IconManager.IconType.LED, InstructionID.LED, "led.png", "disable_led.png");
		
		//Buzzer
		mIconManager.add(lbBuzzer, IconManager.IconType.Buzzer, InstructionID.Buzzer, "buzzer.png", "disable_buzzer.png");
		mIconManager.add(lbMelody, IconManager.IconType.Buzzer, InstructionID.Melody, "melody.png", "disable_melody.png");
		
		
		//Wait
		mIconManager.add(lbWait, IconManager.IconType.Wait, InstructionID.Wait, "wait.png", null);

		//Sensor parts
		mIconManager.add(lbSensorNone, IconManager.IconType.Sensor, InstructionID.noCondition, "noCondition.png", null);
		mIconManager.add(lbSensorSingle, IconManager.IconType.Sensor, InstructionID.SensorUnit, "sensor_single.png", "disable_sensor_single.png");
		mIconManager.add(lbSensorMulti, IconManager.IconType.Sensor, InstructionID.SensorPair, "sensor_pair.png", "disable_sensor_pair.png");

		//Submenu
		mIconManager.add(lbSubMenu1, IconManager.IconType.Sub, InstructionID.SubMenu1, "sub1.png", null);
		mIconManager.add(lbSubMenu2, IconManager.IconType.Sub, InstructionID.SubMenu2, "sub2.png", null);

		//Repeat
		mIconManager.add(lbRepeatStart, IconManager.IconType.Repeat, InstructionID.RepStart, "rep_s.png", null);
		// The repeat-end icon is registered under RepTime, not a separate end ID.
		mIconManager.add(lbRepeatEnd, IconManager.IconType.Repeat, InstructionID.RepTime, "rep_e.png", null);
		
		// Built here, after the menu items it enables and disables already exist.
		state = new StateManager();
		
		//Get  startup setting
		setting = new SettingManager("../common/startup_ini");
		
		//Add motion listener
		DragSource.getDefaultDragSource().addDragSourceMotionListener(new DragSourceMotionListener() {
			@Override
			public void dragMouseMoved(DragSourceDragEvent dsde) {
				System.out.println(String.format("Drag move %d %d", dsde.getX(), dsde.getY()));
				dragPosition = new Point(dsde.getX(), dsde.getY());
			}
		});
		
		// The sheets are passed in main, sub1, sub2 order.
		fm = FileManager.getInstance();
		fm.setMenu(new MainMenu[]{mainMenu, sub1, sub2});
		fm.setSettingManager(setting);
		// The stored calibration setting is parsed as an integer. 0 loads saved calibration data,
		// and a non-numeric value makes parseInt throw out of the constructor.
		if( Integer.parseInt((String)setting.getValue(SettingManager.KEY_CALIB)) == 0 ){
			CalibInfo.getInstance().readFromFile();
		}
		
		// Board disconnections are reported to disconnectedListener.
		RobotConnector.getInstance().addOnDisconnected(disconnectedListener);
	}
	
	public void setupForMac(){
		// Matches any os.name containing "Mac". Only then are the macOS application hooks touched,
		// so the About item is removed and quitting goes through macQuitHandler.
		if(System.getProperty("os.name").indexOf("Mac") >= 0){
			Application app = Application.getApplication();
			app.removeAboutMenuItem();
			app.setQuitHandler(macQuitHandler);
		}
	}
	
	/**
	 * Opens the port, then sends CONNECT and then MODE_TEST. The return codes are only printed, so
	 * a failed step does not stop the next one.
	 */
	void startTestMode(){
		final byte START = 0x40;
		final byte END = (byte)0x80;
		final byte PINIO_SIZE = 0x33;
		final byte DATA_SIZE = 0x34;
		final byte GYRO_OFF = 0x35;
		final byte CONNECT = (byte)0xF0;
		final byte MODE_TEST = (byte)0xF2;
		final byte MODE_SENSORVIEW = (byte)0xF3;
		final byte CIDFinishSensorWatchMode = (byte)0xF4;
		final byte MODE_IRRECORD = (byte)0xF5;
		final byte MODE_GYROCALIB = (byte)0xF6;
		
		RobotConnector rc = RobotConnector.getInstance();
		
		//open port
		boolean success = rc.openPort();
		System.out.println("open port: " + String.valueOf(success));

		//send connection start
		int ret = rc.connect(CONNECT);
		System.out.println(String.format("return: %d", ret));
		//send test mode
		ret = rc.connect(MODE_TEST);
		System.out.println(String.format("return: %d", ret));
	}
	
	/**
	 * Closes the shared connector's port. windowClosing calls it before exit.
	 */
	void endTestMode(){
		RobotConnector rc = RobotConnector.getInstance();
		rc.closePort();
	}

	/**
	 * Sequence: open the port, send CONNECT, then MODE_SENSORVIEW. Next comes a framed block of
	 * 3-byte packets: {START, START, 0}, one packet per pin-info entry, {PINIO_SIZE, count, 0},
	 * {GYRO_OFF, 0, 0}, and finally {END, END, 0}. Each packet goes through syncSend with 30 and
	 * true. Return codes are only printed.
	 */
	void startSensorViewer(){
		final byte START = 0x40;
		final byte END = (byte)0x80;
		final byte PINIO_SIZE = 0x33;
		final byte DATA_SIZE = 0x34;
		final byte GYRO_OFF = 0x35;
		final byte CONNECT = (byte)0xF0;
		final byte MODE_TEST = (byte)0xF2;
		final byte MODE_SENSORVIEW = (byte)0xF3;
		final byte CIDFinishSensorWatchMode = (byte)0xF4;
		final byte MODE_IRRECORD = (byte) 0xF5;
		final byte MODE_GYROCALIB = (byte) 0xF6;
		

		int ret = 0;
		stRobotIOStatus io = IOManager.getIO();
		RobotConnector rc = RobotConnector.getInstance();
		rc.openPort();
		ret = rc.connect(CONNECT);
		System.out.println(String.format("Sending CONNECT. Return: %d", ret));
		ret = rc.connect(MODE_SENSORVIEW);
		System.out.println(String.format("Sending MODE_SENSORVIEW. Return: %d", ret));
		
		int pi_num = 0;
		List<byte[]> info = io.getPinNumberInfo();
		ret = rc.syncSend(new byte[]{START,START,0}, 30, true);
		System.out.println(String.format("Sending start command. Return: %d", ret));
		for(byte[] elm : info){
			// Each pin-info entry must hold at least three bytes, and only the first three are
			// sent.
			ret = rc.syncSend(new byte[]{elm[0], elm[1], elm[2]}, 30, true);
			System.out.println(String.format("Sending sensor info. Return: %d", ret));
			pi_num++;
		}
		// The entry count is cast to byte, so only its low 8 bits are sent. With 3 entries the
		// packet is {0x33, 3, 0}.
		ret = rc.syncSend(new byte[]{PINIO_SIZE, (byte)pi_num, 0}, 30, true);
		System.out.println(String.format("Sending sensor num. Return: %d", ret));
		
		byte[] offset = new byte[]{0, 0};
		ret = rc.syncSend(new byte[]{GYRO_OFF, offset[0], offset[1]}, 30, true);
		System.out.println(String.format("Sending gyro offset. Return: %d", ret));
		
		
		ret = rc.syncSend(new byte[]{END, END, 0}, 30, true);
		System.out.println(String.format("Sending end command. Return: %d", ret));

		// This local variable is distinct from the sv field, which is left unchanged here.
		SensorViewer sv = new SensorViewer();
		sv.setVisible(true);
		
		MessageBox.show(res.getString("MainFrame.Trasnsfer.TitleText"), res.getString("MainFrame.Trasnsfer.BodyText"));
	}
	
	/**
	 * Sends only the finish command and prints its return code. The port is left open.
	 */
	void endSensorViewer(){
		final byte CIDFinishSensorWatchMode = (byte)0xF4;
		RobotConnector rc = RobotConnector.getInstance();
		int ret = rc.connect(CIDFinishSensorWatchMode);
		System.out.println(String.format("Sensor viewer is closed. Return: %d", ret));
	}
	
	/**
	 * Builds the complete source. setup() holds the I/O initialization and calibration lines and
	 * ends by calling menu(). loop() is empty. menu(), submenu1() and submenu2() hold the code of
	 * the three sheets. Lines are then indented by brace depth, joined with CRLF and appended to a
	 * header read from a classpath resource.
	 */
	String createArduinoLanguageCode(){
		//create main body
		String mainProcessing = "";
		String tab = "";
		
		List<String> source = new ArrayList<String>();
		source.add("void setup(void) {");// Minimum code requirement for Arduino
		//insert necessary code to use sensors and actuators
		
		stRobotIOConf.getInitializationCode(source);
		source.add("");
		//add board calibration
		setCalibration(source);

		source.add("");
		source.add("");
		source.add(res.getString("src.comment2"));
		source.add("menu();");
		source.add("}");
		// The generated loop is empty, so menu() runs once from setup.
		source.add("void loop(void) {");
		source.add("}");
		source.add(res.getString("src.comment3"));// Comment Main Menu.
		source.add("void menu(void) {");
		source.addAll(mainMenu.getArduinoCode());
		source.add("}");
		source.add(res.getString("src.comment.sub1_1"));// Comment Sub Menu1.
		source.add("void submenu1(void) {");
		source.addAll(sub1.getArduinoCode());
		source.add("}");
		source.add(res.getString("src.comment.sub2_1"));// Comment Sub Menu2.
		source.add("void submenu2(void) {");
		source.addAll(sub2.getArduinoCode());
		source.add("}");

		//indent lines by brace depth
		int tabCounter = 0;
		for(String code : source){

			// A line containing '{' is checked first and counts as an opener even if it also holds
			// '}'. It is written at the current indent, and the depth then rises by one level of
			// two spaces. Example: "void menu(void) {" is written at depth 0, the block lines at
			// two spaces, and the closing "}" back at depth 0.
			if(code.indexOf('{') != -1) {
				mainProcessing += tab + code + "\r\n";
				tabCounter++;
				tab = "";
						for (int i = 0; i < tabCounter; i++) tab += "  ";
					continue;
				} else if(code.indexOf('}') != -1) {
				tabCounter--;
				tab = "";
				for(int i = 0; i < tabCounter; i++) tab += "  ";
				mainProcessing += tab + code + "\r\n";
				continue;
			} else {
				mainProcessing += tab + code + "\r\n";
			}
		}
		//layout self code
		
		InputStream is = getClass().getResourceAsStream(res.getString("path.source_header"));
		String src = FileUtility.readResourceFile(is);
		
		//layout main body after the source header
		src += mainProcessing;
		
		return src;
	}
	
	/**
	 * Adds calibration code to setup() only for the kinds that CalibInfo reports as calibrated.
	 * The DC block declares a two-element rate array from entries 0 and 1. The servo block
	 * declares an eight-element offset array ordered entries 4–7, then 0–3.
	 */
	private void setCalibration(List<String> source) {
		CalibInfo cinfo = CalibInfo.getInstance();
		if(cinfo.isDCCalibrated()){
			//create DCcalibration
			source.add("byte rate[] = {");
			source.add(cinfo.getDCRateInfo(0) + ", " + cinfo.getDCRateInfo(1));
			source.add("};");
			source.add("board.SetDCMotorCalibration(rate);");
		}
		if(cinfo.isServoCalibrated()){
			//create servocalib
			source.add("char offset[] = {");
			StringBuilder sb = new StringBuilder();
			sb.append(cinfo.getServoInfo(4) + ", ");
			sb.append(cinfo.getServoInfo(5) + ", ");
			sb.append(cinfo.getServoInfo(6) + ", ");
			sb.append(cinfo.getServoInfo(7) + ", ");
			sb.append(cinfo.getServoInfo(0) + ", ");
			sb.append(cinfo.getServoInfo(1) + ", ");
			sb.append(cinfo.getServoInfo(2) + ", ");
			sb.append(cinfo.getServoInfo(3) + ", ");
			// Each value, the last included, is followed by ", ". C allows a trailing comma in an
			// array initializer.
			source.add(sb.toString());
			source.add("};");
			source.add("board.SetServomotorCalibration(offset);");
		}
	}
	
	/**
	 * Returns false and shows a warning while a repeat is in the STARTED state, meaning it has a
	 * start but no end. Otherwise it returns true.
	 */
	boolean checkIconInfo(){
		//a repeat that was started but not ended is invalid
		if (RepeatManager.stCurrentRepeatInfo.status == RepeatState.STARTED){
			// Warning "Incorrect icon exists in repeat execution statement"
			MessageBox.show(res.getString("MainFrame.checkIconInfo.TitleText"), res.getString("MainFrame.checkIconInfo.BodyText"), 300);
			return false;
		}
		return true;
	}
	
	void createUserProgram(){
		// The sketch Main compiles: ./user/artecRobot.cpp of the working directory.
		String SourceFile = "user" + File.separator + "artecRobot.cpp";
		
		try {
			File file = new File(SourceFile);
			// FileWriter encodes text with the platform default charset. The bundle comments
			// inserted into the source are written that way.
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			bw.write(createArduinoLanguageCode());
			bw.close();
		} catch (IOException e) {
			System.out.println(e);
			// An old sketch is not built in place of this program
			new File(SourceFile).delete();
		}
	}
	
	/**
	 * Called when user selects a block or no block.
	 * If no block was selected, {@code target == null}
	 * or {@code target.nBlockID == -1}.
	 * @param target
	 */
	public void displayProperty(BaseBox target){
		
		// Repeat blocks never change the property panel or the selection. A start block returns at
		// once. For an end block, RepeatManager supplies a count, or -1 for none. When the user
		// confirms the number dialog with result 1, the count is stored and the tooltip updated.
		if(target instanceof RepeatBox){
			//Ex) Repeat start is selected
			if(target.nBlockID == InstructionID.RepStart.getID()) return;
			
			//Show number entry 
			int loopNum = RepeatManager.getLoopNumber((RepeatBox) target);
			if(loopNum != -1){
				RepeatNumber f = new RepeatNumber(loopNum);
				f.setLocationRelativeTo(target);
				f.setVisible(true);
				if( f.result == 1){
					int number = f.getNumber();
					RepeatManager.setNumber((RepeatBox)target, number);
					// 255 gets its own tooltip text. Any other count, for example 3, gets
					// ToolTip02 followed by "3".
					if( number == 255 ){
						target.setToolTipText(res.getString("MainFrame.RepeatBox.ToolTip01"));
					}else{
						target.setToolTipText(String.format(res.getString("MainFrame.RepeatBox.ToolTip02") + "%d",number));
					}
				}
			}
			
			return;
		}
		
		//if property focus again, hide it.
		if(currentFocus != null) {
			currentFocus.setVisible(false);
			currentFocus.resetTarget();
			currentFocus = null;
		}
		
		//change selection to unselection
		if(selectedBlock != null){
			selectedBlock.setSelection(false);
		}
		
		//terminate selection when target == null
		if(target == null || target.nBlockID == -1){ 
			return;
		}else if(target.fDisable){
			//terminate selection when target is disabled
			return;
		}
		
		//set selection to new property
		selectedBlock = target;
		selectedBlock.setSelection(true);

		// The category picks the panel. In the buzzer category, index 0 maps to the buzzer panel
		// and every other index to the melody panel. Submenu blocks are deselected and get no
		// panel. A category matching no branch keeps the block highlighted but shows no panel.
		int cat = target.getBlockCategory();
		int index = target.getBlockIndex();
		System.out.println(String.format("category: %d", cat));

		//select property relative to selected Block
		if(cat == InstructionID.Buzzer.getID()){
			//From icon number of buzzer category to show parts is changed
			if(index == 0){
				currentFocus = propertyBuzzer;
			}else{
				currentFocus = propertyMelody;
			}
		}else if(cat == InstructionID.LED.getID()){
			currentFocus = propertyLED;
		}else if(cat == InstructionID.Svm.getID()){
			currentFocus = propertyServo;
		}else if(cat == InstructionID.ADCMotor.getID()){ 
			currentFocus = propertyDCMotor;
		}else if(cat == InstructionID.ActionTop.getID()){ 
			currentFocus = propertyMove;
		}else if(cat == InstructionID.Wait.getID()){
			currentFocus = propertyWait;
		}else if(cat == InstructionID.SensorTop.getID()){ 
			currentFocus = propertySensor;
		}else if(cat == InstructionID.SubMenuTop.getID()){
			//Submenu do not transfer to property
			selectedBlock.setSelection(false);
			selectedBlock = null;
		}

		if(currentFocus != null){
			currentFocus.setProperty(target);
			currentFocus.setVisible(true);
		}
	}


	/**
	 * Tracks the software mode and keeps the menus and the three action-label icons in step with
	 * it. It also holds a flag marking a timed test run in progress.
	 */
	class StateManager{
		private SoftwareState state;
		/**
		 * Enabled and disabled images for the test, make and I/O setting labels. changeState swaps
		 * them.
		 */
		private final ImageIcon enableTestMode = new ImageIcon(MainFrame.class.getResource("/jp/co/vallato/studuino/icon/resources/act_test.png"));
		private final ImageIcon disableTestMode = new ImageIcon(MainFrame.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_act_test.png"));

		private final ImageIcon enableMake = new ImageIcon(MainFrame.class.getResource("/jp/co/vallato/studuino/icon/resources/output.png"));
		private final ImageIcon disableMake = new ImageIcon(MainFrame.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_output.png"));

		private final ImageIcon enableIOSetting = new ImageIcon(MainFrame.class.getResource("/jp/co/vallato/studuino/icon/resources/setting.png"));
		private final ImageIcon disableIOSetting = new ImageIcon(MainFrame.class.getResource("/jp/co/vallato/studuino/icon/resources/disable_setting.png"));
		
		private boolean fTestExecution = false;
	
		/**
		 * A daemon timer, so a pending task does not keep the JVM running.
		 */
		private java.util.Timer testExecutionTImer = new java.util.Timer(true);

		public StateManager(){
			state = SoftwareState.Normal;
		}
		/**
		 * Normal enables every run and calibration item and restores all three label icons.
		 * TestMode disables make, run and sensor mode, keeps the test item enabled and checked,
		 * and greys only the make icon. SensorMode disables everything except the sensor item and
		 * greys all three icons. Any other value only records the state. The new state is stored
		 * after the UI is updated.
		 */
		public void changeState(SoftwareState to){
			switch(to){
			case Normal:{
				//menu
				menuItemMakeAndRun.setEnabled(true);
				menuItemRun.setEnabled(true);
				menuItemTestMode.setEnabled(true);
				menuItemSensorMode.setEnabled(true);
				menuItemCalibMotor.setEnabled(true);
				menuItemTestMode.setSelected(false);
				//icon
				lbIOSetting.setIcon(enableIOSetting);
				lbTestMode.setIcon(enableTestMode);
				lbMake.setIcon(enableMake);
			}break;
			case TestMode:{
				//menu
				menuItemMakeAndRun.setEnabled(false);
				menuItemRun.setEnabled(false);
				menuItemTestMode.setEnabled(true);
				menuItemSensorMode.setEnabled(false);
				menuItemTestMode.setSelected(true);
				//icon
				lbMake.setIcon(disableMake);
			}break;
			case SensorMode:{
				//menu
				menuItemMakeAndRun.setEnabled(false);
				menuItemRun.setEnabled(false);
				menuItemTestMode.setEnabled(false);
				menuItemSensorMode.setEnabled(true);
				menuItemCalibMotor.setEnabled(false);
				menuItemTestMode.setSelected(false);
				//icon
				lbIOSetting.setIcon(disableIOSetting);
				lbTestMode.setIcon(disableTestMode);
				lbMake.setIcon(disableMake);
			}break;
			default:{
			}break;
			}
			state = to;
		}
		
		public SoftwareState getState(){
			return state;
		}
		
		public boolean isTestExecution() {
			return fTestExecution;
		}
		
		/**
		 * Marks a test run as executing, and after time milliseconds the task clears the flag.
		 * Every call schedules its own task, so an earlier task clears the flag even while a later
		 * run is still pending.
		 */
		public void testStart(long time){
			fTestExecution = true;
			testExecutionTImer.schedule(new TestModeTimerTask(), time);
		}
		
		class TestModeTimerTask extends java.util.TimerTask{
			public void run(){
				fTestExecution = false;
				System.out.println("Test execution was done.");
			}
		}
	}
	
	public enum SoftwareState{
		Normal, TestMode, SensorMode
	}
	
	/**
	 * fm.update records the state before the dialog opens. Result 1 keeps that record and applies
	 * the new configuration: the selection is hidden, the palette is rebuilt, each sheet rechecks
	 * its blocks and the property panels are updated. Any other result drops the record through
	 * disposeLatestUpdate.
	 */
	private void showConfigure() {
		//request FileManager to store before state.
		fm.update();
		Configure config = new Configure(stRobotIOConf);
		config.setVisible(true);
		System.out.println(config.result);
		if(config.result == 1){
			//Received command to update configuration.
			if( selectedBlock != null ){
				selectedBlock.fSelect = false;
				selectedBlock.setSelection(false);
				if( currentFocus != null ){
					currentFocus.setVisible(false);
				}
			}
			//Update pulette and property contents along new configuration.
			IconManager.getInstance().updateIcons();
			//mark not allowed blocks
			mainMenu.checkBlockValidity();
			sub1.checkBlockValidity();
			sub2.checkBlockValidity();

			PropertyManager.getInstance().update();
			
		}else{
			fm.disposeLatestUpdate();
		}
	}
	private void showMotorCalib() {
		
		// entered is true when test mode had to be switched on here. If connecting fails, or the
		// frame is in sensor mode (which toggleTestMode ignores), the state is not TestMode and
		// the dialog is skipped. Test mode is switched back off afterwards only when this method
		// turned it on.
		boolean entered = state.getState() != MainFrame.SoftwareState.TestMode;
		if(entered){
			toggleTestMode();
		}
		if(state.getState() == MainFrame.SoftwareState.TestMode){
			MotorCalib calib = new MotorCalib();
			calib.setVisible(true);
			if(calib.result == 1){

			}
			
			if(entered && state.getState() == MainFrame.SoftwareState.TestMode){
				toggleTestMode();
			}
		}
	}
	/**
	 * From Normal it connects for testing, and a return of 0 switches to TestMode. Other codes go
	 * to showErrorMessage, where 1–4 have texts. From TestMode it disconnects and returns to
	 * Normal. In SensorMode it does nothing.
	 */
	private void toggleTestMode(){
		if(state.getState() == SoftwareState.Normal){
			//connect and change state to TestState
			int ret = 0;
			ret = BoardStatusManager.getInstance().connectBoard(BoardStatus.TestEnvironment);
			System.out.println(String.format("connectBoard result: %d", ret));
			if(ret == 0){
				state.changeState(SoftwareState.TestMode);
				MessageBox.show(res.getString("MainFrame.Trasnsfer.TitleText"), res.getString("MainFrame.TestMode.BodyText"), 300);
			}else{
				//Show error message and revert selection
				menuItemTestMode.setSelected(false);
				showErrorMessage(ret);
				System.out.println(String.format("Error in connection: %d", ret));
			}
		}else if(state.getState() == SoftwareState.TestMode){
			//disconnect and change state to Normal
			BoardStatusManager.getInstance().disconnectBoard();
			state.changeState(SoftwareState.Normal);
		}
	}
	
	/**
	 * From Normal, a successful connect (0) opens the sensor viewer, watches it for closing and
	 * enters SensorMode. From SensorMode it ends the viewer, hides it, disconnects and returns to
	 * Normal. From TestMode it does nothing.
	 */
	private void toggleSensorMode(){
		if(state.getState() == SoftwareState.Normal){
			//connect and change state to SensorMode
			int ret = BoardStatusManager.getInstance().connectBoard(BoardStatus.SensorViewer);
			if(ret == 0){
				sv = new SensorViewer();
				sv.setVisible(true);
				sv.addWindowListener(checkSensorViewer);
				state.changeState(SoftwareState.SensorMode);
				MessageBox.show(res.getString("MainFrame.Trasnsfer.TitleText"), res.getString("MainFrame.WatchMode.BodyText"), 300);
			}else{
				menuItemSensorMode.setSelected(false);
				showErrorMessage(ret);
				System.out.println(String.format("Error in connection: %d", ret));
			}
		}else if(state.getState() == SoftwareState.SensorMode){
			//disconnect and change state to Normal
			sv.endSensorViewer();
			sv.setVisible(false);
			BoardStatusManager.getInstance().disconnectBoard();
			state.changeState(SoftwareState.Normal);
		}
	}
	
	/**
	 * Closing the viewer's window disconnects, returns to Normal and unchecks the menu item,
	 * without calling endSensorViewer.
	 */
	WindowAdapter checkSensorViewer = new WindowAdapter() {
		@Override
		public void windowClosing(WindowEvent e) {
			System.out.println("sensor viewer closing.");
			BoardStatusManager.getInstance().disconnectBoard();
			state.changeState(SoftwareState.Normal);
			//revert selection
			menuItemSensorMode.setSelected(false);
		}
	};
	
	/**
	 * Shows a modal progress dialog on the calling thread while a timer thread does the work. The
	 * task is scheduled before setVisible(true) blocks. The 500 ms delay gives the dialog time to
	 * open before the task hides it again, which releases the blocked call. Progress goes from 25
	 * to 75 once the source is written.
	 */
	private void buildAndTransfer() {
		//Build and transfer
		final StateIndicator indicator = new StateIndicator();
		indicator.setLocationRelativeTo(null);
		indicator.setProgress(25);
		indicator.setTitle(res.getString("MainFrame.message.Transfer"));
		indicator.setLabel(res.getString("MainFrame.message.Build"));
		indicator.setModal(true);
		
		
		final Timer t = new Timer();
		TimerTask tt = new TimerTask(){
			public void run() {
				t.cancel(); // one run: the timer's thread ends after it
				createUserProgram();
				indicator.setProgress(75);
				indicator.setLabel(res.getString("MainFrame.label.Transfer"));
				
				// A result of 0 reports success. Otherwise the build's error text in
				// Main.ErrorMessage selects between the code-only error and the code-plus-text
				// error.
				int result = BoardStatusManager.getInstance().build();
				indicator.setVisible(false);
				if(result == 0){
					MessageBox.show(res.getString("MainFrame.TransferComplete.TitleText"), res.getString("MainFrame.TransferComplete.BodyText"), 400);
				}else{	//If there is an error
					String msg = Main.ErrorMessage;
					if(msg == ""){
						showErrorMessage(result);
					}else{
						showErrorMessage(result,msg);
					}
				}
			}
		};
		t.schedule(tt, 500);
		indicator.setVisible(true);
	}
	
	/**
	 * Pressing a palette icon hides any property panel and unhighlights the selected block.
	 */
	MouseAdapter iconMouseDown = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			//hide property parts
			selectNothing();
		}
	};
	
	/**
	 * Only clicks act. The source label is compared by identity to pick configuration, test mode
	 * toggle, build and transfer, or motor calibration.
	 */
	MouseListener lbMouseListener = new MouseListener() {
		
		@Override
		public void mouseReleased(MouseEvent e) {}
		
		@Override
		public void mousePressed(MouseEvent e) {}
		
		@Override
		public void mouseExited(MouseEvent e) {}
		
		@Override
		public void mouseEntered(MouseEvent e) {}
		
		@Override
		public void mouseClicked(MouseEvent e) {
			JLabel target = (JLabel)e.getSource();
			if( target == lbIOSetting ){
				showConfigure();
			}else if( target == lbTestMode ){
				toggleTestMode();
			}else if( target == lbMake ){
				//Call transfer method
				buildAndTransfer();
			}else if( target == lbCalib ){
				showMotorCalib();
			}
		}
	};
	private JPanel panel;
	private JCheckBox cbInfiniteRepeat;
	private JLabel lbCalib;

	/**
	 * Menu items are told apart by action command, which for these items is their text from res.
	 * Changing a label's text in the bundle therefore changes dispatch consistently.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand()==res.getString("menu.file.new")) {
			// New: if there is unsaved history, result 0 (OK) saves first and continues only when
			// menuSaveAs returns 0. Result 1 (No) discards the changes. Anything else aborts.
			// History is then cleared and the configuration, palette, properties, sheets and title
			// are reset.
			if(fm.hasHistory()){
				//create check save dialog
				MessageBox check = MessageBox.show(res.getString("MainFrame.FileSave.TitleText"), res.getString("MainFrame.FileSave.BodyText"), MessageBox.Buttons.OKNoCancel, 400, 150);

				if(check.getResult() == 0){
					//Select OK then Save
					int result = menuSaveAs();
					if(result != 0){
						//cancel -1 or no selection 1
						return;
					}
				}else if(check.getResult() == 1){
					//No selection then nothing do.
				}else{
					//cancel or error then do not create new sheet
					return;
				}
				fm.clearHistory();
			}
			//pulette is cleared and all the parts are configured again.
			stRobotIOConf.initRobotIOConfiguration();
			//Property is null
			selectNothing();
			//create pulette 
			IconManager.getInstance().updateIcons();
			
			//property relation
			PropertyManager.getInstance().update();
			
			//clear main menu
			menuClear();
			
			setTitle(res.getString("MainFrame.this.title"));
		}else if(e.getActionCommand()==res.getString("menu.file.open")) {
			//Check History
			if(fm.hasHistory()){
				//create check save dialog
				MessageBox check = MessageBox.show(res.getString("MainFrame.FileSave.TitleText"), res.getString("MainFrame.FileSave.BodyText"), MessageBox.Buttons.OKNoCancel, 300, 150);
				//if yes then save
				if(check.getResult() == 0){
					// Opening goes on only after a successful save.
					if(menuSaveAs() != 0){
						return;
					}
				}else if(check.getResult() == 1){
					//No selection then nothing do.
				}else{
					return;
				}
			}
			//crete dialog
			JFileChooser filechooser = new JFileChooser();
			//make filters
			FileNameExtensionFilter filter = new FileNameExtensionFilter(
					res.getString("MainFrame.FileSave.FilterText"),
					res.getString("MainFrame.FileSave.FileExtention"));
			filechooser.setFileFilter(filter);
			//not use AllFileFilter
			filechooser.setAcceptAllFileFilterUsed(false);
			// Show File Selection Dialogue
			int selected = filechooser.showOpenDialog(this);
			if (selected == JFileChooser.APPROVE_OPTION) { // If file select
				File file = filechooser.getSelectedFile();
				System.out.println(file);
				try {
					selectNothing();
					FileManager.getInstance().openFile(file);
					setTitle(file.getName());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}else if(e.getActionCommand()==res.getString("menu.file.save")) {
			menuSave();
		}else if(e.getActionCommand()==res.getString("menu.file.saveas")) {
			menuSaveAs();
		}else if( e.getActionCommand()== res.getString("menu.file.calibsetting")){
			menuCalibSetting();
		}else if(e.getActionCommand()==res.getString("menu.file.exit")) {
			// Exits only when closeApplication allows it. Unlike windowClosing, this path does not
			// close the port first.
			if(closeApplication()) System.exit(0);
		}else if(e.getActionCommand()==res.getString("menu.edit.reset")) {
			menuClear();
		}else if(e.getActionCommand()==res.getString("menu.edit.undo")){
			// Selection is cleared after undo so that no property panel stays open.
			fm.undo();
			selectNothing();
		}else if(e.getActionCommand()==res.getString("menu.edit.calibmotor")){
			showMotorCalib();
		}else if(e.getActionCommand()==res.getString("menu.edit.iosetting")){
			showConfigure();
		}else if(e.getActionCommand()==res.getString("menu.edit.source")){
			// Shows the generated source without writing it to disk.
			ArduinoLanguageViewer viewer = new ArduinoLanguageViewer(createArduinoLanguageCode());
			viewer.setVisible(true);
		}else if( e.getActionCommand()== res.getString("menu.run.make")){
			buildAndTransfer();
		}else if( e.getActionCommand()== res.getString("menu.run.run")){
			// Run only resets the board.
			RobotConnector.getInstance().resetBoard();
		}else if( e.getActionCommand()== res.getString("menu.run.testmode")){
			toggleTestMode();
		}else if( e.getActionCommand()== res.getString("menu.run.sensormode")){
			toggleSensorMode();
		}
	}
	
	/**
	 * With no opened file this falls through to Save As. Otherwise it saves in place, and an
	 * IOException is only printed.
	 */
	void menuSave() {
		File file = fm.getOpenedFile();
		if(file == null) {
			// if there is no opened file then create new file
			menuSaveAs();
		}else{
			try {
				FileManager.getInstance().saveFile(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns 0 (APPROVE_OPTION) when saved, 1 when the user cancels at the chooser or at the
	 * overwrite prompt, and -1 (ERROR_OPTION) on a chooser error or an IOException. Callers treat
	 * anything other than 0 as not saved.
	 */
	int menuSaveAs() {
		//create dialog
		JFileChooser filechooser = new JFileChooser();
		//make filters
		FileNameExtensionFilter filter = new FileNameExtensionFilter(res.getString("MainFrame.FileSave.FilterText"), res.getString("MainFrame.FileSave.FileExtention"));
		filechooser.setFileFilter(filter);
		filechooser.setAcceptAllFileFilterUsed(false);
		while(true) {
			// Show File Save Dialog.
			int selected = filechooser.showSaveDialog(this);
			if (selected == JFileChooser.APPROVE_OPTION) {
				// Get File Object
				File file = filechooser.getSelectedFile();
				// File Exist Check
				if (file.exists()) {
					String str = file.getName() + " は既に存在します。\n上書きしますか？";
					String title = "上書き保存の確認";
					// Input Option Dialog: [Yes（上書きする）] / [No（Dialogを再度表示する）] / [キャンセル（終了する）]
					int result = JOptionPane.showConfirmDialog(this, str, title, JOptionPane.YES_NO_CANCEL_OPTION);
					switch (result) {
					case JOptionPane.NO_OPTION:
						// Noを選択した場合は再度SAVE用Dialog(保存ファイル名選択)を表示する
						continue;
					case JOptionPane.CANCEL_OPTION:
						// キャンセルが選択された場合は終了する
						return 1;
					default:
						// それ以外は上書きする
						break;
					}
				}
				System.out.println(file);
				try {
					FileManager.getInstance().saveFile(file);
					setTitle(file.getName());
				} catch (IOException e) {
					e.printStackTrace();
					return JFileChooser.ERROR_OPTION;
				}
			}else if(selected != JFileChooser.CANCEL_OPTION && selected != JFileChooser.ERROR_OPTION){
				continue;
			}
			return selected;
		}
	}
	
	/**
	 * Returns true when the caller may quit: there is no history, the user chose No, or the user
	 * chose OK and the save returned 0.
	 */
	boolean closeApplication(){
		if(fm.hasHistory()){
			//create check save dialog
			MessageBox check = MessageBox.show("", res.getString("MainFrame.FileSave.BodyText"), MessageBox.Buttons.OKNoCancel, 300, 150);
			//if yes then save
			if(check.getResult() == 0){
				int result = menuSaveAs();
				if(result != 0){
					//cancel -1 or no selection 1
					return false;
				}
			}else if(check.getResult() == 1){
				//No selection then nothing do.
			}else{
				return false;
			}
		}
		return true;
	}

	/**
	 * Only constructs the setting dialog around the shared SettingManager.
	 */
	void menuCalibSetting(){
		SettingDialog dlg = new SettingDialog(setting);
	}

	/**
	 * clear all of the program
	 */
	void menuClear() {
		mainMenu.initialize();
		sub1.initialize();
		sub2.initialize();
		RepeatManager.initialize();
		tabbedPane.setSelectedIndex(0);
		mainMenu.repaint();
	}
	
	/**
	 * 
	 * @param file
	 * @throws IOException
	 */
	void openFile(File file) throws IOException{
		//make input stream
		InputStream inStream;
			inStream = new BufferedInputStream(new FileInputStream(file));
		//read file size
		int fileSize = (int) file.length();
		//make byt array for read
		byte[] buf = new byte[fileSize];
		//read file data
		int readSize = inStream.read(buf);
		//detect the number is equal or not
		System.out.println(String.format("File size: %d Read size: %d", fileSize, readSize));
		//close the file
		inStream.close();

		//get version number of the file
		final byte[] tmp = {buf[7],buf[6],buf[5],buf[4]};
		final int ver = BitConverter.ToInt32(tmp, 0);
		System.out.println(ver);
		
		//first position is 8
		int pos = 8;	
		
		//Get IO configuration from file
		pos = stRobotIOConf.setRobotIOConfiguration(buf, pos, ver);

		//Reconfigure pulette
		IconManager.getInstance().updateIcons();
		
		//Update property relative to the pulette
		PropertyManager.getInstance().update();

		//In Case of no block was selected
		displayProperty(null);
		
		MainMenu[] menu = {mainMenu, sub1, sub2};
		for(MainMenu elm : menu){
			//delete all the blocks 
			elm.initialize();
			//Get Block information from file
			pos = elm.readBlockInfo(buf, pos);
		}
		//clear information for loop repeat
		RepeatManager.initialize();
		//main menu get repeat information for this processes
		pos = mainMenu.readRepeatBlockInfo(buf,pos);
		//return position
		pos = mainMenu.setRepeatInfo(buf, pos);
		//read infinite repeat flag
		pos = checkEternalRepeat(buf, pos);
		
	}
	
	/**
	 * 
	 * @param file
	 * @throws IOException
	 */
	void saveFile(File file) throws IOException{
		File target;
		if(file.toString().substring(file.toString().length() - 4).equals(".ipd")){
			target = file;
		}else{
			target = new File(file.toString() + ".ipd");
		}
		OutputStream outStream = new BufferedOutputStream(new FileOutputStream(target));
		
		//version number
		outStream.write(BitConverter.GetBytes(1));
		outStream.write(BitConverter.GetBytes(0x201));
		
		// IO configuration
		for(int elm : stRobotIOConf.getRobotIOConfiguration()){
			outStream.write(BitConverter.GetBytes(elm));
		}

		MainMenu[] menu = {mainMenu, sub1, sub2};
		for(MainMenu elm : menu ){
			//save all block data of the menu
			for(int[] arr : elm.getBlockInfo()){
				for(int i = 0; i < arr.length; i++){
					outStream.write(BitConverter.GetBytes(arr[i]));
				}
			}
		}
		//main format, get repeat data
		for(int[] arr : mainMenu.getRepeatBlockInfo()){
			for(int i = 0; i < arr.length; i++){
				outStream.write(BitConverter.GetBytes(arr[i]));
			}
		}
		//save repeat
		for(int elm : RepeatManager.getRepeatInfo()){
			outStream.write(BitConverter.GetBytes(elm));
		}
		//save repeat over and over
		outStream.write(BitConverter.GetBytes(mainMenu.isInfinite() ? 1 : 0));
		// An extra zero int is written after the infinite-repeat flag.
		outStream.write(BitConverter.GetBytes(0));
		
		outStream.close();
		
		openedFile = target.toString();
	}

	/**
	 * Reads the version again from the header. Files below the version threshold carry no flag, so
	 * infinite is set false and pos is unchanged. Newer files store a 4-byte int at pos, where
	 * nonzero means infinite, and pos advances by 4, for example from 500 to 504.
	 */
	private int checkEternalRepeat(byte[] b, int pos){
		final byte[] tmp = {b[7],b[6],b[5],b[4]};
		final int ver = BitConverter.ToInt32(tmp, 0);
		//older files have no infinite repeat flag
		if(ver < 0x1010000){
			mainMenu.setInfinite(false);
		}else{
			mainMenu.setInfinite(BitConverter.ToInt32(b, pos) != 0);
			pos += 4;
		}
		return pos;
	}

	
	/**
	 * Safe to call with nothing selected: each part is skipped when null. Afterwards both
	 * selectedBlock and currentFocus are null.
	 */
	public void selectNothing(){
		if(selectedBlock != null){
			selectedBlock.setSelection(false);
			selectedBlock = null;
		}
		if(currentFocus != null){
			currentFocus.setVisible(false);
			currentFocus.resetTarget();
			currentFocus = null;
		}
	}

	/**
	 * Codes 1–4 map to two-line bundle messages. Any other code shows "Unknown error".
	 */
	private void showErrorMessage(int errorNumber){
		String msg = "";
		switch(errorNumber){
		case 1:{
			msg = res.getString("MainFrame.Error.NotConnected1") + "\n" + res.getString("MainFrame.Error.NotConnected2");
		}break;
		case 2: {
			msg = res.getString("MainFrame.Error.PortInUse1") + "\n" + res.getString("MainFrame.Error.PortInUse2");
		}break;
		case 3:{
			msg = res.getString("MainFrame.Error.Sync1") + "\n" + res.getString("MainFrame.Error.Sync2");
		}break;
		case 4:{
			msg = res.getString("MainFrame.Error.Write1") + "\n" + res.getString("MainFrame.Error.Write2");
		}break;
		default:{
			msg = "Unknown error";
		}
		}
		
		
		MessageBox.show("", msg, 500);
	}
	
	/**
	 * 
	 * @param errorNumber
	 * @param errorMessage
	 */
	private void showErrorMessage(int errorNumber, String errorMessage){
		if(errorMessage == null) {
			showErrorMessage(errorNumber);
			return;
		}
		String msg = "";
		switch(errorNumber){
			case 7:{		//link failed
				msg = res.getString("MainFrame.Error.Link") + "\n" + errorMessage;
			}break;
			case 11:{		//bin creation error
				msg = res.getString("MainFrame.Error.Objcopy") + "\n" + errorMessage;
			}break;
			case 17: 
			case 18:
			case 20:{		//compile error
				msg = res.getString("MainFrame.Error.Compile") + "\n" + errorMessage;
			}break;
			default:{
				msg = "Unknown error";
			}
		}
		MessageBox.show("", msg, 500);
	}
	
	/**
	 * Decides whether a drag over the tab headers may continue and, when it may, selects the tab
	 * under the pointer. Text starting with "cpm" or "cpc" passes without checks. Other text must
	 * parse as an instruction ID, and action, condition and repeat IDs are refused. A text that
	 * cannot be read as a string, or an ID that fails to parse, is refused.
	 */
	class TabTransferHandler extends TransferHandler{
		@Override
		public boolean canImport(TransferSupport support) {
			System.out.println("come on");

			try {
				//get transferred value for judgment
				String str = (String)support.getTransferable().getTransferData(DataFlavor.stringFlavor);
				// "cps" payloads must have two integer fields after the colons; other text is
				// refused.
				if(str.startsWith("cps")){
					String[] tmp = str.split(":");
					Integer.parseInt(tmp[1]);
					Integer.parseInt(tmp[2]);
				}
				else if(str.startsWith("cpm") || str.startsWith("cpc")){
					
				}else{
					int id = Integer.parseInt(str);
					
					// Clears the drop highlight in the main sheet and resets the pending repeat
					// end to -1 while a numeric drag is over the tabs.
					if(dragPosition != null){
						for(DropArea elm : mainMenu.lstInstSet){
							elm.setDropTargetted(false);
						}
						RepeatManager.stCurrentRepeatInfo.end = -1;
						JTabbedPane source = (JTabbedPane) support.getComponent();
						source.repaint();
					}
					
					//new action, condition and repeat blocks are not accepted on tabs
					if(InstructionID.isAction(id)){
						return false;
					}else if(InstructionID.isCondition(id)){
						return false;
					}else if(InstructionID.isRepeat(id)){
						return false;
					}
					
				}				
			} catch (UnsupportedFlavorException e) {
				return false;
			} catch (IOException e) {
				return false;
			} catch (NumberFormatException e) {
				return false;
			}
			
			//select the tab under the drag position
			if(dragPosition != null){
				JTabbedPane source = (JTabbedPane) support.getComponent();
				source.repaint();
				Point relPoint = new Point(dragPosition);
				SwingUtilities.convertPointFromScreen(relPoint, source);
				int index = source.indexAtLocation(relPoint.x, relPoint.y);
				System.out.println(String.format("index: %d", index));
				if(index >= 0){
					source.setSelectedIndex(index);
				}
				return true;
			}
			
			return false;
		}
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		
	}

	/**
	 * Tab 0 is the main sheet. Showing it restores the repeat and submenu palettes and the main
	 * side bar image. Any submenu tab hides them and uses the submenu side bar. Every switch
	 * clears the selection.
	 */
	ChangeListener tabChange = new ChangeListener(){

		@Override
		public void stateChanged(ChangeEvent e) {
			if(tabbedPane.getSelectedIndex()==0){		//mainMenu
				//show side panels
				setPanelVisible(true);
				//set side
				lbSideBar.setIcon((Icon) BUNDLE_IMG_BACKGROUND.getObject("left_col_main"));
			}else{
				//hide side panels
				setPanelVisible(false);
				lbSideBar.setIcon((Icon) BUNDLE_IMG_BACKGROUND.getObject("left_col_sub"));
			}
			//unset selection
			selectNothing();
			
			System.out.println(e.getSource());
		}
	};
	
	ComponentListener windowResizeCheck = new ComponentListener(){

		@Override
		public void componentHidden(ComponentEvent arg0) {
		}

		@Override
		public void componentMoved(ComponentEvent e) {
		}

		// Only the width follows the frame: it becomes frame width minus 100, and x, y and height
		// are kept. Example: a 1200 px frame gives a 1100 px wide pane at x 53.
		@Override
		public void componentResized(ComponentEvent e) {
			System.out.println("Resize");
			int x = tabbedPane.getX();
			int y = tabbedPane.getY();
			int w = getWidth() - 100;
			int h = tabbedPane.getHeight();
			tabbedPane.setBounds(x, y, w, h);
		}

		@Override
		public void componentShown(ComponentEvent e) {
		}
	};
	
	

	
	/**
	 * Only menuSelected acts, refreshing undo each time the Edit menu opens.
	 */
	MenuListener mMenuListener = new MenuListener() {
		
		//menu cancel event -> do nothing
		@Override
		public void menuCanceled(MenuEvent e) {
		}
		
		//menu deselect event -> do nothing
		@Override
		public void menuDeselected(MenuEvent e) {
		}
		
		//menu open event
		@Override
		public void menuSelected(MenuEvent e) {
			//undo button is changed
			menuItemUndo.setEnabled(fm.hasHistory());
		}
	};

	/**
	 * Shows or hides the repeat and submenu palette groups with their backgrounds. tabChange shows
	 * them only on the main tab.
	 */
	void setPanelVisible(boolean aFlag){
		lbRepeat.setVisible(aFlag);
		lbSubMenu.setVisible(aFlag);
		lbRepeatStart.setVisible(aFlag);
		lbRepeatEnd.setVisible(aFlag);
		lbSubMenu1.setVisible(aFlag);
		lbSubMenu2.setVisible(aFlag);
	}
	
	/**
	 * A "send" disconnect calls toggleTestMode, which from TestMode disconnects and returns to
	 * Normal, and then reports the loss. A "receive" disconnect only shows the message. Any other
	 * source string is ignored.
	 */
	RobotConnector.IDisconnected disconnectedListener = new RobotConnector.IDisconnected() {
		
		@Override
		public void onDisconnected(String source) {
			if(source.equals("send")){
				toggleTestMode();
				System.out.println("Disconnected.");
				String msg = res.getString("MainFrame.Error.Disconnected1") + "\n" + res.getString("MainFrame.Error.Disconnected2");
				MessageBox.show("", msg, 500);
			}
			if(source.equals("receive")){
				String msg = res.getString("MainFrame.Error.Disconnected1") + "\n" + res.getString("MainFrame.Error.Disconnected2");
				MessageBox.show("", msg, 500);
			}
		}
	};
	
	/**
	 * macOS quit requests go through the same save prompt. The frame is hidden before the quit is
	 * performed, and a refused prompt cancels the quit.
	 */
	QuitHandler macQuitHandler = new QuitHandler() {		
		@Override
		public void handleQuitRequestWith(AppEvent.QuitEvent arg0, QuitResponse arg1) {
			if(closeApplication()) {
				setVisible(false);
				arg1.performQuit();
			}else{
				arg1.cancelQuit();
			}
		}
	};
	/**
	 * Assigned in the constructor. The listener objects above read them only when events fire,
	 * after construction has finished.
	 */
	private JLabel lbRepeat;
	private JLabel lbSubMenu;
	private JLabel lbConnect;
	private JScrollPane scpMain;
	private JTabbedPane tabbedPane;
	private JLabel lbSideBar;
	private JMenuItem menuItemUndo;
	private JMenuItem menuItemCalibMotor;
}
