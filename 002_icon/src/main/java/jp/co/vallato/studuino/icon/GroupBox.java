/*
 * A transparent Swing panel with an etched border, optionally titled, that places its children by
 * absolute bounds and passes font and foreground changes on to its title and children.
 */
package jp.co.vallato.studuino.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

class GroupBox extends JPanel {


	public GroupBox(String title) {


		// The defaults are applied first, and the plain border they set is then replaced by the
		// titled one.
		this();
		setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), title, TitledBorder.LEFT, TitledBorder.TOP, null, new Color(0, 0, 128)));

	}

	public GroupBox() {
		setBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)));
		setOpaque(false);

		// With the null layout, each child has to carry its own bounds.
		setBounds(129, 10, 136, 140);
		setLayout(null);
	}

	public void setTitle(String title) {
		setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(213, 223, 229)), title, TitledBorder.LEFT, TitledBorder.TOP, null, new Color(0, 0, 128)));

	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);

		// The title font is changed only when a title border is present.
		if (getBorder() instanceof TitledBorder)
			((TitledBorder) getBorder()).setTitleFont(font);

		for (Component elm : getComponents()) {
			elm.setFont(font);

			if (elm instanceof JLabel) {

				// Labels are resized after a font change because the null layout never resizes
				// them.
				elm.setSize(((JLabel) elm).getPreferredSize());
			}
		}
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);

		if (getBorder() instanceof TitledBorder)
			((TitledBorder) getBorder()).setTitleColor(fg);

		for (Component elm : getComponents()) {
			elm.setForeground(fg);
		}
	}

}
