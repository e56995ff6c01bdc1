package jp.co.vallato.studuino.icon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Start-up settings kept in a key=value file (../common/startup_ini).
 */
public class SettingManager {

	/**
	 * Where motor calibration is kept: 0 on the PC (../common/*_ini), above 0 inside each .ipd.
	 */
	public static final String KEY_CALIB = "calib";

	private final File file;
	private final Properties values = new Properties();

	public SettingManager(String path) {
		file = new File(path);
		try {
			InputStream in = new FileInputStream(file);
			try {
				values.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Object getValue(String key) {
		return values.getProperty(key);
	}

	/**
	 * Stores the value as text and writes the whole file again.
	 */
	public void setValue(String key, Object value) {
		values.setProperty(key, String.valueOf(value));
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				values.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
