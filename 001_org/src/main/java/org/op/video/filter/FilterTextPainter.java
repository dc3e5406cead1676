/*
 * Shared layout helpers for text painters: a border of 5% of the smaller frame side, start points,
 * per-line positions, and font sizes scaled to the frame width.
 */
package org.op.video.filter;

import java.util.List;

import org.op.video.processor.Image2Process;

public abstract class FilterTextPainter {
	public static final double BORDERPCT = 0.05;

	public abstract void drawText(Image2Process image2Process, List<FormattedText> textList, boolean useAwt);
	
	/**
	 * e.g. 1920x1080 gives min(96, 54) = 54.
	 */
	protected int getBorder(int srcWidth, int srcHeight) {
		return (int)Math.min(srcWidth * BORDERPCT, srcHeight * BORDERPCT);
	}
	
	protected abstract float getFontSizeMultiplier();
	
	/**
	 * hAlign 0 starts the line at bx, 1 centers it on bx and 2 ends it at bx; any other value
	 * behaves like 0.
	 */
	protected int getLineX(int width, int hAlign, int bx) {
		int x = bx;
		if (hAlign == 0)
			x = bx;
		else if (hAlign == 2)
			x = bx - width;
		else if (hAlign == 1)
			x = bx - width / 2;
		return x;
	}

	/**
	 * Returns the baseline of one line: vAlign 1 centers the block on b, 4 puts the last baseline
	 * at b, and other values stack downward from b; e.g. 2 lines of height 30 with vAlign 4 and b
	 * = 1000 give 970 and 1000.
	 */
	protected int getLineY(int line, int lines, int height, int vAlign, int b) {
		int y = b + height * (line + 1);
		if (vAlign == 3) {
			y = b + height * (line + 1); 
		} else if (vAlign == 1) {
			y = b -(lines * height) /2 + height * (line +1);
		} else if (vAlign == 4) {
			y = b -(lines * height) + height * (line +1);
		}
		return y;
	}
	
	/**
	 * Size times the painter's multiplier times frame width over original width, e.g. 12 × 4 × 960
	 * / 1920 = 24 for AWT; on any exception the size is returned unscaled.
	 */
	protected float getScaledFontSize(Image2Process image2Process, float size) {
		try {
			float userSize = size;
			
			// scaling with resulting image
			double fontScale = (double)image2Process.getMat().size().width / 
					image2Process.getJob().getOriginalSize().width;
										
			float newSize = getFontSizeMultiplier() * (float)(userSize * fontScale);
			return newSize;		
		} catch (Exception e) {
			return size;
		}
	}

	/**
	 * Align 0 or 3 starts at the border, 2 or 4 at the border in from side, 1 at the middle of
	 * side, and any other value at the border.
	 */
	protected int getStartPoint(int srcWidth, int srcHeight, int side, int align) {
		int x = getBorder(srcWidth, srcHeight);
		if (align == 0 || align == 3)
			x = getBorder(srcWidth, srcHeight);
		else if (align == 2 || align == 4)
			x = side - getBorder(srcWidth, srcHeight);
		else if (align == 1)
			x = side / 2;
		return x;
	}

}
