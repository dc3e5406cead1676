package org.op.opencv.palette;

import java.io.Serializable;
import java.util.HashMap;

import javafx.scene.paint.Color;

import org.opencv.core.Mat;

/**
 * A palette of colors used to map one shade to another.
 */
public class ColorMap implements Serializable {

	private static final long serialVersionUID = -8989631433427099758L;
	
	/**
	 * Smart recreating of {@link ColorMap} that cannot be serialized directly.
	 * It is serialized as a {@link HashMap} if it cannot be directly
	 * serializable.
	 * @param stored	Stored map, or <code>null</code>.
	 * @return	An object representing the palette, or <code>null</code>
	 * if never initialized (null passed in).
	 */
	public static ColorMap fromSerializable(HashMap<String, String> stored) {
	
		// Keeps "never initialized" distinct from an empty palette, which yields an empty map.
		if (null == stored) return null;
		
		ColorMap cmap = new ColorMap();
		
		// might be empty
		for (String key : stored.keySet()) {
			// Entries with a null or empty key are dropped; values are parsed with Color.web as
			// written by toSerializable.
			if (key == null || key.length() <= 0) continue;
			cmap.put(Color.web(key),
				Color.web(stored.get(key)));
		}
		return cmap;
	}
	
	/**
	 * Smart serialization of {@link ColorMap} that cannot be serialized
	 * directly. It is serialized as a {@link HashMap}.
	 * @param src	Source map, or <code>null</code>.
	 * @return	An object representing the palette, or <code>null</code>
	 * if never initialized (null passed in).
	 */
	public static HashMap<String, String> toSerializable(ColorMap src) {
	
		if (null == src) return null;
		
		HashMap<String, String> hm = new HashMap<String, String>();
		
		// The stored value is whatever getMappedColor returns, which may come from another key
		// within tolerance rather than this key's own entry.
		for (Color color : src.paletteMap.keySet()) {
			if (color == null ||
				src.getMappedColor(color) == null) continue;
			hm.put(color.toString(),
					src.getMappedColor(color).toString());
		}
		return hm;
	}
	

	
	private final HashMap<Color, Color> paletteMap;
	
	public ColorMap() {
		paletteMap = new HashMap<Color, Color>();
	}
	
	/**
	 * Gets the color composite for the given original color from this map.
	 * @see	#get(ColorComposite, Mat, int, int) using <code>null</code>
	 * <code>Mat</code> instance.
	 */
	public Color get(ColorComposite color) {
		// No Mat is needed here because get ignores mat, row and col.
		return get(color, null, 0, 0);
	}
	
	/**
	 * Gets the color composite for the given original color from this map.
	 * Note: The colors of the composite are matched within a tolerance
	 * (see {@link #getMappedColor}).
	 * @param color	Color to get mapped color composite for.
	 * @param mat 	The <code>Mat</code> instance the color is to be used
	 * 				with. Ignored in this implementation.
	 * @param row	Color row reference in the <code>Mat</code>.
	 * @param col	Color column reference in the <code>Mat</code>.
	 * @return	The composed color of the mapped composite.
	 */
	public Color get(ColorComposite color,
			Mat mat, int row, int col) {
		
		// set color transparent if transparent in map or color,
		// base on mapped opacity otherwise
		Color under = color.under;
		// With no close key, getMappedColor returns the color itself, so unmapped layers pass
		// through.
		Color underMapped = getMappedColor(under);
		// Only when both original and mapped colors are non-transparent does the mapped color take
		// the original's opacity; otherwise the mapped color keeps its own alpha.
		if (!ColorTools.isTransparent(underMapped) &&
				!ColorTools.isTransparent(under)) {
			underMapped = ColorTools.cloneWithAlpha(underMapped,	under.getOpacity());
		}
		Color over = color.over;
		Color overMapped = getMappedColor(over);
		if (!ColorTools.isTransparent(overMapped) &&
				!ColorTools.isTransparent(over)) {
			overMapped = ColorTools.cloneWithAlpha(overMapped,	over.getOpacity());
		}
		
		Color result = new ColorComposite(underMapped, overMapped).compose();
		return result;
	}
	
	/**
	 * Gets the BGR(A) byte array for the map color composite corresponding to
	 * the given original color.
	 * @param color	Color composite to get mapped bgr(a) byte array for.
	 * @param mat	The <code>Mat</code> instance the color is to be used
	 * 				with. Used to determine return BGR(A) format.
	 * @param row	Color row reference in the <code>Mat</code>.
	 * @param col	Color column reference in the <code>Mat</code>.
	 * @return	Array containing BGR(A) color values for the mapped color,
	 * where [0] = blue, [1] = green, [2] = red, [3] = opacity (mat with
	 * 4 channels only).
	 */
	public byte[] getArr(ColorComposite color, Mat mat,
					int row, int col) {

		Color pix = get(color, mat, row, col);

		// Unlike get, this needs a non-null Mat; its channel count picks 4-byte BGRA or 3-byte BGR
		// output.
		if (mat.channels() == 4)
			return ColorTools.getBgraArr(pix);
		
		return ColorTools.getBgrArr(pix);
	}

	
	/**
	 * Gets the mapped version of the given color (the mapping of the first found
	 * color having a close value, or the specified color if no mapping has
	 * occurred for the value).
	 * @param color	Color to get mapped color for.
	 * @return	Mapped color.
	 */
	public Color getMappedColor(Color color) {
		Color cmapColor;
		
		// Returns the first key within tolerance in HashMap iteration order, so with overlapping
		// keys the choice does not follow insertion order.
		for (Color c: paletteMap.keySet()) {
			cmapColor = c;
			if (ColorTools.equalsRgb(cmapColor, color,
							MatColorAnalyzer.COLOR_DIST_TOLERANCE, false)) {
				return paletteMap.get(cmapColor);
			}
		}
		
		return color;
	}
	
	/**
	 * Puts a color in the palette.
	 * @param newColor	New color to put in the palette.
	 * @param shadeRemapped	Replacement for the new color.
	 */
	public void put(Color newColor, Color shadeRemapped) {
		paletteMap.put(newColor, shadeRemapped);
	}

}
