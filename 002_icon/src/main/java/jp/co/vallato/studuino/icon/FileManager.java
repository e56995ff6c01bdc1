/*
 * Reads and writes a robot program as a run of 4-byte integers, and keeps in-memory undo snapshots
 * of the same state. Loading threads one read position through the I/O configuration, each menu's
 * blocks, the main menu's repeat blocks, the repeat indicators and the infinite-repeat flag, then
 * through version-dependent extra sections. Saving writes the same parts in the same order.
 * setMenu and setSettingManager must be called first, because loading and saving use both. Opening
 * or saving clears the undo history.
 */
package jp.co.vallato.studuino.icon;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.vallato.studuino.icon.util.BitConverter;

public class FileManager {
	/**
	 * Index 0 is the main menu, the only one that carries repeat blocks and the infinite-repeat
	 * flag.
	 */
	MainMenu[] menu;
	File openedFile;
	/**
	 * Snapshots from createDataBytes, oldest first; undo takes them from the end.
	 */
	List<byte[]> history = new ArrayList<byte[]>();
	private final int MAX_HISTORY = 20;
	SettingManager setting;

	private static FileManager mInstance = new FileManager();

	public static FileManager getInstance() {
		return mInstance;
	}

	private FileManager() {
	}

	public void setMenu(MainMenu[] menu) {
		this.menu = menu;
	}

	public void setSettingManager(SettingManager setting) {
		this.setting = setting;
	}

	/**
	 * ファイルを開く
	 *
	 * @param file
	 *            ファイルのパス
	 * @throws IOException
	 */
	void openFile(File file) throws IOException {

		InputStream inStream = new BufferedInputStream(new FileInputStream(file));
		int fileSize = (int) file.length();
		byte[] buf = new byte[fileSize];
		int readSize = inStream.read(buf);
		System.out.println(String.format("File size: %d Read size: %d", fileSize, readSize));
		inStream.close();

		// The version sits in bytes 4..7, reversed before conversion. Bytes 0..3 are the header
		// and are not read, so parsing starts at offset 8.
		byte[] tmp = { buf[7], buf[6], buf[5], buf[4] };
		int ver = BitConverter.ToInt32(tmp, 0);
		System.out.println(ver);

		int pos = 8;

		// Icons and properties are refreshed right after the I/O configuration is read and before
		// any block is read.
		pos = IOManager.getIO().setRobotIOConfiguration(buf, pos, ver);
		IconManager.getInstance().updateIcons();
		PropertyManager.getInstance().update();
		// 基本メニュー、補助メニュー1、補助メニュー2
		for (MainMenu elm : menu) {
			// Each menu is cleared before its blocks are read. pos moves through the menus in
			// array order, which has to match the order saveFile writes them.
			elm.initialize();
			pos = elm.readBlockInfo(buf, pos);
		}

		RepeatManager.initialize();
		// 繰り返しメニュー（メニューバーに含まれる）
		MainMenu mainMenu = menu[0];
		pos = mainMenu.readRepeatBlockInfo(buf, pos);
		// 繰り返しインジケーターの状態を設定（アイコンの色変更・回数）
		pos = mainMenu.setRepeatInfo(buf, pos);
		// 無限繰り返し
		pos = checkEternalRepeat(buf, pos);
		// Files at or above 0x01020000 carry an IR section of variable length. From 0x01010001 up
		// to that there is one 4-byte value. Older files have neither.
		if (ver >= 0x01020000) {
			pos = skipIRInfo(buf, pos);
		} else if (ver >= 0x01010001) {
			pos += 4;
		}
		// Calibration bytes are read only when the KEY_CALIB setting parses to a number above 0. A
		// value that is not numeric throws NumberFormatException.
		if(Integer.parseInt((String)setting.getValue(SettingManager.KEY_CALIB)) > 0) {
			pos = readCalibrationInfo(buf,pos);
		}

		openedFile = file;
		clearHistory();
	}

	/**
	 * ファイルを保存
	 *
	 * @param file
	 *            ファイルのパス
	 * @throws IOException
	 */
	void saveFile(File file) throws IOException {
		File target;

		// Appends .ipd unless the name already ends with it, so robot becomes robot.ipd and
		// robot.ipd stays as it is.
		if (file.toString().substring(file.toString().length() - 4).equals(".ipd")) {
			target = file;
		} else {
			target = new File(file.toString() + ".ipd");
		}

		OutputStream outStream = new BufferedOutputStream(new FileOutputStream(target));

		// ヘッダー（version = 1）
		outStream.write(BitConverter.GetBytes(1));
		// バージョン（0x00010101)
		outStream.write(BitConverter.GetBytes(0x00010101));

		// ロボット設定

		for (int elm : IOManager.getIO().getRobotIOConfigurationV1()) {
			outStream.write(BitConverter.GetBytes(elm));
		}

		// 基本メニュー、副メニュー1、副メニュー2
		for (MainMenu elm : menu) {

			for (int[] arr : elm.getBlockInfo()) {

				for (int i = 0; i < arr.length; i++) {
					outStream.write(BitConverter.GetBytes(arr[i]));
				}
			}
		}

		// 繰り返しメニュー
		MainMenu mainMenu = menu[0];
		for (int[] arr : mainMenu.getRepeatBlockInfo()) {

			for (int i = 0; i < arr.length; i++) {
				outStream.write(BitConverter.GetBytes(arr[i]));
			}
		}

		// 繰り返し情報
		for (int elm : RepeatManager.getRepeatInfo()) {
			outStream.write(BitConverter.GetBytes(elm));
		}

		// 無限繰り返し
		outStream.write(BitConverter.GetBytes(mainMenu.isInfinite() ? 1 : 0));

		// REMOCON???
		outStream.write(BitConverter.GetBytes(0));
		// Writes either the calibration data or a default of eight zero servo bytes and two DC
		// bytes of 100. Both match the ten bytes readCalibrationInfo reads.
		if(Integer.parseInt((String)setting.getValue(SettingManager.KEY_CALIB)) > 0) {
			outStream.write(CalibInfo.getInstance().getDataForStore());
		} else {
			outStream.write(new byte[]{0,0,0,0,0,0,0,0,100,100});
		}

		outStream.close();
		openedFile = target;
		clearHistory();
	}

	/**
	 * Builds an undo snapshot in the file's body layout, without the 8-byte header, the IR section
	 * or calibration, and uses getRobotIOConfiguration instead of the V1 form. A 10000-byte
	 * scratch buffer is filled and then trimmed to the bytes used.
	 */
	private byte[] createDataBytes() {
		byte[] data = new byte[10000];
		int position = 0;

		// ロボット設定
		for (int elm : IOManager.getIO().getRobotIOConfiguration()) {
			byte[] src = BitConverter.GetBytes(elm);
			System.arraycopy(src, 0, data, position, src.length);
			position += src.length;
		}

		// 基本メニュー、副メニュー1、副メニュー2
		for (MainMenu elm : menu) {

			for (int[] arr : elm.getBlockInfo()) {

				for (int i = 0; i < arr.length; i++) {
					byte[] src = BitConverter.GetBytes(arr[i]);
					System.arraycopy(src, 0, data, position, src.length);
					position += src.length;
				}
			}
		}

		// 繰り返しメニュー
		MainMenu mainMenu = menu[0];
		for (int[] arr : mainMenu.getRepeatBlockInfo()) {

			for (int i = 0; i < arr.length; i++) {
				byte[] src = BitConverter.GetBytes(arr[i]);
				System.arraycopy(src, 0, data, position, src.length);
				position += src.length;
			}

		}

		// 繰り返し情報
		for (int elm : RepeatManager.getRepeatInfo()) {
			byte[] src = BitConverter.GetBytes(elm);
			System.arraycopy(src, 0, data, position, src.length);
			position += src.length;
		}

		{
			byte[] src = BitConverter.GetBytes(mainMenu.isInfinite() ? 1 : 0);
			System.arraycopy(src, 0, data, position, src.length);
			position += src.length;
		}

		// REMOCON???
		{
			// A zero in the slot the file keeps after the infinite flag; undo never reads it.
			byte[] src = BitConverter.GetBytes(0);
			System.arraycopy(src, 0, data, position, src.length);
			position += src.length;
		}

		byte[] ret = new byte[position];
		System.arraycopy(data, 0, ret, 0, position);
		return ret;
	}

	/**
	 * Records the current state. The 21st snapshot drops the oldest, so at most MAX_HISTORY are
	 * kept.
	 */
	public void update() {
		history.add(createDataBytes());
		if (history.size() > MAX_HISTORY) {
			history.remove(0);
		}

	}

	/**
	 * Restores the newest snapshot and removes it. With no snapshots, history.get(-1) throws;
	 * hasHistory tells whether one exists. Snapshots have no header, so the version is passed in
	 * as 0x01020000.
	 */
	public void undo() {
		int last = history.size() - 1;

		byte[] buf = history.get(last);
		history.remove(last);
		int pos = 0;

		pos = IOManager.getIO().setRobotIOConfiguration(buf, pos, 0x01020000);
		IconManager.getInstance().updateIcons();
		PropertyManager.getInstance().update();
		// 基本メニュー、補助メニュー1、補助メニュー2
		for (MainMenu elm : menu) {
			elm.initialize();
			// Snapshots hold conditions in the V1 form, as files do, so they are converted back.
			pos = elm.readBlockInfo(buf, pos, true);
		}

		RepeatManager.initialize();
		// 繰り返しメニュー（メニューバーに含まれる）
		MainMenu mainMenu = menu[0];
		pos = mainMenu.readRepeatBlockInfo(buf, pos);
		// 繰り返しインジケーターの状態を設定（アイコンの色変更・回数）
		pos = mainMenu.setRepeatInfo(buf, pos);
		// 無限繰り返し
		mainMenu.setInfinite(BitConverter.ToInt32(buf, pos) != 0);

	}

	public boolean hasHistory() {
		return (history.size() > 0);
	}

	/**
	 * The version is taken from bytes 4..7 of the given buffer, the file header.
	 */
	private int checkEternalRepeat(byte[] b, int pos) {
		byte[] tmp = { b[7], b[6], b[5], b[4] };
		int ver = BitConverter.ToInt32(tmp, 0);

		MainMenu mainMenu = menu[0];
		// Before 0x01010000 no flag is stored, so the flag is cleared and pos is left unchanged.
		// Otherwise a nonzero int means infinite.
		if (ver < 0x01010000) {

			mainMenu.setInfinite(false);
		} else {

			mainMenu.setInfinite(BitConverter.ToInt32(b, pos) != 0);
			pos += 4;
		}

		return pos;
	}

	/**
	 * Drops the newest snapshot without restoring it; this throws on an empty history.
	 */
	public void disposeLatestUpdate() {
		int last = history.size() - 1;
		history.remove(last);

	}

	public void clearHistory() {
		history.clear();
	}

	private int readCalibrationInfo(byte[] b,int pos){
		if(b.length == pos) return pos;
		for (int i = 0; i < 8; i++) {
			CalibInfo.getInstance().setServoInfo(i, b[ pos++]);
		}
		int m1 = b[pos++];
		int m2 = b[pos++];
		// Java bytes are signed, so the DC values are mapped to 0..255: a stored byte of -56
		// becomes 200.
		if( m1 < 0)	m1 += 256;
		if( m2 < 0) m2 += 256;
		System.out.println(String.format("Calibration %d %d",m1,m2));
		CalibInfo.getInstance().setDCInfo(0, m1);
		CalibInfo.getInstance().setDCInfo(1, m2);

		return pos;
	}

	// IR送信情報の読み飛ばし（ファイル読み込み用）
	int skipIRInfo(byte[] b, int pos) {
		try {
		// The section holds an entry count. Each entry then has one skipped 4-byte value, a length
		// num and num 4-byte values, so count 1 with num 2 moves pos by 4+4+4+8 = 20. If the
		// buffer ends early, pos is returned as far as it got.
		int readSize = BitConverter.ToInt32(b, pos);
		pos += 4;

		for (int counter = 0; counter < readSize; counter++) {
			pos+=4;
			int num = BitConverter.ToInt32(b, pos);
			pos+=4;
			pos+=num*4;
		}
		}catch(ArrayIndexOutOfBoundsException e) {

		}
		return pos;
	}

	public File getOpenedFile()
	{
		return openedFile;
	}
}
