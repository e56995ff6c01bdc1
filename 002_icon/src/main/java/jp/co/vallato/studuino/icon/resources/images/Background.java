/*
 * Supplies the default window background images as a ListResourceBundle, mapping seven fixed keys
 * to ImageIcons loaded from PNGs on the classpath through MainWindow's class. ResourceBundle uses
 * this base bundle as the parent of the locale variants, so a key missing from a Background_xx
 * class is resolved here.
 */
package jp.co.vallato.studuino.icon.resources.images;

import java.util.ListResourceBundle;

import javax.swing.ImageIcon;

import jp.co.vallato.studuino.icon.MainWindow;

/**
 * ウィンドウの背景画像のクラス。
 */
public class Background extends ListResourceBundle {
	/**
	 * Each entry pairs a key with a ready ImageIcon; the absolute path starting with a slash is
	 * resolved from the classpath root, and getResource returns null if the PNG is absent.
	 */
	@Override
	protected Object[][] getContents(){
		return new Object[][] {
			{"operation", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_work.png"))},
			{"sensor", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_sensor.png"))},
			{"repeat", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_rep.png"))},
			{"submenu", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_sub.png"))},
			{"connection", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_button.png"))},
			{"left_col_main", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_left_main.png"))},
			{"left_col_sub", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_left_sub.png"))}
		};
	}
}
