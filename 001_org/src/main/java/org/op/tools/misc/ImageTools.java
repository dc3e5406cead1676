/*
 * Converts, copies, scales, loads and saves BufferedImages, logging failures through the shared
 * Logger. A bundled error image is loaded once into a static field. When conversion, loading or
 * resizing throws, that image is used as the result, always handed out as a deep copy so callers
 * never change the shared one. Saving uses either plain ImageIO writes or JPEG writes with an
 * explicit compression quality, to a file or to a stream.
 */
package org.op.tools.misc;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

import org.op.tools.logging.Logger;

public class ImageTools {

	/**
	 * Loaded from the classpath when the class initializes. ResourceLoader.getImage returns null
	 * on failure, and in that case the fallback paths return null.
	 */
	private static final BufferedImage fallbackImage = ResourceLoader.getImage(ImageTools.class.getResourceAsStream("/org/op/tools/res/img_proc_err.jpg"));
	
    /**
     * Values for resize's producedDimension argument. resize only tests for RESIZE_OUTPUT_CENTER,
     * so the crop value or any other value yields an image of the scaled size.
     */
    public static final int RESIZE_OUTPUT_CROP_TO_IMG_DIMENSION = 1;
    public static final int RESIZE_OUTPUT_CENTER = 2;

	public static BufferedImage convert(BufferedImage bi, int type) {
		if(bi == null) {
			return null;
		}
		try {
			// An image that already has the requested type is returned itself, not a copy.
			if(bi.getType() != type) {
				BufferedImage newbi = new BufferedImage(bi.getWidth(), bi.getHeight(), type);
				// Drawing into a new image of the target type lets Java2D do the pixel conversion.
				newbi.getGraphics().drawImage(bi, 0, 0, null);		
				return newbi;
			}
		} catch (Exception e) {
			Logger.getLogger().log(e);
			bi = fallbackImage;
			bi = deepCopy(bi);
		}
		return bi;
	}
	
	
    /**
     * A failed copy retries with the fallback image; if copying the fallback also fails, for
     * example because it is null, null is returned.
     */
    public static BufferedImage deepCopy(BufferedImage bi) {
    	while (true) {
	    	try { 
		        ColorModel cm = bi.getColorModel();
		        boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
		        // copyData(null) allocates a new raster, so the copy shares no pixel data with the
		        // source; the result carries no properties.
		        WritableRaster raster = bi.copyData(null);
		        return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
	    	}
			catch (Exception e2) {
				Logger.getLogger().log(e2);
				if (bi == fallbackImage) {
					return null;
				}
				// retry with the fallback image
				bi = fallbackImage;
			}
    	}
    }
	
    public static BufferedImage loadJpeg(String path) throws IOException {
    	try {
			File f = new File(path);
			// ImageIO.read returns null rather than throwing when no registered reader handles the
			// file, and that null is passed through; only exceptions produce the fallback copy.
			return ImageIO.read(f);
		} catch (Exception e) {
			Logger.getLogger().log(e);
			return deepCopy(fallbackImage);
		}
    }

    /**
     * resize image to given maximum dimension
     * 
     * @param img
     *            the image
     * @param maxWidth
     *            max dimension
     * @param maxHeight
     *            max dimension
     * @param producedDimension
     *            RESIZE_OUTPUT_CENTER centers the scaled image on a canvas of
     *            maxWidth x maxHeight, any other value produces an image of
     *            the scaled dimension
     * @return resized image
     */
	public static BufferedImage resize(BufferedImage img, int maxWidth, int maxHeight, int producedDimension) {
        if(img == null) {
            return null;
        }
        try {
    		int width = maxWidth;
    		int height = maxHeight;
    		double imgWidth  = img.getWidth();
            double imgHeight = img.getHeight();
            // The smaller of the two ratios fits the whole image inside the box and keeps its
            // aspect ratio; images are scaled up as well as down.
            double factor = Math.min(width / imgWidth, height / imgHeight);
            double factorX = factor;
            double factorY = factor;
            // The limiting side stays at its maximum and the other one is truncated to an int,
            // with that axis's factor recomputed so the drawing fills whole pixels exactly.
            if(width / imgWidth < height / imgHeight) {
                // For example, a 400x200 image into a 100x100 box gives a factor of 0.25 from the
                // width. The height becomes (int)(0.25*200)=50 and factorY stays 0.25. With
                // RESIZE_OUTPUT_CENTER the image lands at x=0, y=(100-50)/2=25.
                height = (int) (factorY*imgHeight);
                factorY = (double)height/imgHeight;
            } else if(width / imgWidth > height / imgHeight) {
                width  = (int) (factorX*imgWidth);
                factorX = (double)width/imgWidth;
            }
            // This needs a local screen device; in a headless environment it throws, and the
            // fallback copy is returned.
            GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();

            AffineTransform at;
            BufferedImage bo;
            if(producedDimension == RESIZE_OUTPUT_CENTER) {
                int x = (maxWidth-width)/2;
                int y = (maxHeight-height)/2;
                at = AffineTransform.getTranslateInstance(x, y);
                bo = gc.createCompatibleImage(maxWidth, maxHeight, Transparency.TRANSLUCENT);
            } else {
                at = AffineTransform.getTranslateInstance(0,0);
                bo = gc.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
            }
            // The scale is added after the translation, so the offset is in output pixels and the
            // image is scaled about its own origin.
            at.scale(factorX, factorY);

            Graphics2D g = bo.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            // The white fill shows in the centering margins and behind any transparent pixels of
            // the source.
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, bo.getWidth(), bo.getHeight());
            g.drawRenderedImage(img, at);
            g.dispose();
            return bo;
        } catch (Exception e) {
            Logger.getLogger().log(e);
            return deepCopy(fallbackImage);
        }
	}
	
    public static void saveJpeg(BufferedImage img, String path) throws IOException {
        try {
            ImageIO.write(img, "jpg", new File(path));
        } catch (Exception e) {
            Logger.getLogger().log(e);
        }
    }

    public static void savePng(BufferedImage img, String path) throws IOException {
        try {
            ImageIO.write(img, "png", new File(path));
        } catch (Exception e) {
            Logger.getLogger().log(e);
        }
    }

    public static BufferedImage toBufferedImage(Image image) {
        // Other Image types are drawn once into a new ARGB image of their reported size.
        if( image instanceof BufferedImage )
            return((BufferedImage)image);

        BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bufferedImage.createGraphics();
        g2.drawImage(image, 0, 0, null);
        g2.dispose();
        return bufferedImage;
    }

    public static void writeJpegToFile(BufferedImage img, String outfile, float jpegQuality) throws IOException {
        ImageWriter w = null;
        FileImageOutputStream fios = null;
        File file = new File(outfile);
        try {
            // Obtain image write parameters
            Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName("jpg");
            // Uses the first JPEG writer ImageIO offers; quality runs from 0 to 1, and higher
            // values give better quality and larger files.
            w = iter.next();
            ImageWriteParam param = w.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(jpegQuality);

            // File output
            fios = new FileImageOutputStream(file);
            w.setOutput(fios);
            w.write(null, new IIOImage(img, null, null), param);
        } catch (Exception e) {
            Logger.getLogger().log(e);
            // If the explicit-quality write fails, a plain ImageIO write at default quality is
            // tried on the same file.
            try {
                ImageIO.write(img, "jpg", file);
            } catch (Exception e2) {
                Logger.getLogger().log(e2);
            }
        } finally {
            if (w != null) w.dispose();
            if(fios != null) fios.close();
        }
    }
    
    /**
     * The ImageOutputStream is closed and the writer disposed also when write throws; the given
     * stream itself stays open.
     */
    public static void writeJpegToStream(BufferedImage img, BufferedOutputStream bs, float jpegQuality) throws IOException {
        ImageWriter w = null;
        ImageOutputStream ios = null;
        try {
            ios = ImageIO.createImageOutputStream(bs);
            
            // Obtain image write parameters
            Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName("jpeg");
            w = iter.next();
            
            ImageWriteParam param = w.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(jpegQuality);
            
            // Stream output
            w.setOutput(ios);
            w.write(null, new IIOImage(img, null, null), param);
        } catch (Exception e) {
            Logger.getLogger().log(e);
        } finally {
            if (w != null) w.dispose();
            if (ios != null) ios.close();
        }
    }
    
}
