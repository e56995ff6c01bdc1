/*
 * French variant of the background bundle with the same seven keys as the default bundle. Only the
 * two left-column images use _fr files; the other five load exactly the same PNGs as the default
 * bundle.
 */
package jp.co.vallato.studuino.icon.resources.images;

import java.util.ListResourceBundle;

import javax.swing.ImageIcon;

import jp.co.vallato.studuino.icon.MainWindow;

public class Background_fr extends ListResourceBundle{
	@Override
	protected Object[][] getContents(){
		// The first five paths equal the default bundle's, so changing a shared image changes the
		// French window too.
		return new Object[][] {
			{"operation", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_work.png"))},
			{"sensor", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_sensor.png"))},
			{"repeat", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_rep.png"))},
			{"submenu", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_sub.png"))},
			{"connection", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_button.png"))},
			{"left_col_main", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_left_main_fr.png"))},
			{"left_col_sub", new ImageIcon(MainWindow.class.getResource("/jp/co/vallato/studuino/icon/resources/window_left_sub_fr.png"))}
		};
	}
}
