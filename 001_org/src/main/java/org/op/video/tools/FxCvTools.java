/*
 * Converts images between OpenCV Mats, JavaFX Images and AWT BufferedImages, and maps AWT fonts
 * and colors to JavaFX ones. Mat to Image goes through an encoded stream from CvTools; Image to
 * Mat goes through a BufferedImage. Failed conversions give a shared fallback image or a copy of
 * CvTools.IMGPROCERR instead of an exception.
 */
package org.op.video.tools;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.app.JavaApplication;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class FxCvTools {
  /**
   * Built once from CvTools.IMGPROCERR and returned whenever a Mat or byte buffer cannot become an
   * Image.
   */
  private static final Image fallbackImage = getImage(CvTools.IMGPROCERR);

  /** take Mat, return image */
  public static Image getImage(Mat m) {
    if (m==null) {
      JavaApplication.log("m==null");
      return fallbackImage;
    }
    InputStream isImg = CvTools.getImageInputStream(m);
    if (isImg==null) {
      JavaApplication.log("imageInputStream==null");
      return fallbackImage;
    }
    Image fxImg = new Image(isImg);
    // The JavaFX Image constructor has finished reading the stream by now, so it can be closed;
    // close errors are ignored.
    try {isImg.close();} catch (IOException e) {}
    return fxImg;
  }

  /** take image, returns Mat */
  public static JMat getMat(Image img) {
    try {
      BufferedImage bImg = SwingFXUtils.fromFXImage(img, null);
      return CvTools.getMat(bImg);
    } catch (Exception e) {
      JavaApplication.log(e);
      return CvTools.clone(CvTools.IMGPROCERR);
    }
  }

  /**
   * Copies pixel by pixel in BGR order into an 8-bit 3-channel Mat and drops alpha; a component of
   * 1.0 becomes 255, stored in the byte as -1.
   */
  @Deprecated
  public static Mat getMat_OLD(Image img) {
    try {
      int width = (int) img.getWidth();
      int height = (int) img.getHeight();
      PixelReader pixelReader = img.getPixelReader();
      int matType = CvType.CV_8UC3;
      Mat mat = CvTools.createMat(height, width, matType);
      for (int x = 0; x < width; x++)
      {
        for (int y = 0; y < height; y++)
        {
          Color color = pixelReader.getColor(x, y);
          byte bgr[] = new byte[3];
          bgr[0] = (byte) (color.getBlue()*255); // blue
          bgr[1] = (byte) (color.getGreen()*255); // green
          bgr[2] = (byte) (color.getRed()*255); // red
          mat.put(y, x, bgr);
        }

      }
      return mat;
    } catch (Exception e) {
      JavaApplication.log(e);
      return CvTools.clone(CvTools.IMGPROCERR);
    }
  }

  public static Image getImage(byte[] buffer) {
    try {
      InputStream is = new ByteArrayInputStream(buffer);
      return new Image(is);
    } catch (Exception e) {
      JavaApplication.log(e);
      return fallbackImage;
    }
  }

  /**
   * Only bold and italic carry over, and the point size is copied unchanged.
   */
  public static Font getFxFontFromAwt(java.awt.Font font) {
    FontWeight weight = FontWeight.NORMAL;
    if (font.isBold()) weight = FontWeight.BOLD;
    FontPosture posture = FontPosture.REGULAR;
    if (font.isItalic()) posture = FontPosture.ITALIC;

    Font fxFont = Font.font(font.getFamily(), weight, posture, font.getSize());
    return fxFont;
  }

  /**
   * Each 0-255 AWT channel, alpha included, is divided by 255 to fit the JavaFX 0-1 range.
   */
  public static Color getFxColorFromAwt(java.awt.Color color) {
    Color fxCol = new Color(
        color.getRed()/255d,
        color.getGreen()/255d,
        color.getBlue()/255d,
        color.getAlpha()/255d
    );
    return fxCol;
  }

  /**
   * Goes through getImage, so a null Mat yields the fallback picture.
   */
  public static BufferedImage getBufferedImage(Mat mat) {
    return SwingFXUtils.fromFXImage(getImage(mat), null);
  }

}
