/*
 * German variant of the background bundle: it defines the same seven keys as the default bundle,
 * and every one points to a PNG with a _de suffix. ResourceBundle picks it for German locales, so
 * renaming a key here must match the other variants.
 */
package jp.co.vallato.studuino.icon.resources.images;

import java.util.ListResourceBundle;

import javax.swing.ImageIcon;

import jp.co.vallato.studuino.icon.MainWindow;

public class Background_de extends ListResourceBundle {
	@Override
	protected Object[][] getContents(){
		// Keep this key set identical to the default bundle so lookups behave the same whatever
		// the locale.
		return new Object[][] {
			{"operation", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_work_de.png"))},
			{"sensor", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_sensor_de.png"))},
			{"repeat", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_rep_de.png"))},
			{"submenu", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_sub_de.png"))},
			{"connection", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_button_de.png"))},
			{"left_col_main", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_left_main_de.png"))},
			{"left_col_sub", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_left_sub_de.png"))}
		};
	}

}
