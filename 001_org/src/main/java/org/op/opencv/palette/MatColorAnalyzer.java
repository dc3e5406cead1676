package org.op.opencv.palette;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.scene.paint.Color;

import org.op.opencv.CvMultiThreadProcessing;
import org.op.opencv.ICvMultiThreadProcessable;
import org.op.tools.app.JavaApplication;
import org.op.tools.observers.Delegs;
import org.opencv.core.Mat;

/**
 * Assigns each pixel the palette composite closest to its color; columns are processed in
 * parallel, so the shared collections are synchronized.
 */
public class MatColorAnalyzer implements ICvMultiThreadProcessable {
	
	/**
	 * Maximum difference between colors in the colors collection (i.e. colors
	 * appearing in this image) and the palette (i.e. colors identified as likely
	 * intrinsic to what image represents as opposed to the noise colors resulting
	 * from the image capture/resizing/compression/compositing process).
	 */
	public static final double COLOR_DIST_TOLERANCE = .02;
	
	/**
	 * Maps colors to their composite formed from palette colors.
	 */
	private final Map<Color, ColorComposite> cache = 
		Collections.synchronizedMap(new HashMap<Color, ColorComposite>());
	
	/**
	 * Observers are called from worker threads, once per finished column.
	 */
	public List<Delegs.IntIntObserver> obsProgress = new ArrayList<Delegs.IntIntObserver>();
	
	/** Number of columns processed */
	private volatile int processedCount = 0;
	
	/** Number of columns total in the <code>Mat</code>. */
	private int columnCount = 1;
	private final Mat mat;
	private final MatPalette palette;
	
	/**
	 * Holds compositions for pixels. Locations for colors in this collection
	 * always incomplete before call to {@link #analyze()}.
	 */
	private final MatColorComposition composition;

	/**
	 * Colors used by the composites found in the image.
	 * <br  /> Populated during processing.
	 */
	private final List<Color> colors;
	
	public MatColorAnalyzer(Mat mat, MatPalette palette) {
		this.mat = mat;
		this.palette = palette;
		this.composition = new MatColorComposition(mat);
		this.colors = Collections.synchronizedList(new ArrayList<Color>());
	}
	
	/**
	 * Adds color to the list if none of the list colors is equivalent value
	 * to it, excluding transparent colors which can only exist once in the list
	 * (with zero opacity). The color is cloned with full opacity if added.
	 * @param c	Color to add to the list.
	 * @param list	List to add color to.
	 */
	private static void addColor(Color c, List<Color> list) {
		if (ColorTools.isTransparent(c)) {
			// One shared transparent entry; all other colors are stored at full opacity.
			if (!list.contains(Color.TRANSPARENT))
				list.add(Color.TRANSPARENT);
			return;
		}
			
		// With matchRgb true and tolerance 0, any entry with the same RGB blocks the add, whatever
		// its opacity.
		if (null == ColorTools.contains(list, c, true, 0))
			list.add(ColorTools.cloneRgbFullAlpha(c));
	}
	
	
	/**
	 * Initiates analysis and population of collections.
	 * @return	Processing object containing analysis results.
	 */
	public MatColorComposition analyze() {
		
		try {
			processedCount = 0;
			// The total for progress reports; the initial value 1 only applies before the first
			// analysis.
			columnCount = mat.cols();
			
			CvMultiThreadProcessing multiProc = new CvMultiThreadProcessing();
			multiProc.processMultiThreadByColumns(mat, this);
			
			// The palette list is changed in place to the colors the composites actually use, so
			// later users of getPalette see the reduced list.
			palette.replacePalette(colors);
			
			return composition;
			
		} catch (Exception ex) {
			JavaApplication.log(ex);
			// Failures are logged and reported as null instead of being thrown.
			return null;
		}
	}
	
	
	/**
	 * Searches the cache for a close match to the sought color value,
	 * ignoring alpha. No assumption is made on the type of alpha for
	 * the color searched for.
	 * @param colorRgb	Color for which a close match is sought.
	 * @return	The match, or <code>null</code>.
	 */	
	private ColorComposite findCachedComposite(Color colorRgb) {
		
		Set<Color> keys = cache.keySet();
		// Iterating a synchronizedMap's key set needs a manual lock on the map itself; the
		// per-call locking does not cover iteration.
		synchronized (cache) {
			
			Iterator<Color> it = keys.iterator();
			while (it.hasNext()) {
				Color key = it.next();
				// Opacity is ignored, so a composite cached for the same RGB at another opacity
				// can be reused. The test is strictly below tolerance, unlike equalsRgb's
				// inclusive test.
				double dist = ColorTools.distRgb(key, colorRgb, true);
				if (dist < COLOR_DIST_TOLERANCE)
					return cache.get(key);
			}
		}
		return null;
	}
	

	@Override
	public String getId() {
		return "MatColorAnalyzer";
	}

	/**
	 * <u>Processing for analysis.</u>
	 * <br>Finds the {@link ColorComposite} of palette colors best approximating
	 * the color of each pixel and stores it in the composition.
	 * <br>Caches the composites by color value as more colors are processed.
	 * <br>Processes all pixels of the given columns.
	 * <br>Populates class.{@link #colors} with the colors of the found
	 * composites.
	 */
	@Override
	public void process(Mat mat, int c, int colsJustAbove) {
	
		// c is the first column of this slice; colsJustAbove is exclusive.
		for (; c < colsJustAbove; ++c) {

			for (int r = 0; r < mat.rows(); ++r) {

				
	///// get some pixel data
				double[] bgra = mat.get(r, c);
	
	///// retrieve or calculate color composite
	
				Color key = ColorTools.getColor(bgra);

				ColorComposite compFound,
					compCurrent = null;
				// Lookup order: exact cache hit, near palette color, near cached color, then the
				// full search in calc.
				if (null == (compFound = cache.get(key))) {
					
	// calculate conversions to palette colors							
					List<Color> palette = this.palette.getPalette();
					
					
				// find out if the pixel is (roughly) an unmodified (non-composite)
				// palette color
					
					colorLoop:
					for (Color colorPal: palette) {
						// With matchRgb false the distance is scaled by opacity, and one fully
						// opaque with one fully transparent never matches.
						if (ColorTools.equalsRgb(key, colorPal,
								COLOR_DIST_TOLERANCE, false)) {
							
							// keep opacity of the pixel color
							compCurrent = new ColorComposite(
								ColorTools.cloneWithAlpha(colorPal, key.getOpacity()));
							break colorLoop;
						}
					}
					
					// if color is not (roughly) an unmodified palette color, compare
					// to cache to see if a close match is computed
					if (null == compCurrent) {
						compCurrent = findCachedComposite(key);
					}
					
					// if not in cache, calculate and add to cache
					if (null == compCurrent) {
						compCurrent = ColorComposite.calc(key, palette);
					}
					// Cached under the exact pixel color even when found by an approximate match,
					// so repeats skip the search.
					cache.put(key, compCurrent);
				} else {
					compCurrent = compFound;
				}
				
	///// update composition collection

				synchronized (colors) {
					
					// A transparent "under" is kept only when the palette already has
					// transparency, so single-color composites do not add it.
					if (!compCurrent.under.equals(Color.TRANSPARENT) || palette.getPalette().contains(Color.TRANSPARENT)) {
						addColor(compCurrent.under, colors);
					}
					addColor(compCurrent.over, colors);
					
				}
				composition.setColorComp(compCurrent, r, c);
			}				

		// progress update
			synchronized (obsProgress) {
				++processedCount;
				for (Delegs.IntIntObserver o: obsProgress)
					o.invoke(processedCount, columnCount);
			}
		}
	}
}
