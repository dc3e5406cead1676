package org.op.opencv.palette;

import java.util.List;

import javafx.scene.paint.Color;

/**
 * Holds two colors where "over" is drawn on top of "under" with its own opacity; compose() gives
 * the resulting color.
 */
public class ColorComposite {
	final Color under, over;
	
	
	/**
	 * Finds the weighted color composite that most closely resembles the given
	 * target color, given the list of available colors.
	 */
	public static ColorComposite calc(Color c, List<Color> can) {
		// resulting composite
		ColorComposite comp = null;
		
		// ideal color string rep (to help avoid false negatives due to rounding)
		String repIdeal = c.toString();
		
		// Starts above any distance distRgb can return (at most about 1.73, or 999), so the first
		// candidate always becomes the best.
		double distBest = 9999;
		// Returned unchanged when no pair qualifies, e.g. fewer than two palette colors or every
		// later color transparent: the target alone over transparent.
		ColorComposite compBest = new ColorComposite(c);
		
		// iterate over composite color combinations
		for (int i = 0; i < can.size(); ++i) {
			
			// The "under" keeps its palette opacity (0 or 1 after getTransparentOrSolid); only the
			// "over" opacity is searched.
			Color under = can.get(i);			
			Color under_TS = ColorTools.getTransparentOrSolid(under);
			
			// Each unordered pair is tried once, with the earlier palette entry always underneath,
			// so palette order decides which color can be the top layer.
			for (int j = i + 1; j < can.size(); ++j) {
				
				Color over = can.get(j);
				
				// skip transparent colors in palette as "over" (non-alpha) color
				if (ColorTools.isTransparent(over)) continue;
				
				Color over_TS = ColorTools.getTransparentOrSolid(over);
				
				// Tries opacities 1/255 up to just below 1 in 1/255 steps; opacities 0 and 1 are
				// left out because they reduce to a single color.
				for (double opacOver = 1. / 255.; opacOver < 1.; opacOver += 1. / 255.) {
	
					// test whether composite of "under" and "over" has a smaller dist to
					// desired composite color than previously found best candidate pair					
					comp = new ColorComposite(
						under_TS, under.getOpacity(),  over_TS, opacOver);
					Color result = comp.compose();
					double dist = ColorTools.distRgb(result, c, false);
					
					// Color.toString rounds each channel to 8 bits, so a match here means the
					// composite equals the target at 8-bit precision even if the doubles differ.
					if (result.toString().equals(repIdeal)) {
						return
							new ColorComposite(under_TS, ColorTools.cloneWithAlpha(over_TS, opacOver));
						
					} else if (dist < distBest) {
						
						distBest = dist;
						compBest = new ColorComposite(under_TS, ColorTools.cloneWithAlpha(over_TS, opacOver));
						// An exact match cannot be improved, so the search ends early.
						if (0 == distBest) return compBest;
					}
				}
			}
		}
		
		return compBest;
	}
	

	
	

	public ColorComposite(Color over) {
		this.under = Color.TRANSPARENT;
		this.over = over;
		
	}
	
	public ColorComposite(Color under, Color over) {
		this.under = under;
		this.over = over;
	}
	
	/**
	 * Creates the composite given two colors and their opacities
	 */
	public ColorComposite(Color under, double opacUnder, Color over, double opacOver) {
		this.under = ColorTools.cloneWithAlpha(under, opacUnder);
		this.over = ColorTools.cloneWithAlpha(over, opacOver);
	}
	
	
	/**
	 * Composites the "over" color on top of the "under" color.
	 */
	public Color compose() {
		
		double opacUnder = under.getOpacity();
		double opacOver = over.getOpacity();

		// Standard "over" alpha: e.g. over .5 on under 1 gives 1; over .5 on under .5 gives .75.
		double qAlpha = 1 * opacOver + opacUnder * (1 - opacOver);
		
		// Both layers fully transparent; returning here avoids dividing by zero below.
		if (0 == qAlpha) return Color.TRANSPARENT;
		
		// Premultiplied sum divided by qAlpha, e.g. red .5 over opaque blue gives red .5, blue .5.
		double red =
			(opacOver * over.getRed() +
			(1 - opacOver) * opacUnder * under.getRed()) / qAlpha;
		double blue =
			(opacOver * over.getBlue() +
			(1 - opacOver) * opacUnder * under.getBlue()) / qAlpha;
		double green =
			(opacOver * over.getGreen() +
			(1 - opacOver) * opacUnder * under.getGreen()) / qAlpha;
		
		return
			Color.color(red, green, blue, qAlpha);
	}

}
