package org.op.opencv.palette;

import java.util.List;

import javafx.scene.paint.Color;

import org.opencv.core.Mat;

public class ColorTools {

	/**
	 * Clones the given color with full alpha.
	 * @see	{@link #cloneWithAlpha(Color, double)}
	 */
	public static Color cloneRgbFullAlpha(Color src) {
		return cloneWithAlpha(src, 1);
	}
	
	/**
	 * Keeps RGB exactly and replaces opacity, which must lie in 0..1.
	 */
	public static Color cloneWithAlpha(Color src, double alpha) {
		return Color.color(src.getRed(), src.getGreen(), src.getBlue(), alpha);
	}
	
	
	/**
	 * Tells whether the list contains a color equivalent to the specified one.
	 * If the specified color is transparent, then returns any member of the
	 * palette that is transparent.
	 * 
	 * @param palette	Color list to check.
	 * @param color	Color for which equivalent is sought.
	 * @param matchRgb	Whether to also accept an exact match of the RGB
	 * components with a differing (but not fully opposite) opacity; also
	 * passed on to the distance check.
	 * @param tolerance	Tolerance for the distance between two RGB open-range
	 * color components, below which the two colors are considered equivalent.
	 * Only used if greater than zero.
	 * @return	The found color, or <code>null</code> if not found.
	 */
	public static Color contains(List<Color> palette, Color color,
			boolean matchRgb, double tolerance) {
		
		// Any transparent target matches the first transparent palette entry, whatever its RGB.
		if (color.getOpacity() == 0)
			for (Color c: palette) {
				if (c.getOpacity() == 0) return c;
			}
		
		// Returns the first match in list order, so earlier entries win.
		for (Color c: palette) {
			
			double opac = color.getOpacity();
			double cOpac = c.getOpacity();

			if (c.equals(color))
				return c;
			
			if (matchRgb) {
				// Same RGB counts as a match unless one opacity is 0 and the other 1.
				if (equalsRgb(c, color) &&
						Math.abs(opac - cOpac) < 1)
					return c;
			}
			if (tolerance > 0) {
				// matchRgb is passed as the distance flag, so with true the opacity is ignored in
				// the tolerance test.
				if (equalsRgb(c, color, tolerance, matchRgb)) {
					return c;
				}
			}
			
			
		}
		return null;
	}
	
	/**
	 * Computes the difference in brightness between two colors.
	 */
	public static double diffBrightness(Color c1, Color c2) {
		return Math.abs(c1.getBrightness() - c2.getBrightness());
	}
	
	/**
	 * Computes the difference in hue between two colors.
	 */
	public static double diffHue(Color c1, Color c2) {
		// Hues are in degrees 0..360 and are subtracted without wrap-around, e.g. 350 and 10 give
		// 340.
		return Math.abs(c1.getHue() - c2.getHue()); 
	}

	/**
	 * Computes the distance between two colors using rgb and optionally alpha.
	 * @param c1	First color for which distance is sought.
	 * @param c2	Second color for which distance is sought.
	 * @param matchRgb	If <code>false</code>, distance is multiplied by the
	 * greater of the two opacities, or set to 999 if one color is fully
	 * opaque and the other fully transparent.
	 * @return	0 if colors are equivalent.
	 */
	public static double distRgb(Color c1, Color c2, boolean matchRgb) {
		
		double x = c1.getRed() - c2.getRed(),
			y = c1.getBlue() - c2.getBlue(),
			z = c1.getGreen() - c2.getGreen();
		
		// Euclidean distance on 0..1 channels, so at most sqrt(3), about 1.73.
		double dist = Math.sqrt(x*x + y*y + z*z);
		
		if (!matchRgb) {
			double alpha1 = c1.getOpacity(),
				alpha2 = c2.getOpacity();
			
			// make it practically unequal
			
			if (Math.abs(alpha1 - alpha2) == 1)
				return 999;
			else
				dist *= Math.max(c1.getOpacity(), c2.getOpacity());
		}
		
		return dist;
	}
	
	
	/**
	 * Tells whether the red blue and green components match exactly,
	 * i.e. the distance between the colors is zero.
	 */
	public static boolean equalsRgb(Color color1, Color color2) {
		if (color1.getRed() == color2.getRed() &&
				color1.getBlue() == color2.getBlue() &&
				color1.getGreen() == color2.getGreen()) return true;
		return false;
	}
	
	/**
	 * Tells whether the distance between the two colors is below a specified tolerance.
	 */
	public static boolean equalsRgb(Color color1, Color color2, double tolerance, boolean matchRgb) {
		double d = ColorTools.distRgb(color1, color2, matchRgb);
		if (d <= tolerance) return true;
		return false;
	}
	
	
	/**
	 * Creates a byte array containing the bgra values of the given color.
	 * @param c	Color object.
	 * @return	Array of bgra values <= 255.
	 */
	public static byte[] getBgraArr(Color c) {
		
		byte[] bgr = new byte[4];
		
		// Truncates rather than rounds (.5 gives 127). Values above 127 wrap to negative bytes
		// with the same bits as the unsigned value, e.g. 1.0 gives 255, stored as -1.
		bgr[0] = (byte)(255d * c.getBlue());
		bgr[1] = (byte)(255d * c.getGreen());
		bgr[2] = (byte)(255d * c.getRed());
		bgr[3] = (byte)(255d * c.getOpacity());
		
		return bgr;
	}
	
	/**
	 * Creates a byte array containing the BGR values of the given color.
	 * @param c	Color object.
	 * @return	Array of BGR values <= 255.
	 */
	public static byte[] getBgrArr(Color c) {
		byte[] bgra = getBgraArr(c);
		return new byte[] {bgra[0], bgra[1], bgra[2]};
	}
	

	/**
	 * Gets a <code>Color</code> based on the specified bgr(a) value,
	 * assuming open range 0-255 for each component.
	 * @param bgraPrime	3 component BGR, with optional 4th component
	 * indicating opacity.
	 * @return	Corresponding color object.
	 */
	public static Color getColor(double[] bgraPrime) {
		// opencv channel order is B-G-R(-A)
		
		Color pix = null;
		
		// Needs at least 3 entries; fractional channel values are truncated.
		int r = (int)bgraPrime[2], g = (int)bgraPrime[1], b = (int)bgraPrime[0];
		
		double a = 1;
		// Three channels mean an opaque color; a 4th channel is scaled from 0..255 to 0..1.
		if (bgraPrime.length == 4) {
			a = bgraPrime[3];
			a /= 255;
		}
	
		pix =
			Color.rgb(r, g, b, a);
		
		return pix;
	}
	
	/**
	 * Gets the {@link MatColors} object for the given <code>Mat</code>.
	 * @param mat <code>Mat</code> positions at which to obtain the colors
	 * are from dimensions of this <code>Mat</code>.
	 */
	public static MatColors getMatColors(Mat mat) {

		MatColors colors = new MatColors(mat);
		
		// iterate over all pixels in the mat and put their color in the map keyed by color value
		for (int c = 0; c < mat.cols(); ++c) {
			for (int r = 0; r < mat.rows(); ++r) {
				
				double[] bgra = mat.get(r, c);
				colors.put(bgra);
			}
		}
		
		return colors;
	}
	
	/**
	 * @param	src	Source color
	 * @return	Transparent if src is transparent, 'solid' (max opacity)
	 * otherwise.
	 */
	public static Color getTransparentOrSolid(Color src) {
		// All zero-opacity colors collapse to Color.TRANSPARENT, so they compare equal as map
		// keys.
		if (isTransparent(src)) return Color.TRANSPARENT;
		return cloneRgbFullAlpha(src);
	}
	
	/**
	 * @return	true if color opacity is 0, false otherwise.
	 */
	public static boolean isTransparent(Color color) {
		// Only exactly 0 counts; an opacity of 1/255 is not transparent.
		if (color.getOpacity() == 0) return true;
		return false;
	}
}
