package org.op.opencv.palette;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.scene.paint.Color;

import org.op.tools.app.JavaApplication;
import org.opencv.core.Mat;

/**
 * Holds the original palette for a <code>Mat</code>, modified to remove
 * colors approximated using other palette colors.
 */
public class MatPalette {

	final MatColors colors;
	private final Mat mat;
	
	/** Note: values must be unique: the same color cannot exist twice, e.g. once
	 * with opaque an once with transparent. */
	private final List<Color> palette;
	
	public MatPalette(Mat mat) {
		
		this.mat = mat;
		// The histogram must be built before the palette, since collection and condensing read its
		// counts.
		this.colors = ColorTools.getMatColors(mat);	
		System.out.println(colors.toString());
		this.palette = collectDistinctColors();
		JavaApplication.log("Uncondensed palette:\n" + toString());
		
		// remove colors that can be obtained using others
		condensePalette();

		JavaApplication.log("Condensed palette:\n" + toString());
	}

	/**
	 * Removes colors from the palette that can be obtained using others.
	 */
	private void condensePalette() {

		List<Color> excludes = new ArrayList<Color>();
		
		for (Color c: palette) {
			
			// Colors already removed are not considered again.
			if (excludes.contains(c)) continue;

			// only condense colors below the condensable threshold
			if (!colors.isCondensable(c)) continue;

			List<Color> palNoC = new ArrayList<Color>();
			palNoC.addAll(getPalette());

			// exclude both c and any previously removed color (don't
			// create loops of derivation)
			palNoC.remove(c);
			palNoC.removeAll(excludes);
			
			// identify composition of c using remaining colors
			ColorComposite comp = ColorComposite.calc(c, palNoC);

			Color compc = comp.compose();
			double dist = ColorTools.distRgb(compc, c, false);
			
			// if the resulting color is close enough to c, remove c
			if (dist < MatColorAnalyzer.COLOR_DIST_TOLERANCE) {
				JavaApplication.log("Removing approx match (dist=" + dist + ") from palette: "
					+ c + ". Obtained from " + comp.under + " + " + comp.over);
				// Removal is deferred until after the loop; removing during the for-each would
				// throw ConcurrentModificationException.
				excludes.add(c);
			}
		}

		// apply exclusion list to palette
		palette.removeAll(excludes);
	}

	/**
	 * <u>Processing</u> for first pass.
	 * <br>Collects the colors of the image, excluding ignorable colors and
	 * colors close to an already collected one, sorted by occurrence
	 * within image.
	 * @return	The collected colors.
	 */
	private List<Color> collectDistinctColors() {

		List<Color> list = new ArrayList<Color>();

		// Descending order means that of two close colors the more frequent one is kept.
		List<Color> sources = colors.getColorsSortedByOccurence();
		for (Color c: sources) {
			// exclude colors occurring below threshold
			if (!colors.isIgnorable(c)) {
							
				// exclude colors close to but not equivalent to another
					if (null == ColorTools.contains(list, c,
						true, MatColorAnalyzer.COLOR_DIST_TOLERANCE)) {
					list.add(c);
				} // else not added
			}
		}
		return list;
	}

	public List<Color> getPalette() {
		// Returns the live list; replacePalette and condensePalette change it in place.
		return palette;
	}
	
	
	/**
	 * Replaces the palette with condensed list.
	 */
	public void replacePalette(List<Color> condensed) {
		
		// Cleared and refilled rather than reassigned, so references from getPalette stay valid.
		this.palette.clear();
		this.palette.addAll(condensed);
		
		System.out.println("Replaced palette:\n" + "\n\n");
		
		palette.sort(new Comparator<Color>() {

			@Override
			public int compare(Color o1, Color o2) {
				// Condensed colors are full-opacity clones, so getCount often resolves them by
				// RGB; colors not found count 0 and sort last.
				return
					-1 * new Long(colors.getCount(o1)).compareTo(
							colors.getCount(o2));
			}
		});
			
		for (Color c: palette) {
			System.out.println(c.toString() + " " + colors.getCount(c));
		}
		System.out.println("\n\n\n\n");

	}

	/**
	 * Gets a dump of the contents.
	 */
	@Override
	public String toString() {
		
		StringBuilder builder = new StringBuilder();
		builder.append("Palette:\n");
		
		builder.append('\n');
		
		for (Color c: palette) {

			builder.append("Color: ");
			builder.append(c);
			builder.append("\n");
		}

		return builder.toString();
	}
}
