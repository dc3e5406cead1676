/*
 * Paints rounded corners onto each frame in place, using the color from the frame's
 * JobPartRoundedCorners. A mask is drawn once with Java2D and converted through MaskMakerCv. It is
 * kept in fields and rebuilt only when the frame size or the pixel radius changes. process then
 * hands the cached mask to ImageBlending.normal.
 */
package org.op.video.filter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.opencv.effects.ImageBlending;
import org.op.tools.app.JavaApplication;
import org.op.video.job.jobparts.JobPart;
import org.op.video.job.jobparts.JobPartRoundedCorners;
import org.op.video.processor.Image2Process;
import org.opencv.core.Mat;

public class FilterRoundedCorners extends FilterBase {
    private float[] mask = null;
    private static final String computingTimeLabel = JavaApplication.getLabel("ctroundcorners");
    /**
     * These hold the width, height and radius the current mask was built for. The value -1 forces
     * a build on first use.
     */
    private int cachedWidth = -1;
    private int cachedHeight = -1;
    private int cachedRadius = -1;

    public FilterRoundedCorners(JobPart jobPart) {
        super(jobPart);
    }

    private synchronized void updateMask(Mat original, JobPartRoundedCorners part) {

        // The radius setting is a fraction of the shorter side. Example: 0.1 on a 1920x1080 frame
        // gives 108 pixels.
        int radius = (int) (part.getRadius() * Math.min(original.width(), original.height()));

        if (mask == null || cachedHeight != original.height() || cachedWidth != original.width() || cachedRadius != radius) {

            cachedRadius = radius;

            BufferedImage imageRect = new BufferedImage(original.width(), original.height(), BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D graphics = (Graphics2D) imageRect.getGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // 1. Draw white
            graphics.setColor(Color.white);
            graphics.fillRect(0, 0, imageRect.getWidth(), imageRect.getHeight());

                // 2. Draw black rounded rectangle, leaving the corners white
            graphics.setColor(Color.black);
            // In fillRoundRect the arc width and height are diameters, so each corner's curve has
            // a radius of half the computed value.
            graphics.fillRoundRect(0, 0, imageRect.getWidth(), imageRect.getHeight(), radius, radius);

            JMat img = CvTools.getMat(imageRect);
            this.mask = new MaskMakerCv().getMask(img);
            CvTools.release(img);

            cachedHeight = original.height();
            cachedWidth = original.width();
        }
    }

    @Override
    public String getComputingTimeProcess() {
        return computingTimeLabel;
    }

    @Override
    public void process(Image2Process img) {

        JobPartRoundedCorners part = img.getJobParts().getRoundedCorners();

        if (part.isEnabled()) {

            if (CvTools.isEmpty(img.getMat())) return;
            // Radii below 0.001 leave the frame untouched and never build a mask.
            if (part.getRadius() < 0.001) return;

            Mat original = img.getMat();

            this.updateMask(original, part);

            Color c = part.getColor();
            // The frame is modified in place with opacity 1. The mask field is read outside the
            // synchronized method.
            new ImageBlending().normal(original, c, null, 1f, mask);
        }
    }
}
