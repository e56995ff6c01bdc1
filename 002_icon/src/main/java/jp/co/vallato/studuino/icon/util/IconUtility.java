package jp.co.vallato.studuino.icon.util;

import java.awt.Image;

import javax.swing.ImageIcon;

public class IconUtility {

	/**
	 * Returns a new icon of exactly width by height pixels. The source icon is left unchanged.
	 */
	public static ImageIcon createScaledImage( ImageIcon baseImage, int width, int height) {
        Image img1 = baseImage.getImage();
        // SCALE_SMOOTH favours quality over speed; icons are scaled once, when they are set up.
        Image img2 = img1.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        return new ImageIcon(img2);
    }
}
