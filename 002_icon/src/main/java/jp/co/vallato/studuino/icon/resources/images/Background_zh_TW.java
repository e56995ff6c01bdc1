/*
 * Traditional Chinese variant of the background bundle with the same seven keys as the default
 * bundle.
 */
package jp.co.vallato.studuino.icon.resources.images;

import java.util.ListResourceBundle;

import javax.swing.ImageIcon;

import jp.co.vallato.studuino.icon.MainWindow;

/**
 * The class name uses an underscore (zh_TW) because ResourceBundle builds candidate names that
 * way, while the image files use a hyphen (zh-TW).
 */
public class Background_zh_TW extends ListResourceBundle  {
	@Override
	protected Object[][] getContents(){
		return new Object[][] {
			{"operation", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_work_zh-TW.png"))},
			{"sensor", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_sensor_zh-TW.png"))},
			{"repeat", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_rep_zh-TW.png"))},
			{"submenu", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_sub_zh-TW.png"))},
			{"connection", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_button_zh-TW.png"))},
			{"left_col_main", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_left_main_zh-TW.png"))},
			{"left_col_sub", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_left_sub_zh-TW.png"))}
		};
	}
}
