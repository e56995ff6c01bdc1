/*
 * Finds the serial port a board is attached to, choosing a strategy by the operating system
 * detected once when the singleton is built. On Windows it runs PortSearch.exe and uses the first
 * output line. If that line mentions an exception, it reuses the previous port while it still
 * exists, and otherwise lets the user pick a COM port in a dialog. On Linux it lists
 * /dev/serial/by-id for a Prolific entry and runs file on it to extract a ttyUSB name. On Mac the
 * name is fixed.
 */
package jp.co.vallato.studuino.block.bm;

import gnu.io.CommPortIdentifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class PortManager {
	
	/**
	 * DEBUGCheck
	 */
	private final boolean DEBUG = false;
	
	/**
	 * 各OS, DeviceCode
	 */
	public static final int WIN   = 0;
	public static final int MAC   = 1;
	public static final int LINUX = 2;
	
	/**
	 * The instance is created eagerly, so the constructor runs once and OSCode stays fixed for the
	 * life of the JVM.
	 */
	private static PortManager instance = new PortManager();
	
	/**
	 * 使用したOS
	 */
	private int OSCode = -1;
	
	/**
	 * 最後に見つけたポート名
	 */
	private String lastFoundPort;
	
	/**
	 * Private constructer.
	 */
    private PortManager() {
    	String OSName = System.getProperty("os.name");
    	// Checks Windows first, then Linux, then Mac. Any other OS name leaves OSCode at -1, so
    	// getPortName and getPortArg return an empty string.
    	if(OSName.indexOf("Windows") >=0)
    		OSCode = WIN;
    	else if(OSName.indexOf("Linux") >=0)
    		OSCode = LINUX;
    	else if(OSName.indexOf("Mac") >=0)
    		OSCode = MAC;
    }
 
    /**
     *getInstance
     */
    public static PortManager getInstance(){
        return instance;	}
    
	/**
	 *     getPortName()
	 *     ポートを一つ見つけるだけ
	 *     Mac/LinuxのDeviceName対応
	 */
	public String getPortName() {
		String portName = "";
		
		switch(OSCode) {
		// The result may be PortSearch.exe's first output line, the remembered port, a dialog
		// choice, or an empty string.
		case WIN	:	portName = getWinPort();	
			break;
		// When no Prolific device is found, or the file lookup matches nothing, this yields just
		// "/dev/".
		case LINUX	:	portName = "/dev/" + getLinuxPort();
			break;
		// Mac always yields /dev/cu.usbserial.
		case MAC	:	portName = "/dev/" + getMacPort();
			break;
		}
		return portName;
	}
	
	/**
	 *    コマンド引数用のポート名（Windowsはデバイスパス形式）
	 * @return
	 */
	public String getPortArg() {
		String portArg = "";
		
		switch(OSCode) {
		// Windows names get the device-path prefix, so COM12 becomes \\.\COM12.
		case WIN	:	portArg = "\\\\.\\" + getWinPort();	
			break;
		case LINUX	:	portArg = "/dev/" + getLinuxPort();
			break;
		case MAC	:	portArg = "/dev/" + getMacPort();
			break;
		}
		return portArg;
	}
	
	/**
	 * getWinPort
	 * Windowsの場合は、実際にはPortSearch.exeによって対象のポートが見つけられている。
	 * ここでは例外時の処理だけがJAVA
	 * @return portName　String 接続対象のPort名
	 */
	private String getWinPort() {
		String portName = "";
		
		ProcessBuilder pb = new ProcessBuilder("PortSearch.exe");
		// Merging stderr into stdout means an error printed by PortSearch.exe becomes the line
		// read below.
		pb.redirectErrorStream(true);   // send STDOUT,STDERR
		
		try {
			Process p = pb.start();
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));  // for STDOUT,STDERR
			try {
				// Only the first output line is kept; a process with no output gives null, which
				// is turned into an empty string below.
				portName = br.readLine();
			} finally {
				br.close();
			}
			p.waitFor();
			
			if (portName == null) {
				portName ="";
			}
		} catch (IOException e) {
			// A failure to start or wait leaves the name empty, and the fallback below does not
			// run, because it only checks the text for "Exception".
			portName = "";
		} catch (InterruptedException e) {
			portName = "";
		}
		
		// PortSearch.exeが例外を出力した場合
		if(portName.contains("Exception")) {

			// Null marks "not found yet"; each branch below replaces it with a non-null value
			// before return.
			portName = null;
			
			// 前回のポートがまだ存在するか
			if(lastFoundPort != null) {
				// Confirms that the remembered port still appears among the ports the comm library
				// currently enumerates.
				Enumeration<CommPortIdentifier> portEnum = CommPortIdentifier.getPortIdentifiers();
				while (portEnum.hasMoreElements()) {
					CommPortIdentifier elm = portEnum.nextElement();
					
					if(elm.getName().equals(lastFoundPort)) {
						portName= lastFoundPort;
						break;
					}
				}
				
				// 前回のポートが見つからなかった
				if(portName == null) {
					// Falls back to the dialog, which returns an empty string if there is no COM
					// port or the user cancels.
					portName = checkSerialPort();
				}
			} else {
				portName = checkSerialPort();
			}
		}
		
		// Stored on every call, so an empty or fallback result also replaces an earlier good port.
		lastFoundPort =portName;
		return portName;
	}
	
	/**
	 * Mac用ポート
	 */
	private String getMacPort() {
		
		return "cu.usbserial";
	}
	
	/**
	 * getLinuxPort
	 * /dev/serial/by-id/directryから"Prolific"文字列部分を含むDevice名を取得
	 * @return portName String ttyUSBnまたは空文字
	 */
	private String getLinuxPort() {

		String portName = "";
		
		//まず、/dev/serial/by-id/directry にあるUSB機器一覧から「Prolific」の形式の文字列を抜き出す
		ProcessBuilder pb = new ProcessBuilder("ls", "/dev/serial/by-id/");
		pb.redirectErrorStream(true); // send STDOUT,STDERR
		String arg = null;

		try {
			Process p = pb.start();
			// All of ls's output is read before waitFor, so the process is not left blocked
			// writing to an unread pipe.
			arg = checkCommandResult_ls(p.getInputStream());
			p.waitFor();
		} catch (IOException e) {
			portName = "";
		} catch (InterruptedException e) {
			portName = "";
		}

		//if Prolific are NOT found then RETURN
		if(arg == null) {
			// Also reached when ls could not be started, since arg then stays null.
			return "";
		}
		
		//次に、by-id にある機器をさらにfileコマンドで調べて、そのDevice名を取得
		pb = new ProcessBuilder("file", arg);
		try {
			Process p = pb.start();
			portName = checkCommandResult_file(p.getInputStream());
			p.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return portName;
	}

	/**
	 * lsコマンドの実行結果が戻されているはずのStreamを受け取って、結果を取得する
	 * Linux用
	 * @param Results of ls command(should contains "Prolific")
	 * @return argument for file command
	 * @throws IOException
	 */
	private String checkCommandResult_ls(InputStream is) throws IOException {
		
		String arg = null;

		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				// Every matching line overwrites arg, so with several Prolific devices the last
				// one listed wins.
				if (line.contains("Prolific")) {
					arg = "/dev/serial/by-id/" + line;
				}
			}
		} finally {
			br.close();
		}
		return arg;
	}

	/**
	 * fileコマンドの実行結果が戻されているはずのStreamを受け取って、結果を取得する
	 * Linux用
	 * @param Results of file command(should contains "ttyUSB00")
	 * @return Device name
	 * @throws IOException
	 */
	private String checkCommandResult_file(InputStream is) throws IOException {

		String portName = "";

		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		try {
			String line;
			while ((line = br.readLine()) != null) {

				final Pattern pattern = Pattern
						.compile("ttyUSB[0-9][0-9]*");
				Matcher m = pattern.matcher(line);
				// The last match over all lines is kept; any digit run is accepted, so a line
				// naming ttyUSB0 and then ttyUSB12 yields ttyUSB12.
				while (m.find()) {
					portName = m.group();
				}
			}
		} finally {
			br.close();
		}
		return portName;
	}

	/**
	 * pl2303の接続を示す最後の行からttyで始まるデバイス名を取り出す
	 * @param is
	 * @return
	 * @throws IOException
	 */
	private String readPl2303Device(InputStream is) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		try {
			String line, lastline = "";
			while ((line = br.readLine()) != null) {
				if (line.contains("pl2303") && line.contains("attached")
						&& line.contains("tty")) {
					lastline = line;
				}
			}
			// With no qualifying line, lastline stays empty, split yields one empty token, no
			// token contains tty, and an empty string is returned.
			final String[] token = lastline.split(" ");
			for (int i = 0; i < token.length; i++) {
				// For a line such as "pl2303 converter now attached to ttyUSB0", the first token
				// containing tty is ttyUSB0.
				if (token[i].contains("tty")) {
					return token[i];
				}
			}
		} finally {
			br.close();
		}
		return "";
	}
	
	/**
	 *    checkSerialPort(): COMポートの一覧からダイアログで選択させる
	 */
	String checkSerialPort() {
		
		@SuppressWarnings("unchecked")
		Enumeration<CommPortIdentifier> ports = CommPortIdentifier.getPortIdentifiers();
		ArrayList<String> strPort = new ArrayList<String>();
				
		while (ports.hasMoreElements()) {
			CommPortIdentifier elm = ports.nextElement();
			// Only port names containing COM are offered in the dialog.
			if (elm.getName().contains("COM")) {
				strPort.add(elm.getName());
			}
		}


		// ポートが1つ以上存在すればダイアログを経由して選択させる
		if (strPort.size() > 0) {
			JComboBox jcb = new JComboBox();
			jcb.setModel(new DefaultComboBoxModel(strPort.toArray()));
			
			JOptionPane jop = new JOptionPane(jcb, JOptionPane.PLAIN_MESSAGE);
			// JOptionPaneを親に持つJDialogを作成
			// （この際、setMessageTypeとほぼ同じように、createDialog内部でidがJOptionPane用に調整され、かつメッセージタイプに応じたアイコンが設定される）
			JDialog jd = jop.createDialog("ポートの選択");
			
			jd.setAlwaysOnTop(true);
			// The dialog from createDialog is modal, so setVisible blocks until it closes, and the
			// selection is read only afterwards.
			jd.setVisible(true);

			// 選択されたコンボボックスからオブジェクトを取得
			String s = (String) jcb.getSelectedItem();

			// ダイアログの破棄
			jd.dispose();

			// Accepted only when OK was pressed; cancelling or closing the window leaves a value
			// other than OK_OPTION, which gives an empty string.
			if (s != null && s.length() > 0 && Integer.valueOf(JOptionPane.OK_OPTION).equals(jop.getValue())) {
				return s;
			}
		} else {
			// ポートが見つからなかった場合
			JOptionPane.showMessageDialog(null, "有効なポートが見つかりませんでした。", "",
					JOptionPane.WARNING_MESSAGE);
		}
		return "";
	}
}
