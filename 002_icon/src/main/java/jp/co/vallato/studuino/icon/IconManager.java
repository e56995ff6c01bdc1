/*
 * Keeps each palette icon's label, type, instruction ID and scaled enabled and disabled images,
 * and greys icons out by type from the hardware counts in the I/O status given by setIO, which
 * must be set before updateIcons. All icons share one mouse listener and one transfer handler. A
 * press on an enabled icon starts a move drag whose payload is the icon's instruction ID as text,
 * and no icon accepts drops. Where the platform lacks drag images, a translucent window carrying
 * the icon follows the drag instead.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import jp.co.vallato.studuino.icon.util.IconUtility;

public class IconManager
{
	private final String PATHTORESOURCE = "/jp/co/vallato/studuino/icon/resources/";
	private stRobotIOStatus io;

	private List<IconStatus> listIcons;
	private static IconManager instance = new IconManager();
	private IconsTransferHandler mTransferHandler;

	private IconManager()
	{
		listIcons = new ArrayList<IconStatus>();
		// One handler is shared by every icon, so the fallback drag window is shared too.
		mTransferHandler = new IconsTransferHandler("icon");

	}

	public static IconManager getInstance()
	{
		return instance;
	}

	public void setIO(stRobotIOStatus io)
	{
		this.io = io;
	}

	/**
	 * Images load from the resource folder on the classpath and are scaled to the label's size at
	 * the time of this call, so the label should already have its final size. A null pathDisable
	 * leaves a disabled icon with no image.
	 */
	public void add(JLabel item, IconType type, InstructionID id, String pathEnable, String pathDisable)
	{
		ImageIcon enable = new ImageIcon(MainWindow.class.getResource(PATHTORESOURCE + pathEnable));
		ImageIcon disable = (pathDisable == null ? null : new ImageIcon(MainWindow.class.getResource(PATHTORESOURCE + pathDisable)));
		item.setTransferHandler(mTransferHandler);

		listIcons.add(new IconStatus(item, true, type, id, enable, disable));

	}

	private InstructionID getInstructionID(JLabel target)
	{

		for (IconStatus elm : listIcons)
		{
			if (elm.item == target) return elm.id;

		}
		return null;
	}

	/**
	 * Labels that were never registered count as disabled, so they never start a drag.
	 */
	private boolean isValid(JLabel target)
	{

		for (IconStatus elm : listIcons)
		{
			if (elm.item == target) return elm.valid;

		}
		return false;
	}

	public void updateIcons()
	{

		// DC icons need one DC motor and Move needs two: with one motor, DC is enabled and Move is
		// greyed out. Wait, Sub and Repeat icons are never changed here.
		int dcnum = io.getNumOfAvailableDCMotors();
		System.out.println(String.format("Num of DC motors: %d", dcnum));
		activate(IconType.DC, dcnum > 0);
		activate(IconType.Move, dcnum > 1);

		int svnum = io.getNumOfAvailableSvMotors();
		System.out.println(String.format("Num of servo motors: %d", svnum));
		activate(IconType.Servo, svnum > 0);


		int lednum = io.getNumOfSensors(StuduinoPart.LED);
		System.out.println(String.format("Num of LED: %d", lednum));
		activate(IconType.LED, lednum > 0);

		int bzrnum = io.getNumOfSensors(StuduinoPart.Buzzer);
		System.out.println(String.format("Num of Buzzer: %d", bzrnum));
		activate(IconType.Buzzer, bzrnum > 0);

		// One sensor of any listed kind, or one button, is enough to enable the sensor icons.
		int snum = io.getNumOfSensors(StuduinoPart.LightSensor);
		snum += io.getNumOfSensors(StuduinoPart.TouchSensor);
		snum += io.getNumOfSensors(StuduinoPart.IRReflect);
		snum += io.getNumOfSensors(StuduinoPart.SoundSensor);
		snum += io.getNumOfSensors(StuduinoPart.Accelerometer);
		snum += io.getNumOfAvailableButtons();

		activate(IconType.Sensor, snum > 0);

	}

	void activate(IconType type, boolean valid)
	{

		for (IconStatus elm : listIcons)
		{

			// The no-condition icon is left as it is even when its type is switched.
			if(elm.id == InstructionID.noCondition)continue;
			if (elm.type != type) continue;

			elm.activate(valid);
		}
	}

	enum IconType
	{
		Move, DC, Servo, LED, Buzzer, Wait, Sensor, Sub, Repeat
	}

	class IconStatus
	{
		JLabel item;
		boolean valid;
		IconType type;
		InstructionID id;
		ImageIcon imgEnabled;
		ImageIcon imgDisabled;

		public IconStatus(JLabel item, boolean valid, IconType type, InstructionID id, ImageIcon enable, ImageIcon disable)
		{
			this.item = item;
			this.valid = valid;
			this.type = type;
			this.id = id;

			imgEnabled = IconUtility.createScaledImage(enable, item.getWidth(), item.getHeight());
			imgDisabled = (disable == null ? null : IconUtility.createScaledImage(disable, item.getWidth(), item.getHeight()));


			// Every icon starts enabled until updateIcons runs.
			activate(valid);
			item.addMouseListener(mMouseAdapter);
		}

		public void activate(boolean valid)
		{
			this.valid = valid;
			item.setIcon(valid ? imgEnabled : imgDisabled);

		}
	}

	MouseAdapter mMouseAdapter = new MouseAdapter()
	{

		@Override
		public void mousePressed(MouseEvent event)
		{
			JLabel label = (JLabel) event.getSource();

			// The drag starts on the press itself, as a move.
			if (!isValid(label)) return;
			TransferHandler handler = label.getTransferHandler();

			handler.exportAsDrag(label, event, TransferHandler.MOVE);
		}

	};

	class IconsTransferHandler extends TransferHandler
	{
		/**
		 * Reporting no hit area keeps the label in the floating window out of mouse hit tests.
		 */
		private final JLabel label = new JLabel()
		{
			public boolean contains(int x, int y)
			{
				return false;
			}
		};
		private final JWindow window = new JWindow();

		public IconsTransferHandler(String property)
		{
			super(property);
			// With native drag images nothing more is set up. Otherwise the window follows the
			// cursor, offset 5 pixels right and down.
			if (DragSource.isDragImageSupported()) return;
			window.add(label);
			window.setBackground(new Color(1.0f, 1.0f, 1.0f, 0.5f));
			DragSource.getDefaultDragSource().addDragSourceMotionListener(e ->
			{
				Point pt = e.getLocation();
				pt.translate(5, 5);
				window.setLocation(pt);
			});
		}

		@Override
		public int getSourceActions(JComponent c)
		{

			if (!(c instanceof JLabel)) return 0;
			JLabel src = (JLabel) c;
			int w = src.getWidth();
			int h = src.getHeight();
			ImageIcon img = (ImageIcon) src.getIcon();
			if (DragSource.isDragImageSupported())
			{
				// The drag image is offset by half the icon size, and the offset is negated on
				// Mac.
				Point pt = new Point(w / 2, h / 2);

				String osName = System.getProperty("os.name");
				if (osName.indexOf("Windows") >= 0)
				{
					pt = new Point(w / 2, h / 2); // Windows
				}

				else if (osName.indexOf("Mac") >= 0)
				{
					pt = new Point(-w / 2, -h / 2); // Mac
				}

				setDragImage(img.getImage());

				setDragImageOffset(pt);
			} else
			{
				// Fallback: the icon is shown in the translucent window, placed from the
				// component's location.
				label.setIcon(img);
				window.pack();
				SwingUtilities.convertPointToScreen(c.getLocation(), c);
				window.setLocation(c.getLocation());
				window.setVisible(true);
			}

			return MOVE;
		}

		@Override
		public boolean canImport(TransferSupport support)
		{
			// Icons act only as drag sources.
			return false;
		}

		@Override
		protected Transferable createTransferable(JComponent arg0)
		{
			// The payload is the instruction code in decimal, so ALeft (0x102) sends "258".
			// Unregistered labels fall back to the handler's icon property.
			InstructionID id = getInstructionID((JLabel) arg0);

			if (id != null) return new StringSelection(String.valueOf(id.getID()));

			return super.createTransferable(arg0);
		}

		@Override
		protected void exportDone(JComponent arg0, Transferable arg1, int arg2)
		{
			System.out.println("export done");
			System.out.println(arg0.toString());
			// Hides the fallback window once the export has finished.
			window.setVisible(false);
		}
	}
}
