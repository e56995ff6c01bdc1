/*
 * Japanese variant of the background bundle, chosen by ResourceBundle for Japanese locales. All
 * seven keys load images from the hiragana subfolder with a _hiragana suffix instead of the files
 * in the resources folder itself.
 */
package jp.co.vallato.studuino.icon.resources.images;

import java.util.ListResourceBundle;

import javax.swing.ImageIcon;

import jp.co.vallato.studuino.icon.MainWindow;

public class Background_ja extends ListResourceBundle  {
	@Override
	protected Object[][] getContents(){
		// Paths add the hiragana directory level, so those PNGs must be packaged in that subfolder
		// for getResource to find them.
		return new Object[][] {
			{"operation", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/hiragana/window_work_hiragana.png"))},
			{"sensor", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/hiragana/window_sensor_hiragana.png"))},
			{"repeat", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/hiragana/window_rep_hiragana.png"))},
			{"submenu", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/hiragana/window_sub_hiragana.png"))},
			{"connection", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/hiragana/window_button_hiragana.png"))},
			{"left_col_main", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/hiragana/window_left_main_hiragana.png"))},
			{"left_col_sub", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/hiragana/window_left_sub_hiragana.png"))}
		};
	}
}
