/*
 * Draws text with AWT. renderText paints every text of a list into a transparent ARGB layer the
 * size of the frame. drawText converts the frame to a BufferedImage, composites that layer over it
 * and copies the result back into the frame's Mat. Layers are cached per list, so a list seen
 * again reuses its layer.
 */
package org.op.video.filter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.video.processor.Image2Process;
import org.opencv.core.Mat;

public class FilterTextPainterAwt extends FilterTextPainter {
	/**
	 * Keyed by list equality and never emptied, so a layer keeps the size of the first frame that
	 * rendered its list.
	 */
	private final HashMap<List<FormattedText>, BufferedImage> textImageCache = 
			new HashMap<List<FormattedText>, BufferedImage>();
	
	@Override
	public void drawText(Image2Process image2Process, List<FormattedText> textList, boolean useAwt) {
		BufferedImage textImage = renderText(image2Process, textList);
		
		BufferedImage image = CvTools.getImage(image2Process.getMat());
		Graphics2D grForImage = image.createGraphics();
		enableAntialiasing(grForImage);
		AlphaComposite aComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1);
		grForImage.setComposite(aComp);
		grForImage.drawImage(textImage, 0, 0, null);
		
		// The drawing went into a converted image, so it is copied back into the frame's own Mat.
		JMat mat = CvTools.getMat(image);
		mat.copyTo(image2Process.getMat());
		CvTools.release(mat);
	}
	
	@Override
	protected float getFontSizeMultiplier() {
		return 4;
	}
	
	/**
	 * Synchronized so that concurrent frames with the same list render it only once and share the
	 * cache.
	 */
	private synchronized BufferedImage renderText(Image2Process image2Process, List<FormattedText> textList) {
		if (!textImageCache.containsKey(textList)) {
			Mat srcImage = image2Process.getMat();
			BufferedImage image = new BufferedImage(srcImage.width(), srcImage.height(), BufferedImage.TYPE_INT_ARGB_PRE);
			Graphics2D gr = image.createGraphics();
			gr.setBackground(new Color(0,0,0,0));
			// Clearing to a fully transparent background leaves only the text pixels opaque in the
			// layer.
			gr.clearRect(0, 0, image.getWidth(), image.getHeight());
			
			for (FormattedText text : textList) {
				enableAntialiasing(gr);				
				gr.setColor(text.getColorText());
				
				float fontSize = getScaledFontSize(image2Process, text.getFont().getSize2D());
				Font font = text.getFont().deriveFont(fontSize);
				gr.setFont(font);
				FontMetrics fm = gr.getFontMetrics();
				// Padding each newline with spaces keeps blank and trailing lines: "a\n\nb" splits
				// into "a ", " " and " b", and "a\n" into "a " and " ".
				String[] lines = text.getText().replace("\n", " \n ").split("\n");
				
				int hAlign = text.gethAlign();
				int vAlign = text.getvAlign();

				int bx = getStartPoint(srcImage.width(), srcImage.height(), srcImage.width(), hAlign);
				int by = getStartPoint(srcImage.width(), srcImage.height(), srcImage.height(), vAlign);

				// shift the start up by the font's leading and descent
				if (vAlign == 3)
					by -= (fm.getLeading() + fm.getMaxDescent());

				for (int i=0 ; i<lines.length ; i++) {
					String line = lines[i];
					int width = fm.stringWidth(line);
					int height = fm.getHeight();

					int x = getLineX(width, hAlign, bx);
					int y = getLineY(i, lines.length, height, vAlign, by);

					// The outline is the line drawn at every offset in a square of strokeRadius,
					// e.g. font size 48 gives radius 2 and 25 draws; DST_OVER puts it behind
					// pixels already in the layer.
					if (text.isStroke()) {
						AlphaComposite aCompT = AlphaComposite.getInstance(AlphaComposite.DST_OVER, 1);
						gr.setComposite(aCompT);
						int strokeRadius = Math.max((int)Math.round(fontSize * 0.04), 1);
						gr.setColor(text.getColorStroke());
						for (int sx = -strokeRadius; sx <= strokeRadius; sx++) {
							for (int sy = -strokeRadius; sy <= strokeRadius; sy++) {
								gr.drawString(line, x + sx, y + sy);
							}
						}
					}
					
					// The fill is drawn last, over its outline, and SRC_OVER is restored for the
					// next line.
					AlphaComposite aComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1);
					gr.setComposite(aComp);
					gr.setColor(text.getColorText());
					gr.drawString(line, x, y);
				}
			}
			textImageCache.put(textList, image);
		}
		return textImageCache.get(textList);
	}

	private static void enableAntialiasing(Graphics2D gr) {
		gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}
}
