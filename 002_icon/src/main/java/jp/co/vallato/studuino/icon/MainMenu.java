/*
 * Builds a horizontal row of DropArea slots, optionally preceded by an infinite-loop checkbox, and
 * keeps slot contents, the shared RepeatManager state and a drag-selected range consistent.
 * Context-menu callbacks on each slot lead into insert, delete and clear, which shift or empty
 * slot contents, update RepeatManager indices for the main menu only, and then repaint. Saving and
 * loading go through readBlockInfo, readRepeatBlockInfo and setRepeatInfo, each passing a byte
 * offset through the slots in index order. getArduinoCode turns the slots into Arduino source
 * lines. Mouse press, drag and release compute a MultiSelectInfo range, which paint outlines and
 * multiCopy uses, with source menus found by their position in the static lstMenus.
 */
package jp.co.vallato.studuino.icon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.co.vallato.studuino.icon.util.BitConverter;

/**
 * Each instance built by the two-argument constructor is appended to lstMenus, and its position
 * there is the source number that multiCopy expects.
 */
public class MainMenu extends JPanel {

    /**
     * Slots in display order, so an array index is both the number given to setNumber and the
     * position used by repeat ranges and selections.
     */
    public DropArea[] lstInstSet;	//命令駒配置場所のリスト
    /**
     * Gates the RepeatManager updates in clear, insert and delete and the repeat drawing in paint.
     */
    boolean isMain;					//基本メニューならtrue, ワークスペースのメニューならfalse
    private JCheckBox cbInfinite;	//無限ループ有効・無効チェックボックス
																				
    //全メニューのリスト
    public static List<MainMenu> lstMenus = new ArrayList<MainMenu>();			
    
    //複数選択中の駒配置場所
    List<DropArea> multiSelection;				
    /**
     * Non-null only between a press and the next release; mouseDragged ignores moves without it,
     * and paint uses it to choose a dashed rather than solid selection frame.
     */
    Point multiStart;	//マウスドラッグ開始地点の座標
    Point multiEnd;		//マウスドラッグ終了地点の座標
    /**
     * Normalized drag rectangle with non-negative width and height, used to hit-test slots; null
     * when no drag is under way.
     */
    Rectangle waku;		//複数選択中の枠

    /**
     * Null after a press until the first drag; it survives mouse release, so the selected range
     * stays outlined and available to multiCopy until reset.
     */
    MultiSelectInfo mMultiSelectInfo;	//複数選択の状態を保持するデータ. fSelectionStarted()でチェックできる.
    
    /**
     * 基本メニューとして生成する
     * @param numInstArea 駒配置スポットの数
     */
    public MainMenu(int numInstArea) {
        // Passes fMainMenu as true, so the checkbox stays visible and the menu takes part in
        // repeat handling.
        this(numInstArea, true);
    }
    
    /**
     * ワークスペースの背景を構成するメニュー
     * @param numInstArea 駒配置スポットの数
     * @param fMainMenu 基本メニューの場合はtrue
     */
    public MainMenu(int numInstArea, boolean fMainMenu) {
        //駒配置場所の横並び
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        
        //無限ループ有効・無効チェックボックス生成
        cbInfinite = new JCheckBox(MainFrame.res.getString("MainMenu.infinite.text"));
        cbInfinite.setToolTipText(MainFrame.res.getString("MainMenu.cbInfinite.toolTipText"));
        cbInfinite.setAlignmentY(Component.TOP_ALIGNMENT);
        cbInfinite.setFont(new Font("メイリオ",Font.BOLD,30));
        cbInfinite.setBackground(SystemColor.control);
        // Recolors on every state change, including ones made through setInfinite, so the
        // background tracks the selection.
        cbInfinite.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (cbInfinite.isSelected()) {
                	//無限ループを示すチェック有効ならオレンジ色
                    cbInfinite.setBackground(Color.ORANGE);
                } else {
                	//無限ループを示すチェック無効なら、システムデフォルトと同じ色に設定
                    cbInfinite.setBackground(SystemColor.control);
                }
            }
        });
        add(cbInfinite);
        
        //基本メニュー以外の場合、「無限ループ」有効・無効のチェックボックスを非表示にする
        if (!fMainMenu) {
            //"無限ループ"の文字分、余白をつくる
            Component horizontalStrut = Box.createHorizontalStrut(56);
            // A hidden checkbox also means setInfinite has no visible effect for this menu, and
            // initialize never clears it, since that is gated on isMain.
            cbInfinite.setVisible(false);
            add(horizontalStrut);
        }
        Component horizontalStrut = Box.createHorizontalStrut(20);
        add(horizontalStrut);

        //メニューの駒配置場所を作成
        lstInstSet = new DropArea[numInstArea];
        //駒配置場所を作成
        for (int i = 0; i < numInstArea; i++) {
            // fMainMenu is passed through to each slot; slots here are numbered from 0, matching
            // their index in lstInstSet, and are 80x200 pixels.
            DropArea da = new DropArea(fMainMenu);
            da.setOpaque(false);
            da.setAlignmentY(Component.TOP_ALIGNMENT);
            da.setNumber(i);
            da.setPreferredSize(new Dimension(80, 200));
            da.setMaximumSize(new Dimension(80, 200));
            
            //コンテキストメニュー(右クリックで表示されるメニュー)の「挿入」か「削除」か「クリア」を選んだ時に処理を行う. 処理対象は自分自身のメニュー.
            final int index = i;
            // index is a final copy of i, so each listener acts on its own slot; each of the three
            // callbacks first clears any piece selection in MainFrame, then acts on this menu at
            // that index.
            da.setContextMenuListener(new DropArea.ContextMenuListener() {
				@Override
				public void doInsert() {
					//最上位のMainFrameを探して駒選択を解除
					Component tmp;
		        	// The empty-bodied loop climbs to the topmost ancestor, the one whose parent
		        	// is null, and the cast expects that root to be a MainFrame, so the menu must
		        	// already sit inside that frame when a menu item is chosen.
		        	for(tmp=getParent(); ( (tmp!=null)&&(tmp.getParent()!=null) ); tmp=tmp.getParent());
		        	((MainFrame)tmp).selectNothing();
		        	
					insert(index);
				}
				@Override
				public void doDelete() {
					//最上位のMainFrameを探して駒選択を解除
					Component tmp;
		        	// Same root walk as in doInsert, done before delete shifts the slots.
		        	for(tmp=getParent(); ( (tmp!=null)&&(tmp.getParent()!=null) ); tmp=tmp.getParent());
		        	((MainFrame)tmp).selectNothing();
					
					delete(index);
				}
				@Override
				public void doClear() {
					//最上位のMainFrameを探して駒選択を解除
					Component tmp;
		        	for(tmp=getParent(); ( (tmp!=null)&&(tmp.getParent()!=null) ); tmp=tmp.getParent());
		        	((MainFrame)tmp).selectNothing();
		        	
					clear(index);
				}
             });
            // Adding to the panel and storing into lstInstSet in the same loop keeps display
            // position equal to array index.
            add(da);
            lstInstSet[i] = da;
        }
        
        
        // isMain is set only after the slots are built; the listeners read it when invoked, not
        // when created, so the late assignment does not affect them.
        this.isMain = fMainMenu;
        // Registration order decides the index that other code passes to multiCopy as the source.
        lstMenus.add(this);

        // One adapter serves press, release and drag events, and they share multiStart, multiEnd,
        // waku and mMultiSelectInfo.
        addMouseListener(mMouseAdapter);
        addMouseMotionListener(mMouseAdapter);
    }

	/**
	 * 24個の駒配置場所を並べたメニュー
	 */
    public MainMenu() {
        //駒配置場所の横並び
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        
        //無限ループ有効・無効チェックボックス生成
        cbInfinite = new JCheckBox(MainFrame.res.getString("MainMenu.infinite.text"));
        cbInfinite.setToolTipText(MainFrame.res.getString("MainMenu.cbInfinite.toolTipText"));
        cbInfinite.setAlignmentY(Component.TOP_ALIGNMENT);
        cbInfinite.setBackground(SystemColor.control);
        cbInfinite.setFont(new Font("メイリオ",Font.BOLD,30));
        // No change listener is attached here, so the checkbox keeps the system background when
        // toggled.
        add(cbInfinite);
        Component horizontalStrut = Box.createHorizontalStrut(20);
        add(horizontalStrut);

        //駒配置場所を作成
        DropArea dropArea01 = new DropArea();
        dropArea01.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea01.setNumber(1);
        dropArea01.setPreferredSize(new Dimension(50, 220));
        dropArea01.setMaximumSize(new Dimension(50, 220));

        add(dropArea01);

        DropArea dropArea02 = new DropArea();
        dropArea02.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea02.setNumber(2);
        dropArea02.setPreferredSize(new Dimension(50, 220));
        dropArea02.setMaximumSize(new Dimension(50, 220));

        add(dropArea02);

        DropArea dropArea03 = new DropArea();
        dropArea03.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea03.setNumber(3);
        dropArea03.setPreferredSize(new Dimension(50, 220));
        dropArea03.setMaximumSize(new Dimension(50, 220));
        add(dropArea03);

        DropArea dropArea04 = new DropArea();
        dropArea04.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea04.setNumber(4);
        dropArea04.setPreferredSize(new Dimension(50, 220));
        dropArea04.setMaximumSize(new Dimension(50, 220));
        add(dropArea04);

        DropArea dropArea05 = new DropArea();
        dropArea05.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea05.setNumber(5);
        dropArea05.setPreferredSize(new Dimension(50, 220));
        dropArea05.setMaximumSize(new Dimension(50, 220));
        add(dropArea05);

        DropArea dropArea06 = new DropArea();
        dropArea06.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea06.setNumber(6);
        dropArea06.setPreferredSize(new Dimension(50, 220));
        dropArea06.setMaximumSize(new Dimension(50, 220));
        add(dropArea06);

        DropArea dropArea07 = new DropArea();
        dropArea07.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea07.setNumber(7);
        dropArea07.setPreferredSize(new Dimension(50, 220));
        dropArea07.setMaximumSize(new Dimension(50, 220));
        add(dropArea07);

        DropArea dropArea08 = new DropArea();
        dropArea08.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea08.setNumber(8);
        dropArea08.setPreferredSize(new Dimension(50, 220));
        dropArea08.setMaximumSize(new Dimension(50, 220));
        add(dropArea08);

        DropArea dropArea09 = new DropArea();
        dropArea09.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea09.setNumber(9);
        dropArea09.setPreferredSize(new Dimension(50, 220));
        dropArea09.setMaximumSize(new Dimension(50, 220));
        add(dropArea09);

        DropArea dropArea10 = new DropArea();
        dropArea10.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea10.setNumber(10);
        dropArea10.setPreferredSize(new Dimension(50, 220));
        dropArea10.setMaximumSize(new Dimension(50, 220));
        add(dropArea10);
        DropArea dropArea11 = new DropArea();
        dropArea11.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea11.setNumber(11);
        dropArea11.setPreferredSize(new Dimension(50, 220));
        dropArea11.setMaximumSize(new Dimension(50, 220));
        add(dropArea11);

        DropArea dropArea12 = new DropArea();
        dropArea12.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea12.setNumber(12);
        dropArea12.setPreferredSize(new Dimension(50, 220));
        dropArea12.setMaximumSize(new Dimension(50, 220));
        add(dropArea12);

        DropArea dropArea13 = new DropArea();
        dropArea13.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea13.setNumber(13);
        dropArea13.setPreferredSize(new Dimension(50, 220));
        dropArea13.setMaximumSize(new Dimension(50, 220));
        add(dropArea13);

        DropArea dropArea14 = new DropArea();
        dropArea14.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea14.setNumber(14);
        dropArea14.setPreferredSize(new Dimension(50, 220));
        dropArea14.setMaximumSize(new Dimension(50, 220));
        add(dropArea14);

        DropArea dropArea15 = new DropArea();
        dropArea15.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea15.setNumber(15);
        dropArea15.setPreferredSize(new Dimension(50, 220));
        dropArea15.setMaximumSize(new Dimension(50, 220));
        add(dropArea15);

        DropArea dropArea16 = new DropArea();
        dropArea16.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea16.setNumber(16);
        dropArea16.setPreferredSize(new Dimension(50, 220));
        dropArea16.setMaximumSize(new Dimension(50, 220));
        add(dropArea16);

        DropArea dropArea17 = new DropArea();
        dropArea17.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea17.setNumber(17);
        dropArea17.setPreferredSize(new Dimension(50, 220));
        dropArea17.setMaximumSize(new Dimension(50, 220));
        add(dropArea17);

        DropArea dropArea18 = new DropArea();
        dropArea18.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea18.setNumber(18);
        dropArea18.setPreferredSize(new Dimension(50, 220));
        dropArea18.setMaximumSize(new Dimension(50, 220));
        add(dropArea18);

        DropArea dropArea19 = new DropArea();
        dropArea19.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea19.setNumber(19);
        dropArea19.setPreferredSize(new Dimension(50, 220));
        dropArea19.setMaximumSize(new Dimension(50, 220));
        add(dropArea19);

        DropArea dropArea20 = new DropArea();
        dropArea20.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea20.setNumber(20);
        dropArea20.setPreferredSize(new Dimension(50, 220));
        dropArea20.setMaximumSize(new Dimension(50, 220));
        add(dropArea20);

        DropArea dropArea21 = new DropArea();
        dropArea21.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea21.setNumber(21);
        dropArea21.setPreferredSize(new Dimension(50, 220));
        dropArea21.setMaximumSize(new Dimension(50, 220));
        add(dropArea21);

        DropArea dropArea22 = new DropArea();
        dropArea22.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea22.setNumber(22);
        dropArea22.setPreferredSize(new Dimension(50, 220));
        dropArea22.setMaximumSize(new Dimension(50, 220));
        add(dropArea22);

        DropArea dropArea23 = new DropArea();
        dropArea23.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea23.setNumber(23);
        dropArea23.setPreferredSize(new Dimension(50, 220));
        dropArea23.setMaximumSize(new Dimension(50, 220));
        add(dropArea23);

        DropArea dropArea24 = new DropArea();
        dropArea24.setAlignmentY(Component.TOP_ALIGNMENT);
        dropArea24.setNumber(24);
        dropArea24.setPreferredSize(new Dimension(50, 220));
        dropArea24.setMaximumSize(new Dimension(50, 220));
        add(dropArea24);
    }
    
    /**
     * このメニューを含むJTabbedPaneを返す.
     * @return
     */
    public JTabbedPane getTab() {
    	// Walks up the parent chain until it finds a JTabbedPane; the loop has no other stop
    	// condition, so the menu must be nested inside one.
    	Container parent = getParent();
    	while(!(parent instanceof JTabbedPane)) {
    		parent = parent.getParent();
    	}
    	return (JTabbedPane)parent;
    }
    
    public boolean containedMulti(DropArea da) {
    	return multiSelection.contains(da);
    }

    /**
     * メニュートップにある無限ループ有効・無効チェックボックスを返す
     * @return
     */
    public boolean isInfinite() {
        return cbInfinite.isSelected();
    }
    
    /**
     * メニュートップにある無限ループ有効・無効チェックボックスをセットする
     * @param select 選択中はtrue, 選択されていなければfalse
     */
    public void setInfinite(boolean select) {
        // Selecting here fires the checkbox's change listener where one is attached, so the
        // background color follows.
        cbInfinite.setSelected(select);
    }
    
    /**
     * Arduinoで解釈可能な文字列リストを生成して返す
     * @return
     */
    public List<String> getArduinoCode()
    {
        // Output order: an optional loop-opening line, shared array declarations, then for each
        // slot a three-line banner followed by that slot's own lines, then the closing brace when
        // the checkbox is set.
        List<String> src = new ArrayList<String>();

        boolean svExist = false;
        boolean melodyExist = false;
        boolean fIRUsed = false;
        if(cbInfinite.isSelected())
        {
            src.add("for (;;) {");
        }
        // A first pass ORs the flags over all slots, so each shared declaration is emitted at most
        // once and before any slot code.
        for(DropArea elm : lstInstSet)
        {
            melodyExist |= elm.isMelody();
            svExist |= elm.isServo();
            fIRUsed |= elm.isIRrecv();
        }
        if(svExist)
        {
            src.add("byte port[8];");
            src.add("byte degree[8];");
        }
        if(melodyExist)
        {
            src.add("word pitches[8];");
            src.add("float beats[8];");
        }
        // The static DropArea.fBluetooth flag is reset before the slots generate code, so a value
        // left from an earlier generation is not reused.
        DropArea.fBluetooth = false;
        // Banners count from 1, so three slots get the labels No.1, No.2 and No.3.
        int counter = 1;
        for(DropArea elm : lstInstSet)
        {
            src.add("// --------------------------------------------------");
            src.add(String.format("// No.%d", counter));
            src.add("// --------------------------------------------------");
            // Each slot appends to the shared list and is told whether any slot uses IR reception,
            // as found in the first pass.
            elm.getArduinoCode(src, fIRUsed);

            counter++;
        }
        if(cbInfinite.isSelected())
        {
            src.add("}");
        }

        return src;
    }
    
    @Override
    public void paint(Graphics g) {
    		// super.paint draws the children first; for the main menu the repeat brackets are
    		// drawn over them, and paintChildren then runs again so the slots appear on top of the
    		// filled brackets.
    		super.paint(g);
    		

			if(isMain) {

        		//処理中のリピート描画	
            	if(RepeatManager.stCurrentRepeatInfo.status == RepeatState.STARTED) {
            		// An ongoing repeat is outlined only once its end is known, that is when end
            		// is not -1, and it gets an outline but no fill.
            		if(RepeatManager.stCurrentRepeatInfo.end != -1) {
            			//DropAreaの幅をlstInstSetの幅をみて決めている.
                		
            			int start = RepeatManager.stCurrentRepeatInfo.start;
                		int end   = RepeatManager.stCurrentRepeatInfo.end;
                		g.setColor(new Color(128, 0, 128));
                		// The bracket starts 10 pixels left of the start slot, spans (end-start+1)
                		// slot widths less 6 and covers y from 10 to 195; slot 0's width stands
                		// for every slot. For example, start 2 and end 4 with 80-pixel slots gives
                		// a width of 3*80-6 = 234.
                		g.drawRoundRect(lstInstSet[start].getX()-10, 10, (end-start+1)*lstInstSet[0].getWidth()-6, 185, 20, 20);
            		}
            	}
            	
            	//既存のリピート描画 
               	int[][] target = RepeatManager.getAllRepeatInfo();
               	// Each row of target is read as a start and end slot index pair; a null result
               	// skips this drawing.
               	if (target != null) {
               		for(int i=0; i<target.length; i++) {
               			int start = target[i][0];
               			int end   = target[i][1];
               			
               			//色で塗りつぶし.
               			g.setColor(new Color(216, 191, 216));
               			// Filled first, then outlined in the darker purple, so each bracket has a
               			// visible edge.
               			g.fillRoundRect(lstInstSet[start].getX()-10, 10, (end-start+1)*lstInstSet[0].getWidth()-6, 185, 20, 20);
               			
               			//縁(背景とは違う色) 
               			g.setColor(new Color(128, 0, 128));
                		g.drawRoundRect(lstInstSet[start].getX()-10, 10, (end-start+1)*lstInstSet[0].getWidth()-6, 185, 20, 20);
                		
                		
               		}    
               	}            	

               	paintChildren(g);
               	
            } 

            // ドラッグ選択中の描画(赤枠)
    		if(waku != null) {
        		g.setColor(new Color(240,128,128));					//ライトコーラルの色
        		g.drawRect(multiStart.x, multiStart.y, multiEnd.x - multiStart.x, multiEnd.y - multiStart.y);    	//赤枠
        	}
            
            // ドラッグ後の選択描画(オレンジ枠)
            if (mMultiSelectInfo != null) {
            	int start = mMultiSelectInfo.start;
            	int end = mMultiSelectInfo.end;
            	boolean fCondition = mMultiSelectInfo.hasConditions;
            	
            	// -1 marks an unset side; for example, a drag that covers no slot can still set
            	// end to the last index while start stays -1, and this check skips drawing it.
            	if (start == -1 || end == -1) {
            		//開始だけ or 終了だけでは描画しない
            		return;
            	}
            	
            	Point topLeft = lstInstSet[start].getTopLeft();
            	topLeft.translate(-2, -2);
            	
            	// The bottom edge depends on whether condition pieces are part of the selection,
            	// and both corners move out by 2 pixels so the frame surrounds the slots.
            	Point bottomRight = lstInstSet[end].getBottomRight(fCondition);
            	bottomRight.translate(2,2);
            	
            	BasicStroke stroke;
         
            	// multiStart is non-null only while the button is held, so a dashed frame marks a
            	// drag in progress and a solid frame marks the final selection.
            	if (multiStart != null) {
            		//ドラッグ中は破線
            		stroke = new BasicStroke(3.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] {5.0f, 5.0f}, 0.0f);
            	} else {
            		//ドラッグ後は実線
            		stroke = new BasicStroke(4.0f);
            		
            	}

            	((Graphics2D)g).setStroke(stroke);
            	g.setColor(Color.ORANGE);
            	
            	g.drawRect(topLeft.x, topLeft.y, bottomRight.x - topLeft.x, bottomRight.y - topLeft.y);
        	} 	
    }

    /**
     * 初期化
     */
    public void initialize()
    {
        //基本メニューなら無限リピートを解除
        if(this.isMain) setInfinite(false);

        //駒配置場所を回り、駒があれば削除
        for(DropArea elm : lstInstSet) {
            // Each slot resets its own contents; RepeatManager is not touched here.
            elm.initialize();
        }
    }

    /**
     * ブロックデータを読み込む
     * @param b 全ブロックデータが入った配列
     * @param pos ブロックデータ開始位置
     * @return 次データ開始位置
     */
    public int readBlockInfo(byte[] b, int pos) {
        // fConv defaults to true and is passed to every slot unchanged.
        return readBlockInfo(b, pos, true);
    }
    public int readBlockInfo(byte[] b, int pos, boolean fConv) {
        // Slots read their bytes in index order and each returns the offset after its data, so the
        // byte layout must follow the same slot order.
        for (DropArea elm : lstInstSet) {
            pos = elm.readBlockInfo(b, pos, fConv);
        }
        return pos;
    }
    
    /**
     * 詳細ブロック情報を駒配置場所ごとのint配列のリストとして返す
     * @return 詳細ブロック情報
     */
    public List<int[]> getBlockInfo() {
        // One int array per slot, in index order.
        List<int[]> ret = new ArrayList<int[]>();
        for (DropArea elm : lstInstSet) {
            ret.add(elm.getBlockInfo());
        }
        return ret;
    }    
    
    /**
     * リピートブロックデータを読み込む
     * @param b 全ブロックデータが入った配列
     * @param pos ブロックデータ開始位置
     * @return 次データ開始位置
     */
    public int readRepeatBlockInfo(byte[] b, int pos) {
        // Same offset passing as readBlockInfo, applied to the repeat data of each slot in turn.
        for (DropArea elm : lstInstSet) {
            pos = elm.readRepeatBlockInfo(b, pos);
        }
        return pos;
    }    
    
    /**
     * リピート詳細ブロック情報を駒配置場所ごとのint配列のリストとして返す
     * @return
     */
    public List<int[]> getRepeatBlockInfo() {
        List<int[]> ret = new ArrayList<int[]>();
        for (DropArea elm : lstInstSet) {
            ret.add(elm.getRepeatBlockInfo());
        }
        return ret;
    }
    
    /**
     * リピートブロック情報セット
     * @param b リピート情報が入った配列
     * @param pos リピート情報開始位置
     * @return 次データ開始位置
     */
    public int setRepeatInfo(byte[] b, int pos) {
        // Layout read here: a 4-byte count, then for each repeat three 4-byte values (start slot,
        // end slot, loop count), then a 4-byte state and, unless the state is BLANK, the 4-byte
        // start slot of the ongoing repeat. With 2 repeats that is 4+24+4+4 = 36 bytes.
        int num = BitConverter.ToInt32(b,pos); pos+=4;
        for(int i = 0; i < num; i++) {
            int spos = BitConverter.ToInt32(b,pos); pos+=4;
            int epos = BitConverter.ToInt32(b,pos); pos+=4;
            int lnum = BitConverter.ToInt32(b,pos); pos+=4;
            // Markers go straight onto the slots, so every stored slot index must lie within
            // lstInstSet.
            lstInstSet[spos].addRepeatStart();
            lstInstSet[epos].addRepeatEnd(lnum);
        }
        
        //処理中のリピート情報も適用させる
        RepeatManager.stCurrentRepeatInfo.status = RepeatState.valueOf(BitConverter.ToInt32(b,pos)); pos+=4;	//状態
        // A BLANK state carries no slot index, so the extra 4 bytes are read only for other
        // states; the ongoing repeat gets only a start marker.
        if(RepeatManager.stCurrentRepeatInfo.status != RepeatState.BLANK) { 
        	int rpos = BitConverter.ToInt32(b,pos);
            lstInstSet[rpos].addRepeatStart();
        	pos+=4;
        }
        return pos;
    }
    
    /**
     * 全駒の順次アップデート
     */
    public void updateSensorKind() {
        // Copies the shared robot I/O configuration into local arrays: 4 button flags, 8 sensor
        // flags and 8 sensor kinds.
        stRobotIOStatus IOStat = MainFrame.stRobotIOConf;
        boolean[] btn = new boolean[]{
            IOStat.fBtn1Used,
            IOStat.fBtn2Used,
            IOStat.fBtn3Used,
            IOStat.fBtn4Used
        };
        boolean[] sensor = new boolean[]{
            IOStat.fSns1Used,
            IOStat.fSns2Used,
            IOStat.fSns3Used,
            IOStat.fSns4Used,
            IOStat.fSns5Used,
            IOStat.fSns6Used,
            IOStat.fSns7Used,
            IOStat.fSns8Used
        };
        int[] kind = new int[] {
            IOStat.nSns1Kind,
            IOStat.nSns2Kind,
            IOStat.nSns3Kind,
            IOStat.nSns4Kind,
            IOStat.nSns5Kind,
            IOStat.nSns6Kind,
            IOStat.nSns7Kind,
            IOStat.nSns8Kind
        };
        // Each slot refreshes itself through its own no-argument updateSensorKind.
        for(DropArea elm : lstInstSet) {
            elm.updateSensorKind();
        }
    }
    
    public void checkBlockValidity() {
        // Each slot re-evaluates the validity of its own blocks.
        for(DropArea elm : lstInstSet) {
            elm.updateBlockValidity();
        }
    }           
    
    /**
     * 指定した位置の駒を消す
     * @param num
     */
	void clear(int num) {        
        System.out.println(String.format("%d: Do clear on MaineMenu.", num));
    	
    	//クリック位置の駒データを削除
        lstInstSet[num].clear();

        //リピート処理用の線を消す処理
         //startの駒ならstartからendまで、endの駒ならstartの次からendまでの線を消す。
        int start = num;
        // RepeatManager.getEnd returns -1 unless num starts a repeat; workspace menus get -1
        // directly, so no repeat lookup happens for them.
        int end = isMain ? RepeatManager.getEnd(num) : -1;
        	// Example with a repeat over slots 3 to 6: clearing slot 3 removes the lines on slots
        	// 3 to 6, while clearing slot 6 finds start 3 and removes the lines on slots 4 to 6.
        	if(end != -1) {
        		//startからendまでを消す.
        		for(int i=start; i<=end; i++) {
        			lstInstSet[i].clearRepeat();
        		}
        	} else {
        		//startの次からendまでを消す.
        		start = isMain ? RepeatManager.getStart(num) : -1;
        		end = num;
        		if(start != -1) {
            		for(int i=start+1; i<=end; i++) {
            			lstInstSet[i].clearRepeat();
            		}
        		}
        	}

    	//引数で指定された位置のリピート情報を削除.
    	if(isMain) RepeatManager.clearAt(num);
    	
        //線の再描画.
    	repaint();
    }
    

    /**
     * 指定した位置に空きを挿入し、それ以降の駒を後ろへずらす
     * @param num
     */
    void insert(int num) {
    	System.out.println(String.format("%d: Do insert on MaineMenu.", num));
        
    	//
    	//駒の挿入部分
    	//
        int last = lstInstSet.length - 1;
        // Copying runs from the last slot downward so each slot is read before it is overwritten;
        // the last slot's old content is lost.
        for (int i = last; i > num; i--) {
            lstInstSet[i].copy(lstInstSet[i - 1]);
        }
        lstInstSet[num].clear();

    	//
    	//リピート処理用の線を挿入部分
    	//
    	for(RepeatInfo elm : RepeatManager.stRepInfo) {
        	// The new empty slot lies inside a repeat when start < num <= end; for example,
        	// inserting at 5 inside a repeat over 3 to 6 calls disableRepeat on slot 5 before
        	// RepeatManager shifts the indices.
        	if(isMain && num > elm.start && num <= elm.end) {
        		lstInstSet[num].disableRepeat();
        	}
        }

        //挿入によって後ろの駒の位置がずれるため、repeatInfoを修正
        if(isMain) RepeatManager.insertAt(num);
        
        //線の再描画.
    	repaint();        

    }
    
    /**
     * 指定した位置の駒を消し、その後の駒も前詰めする
     * @param num
     */
    void delete(int num) {        
        System.out.println(String.format("%d: Do delete on MaineMenu.", num));
        
        int last = lstInstSet.length - 1;        

        //リピート処理用の線を消す処理
         //startの駒ならstartからendまで、endの駒ならstartの次からendまでの線を消す。
        int start = num;
        // Repeat lines are removed before the shift, while num still refers to the deleted piece
        // and its repeat indices.
        int end = isMain ? RepeatManager.getEnd(num) : -1;
        	if(end != -1) {
        		for(int i=start; i<=end; i++) {
        			lstInstSet[i].clearRepeat();
        		}
        	} else {
        		start = isMain ? RepeatManager.getStart(num) : -1;
        		end = num;
        		if(start != -1) {
            		for(int i=start+1; i<=end; i++) {
            			lstInstSet[i].clearRepeat();
            		}
        		}
        	}
        
		//
		//駒の消去
		//
        for (int i = num; i < last; i++) {
            // Copying upward from num pulls each later slot one step left; the last slot is then
            // cleared because no slot follows it.
            lstInstSet[i].copy(lstInstSet[i + 1]);
        }
        lstInstSet[last].clear();
        
        //削除するとリピートインデックスがずれていくので、削除と同じ場所でリピートインデックスの操作を行う
        if(isMain) RepeatManager.removeAt(num);
        
        //線の再描画.
    	repaint();
    }
    
    
    
    
    /**
     * マルチセレクト用のデータを返す. 選択が無い場合はnull.
     * @return
     */
    public MultiSelectInfo getMultiSelectInfo() {
    	return mMultiSelectInfo;
    }
    
    /**
     * multiSelectInfoをリセットし, ドラッグモードから通常モードに移行させる
     */
    public void resetMultiSelection() {
		mMultiSelectInfo = null;
	}
    
    /**
     * sourceメニューの[start ~ end]を、このメニューの指定された位置にコピーする
     * @param source コピー元メニューのlstMenus上の番号
     * @param dest コピー先の駒配置場所の番号
     * @param start Dropで囲った最初の駒
     * @param end Dropで囲った最後の駒
     */
    public void multiCopy(int source, int dest, int start, int end, boolean fCondition) {
    	// source indexes lstMenus, so the source can be this menu or another registered menu.
    	MainMenu sourceMenu = MainMenu.lstMenus.get(source);
    	int index = dest;

        //sourceから駒をコピーする
    	for(int i = start; i <= end; i++) {
    		// Slots dest to dest+(end-start) receive copies; for example, start 2, end 4 and dest
    		// 7 fill slots 7, 8 and 9, and that range must fit within lstInstSet.
    		lstInstSet[index].copyMulti(sourceMenu.lstInstSet[i], fCondition);
    		index++;
    	}
    	
    	// コピー完了後、source, destのdrag selectionを解除する
    	resetMultiSelection();
    	// Both selections are cleared, but only this menu is repainted here.
    	sourceMenu.resetMultiSelection();
    	repaint();
    }
	
	public void deselectAll() {
		for (DropArea elm : lstInstSet) {
			// Clears the selection held inside every slot.
			elm.deselectAll();
		}
	}
	
	
    //Mouse listeners
    MouseAdapter mMouseAdapter = new MouseAdapter() {
        
    	//メニュー上でマウスが押されたら複数選択を開始する
    	@Override
    	public void mousePressed(MouseEvent e){
    		System.out.println("menu mouse down");
    		
    		//選択スタートのマーク
    		multiStart = e.getPoint();
    		// A press discards any earlier range, so paint shows no orange frame until a drag
    		// computes a new one.
    		mMultiSelectInfo = null;
    		
    		// 駒配置場所の選択を解除
    		deselectAll();
    		
    		//駒選択の解除
    		Component tmp; 
        	// Same root walk as the context-menu callbacks; the topmost ancestor is cast to
        	// MainFrame.
        	for(tmp=getParent(); ( (tmp!=null)&&(tmp.getParent()!=null) ); tmp=tmp.getParent());

        	
        	( (MainFrame)tmp ).selectNothing();
    		
        	repaint();	
    	 }
    	
    	@Override
    	public void mouseMoved(MouseEvent e) {}  	
    	
    	@Override
    	public void mouseReleased(MouseEvent e) {
    		System.out.println("menu mouse up");
    		//ドラッグ中の状態を解除
    		multiStart = null;
    		multiEnd	=null;
    		
    		// mMultiSelectInfo is kept, so the last range stays drawn with a solid frame.
    		waku = null;
    		
    		repaint();
    	}
    
    	@Override
    	public void mouseDragged(MouseEvent e) {
    		
    		// Drags that did not begin with a press on this panel leave multiStart null and are
    		// ignored.
    		if(multiStart != null) {
    			System.out.println("menu mouse dragged");
    			
    			multiEnd = e.getPoint();
        		
        		//実際にドラッグした枠
        		waku = new Rectangle(Math.min(multiStart.x, e.getX()), Math.min(multiStart.y, e.getY()), Math.abs(e.getX() - multiStart.x), Math.abs(e.getY() - multiStart.y));
        		
        		// The range is rebuilt from scratch on every drag event by scanning slots left to
        		// right: the first slot whose action box lies in waku becomes start, and the run
        		// ends at the first later slot outside waku, at 8 slots, or at the last slot.
        		mMultiSelectInfo = new MultiSelectInfo();
        		int index = 0;	//現在検証している駒
        		for(DropArea elm : lstInstSet) {
        			// 命令駒を包んでいる場合
        			if(elm.isActionBoxIncludeIn(waku)) {
        				// 未スタート = start位置
        				if (!mMultiSelectInfo.fSelectionStarted()) {
        					mMultiSelectInfo.start = index;
        					// The start slot alone decides whether condition pieces are included.
        					if (elm.isConditionBoxIncludeIn(waku)) {
        						mMultiSelectInfo.hasConditions = true;
        					}
        				} else if (mMultiSelectInfo.isOverMaxSize(index)) {	
        					// Example: start 2 with slots 2 to 12 all inside; at index 10, 10 >
        					// 2+8-1, so end becomes 9 and 8 slots are selected.
        					mMultiSelectInfo.end = index - 1;
        					break;
        				}
        				System.out.print("□");
        				// スタート済み = なにもしない.                      	
        			} else {
        				// 既にスタートしている場合、end位置を設定. 複数選択終了.
        				if(mMultiSelectInfo.fSelectionStarted()) {
        					// Example: slots 2 to 4 inside and slot 5 outside give start 2 and end
        					// 4.
        					mMultiSelectInfo.end = index - 1;
        					System.out.print("Selection end");
        					break;       					
        				}
        				
        				// スタートが無い場合、なにもしない.
        				System.out.print("■");
        			}
        			
        			// Reached only when the loop has not broken earlier; it sets end to the last
        			// index even when no start was found.
        			if (index == lstInstSet.length-1) {
        				mMultiSelectInfo.end = index;
        			}
        			index++;	//次の駒をみる.
        		}
        		System.out.println("");
        		repaint();
    		}
    	 }
	};
	
	/**
	 * マルチセレクトで選択された範囲の開始位置と終了位置, コンディション有無を保持
	 */
	class MultiSelectInfo {
		/**
		 * Upper bound on the number of selected slots, checked by isOverMaxSize.
		 */
		final int MAX_SELECTION = 8;
		/**
		 * -1 marks an unset position for both start and end.
		 */
		int start = -1;
		int end = -1;
		boolean hasConditions = false;
		
		public void reset() {
			start = -1;
			end = -1;
			hasConditions = false;
		}
		
		/**
		 * 選択開始位置が設定されているかを返す.
		 */
		public boolean fSelectionStarted() {
			return start > -1;
	   	}
		
		public boolean isOverMaxSize(int index) {
			// True once index passes the 8 slots counted from start; for example, start 3 accepts
			// indices 3 to 10 and rejects 11.
			return index > start + MAX_SELECTION - 1;
		}
		
		/**
		 *  start, end, hasConditionsの範囲と、引数に渡した位置と駒のコンディションの状態を照らし合わせて、選択範囲かどうかを返す.
		 * @return
		 */
		public boolean contains(int index, boolean isCondition) {
			// Condition pieces count only when the selection includes conditions; the index check
			// is inclusive at both ends.
			if (isCondition && !hasConditions) return false;
			
			return index >= start && index <= end;
		}
	}
}
