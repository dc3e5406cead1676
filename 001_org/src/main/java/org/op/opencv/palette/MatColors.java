package org.op.opencv.palette;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javafx.scene.paint.Color;

import org.op.tools.misc.StringTools;
import org.opencv.core.Mat;

/**
 * Holds the colors in or derived off of a given <code>Mat</code>,
 * and their counts.
 */
public class MatColors {

	/**
	 * Percentage of pixels a color must have to not be condensable.
	 */
	public static final double PCT_THRESH_CONDENSABLE = 1;

	/**
	 * Percentage of pixels a color must have to not be ignorable, i.e. to be
	 * listed in the histogram display and collected into the palette.
	 */
	public static final double PCT_THRESH_IGNORABLE = 0.05;
	
	/**
	 * Used only for its dimensions as the percentage denominator.
	 */
	private final Mat mat;
	
	/**
	 * Keys are exact colors except that every transparent color is stored as Color.TRANSPARENT.
	 */
	final HashMap<Color, Long> counts = new HashMap<Color, Long>();

	public MatColors(Mat mat) {
		this.mat = mat;
	}

	/**
	 * Returns a list of the colors sorted by count (descending order). 
	 */
	public List<Color> getColorsSortedByOccurence() {
		List<Color> sorted = new ArrayList<Color>();
		sorted.addAll(counts.keySet());
		sorted.sort(new Comparator<Color>() {
			@Override
			public int compare(Color o1, Color o2) {
				// Negated to sort by count in descending order.
				return -1 * counts.get(o1).compareTo(counts.get(o2));
			}
		});
		return sorted;
	}

	/**
	 * Gets the number of occurrences of this color in the <code>Mat</code>.
	 * @param color	Color for which count is sought.
	 * @see {@link #getCount(double[])} for alternate arguments.
	 */
	public long getCount(Color color) {
		
		if (ColorTools.isTransparent(color))
			color = Color.TRANSPARENT;
		
		try {
			// Unboxing a missing count throws, so the catch falls back to an exact RGB match
			// ignoring opacity, and 0 if none.
			return counts.get(color);
		} catch (Exception ex) {
			for (Color c: counts.keySet()) {
				if (ColorTools.equalsRgb(c, color))
					return counts.get(c);
			}
		}
		
		return 0;
	}
	
	/**
	 * Gets the number of occurrences of this color in the <code>Mat</code>.
	 * @param colorKeyBgrPrime	Color for which count is sought,
	 * using color in open range triplet <b>{@code bgr}</b> or quadruplet
	 * <b>{@code bgr'a}</b> (e.g. as returned by {@link Mat#get(int, int)})
	 * @see {@link #getCount(Color)}
	 */
	public long getCount(double[] colorKeyBgrPrime) {
		
		Color color = ColorTools.getColor(colorKeyBgrPrime);
		
		return getCount(color);
	}
	
	
	/**
	 * Condensable if not trivial, per
	 * {@value #PCT_THRESH_CONDENSABLE}.
	 */
	public boolean isCondensable(Color color) {
		if (!meetsPercentThreshold(color,
				MatColors.PCT_THRESH_CONDENSABLE)) return true;
		return false;
	}

	/**
	 * Ignorable if trivial, per
	 * {@value #PCT_THRESH_IGNORABLE}.
	 */
	final boolean isIgnorable(Color color) {
		if (!meetsPercentThreshold(color, MatColors.PCT_THRESH_IGNORABLE)) return true;
		return false;
	}
	
	/**
	 * Tells whether the number of occurrences of the specified color meets
	 * the percent threshold in the <code>Mat</code> or not.
	 * The color should be from the <code>Mat</code> or a translation produced
	 * by this object.
	 * @param colorInMat	Color the number of occurrences is to be tested for.
	 * @param percentThreshold	Required percentage of pixels that must be this color
	 * for condition to be met.
	 * @return	<code>true</code> if color has at least the threshold percentage
	 * of occurrences in the <code>Mat</code>.
	 */
	private boolean meetsPercentThreshold(Color colorInMat, double percentThreshold) {

		long totalPixels = mat.rows() * mat.cols();

		// Thresholds are in percent: with 200x100 = 20000 pixels, a color below 200 is condensable
		// and one below 10 is ignorable. colorInMat must be a key of counts.
		if (100d * counts.get(colorInMat) / totalPixels >= percentThreshold)
			return true;

		return false;
	}
	
	/**
	 * Maps a color to its histogram count.
	 * @param key	Color. Key is not a clone, must not be altered!
	 */
	public void put(Color key) {
		
		if (ColorTools.isTransparent(key))
			key = Color.TRANSPARENT;
		
		if (!counts.containsKey(key)) counts.put(key, new Long(0));
		counts.put(key, counts.get(key) + 1);
	}
	
	
	public void put(double[] bgraPrime) {
		put(ColorTools.getColor(bgraPrime));
	}
	
	/**
	 * Gets a dump of the contents.
	 */
	@Override
	public String toString() {

		long totalCount = mat.rows() * mat.cols();
		
		StringBuilder builder = new StringBuilder();
		builder.append("Histogram:\n");
		
		long totalStored = 0;
		int ignorablesNotDisplayed = 0;
		// Ignorable colors are hidden but still add to the stored total.
		for (Color c: getColorsSortedByOccurence()) {
			
			Long count = counts.get(c);
			double pct = 100d * count / totalCount;
			totalStored += count;		

			if (!isIgnorable(c)) {
				builder.append("  ");
				builder.append(c.toString());
				builder.append(": ");
				builder.append(count.toString());
				builder.append(", ");
				builder.append(StringTools.toString(pct, 2));
				builder.append("%");
				builder.append("\n");
			} else ++ignorablesNotDisplayed;
		}
		builder.append(
			"Total: " + totalStored + "  / " + totalCount + ", " + ignorablesNotDisplayed +" colors not listed.\n");
		
		return builder.toString();
	}
}
