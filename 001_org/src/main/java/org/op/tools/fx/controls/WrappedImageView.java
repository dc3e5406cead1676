/*
 * Makes an ImageView act as a resizable layout node. The parent's resize call sets the fit width
 * and height, and because the ratio is preserved, the image scales to fit inside that box. Its
 * preferred size is the image's natural size, its minimum is 40 and its maximum is 16384 in each
 * direction.
 */
package org.op.tools.fx.controls;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * ImageView that can be resized by its parent, keeping the aspect ratio.
 */
public class WrappedImageView extends ImageView
{
    public WrappedImageView() {
        setPreserveRatio(true);
    }
    
    @Override
    public boolean isResizable() {
           return true;
    }

    @Override
    public double minWidth(double height) {
           return 40;
    }

    @Override
    public double minHeight(double width) {
           return 40;
    }

    @Override
    public double prefWidth(double height) {
           final Image image = getImage();
           // With no image, the preferred size falls back to the 40x40 minimum.
           if (image == null) {
                  return minWidth(height);
           }
           return image.getWidth();
    }

    @Override
    public double prefHeight(double width) {
           final Image image = getImage();
           if (image == null) {
                  return minHeight(width);
           }
           return image.getHeight();
    }

    @Override
    public double maxWidth(double height) {
           return 16384;
    }

    @Override
    public double maxHeight(double width) {
           return 16384;
    }

    @Override
    public void resize(double width, double height) {
           // When aspect ratios differ, only one side fills the box; for example, a 200x100 image
           // given 100x100 is drawn at 100x50.
           setFitWidth(width);
           setFitHeight(height);
    }
    
}
