/*
 * Converts between a grayscale mask stored as a flat float array and a JavaFX image. Both
 * directions use row-major order, index = y * w + x. Writing puts each value into all three color
 * channels. Reading takes each pixel's HSB brightness, so a gray image written by the first method
 * reads back as roughly the same values.
 */
package np.app.fixflick.control.filterpanels;

import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

import org.op.tools.fx.FxTools;

public class MaskMakerFx {
	
	/**
	 * Expects mask to hold at least w * h values in the range 0 to 1. Color rejects values outside
	 * that range, and a shorter array runs out of bounds.
	 */
	public WritableImage getMask(float[] mask, int w, int h) {
		WritableImage img;
		int x, y, ix;
		Color c;
		
		img = new WritableImage(w, h);
		PixelWriter pw;
		pw = img.getPixelWriter();
		ix = 0;
		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				c = new Color(mask[ix], mask[ix], mask[ix], 1);
				pw.setColor(x, y, c);
				ix++;
			}
		}
		return img;
	}

	
	public float[] getMask(Image img) {
		float[] mask;
		int w, h, x, y, ix;
		w = (int)img.getWidth();
		h = (int)img.getHeight();
		Image img2;
		if (w != (int)img.getWidth() || h != (int)img.getHeight()) {
			img2 = FxTools.getImageView(img, w, h).snapshot(null, null);
		} else {
			img2 = img;
		}
		w = (int)img2.getWidth();
		h = (int)img2.getHeight();
		// One float per pixel. For example, a 4 by 3 image gives 12 entries, and pixel (1, 2)
		// lands at index 9.
		mask = new float[w * h];
		PixelReader pr;
		pr = img2.getPixelReader();
		ix = 0;
		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				Color clr = pr.getColor(x, y);
				// Brightness is the largest of the red, green and blue components, so colored
				// pixels count by their strongest channel.
				mask[ix++] = (float)clr.getBrightness();
			}
		}
		return mask;
	}
	
}
