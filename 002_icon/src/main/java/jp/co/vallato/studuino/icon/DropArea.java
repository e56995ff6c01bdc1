/*
 * Represents one numbered row of an icon program as a vertical panel that holds a repeat box, an
 * action box and a condition box, and turns that row into Arduino source lines. All three boxes
 * share this panel's mouse adapter. Their right-click menu forwards Clear, Insert and Delete to a
 * ContextMenuListener, and their drag-and-drop handlers accept either a numeric block id or a copy
 * string of the form cps:menu:row, cpm:menu:start_end or cpc:menu:start_end. Other rows are
 * reached through the parent MainMenu's lstInstSet. Repeat spans go through RepeatManager's static
 * state, so a RepTime drop is accepted only after a RepStart drop on an earlier row.
 */
package jp.co.vallato.studuino.icon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;

import jp.co.vallato.studuino.icon.communication.RobotConnector;

public class DropArea extends JPanel
{
	private final boolean TEST_MODE = false;

	/**
	 * Each box stores its own block id in nBlockID, where -1 means empty, and a zero-based row
	 * index in number, which setNumber sets on all three.
	 */
	private RepeatBox repeatBox;
	private ActionBox actionBox;
	private ConditionBox conditionBox;

	/**
	 * Chooses between the repeat-base and spacer layouts in the constructor; initialize, clear,
	 * copy and disableRepeat only touch the repeat box when it is true.
	 */
	private boolean hasRepeat;
	/**
	 * Reassigned by every constructor, so this static field only holds the handler of the most
	 * recently built row; each box keeps the handler that was created in its own constructor,
	 * which is bound to that row's boxes.
	 */
	static BlockTransferHandler mBlockTransferHandler;
	static RepeatBoxTransferHandler mRepeatBoxTransferHandler;

	public DropArea() {
		this(true);
	}

	public DropArea(boolean repeat) {
		// Y_AXIS stacks the strut and box pairs top to bottom in the order they are added: repeat,
		// action, condition.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        hasRepeat = repeat;

		this.repeatBox = new RepeatBox();
		// Placeholder label until setNumber replaces it with the one-based row number.
		this.repeatBox.setText("01");
		this.repeatBox.setBackground(Color.LIGHT_GRAY);
        this.repeatBox.setVerticalTextPosition(SwingConstants.BOTTOM);
    	// Without repeat, the spacer icon is shown and the top strut grows from 20 to 37 pixels.
    	int height = 20;
        if (repeat) {
            this.repeatBox.setIcon(new ImageIcon(DropArea.class.getResource("/jp/co/vallato/studuino/icon/resources/repeat_base.png")));        	
    	} else {
            this.repeatBox.setIcon(new ImageIcon(DropArea.class.getResource("/jp/co/vallato/studuino/icon/resources/sp28_20.png")));        	
            height = 37;
    	}
        vs1 = Box.createVerticalStrut(height);
        add(vs1);
        add(this.repeatBox);
		mRepeatBoxTransferHandler = new RepeatBoxTransferHandler();
        this.repeatBox.setTransferHandler(mRepeatBoxTransferHandler);
        // Only the action box also gets motion events, because mouseDragged starts drags from
        // action boxes alone.
        this.repeatBox.addMouseListener(mMouseAdapter);
		// The action and condition boxes share this one handler; it tells them apart by the
		// component in TransferSupport.
		mBlockTransferHandler = new BlockTransferHandler("icon");

		this.actionBox = new ActionBox();
		this.actionBox.addMouseListener(mMouseAdapter);
		this.actionBox.addMouseMotionListener(mMouseAdapter);
		vs2 = Box.createVerticalStrut(4);
		add(vs2);
        this.actionBox.setIcon(new ImageIcon(DropArea.class.getResource("/jp/co/vallato/studuino/icon/resources/action_base.png")));
		add(this.actionBox);
		this.actionBox.setTransferHandler(mBlockTransferHandler);

		this.conditionBox = new ConditionBox();
		this.conditionBox.addMouseListener(mMouseAdapter);
		vs3 = Box.createVerticalStrut(5);
		add(vs3);
        this.conditionBox.setIcon(new ImageIcon(DropArea.class.getResource("/jp/co/vallato/studuino/icon/resources/condition_base.png")));
		add(this.conditionBox);
		this.conditionBox.setTransferHandler(mBlockTransferHandler);

      // コピー＆ペースト用のポップアップメニュー
      pmenu = new JPopupMenu("ポップアップメニューのテスト");
      // Item texts come from the MainFrame resource bundle, and popActionListener matches the
      // fired command against these same bundle strings.
      popClear = new JMenuItem(MainFrame.res.getString("menu.pop.clear"));
      popInsert =  new JMenuItem(MainFrame.res.getString("menu.pop.insert"));
      popDelete =  new JMenuItem(MainFrame.res.getString("menu.pop.delete"));
      popClear.addActionListener(popActionListener);
      popInsert.addActionListener(popActionListener);
      popDelete.addActionListener(popActionListener);
      pmenu.add(popClear);
      pmenu.addSeparator();
      pmenu.add(popInsert);
      pmenu.add(popDelete);
	}

	/**
	 * Full repeat layout plus numbering; for example DropArea(4) shows "5" above its repeat box.
	 */
	public DropArea(int num) {
		this();

		setNumber(num);
	}

	public DropArea(int num, boolean repeat) {
		this(repeat);

		setNumber(num);
	}

	/**
	 * The row index stays zero-based in all three boxes, while the visible label is one-based: num
	 * 0 is shown as "1".
	 */
	public void setNumber(int num) {
		actionBox.number = num;
		conditionBox.number = num;
		repeatBox.number = num;
		repeatBox.setText(String.format(("%d"), num+1));
	}

	/**
	 * Climbs getParent until a component has no parent and returns that root; callers cast it to
	 * MainFrame. It returns this panel itself while the panel is not yet added anywhere.
	 */
	private Component getTop() {
		Component tmp = this;

		while (tmp != null) {
			if (tmp.getParent() == null)
				break;

			tmp = tmp.getParent();
		}

		return tmp;
	}

	public boolean isMelody() {
		return actionBox.nBlockID == InstructionID.Melody.getID();
	}
	public boolean isServo() {
		return actionBox.nBlockID == InstructionID.SvmMulti.getID();
	}

	/**
	 * True when either of the condition box's two sensor slots holds the IR receiver kind.
	 */
	public boolean isIRrecv() {
		if (conditionBox.Sensors[0].kind == StuduinoPart.IRReceive.getID() || conditionBox.Sensors[1].kind == StuduinoPart.IRReceive.getID())
			return true;
		else
			return false;
	}

	/**
	 * Shared by every DropArea and changed while code is generated, so rows must be generated in
	 * order for the reset lines to land on the row that closes the loop.
	 */
	static boolean fBluetooth = false;

	/**
	 * Appends this row's code to src. A RepStart row opens a for loop, with a count of 255 giving
	 * for (;;). A RepTime row closes it after its own block. For example, RepStart on row 0 with
	 * count 3 and RepTime on row 2 give "for (int i = 0; i < 3; i++) {", three braced row blocks,
	 * then "}". fIRUsed makes actuator blocks switch the IR receiver off and on and adds the IR
	 * counter reset at loop end.
	 */
	public void getArduinoCode(List<String> src, boolean fIRUsed) {
		boolean flagRepEnd = false;
		boolean flagCond = false;

		if (repeatBox.nBlockID != -1) {
			if (repeatBox.nBlockID == InstructionID.RepStart.getID()) {
				int count = RepeatManager.getLoopNumber(repeatBox);
				if (count == 255) {
					src.add("for (;;) {");
				} else {
					src.add("for (int i = 0; i < " + String.valueOf(count) + "; i++) {");
				}
			} else if (repeatBox.nBlockID == InstructionID.RepTime.getID()) {
				// Only sets a flag; the closing counter code and brace are written after this
				// row's own block so that the block is still inside the loop.
				flagRepEnd = true;
			}
		}

		// ブロック区別用{}追加
		src.add("{");

		if (conditionBox.nBlockID != -1) {
			// Condition code is written only when both boxes are enabled. A disabled condition
			// with an enabled action still emits the action below without any condition, while a
			// disabled action drops the condition as well.
			if (!actionBox.fDisable && !conditionBox.fDisable) {
				flagCond = true;

				if( (conditionBox.Sensors[0].kind==StuduinoPart.Bluetooth.getID()) ||
					(conditionBox.Sensors[1].kind==StuduinoPart.Bluetooth.getID()) ) {
				    // fBluetooth is shared by all rows, so a Bluetooth condition in any row of a
				    // loop makes the row that closes the loop emit the counter reset. It is
				    // cleared there and when a menu's code starts.
				    fBluetooth = true;
				}
				conditionBox.setUnitSensorCondition(src);
			}
		}


		// The IR and Bluetooth result resets are emitted just before the action, so they sit
		// inside the condition code and run only when that condition's branch is taken.
		if (actionBox.nBlockID != -1) {
			if (!actionBox.fDisable) {
					if((conditionBox.Sensors[0].kind==StuduinoPart.IRReceive.getID()) ||
					   (conditionBox.Sensors[1].kind==StuduinoPart.IRReceive.getID())) {
					    src.add("resultIR = 0;");
					    src.add("counterIR = 0;");
					}

      			    if( (conditionBox.Sensors[0].kind==StuduinoPart.Bluetooth.getID()) ||
    				    (conditionBox.Sensors[1].kind==StuduinoPart.Bluetooth.getID()) ) {
					    src.add("resultBT = false;");
					    src.add("counterBT = 0;");
    				}

				// disableIR EnableIR
				int actionCat = actionBox.getBlockCategory();
				// Motor, buzzer and general action categories are wrapped in DisableIRReceiver and
				// EnableIRReceiver, but only when the program uses IR at all.
				if ((actionCat == InstructionID.ActionTop.getID() || actionCat == InstructionID.DCMotorTop.getID() || actionCat == InstructionID.BuzzerTop.getID()) && fIRUsed) { 
					src.add("board.DisableIRReceiver();");
				}

				actionBox.getArduinoCode(src);

				if (( (actionCat == InstructionID.ActionTop.getID()) ||
					  (actionCat == InstructionID.DCMotorTop.getID()) || 
					  (actionCat == InstructionID.BuzzerTop.getID())) && fIRUsed) {
					src.add("board.EnableIRReceiver();");
				}
			}
		}

		// flagCond is true only when condition code was written, so exactly one extra '}' follows
		// the action in that case.
		if (flagCond) {
			src.add("}");
		}

		// ブロック区別用{}追加
		src.add("}");

		// At loop end a result that is still set increments its counter, and once the counter
		// reaches 2 the result and counter are cleared, so an unmatched value is discarded after
		// two passes. The final '}' closes the for opened on the RepStart row.
		if (flagRepEnd) {
			if (fIRUsed) { 
			    src.add("if(resultIR != 0) {");
			    src.add("counterIR++;");
			    src.add("}");

				src.add("if(counterIR >= 2) {");
				src.add("resultIR = 0;");
				src.add("counterIR = 0;");
				src.add("}");
			}

			if( fBluetooth ) {
			    src.add("// プログラムで使用されていない値を受信したとき、リセットする");
			    src.add("// resultBTが値を保持している(どの条件にも合わない)");
				src.add("if(resultBT) {");
				src.add("counterBT++;");
				src.add("}");
				src.add("// ループを2周回っても条件に合わない場合は、リセットする");
				src.add("if(counterBT >= 2) {");
				src.add("resultBT = false;");
				src.add("counterBT = 0;");
				src.add("}");
			    fBluetooth = false;
			}
			src.add("}");
		}

	}

	/**
	 * Resets the boxes to their empty state; the repeat box is left alone in rows built without
	 * repeat.
	 */
	public void initialize() {
		if (this.hasRepeat)
			this.repeatBox.Initialize();

		this.actionBox.Initialize();
		this.conditionBox.Initialize();
	}

	//実際のセンサーの使用状況を調べ、それに応じた種別センサー配列
	public void updateSensorKind() {
		// Reads the global robot I/O configuration and rewrites the condition's two sensor slots
		// so that their kind matches the port that is currently configured.
		stRobotIOStatus IOStat = MainFrame.stRobotIOConf;
		boolean[] btn = new boolean[] {IOStat.fBtn1Used, IOStat.fBtn2Used, IOStat.fBtn3Used, IOStat.fBtn4Used};
		boolean[] sensor = new boolean[] {IOStat.fSns1Used, IOStat.fSns2Used, IOStat.fSns3Used, IOStat.fSns4Used, IOStat.fSns5Used, IOStat.fSns6Used, IOStat.fSns7Used, IOStat.fSns8Used}; 

		int[] kind = new int[] {IOStat.nSns1Kind, IOStat.nSns2Kind, IOStat.nSns3Kind, IOStat.nSns4Kind, IOStat.nSns5Kind, IOStat.nSns6Kind, IOStat.nSns7Kind, IOStat.nSns8Kind};

		if (conditionBox.nBlockID != -1) {
			SensorConditionInfo sensor1;
			SensorConditionInfo sensor2;
			sensor1 = conditionBox.getSensorCondition(0);
			sensor2 = conditionBox.getSensorCondition(1);
			int sp1 = sensor1.port;
			int sp2 = sensor2.port;
			int oldKind1 = sensor1.kind;
			int oldKind2 = sensor2.kind;

			// I2Cがあっているのに、port=0
			if ((oldKind1 == StuduinoPart.I2CDevice.getID() ||
				 oldKind2 == StuduinoPart.I2CDevice.getID()) && !IOStat.fI2C1Used) {
				sp1 = 0;
				sp2 = 0;
			}

			// I2Cが選択されたとき
			if ((IOStat.fI2C1Used | IOStat.fI2C2Used | IOStat.fI2C3Used)) {
				// While any I2C bus is used, ports 4 and 5 are moved to port 0; for example sp1 =
				// 5 becomes 0 and later takes getSensorKind(0).
				if ((sp1 == 4) | (sp1 == 5)) {
					sp1 = 0;
				}
				if ((sp2 == 4) | (sp2 == 5)) {
					sp2 = 0;
				}
			}

			// 超音波センサが有効だった場合には消す
			if (IOStat.fUltrasonic == true) {
				// An active ultrasonic sensor also claims port 1, so a slot on port 1 is moved to
				// 0.
				if (sp1 == 1) {
					sp1 = 0;
				}
				if (sp2 == 1) {
					sp2 = 0;
				}
			}


			int newKind1 = IOStat.getSensorKind(sp1);
			int newKind2 = IOStat.getSensorKind(sp2);
			// Returns early only when both kinds are unchanged and neither slot is I2C; an I2C
			// slot always goes through the update, even if its kind matches.
			if ((oldKind1 != StuduinoPart.I2CDevice.getID() && oldKind1 == newKind1) &&
				(oldKind2 != StuduinoPart.I2CDevice.getID() && oldKind2 == newKind2)) {
				return;
			}

			// Ports of 8 and up are left untouched; for the others, kind and port are written into
			// the objects that getSensorCondition returned.
			if (sp1 < 8) {
				sensor1.kind = IOStat.getSensorKind(sp1);
				sensor1.port = sp1;
			}
			if (sp2 < 8) {
				sensor2.kind = IOStat.getSensorKind(sp2);
				sensor2.port = sp2;
			}
		}
	}

	public int readBlockInfo(byte[] drrBlockInfo, int index) {
		return readBlockInfo(drrBlockInfo, index, true);
	}

	/**
	 * Reads the action properties and then the condition properties from the shared byte array;
	 * each call returns the index after what it read, so the order must match getBlockInfo. fConv
	 * runs the V1 to V2 condition conversion after loading.
	 */
	public int readBlockInfo(byte[] drrBlockInfo, int index, boolean fConv) {
		index = actionBox.setBlockProperties(drrBlockInfo, index);
		actionBox.setBlockDisp();
		actionBox.repaint();

		index = conditionBox.setBlockProperties(drrBlockInfo, index);
		conditionBox.setBlockDisp();
		conditionBox.repaint();

		if (fConv)
			conditionBox.convertV1toV2();

		return index;
	}

	/**
	 * Concatenates action properties followed by condition properties; for example, 3 action
	 * values and 5 condition values give 8 ints, with the condition starting at index 3.
	 */
	public int[] getBlockInfo() {
		int[] arrAct = actionBox.getBlockProperties();
		int[] arrCond = conditionBox.getBlockProperties();

		int[] arrMerge = new int[arrAct.length+arrCond.length];
		System.arraycopy(arrAct, 0, arrMerge, 0, arrAct.length);
		System.arraycopy(arrCond, 0, arrMerge, arrAct.length, arrCond.length);

		return arrMerge;
	}

	/**
	 * Repeat data is read on its own, separate from readBlockInfo, and it does not call repaint.
	 */
	public int readRepeatBlockInfo(byte[] drrBlockInfo, int index) {
		index = repeatBox.setBlockProperties(drrBlockInfo, index);
		repeatBox.setBlockDisp();

		return index;
	}

	public int[] getRepeatBlockInfo() {

		return repeatBox.getBlockProperties();
	}

	public void addRepeatStart() {
		RepeatManager.addStart(repeatBox);
	}

	/**
	 * 255 is the infinite loop count, matching the for (;;) case in getArduinoCode, and the
	 * tooltip shows it as ∞.
	 */
	public void addRepeatEnd(int number) {
		RepeatManager.addEnd(repeatBox, number);

		if (number == 255) {
			repeatBox.setToolTipText("リピート回数: ∞");
		} else {
			repeatBox.setToolTipText(String.format("リピート回数: %d", number));
		}
	}

	public void repaintForRepeat() {
		// The panel turns non-opaque and the boxes get a 50% alpha yellow, so the marked rows show
		// as tinted over whatever is painted behind them.
		setOpaque(false);
		repeatBox.setBackground(new Color(240, 240, 0, 128));
		repeatBox.repaint();
		actionBox.setBackground(new Color(240, 240, 0, 128));
		actionBox.repaint();
		conditionBox.setBackground(new Color(240, 240, 0, 128));
		conditionBox.repaint();
	}

	public void updateBlockValidity() {
		actionBox.updateValidity();
		conditionBox.updateValidity();
	}

	/**
	 * Checks in order: a disabled action, then a disabled condition, then a sensor condition with
	 * a slot whose kind is -1 (slot 0 only for SensorUnit, both slots for SensorPair). Whatever
	 * these checks find, the value handed back is an empty string.
	 */
	public String checkActionBlockValidity() {
		String tmpAct = "";
		String tmpCond = "";
		String tmpNoSensor = "";

		int i = actionBox.number+1;

		if (actionBox.fDisable)
			tmpAct += " No." + i;
		else if (conditionBox.fDisable)
			tmpCond += " No." + i;
		else {
			if (conditionBox.nBlockID == InstructionID.SensorUnit.getID()) {
				if (conditionBox.getSensorCondition(0).kind == -1)
					tmpNoSensor += " No." + i;
			}
			if (conditionBox.nBlockID == InstructionID.SensorPair.getID()) {
				if (conditionBox.getSensorCondition(0).kind == -1 ||
					conditionBox.getSensorCondition(1).kind == -1)
					tmpNoSensor += " No." + i;
			}
		}

		return "";
	}


	///////////////////////////////////////////////////////////////////////////
	// マウスイベントハンドラ
	///////////////////////////////////////////////////////////////////////////
	private MouseAdapter mMouseAdapter = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			// While a test run is executing, presses are ignored entirely, including the popup.
			if (MainFrame.state.isTestExecution())
				return;

	        // Popups are checked on both press and release because Swing platforms differ in which
	        // of the two events reports isPopupTrigger.
	        mousePopup(e);

			if (MouseEvent.BUTTON1 == e.getButton()) {

				// Start point for the 15-pixel drag threshold in mouseDragged; release clears it.
				pbActMouseDownPoint = new Point(e.getX(), e.getY());

				MainMenu.MultiSelectInfo mInfo = ((MainMenu)getParent()).mMultiSelectInfo;
				if (null != mInfo) {
					// A press on a box inside the current multi-selection returns here and keeps
					// the selection, so it can then be dragged; a press anywhere else clears the
					// selection first.
					if (mInfo.contains(actionBox.number, (e.getSource() instanceof ConditionBox))) {
						return;
					} else {
						((MainMenu)getParent()).resetMultiSelection();
					}
				}
				((MainFrame)getTop()).displayProperty((BaseBox)e.getSource());
				System.out.println("displayProperty done");
				if (e.getSource() instanceof ActionBox) {
					// In test mode a click on a non-empty action box starts the test timer (when
					// the block gives a nonzero time) and sends the block's byte commands on a
					// separate Timer thread, leaving the event thread free.
					if (MainFrame.state.getState() == MainFrame.SoftwareState.TestMode) {
						final ActionBox target = (ActionBox)e.getSource();
						if (0 < target.nBlockID) {
							long time = target.getTestModeTime();
							if (0 != time) {
								MainFrame.state.testStart(time);
							}
							final RobotConnector rc = RobotConnector.getInstance();
							final Timer t = new Timer();
							t.schedule(new TimerTask() {
								@Override
								public void run() {
									t.cancel(); // one run: the timer's thread ends after it
									for (byte[] elm : target.getByteListForTest()) {
										for (int i = 0; i < elm.length; i++)
											System.out.println(String.format("before send[%d]: %d", i, elm[i]));
										int ret = rc.syncSend(elm, 1, false);
										// Sending stops at the first command for which syncSend
										// returns 0; any remaining commands are not sent.
										if (0 == ret) {
											System.out.println(String.format("test mode result: %d", ret));
											break;
										}
									}
								}
							}, 0);
						}
					}
				}
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			pbActMouseDownPoint = null;

          	mousePopup(e);
		}


		@Override
		public void mouseMoved(MouseEvent e) {
		}

		@Override
		public void mouseDragged(MouseEvent e) {

			if (e.getSource() instanceof ActionBox) {
				ActionBox action = (ActionBox)e.getSource();
				if (-1 == action.nBlockID) {
					return;
				}

				if (null != pbActMouseDownPoint && (15 < Math.abs(e.getX() -(int)pbActMouseDownPoint.getX()) ||
					15 < Math.abs(e.getY() - (int)pbActMouseDownPoint.getY()))) {
					System.out.println(String.format("Drag: %d", e.getX()));
					pbActMouseDownPoint = null;
					TransferHandler handler =  action.getTransferHandler();
					handler.exportAsDrag(action, e, TransferHandler.MOVE);
				}
			}
		}

        // Sets which popup items are enabled for the clicked box. Clear needs a block. On a
        // RepTime box, Clear and Delete are off while a repeat is being started, and Delete is
        // also off when the next row has a loop end. Insert is off on the last row or when any
        // repeat ends on the last row.
        private void mousePopup(MouseEvent e) {
          	if (e.isPopupTrigger()) {
              BaseBox target = (BaseBox)e.getSource();

              if (target.nBlockID == -1) {
                  popClear.setEnabled(false);
              } else {
                  popClear.setEnabled(true);
              }

              if (target.nBlockID == InstructionID.RepTime.getID()) {
              	if (RepeatManager.stCurrentRepeatInfo.status == RepeatState.STARTED) {
                    popClear.setEnabled(false);
                    popDelete.setEnabled(false);
              	} else {
                    popClear.setEnabled(true);
                    popDelete.setEnabled(true);
              	}

              	if (RepeatManager.getEnd(target.number+1) != -1) {
                    popDelete.setEnabled(false);
              	}
              }

              MainMenu parent = (MainMenu)getParent();
              DropArea last = parent.lstInstSet[parent.lstInstSet.length-1];
              if (target.number == parent.lstInstSet.length-1) {
                  popInsert.setEnabled(false);
              } else {
                  popInsert.setEnabled(true);
              }
              for (RepeatInfo elm : RepeatManager.stRepInfo) {
              	if (elm.end == parent.lstInstSet.length-1) {
              		popInsert.setEnabled(false);
              	}
              }

              pmenu.show(target, e.getX(), e.getY());
              // Consuming the event keeps the popup click from being handled as a normal press by
              // other listeners.
              e.consume();
          	}
        }

	};

    private JPopupMenu pmenu;
    private JMenuItem popClear;
    private JMenuItem popInsert;
    private JMenuItem popDelete;
    /**
     * Routes each menu command to the matching ContextMenuListener method; with no listener set,
     * the items do nothing.
     */
    ActionListener popActionListener = new ActionListener() { //インナークラス
        public void actionPerformed(ActionEvent e) {
          	// ボタンをクリックしたときの動作
            if (e.getActionCommand() == MainFrame.res.getString("menu.pop.clear")) {
                System.out.println(popClear.isEnabled());
            	if (mContextMenuListener != null) {
            		mContextMenuListener.doClear();
            	}
          	}

            if (e.getActionCommand() == MainFrame.res.getString("menu.pop.insert")) {
                System.out.println("insert");
            	if (mContextMenuListener != null) {
            		mContextMenuListener.doInsert();
            	}
          	}

            if (e.getActionCommand() == MainFrame.res.getString("menu.pop.delete")) {
                System.out.println("delete");
            	if (mContextMenuListener != null) {
            		mContextMenuListener.doDelete();
            	}
          	}
        }
    };


	///////////////////////////////////////////////////////////////////////////
	// TransferHandler DragAndDrop
	///////////////////////////////////////////////////////////////////////////
	// Drag&Dropを可能とするためにドロップをする側のクラス
	class BlockTransferHandler extends TransferHandler {

		public BlockTransferHandler() {
		}

		public BlockTransferHandler(String property) {
			super(property);
		}

		@Override
	    public boolean canImport(TransferSupport support) {
			DropArea[] lstInstSet = ((MainMenu)getParent()).lstInstSet;

	        Transferable t = support.getTransferable();
	        BaseBox target = (BaseBox)support.getComponent();
	        int id = -1;
	        int copyFrom = -1;
	        int menuIndex = -1;
	        int startIndex = -1;
	        int endIndex = -1;
 	    	try {
	            String str = (String) t.getTransferData(DataFlavor.stringFlavor);
		        if (str.startsWith("cps")) {
		        	String[] tmp = str.split(":");
		        	menuIndex = Integer.parseInt(tmp[1]);
		        	copyFrom = Integer.parseInt(tmp[2]);
		        } else if (str.startsWith("cpm") || str.startsWith("cpc")) {
		        	String[] tmp = str.split(":");
		        	menuIndex = Integer.parseInt(tmp[1]);
		        	startIndex = Integer.parseInt(tmp[2].split("_")[0]);
		        	endIndex = Integer.parseInt(tmp[2].split("_")[1]);
		        	System.out.println(String.format("import multi %d %d %d", menuIndex, startIndex, endIndex));
		        } else {
		            id = Integer.parseInt(str);
		        }
	        } catch (UnsupportedFlavorException ufe) {
	            return false;
	        } catch (IOException ioe) {
	            return false;
	        } catch (NumberFormatException nfe) {
	            return false;
	        }

	        if (target instanceof ActionBox) {
	        	// An action box accepts an action id or any copy payload. For single copies and
	        	// plain ids, startIndex and endIndex stay -1, so the two range checks below never
	        	// reject them.
	        	if (!InstructionID.isAction(id) && copyFrom == -1 && startIndex == -1)
	        		return false;

                // A multi-row drop is refused onto a row inside its own source range in the same
                // menu.
                if (actionBox.number >= startIndex && actionBox.number <= endIndex && MainMenu.lstMenus.get(menuIndex)==getParent()) {
                	return false;
                }

				// margin counts the rows from this one to the end of the menu. For example, with
				// 10 rows, dropping rows 2 to 4 on row 8 gives a margin of 2, which is less than
				// the 3 rows needed, so the drop is rejected.
				int margin = ((MainMenu)getParent()).lstInstSet.length - actionBox.number;
				System.out.println(String.format("Margin: %d", margin));
                if (margin < endIndex-startIndex+1)
    	        	return false;
	        }
	        if (target instanceof ConditionBox) {
	        	if (!InstructionID.isCondition(id))
	        		return false;
	        	// A condition can only be dropped on a row that already has an action.
	        	if (actionBox.nBlockID == -1)
	        		return false;
	        }

	        // Draws the red acceptance frame straight onto the box's graphics; it is not part of
	        // the box's own painting, so the next repaint removes it.
	        Graphics2D g = (Graphics2D) target.getGraphics();
	        g.setColor(Color.RED);
	        g.setStroke(new BasicStroke(4f));

	        g.drawRect(2, 2, 54 ,54);
	        g.dispose();

	        // we only import Strings
            DataFlavor[] dfs = support.getDataFlavors();
            for (DataFlavor df : dfs) {
                if (DataFlavor.stringFlavor.equals(df)) {
                    return true;
                }
            }

            return false;
	    }

		@Override
		public boolean importData(TransferSupport support) {
	        // Only real drops are imported; clipboard pastes return false.
	        if (!support.isDrop()) {
	            return false;
	        }
	        if (!(support.getComponent() instanceof BaseBox))
	        	return false;
    	
	        BaseBox target;
	        if (support.getComponent() instanceof ActionBox)
	        	target = (ActionBox)support.getComponent();
	        else if (support.getComponent() instanceof ConditionBox)
	        	target = (ConditionBox)support.getComponent();
	        else
	        	return false;

	        int action = support.getDropAction();

	        if (action == COPY || action == MOVE) {
	            Transferable t = support.getTransferable();

	            try {
	            	// The file check runs before any box is changed.
	            	FileManager.getInstance().update();	// 事前にファイルチェック
	                String str = (String) t.getTransferData(DataFlavor.stringFlavor);
	                // A single copy takes only the source row's action and resets this row's
	                // condition to noCondition.
	                if (str.startsWith("cps")) {
			        	String[] tmp = str.split(":");
			        	int menuIndex = Integer.parseInt(tmp[1]);
			        	int blockIndex = Integer.parseInt(tmp[2]);
						System.out.println(String.format("import %d %d", menuIndex, blockIndex));
						DropArea[] lstInstSet = MainMenu.lstMenus.get(menuIndex).lstInstSet;
			        	((ActionBox)target).copy(lstInstSet[blockIndex].actionBox);
			        	conditionBox.initialize(InstructionID.noCondition.getID());
			        } else if (str.startsWith("cpm") || str.startsWith("cpc")) {
			        	String[] tmp = str.split(":");
			        	// "cpc" copies conditions along with actions, while "cpm" copies actions
			        	// only; multiCopy writes starting at this row.
			        	boolean fCondition = tmp[0].equals("cpc");
			        	int menuIndex = Integer.parseInt(tmp[1]);
			        	int startIndex = Integer.parseInt(tmp[2].split("_")[0]);
			        	int endIndex = Integer.parseInt(tmp[2].split("_")[1]);
			        	System.out.println(String.format("import multi %s %d %d %d", tmp[0], menuIndex, startIndex, endIndex));
			        	((MainMenu)getParent()).multiCopy(menuIndex, actionBox.number, startIndex, endIndex, fCondition);
			        } else {
		                int id = Integer.parseInt(str);
		                // Dropping onto an empty action box first gives the row a noCondition
		                // condition.
		                if (target instanceof ActionBox && target.nBlockID == -1) {
		                	conditionBox.initialize(InstructionID.noCondition.getID());
		                }
		                target.initialize(id);
			        }

			        // ブロック展開中のドロップまたは、マルチコピーでない場合はコピー先ブロック展開
	                if (!str.startsWith("cpm") && !str.startsWith("cpc")) {
	                	((MainFrame)getTop()).displayProperty(target);
	                }
	            } catch (UnsupportedFlavorException ufe) {
	                return false;
	            } catch (IOException ioe) {
	                return false;
	            }
	        }
	        return true;
		}

		@Override
		public int getSourceActions(JComponent c) {
			JLabel src = (JLabel) c;
			int w = src.getWidth();
			int h = src.getHeight();
			Point pt = new Point(w/2, h/2);

			String osName = System.getProperty("os.name");
			if(osName.indexOf("Windows") >= 0) {
				pt = new Point(w/2, h/2);
			} else if(osName.indexOf("Mac") >= 0) {
				pt = new Point(-w/2, -h/2);
			}

			ImageIcon img = (ImageIcon) src.getIcon();
			setDragImage(img.getImage());
			setDragImageOffset(pt);

			return MOVE;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
	        ActionBox abox = (ActionBox)c;
	        MainMenu menu = (MainMenu)getParent();
	        int index = MainMenu.lstMenus.indexOf(menu);
			System.out.println(String.format("tab index: %d", index));

	        MainMenu.MultiSelectInfo mInfo = menu.getMultiSelectInfo();

	        if (null != mInfo) {
				String tmp = (mInfo.hasConditions ? "cpc:" : "cpm:") + index + ":" + mInfo.start + "_" + mInfo.end;
				return new StringSelection(tmp);
	        } else {
				return new StringSelection("cps:" + index + ":" + String.valueOf(abox.number));
	        }
	    }
	}

	class RepeatBoxTransferHandler extends TransferHandler {

		@Override
	    public boolean canImport(TransferSupport support) {
			DropArea[] lstInstSet = ((MainMenu)getParent()).lstInstSet;

	        Transferable t = support.getTransferable();
	    	RepeatBox target = (RepeatBox)support.getComponent(); 
	        int id;
 	    	try {
	            String str = (String) t.getTransferData(DataFlavor.stringFlavor);
	            if (str.startsWith("cps")) {
			       	return false;
		        } else if (str.startsWith("cpm")) {
			       	return false;
		        } else if (str.startsWith("cpc")) {
			       	return false;
		        } else {
		            id = Integer.parseInt(str);
		        }
	        } catch (UnsupportedFlavorException ufe) {
	            return false;
	        } catch (IOException ioe) {
	            return false;
	        }

	        if (!InstructionID.isRepeat(id))
	        		return false;

	        if (support.getComponent() instanceof RepeatBox) {
	        	if (repeatBox.fDisable)
	        		return false;

	        	// A RepStart is accepted only when no repeat is in progress, this is not the last
	        	// row, and the next row's repeat box is enabled. On acceptance the box is
	        	// highlighted.
	        	if (id == InstructionID.RepStart.getID()) {
	        		switch (RepeatManager.stCurrentRepeatInfo.status) {
	        		case BLANK:
	        			int num = repeatBox.number;
	        			if (num == lstInstSet.length -1)
	        				return false;
	        			if(lstInstSet[num+1].repeatBox.fDisable)
	        				return false;
			        	//  Start設定中
		        		target.setDropTargetted(true);
		        		target.repaint();
		        		return true;
	        		case STARTED:
	        		case FINISHED:
	        			return false;
	        		default:
	        			break;
	        		}
	        	} else if (id == InstructionID.RepTime.getID()) {
	        		// A RepTime needs a started repeat and must land after its start. Landing on
	        		// or before the start clears the pending end and rejects the drop.
	        		int sp = 0;
	        		int ep = 0;
	        		switch (RepeatManager.stCurrentRepeatInfo.status) {
	        		case BLANK:
	        		case FINISHED:
	        			return false;
	        		case STARTED:
	        			sp = RepeatManager.stCurrentRepeatInfo.start;
	        			ep = repeatBox.number;
	        			if (sp >= ep) {
	        				RepeatManager.stCurrentRepeatInfo.end = -1;
	        				getParent().repaint();
	        				return false;
	        			}

			        	boolean fso = false;
	        			// Checks only the rows strictly between start and end; for example, start
	        			// 2 and drop on 5 checks rows 3 and 4, and any disabled repeat box there
	        			// rejects the span.
	        			for (int i=sp+1; i<ep; i++) {
				        	if (lstInstSet[i].repeatBox.fDisable) {
				        		fso = true;
				        		break;
				        	}
	        			}
			        	if (fso) {
        				getParent().repaint();
			        	System.out.println(String.format("Here ! %d - %d", sp, ep));
			       	return false;
				        }

	        			// Records the tentative end before the drop, so the parent can draw the
	        			// span while dragging.
	        			RepeatManager.stCurrentRepeatInfo.end = repeatBox.number;
		        		target.setDropTargetted(true);
		        		target.repaint();
	        			getParent().repaint();
		        		return true;
	        		default:
	        			break;
	        		}
	        				        		
	        	}
	        }

	        // we only import Strings
            DataFlavor[] dfs = support.getDataFlavors();
            for (DataFlavor df : dfs) {
                if (DataFlavor.stringFlavor.equals(df)) {
                    return true;
                }
            }

            return false;
	    }

		@Override
		public boolean importData(TransferSupport support) {
	        if (!support.isDrop()) {
	            return false;
	        }

			DropArea[] lstInstSet = ((MainMenu)getParent()).lstInstSet;

	        if (!(support.getComponent() instanceof RepeatBox))
	        	return false;
    		
	        RepeatBox target = (RepeatBox)support.getComponent();

	        int action = support.getDropAction();

	        if (action == COPY || action == MOVE) {
	            Transferable t = support.getTransferable();

	            try {
	                String str = (String) t.getTransferData(DataFlavor.stringFlavor);
	                int id = Integer.parseInt(str);
	            	FileManager.getInstance().update();	// 事前にファイルチェック
	            	// On a RepTime drop, the repeat boxes of the rows strictly inside the span are
	            	// disabled, so later RepStart and RepTime checks refuse them.
	            	if (id == InstructionID.RepTime.getID()) {
		        	int sp = RepeatManager.stCurrentRepeatInfo.start;
		        	int ep = repeatBox.number;
		        	System.out.println(String.format("%d ‾ %d", sp, ep));

		        	for (int i=sp+1; i<ep; i++) {
			        	lstInstSet[i].repeatBox.fDisable = true;
			        	lstInstSet[i].repeatBox.repaint();
		        	}

	            	}
	                target.initialize(id);
	                target.setDropTargetted(false);
	            } catch (UnsupportedFlavorException ufe) {
	                return false;
	            } catch (IOException ioe) {
	                return false;
	            }
	        }
	        getParent().repaint();
	        return true;
		}
	}

	class DroppedIconTransferHandler extends TransferHandler {

	      public DroppedIconTransferHandler() {}

		public DroppedIconTransferHandler(String property) {
			super(property);
		}

		@Override
		public int getSourceActions(JComponent c) {
			if (!(c instanceof JLabel))
				return 0;

			JLabel src = (JLabel) c;
			int w = src.getWidth();
			int h = src.getHeight();
			ImageIcon img = (ImageIcon) src.getIcon();
			Point pt = new Point(w/2, h/2);

			String osName = System.getProperty("os.name");
			if(osName.indexOf("Windows") >= 0) {
				pt = new Point(w/2, h/2);
			} else if(osName.indexOf("Mac") >= 0) {
				pt = new Point(-w/2, -h/2);
			}

			setDragImage(img.getImage());
			setDragImageOffset(pt);

			return MOVE;
		}

		@Override
	    public boolean canImport(TransferSupport support) {
	        return false;
	    }

	      @Override
	    protected Transferable createTransferable(JComponent arg0) {
	         InstructionID id=InstructionID.ABack; //test
	    	 if(id != null) {
	    		 return new StringSelection(String.valueOf(id.getID()));
	    	 } else {
	    		 return super.createTransferable(arg0);
	    	 }
	      }

	      @Override
	      protected void exportDone(JComponent arg0, Transferable arg1, int arg2) {
	    	  System.out.println("[DropArea] export done");
	    	  System.out.println(arg0.toString());
	      }
	}

	/**
	 * Receives the popup menu actions; null means those items do nothing.
	 */
	ContextMenuListener mContextMenuListener;

	public static interface ContextMenuListener {
		void doClear();
		void doInsert();
		void doDelete();
	}
	public void setContextMenuListener(ContextMenuListener obj) {
		mContextMenuListener = obj;
	}

	/**
	 * Set on a left-button press and cleared on release or once a drag starts.
	 */
	private Point pbActMouseDownPoint;

	/**
	 * Vertical struts between the boxes; vs1 is 20 pixels with a repeat and 37 without.
	 */
	private Component vs1;
	private Component vs2;
	private Component vs3;


	/**
	 * Logs when a drag leaves; the rest of the behavior is DropTarget's own.
	 */
	DropTarget mDropTarget = new DropTarget() {
        @Override
        public synchronized void dragExit(DropTargetEvent dte) {
            super.dragExit(dte);
            System.out.println("Drag Exit");
        }
	    };



	public void setDropTargetted(boolean flag) {
		repeatBox.setDropTargetted(flag);
		actionBox.setDropTargetted(flag);
		conditionBox.setDropTargetted(flag);
	}


	/**
	 * Tests the center of the action box, in the parent's coordinates, against the rectangle. For
	 * example, a row at (100,0) whose 58x58 box sits at (0,24) tests (129,53). An empty action box
	 * is never included.
	 */
	public boolean isActionBoxIncludeIn(Rectangle bounds) {
		if (actionBox.nBlockID == -1)
			return false;

		int x = getLocation().x + actionBox.getLocation().x + actionBox.getWidth()/2;
		int y = getLocation().y + actionBox.getLocation().y + actionBox.getHeight()/2;

		return bounds.contains(x, y);
	}
	/**
	 * Same center test as the action box, applied to the condition box; an empty condition is
	 * never included.
	 */
	public boolean isConditionBoxIncludeIn(Rectangle bounds) {
		if (conditionBox.nBlockID == -1)
			return false;

		int x = getLocation().x + conditionBox.getLocation().x + conditionBox.getWidth()/2;
		int y = getLocation().y + conditionBox.getLocation().y + conditionBox.getHeight()/2;

		return bounds.contains(x, y);
	}


	/**
	 * Corner points are given in the parent's coordinates, from this row's location plus the box's
	 * offset inside the row.
	 */
	public Point getTopLeft() {
		int x = getLocation().x + actionBox.getLocation().x;
		int y = getLocation().y + actionBox.getLocation().y;
		return new Point(x, y);
	}
	/**
	 * fCondition picks the condition box's lower-right corner; otherwise the action box's corner
	 * is used.
	 */
	public Point getBottomRight(boolean fCondition) {
		int x = getLocation().x;
		int y = getLocation().y;

		if (!fCondition) {
			x += actionBox.getLocation().x + actionBox.getWidth();
			y += actionBox.getLocation().y + actionBox.getHeight();
		} else {
			x += conditionBox.getLocation().x + conditionBox.getWidth();
			y += conditionBox.getLocation().y + conditionBox.getHeight();
		}
		return new Point(x, y);
	}

	/**
	 * Copies all three boxes, but the repeat box only when this row has one.
	 */
	public void copy(DropArea source) {
		if (hasRepeat)
			repeatBox.copy(source.repeatBox);
		actionBox.copy(source.actionBox);
		conditionBox.copy(source.conditionBox);

		repaint();
	}


	/**
	 * Never touches the repeat box; without conditions, the target condition is reset to
	 * noCondition rather than left as it was.
	 */
	public void copyMulti(DropArea source, boolean includeCondition) {
		actionBox.copy(source.actionBox);
		if (includeCondition)
			conditionBox.copy(source.conditionBox);
		else
			conditionBox.initialize(InstructionID.noCondition.getID());
	}

	public void clear() {
		System.out.println("clear");
		if (hasRepeat) {
			repeatBox.Initialize();
			repeatBox.repaint();
		}

		actionBox.Initialize();
		actionBox.repaint();
		conditionBox.Initialize();
		conditionBox.repaint();
	}

	/**
	 * Unlike clear, this resets the repeat box even in rows built without repeat.
	 */
	public void clearRepeat() {
			repeatBox.Initialize();
			repeatBox.repaint();
	}


	public void deselectAll() {
		repeatBox.fSelect = false;
		actionBox.fSelect = false;
		conditionBox.fSelect = false;
	}

	/**
	 * Has no effect on rows built without repeat.
	 */
	public void disableRepeat() {
		if (hasRepeat)
			repeatBox.fDisable = true;
	}

}
