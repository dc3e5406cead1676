/*
 * Applies the rotate-and-crop step of a job to one frame: optional horizontal and vertical flips,
 * then a rotation, then a crop given as fractions of the frame, then a final size correction.
 * process drives the sequence and reads every setting from the frame's own JobPartRotate. Right
 * angles are done exactly with transpose and flip, and for videos that are not vertical the turned
 * frame is scaled and padded back into the original frame shape. Any other angle goes through an
 * affine warp onto a larger canvas, followed by a cut-out computed by calcRect from FilterTrans2D.
 */
package org.op.video.filter;

import java.awt.Rectangle;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.opencv.track.Trans2D;
import org.op.tools.app.JavaApplication;
import org.op.tools.general.RandomError;
import org.op.tools.numbers.MathTools;
import org.op.tools.numbers.Rectangle4d;
import org.op.video.job.jobparts.JobPart;
import org.op.video.job.jobparts.JobPartRotate;
import org.op.video.processor.Image2Process;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class FilterRotate extends FilterTrans2D {
    private static final String computingTimeLabel = JavaApplication.getLabel("ctrotate");

    /**
     * These values are used directly as OpenCV flip codes: 0 mirrors around the x-axis (upside
     * down), 1 mirrors around the y-axis (left-right).
     */
    public static final int FLIP_V = 0;
    public static final int FLIP_H = 1;

    /**
     * When false, process skips the crop step but still rotates and calls fixSize.
     */
    private boolean crop = true;

    public FilterRotate(JobPart jobPart) {
        super(jobPart);
    }

    /**
     * Resizes the image to the adjusted size when it deviates from it by less than 2 percent.
     */
    public void fixSize(Image2Process img) {

        JobPartRotate cropRotate  = img.getJobParts().getRotateCrop();
        if (cropRotate == null) return;

        Size adjusted = cropRotate.getAdjustedSize();

        int diffW = Math.abs(img.getMat().width() - (int)adjusted.width);
        int diffH = Math.abs(img.getMat().height() - (int)adjusted.height);

        // Either dimension alone can trigger the resize. Example: adjusted width 1920 gives a
        // threshold of 38, so a 1910-wide frame (diff 10) is resized, while an exact match or a
        // 1700-wide frame is left alone.
        if (diffW > 0 && diffW < (int)(0.02 * adjusted.width) || diffH > 0 && diffH < (int)(0.02 * adjusted.height))
            img.setMat(CvTools.resize(img.getMat(), adjusted));
    }

    @Override
    public String getComputingTimeProcess() {
        return computingTimeLabel;
    }

    @Override
    public void process(Image2Process img) {
        if (img.getJobParts().getRotateCrop().isEnabled()) {
            if (CvTools.isEmpty(img.getMat())) return;

            RandomError.exception();
            Image2Process parent = (Image2Process) RandomError.makeNull(img);

            // Flips run in place, before the rotation.
            if (parent.getJobParts().getRotateCrop().isFlipH())
                Core.flip(parent.getMat(), parent.getMat(), FLIP_H);
            if (parent.getJobParts().getRotateCrop().isFlipV())
                Core.flip(parent.getMat(), parent.getMat(), FLIP_V);

            // The rotation may replace the frame's Mat, so the crop below reads the size after
            // rotation.
            rotate(parent, parent.getJobParts().getRotateCrop().getAngle());

            Image2Process parentFiltered = parent;
            if (crop) {
                Rectangle4d cropRect = parentFiltered.getJobParts().getRotateCrop().getCropRect();

                try {
                    Mat original = parentFiltered.getMat();
                    int width = original.width();
                    int height = original.height();
                    // The crop rectangle holds fractions of the frame. Example: width 1000 with x
                    // 0.1 and w 0.8 gives a pixel x of 100 and a width of 800.
                    Rectangle rect = new Rectangle((int) (width * cropRect.x), (int) (height * cropRect.y), (int) (width * cropRect.w), (int) (height * cropRect.h));

                    // A rectangle covering the whole frame skips the copy.
                    if (rect.x != 0 || rect.y != 0 || rect.width != width || rect.height != height) {
                        Mat cutImg = CvTools.createMat();

                        // Width and height are clamped first, to at least 2 pixels and at most the
                        // frame size. x and y are then limited so the rectangle stays inside the
                        // frame.
                        rect.width = MathTools.clamp(rect.width, 2, width);
                        rect.height = MathTools.clamp(rect.height, 2, height);
                        rect.x = MathTools.clamp(rect.x, 0, width - rect.width);
                        rect.y = MathTools.clamp(rect.y, 0, height - rect.height);

                        // getRectSubPix takes the center of the region, so the top-left corner is
                        // converted by adding half the size.
                        CvTools.getRectSubPix(original, new Size(rect.width, rect.height), new Point(rect.x + rect.width / 2, rect.y + rect.height / 2), cutImg);
                        parentFiltered.setMat(cutImg);
                    }
                } catch (Exception e) {
                    JavaApplication.log(e);
                }
            }

            fixSize(parentFiltered);
        }
    }

    public void rotate(Image2Process img, double angle) {
        boolean rot90 = false;
        double width = img.getMat().size().width;
        double height = img.getMat().size().height;

        // Angles of 90, 180, 270 and -90 (and -180) take the exact paths below and set rot90 so
        // the interpolated warp is skipped. The 270 branch is a 180 turn followed by one more
        // clockwise quarter turn.
        if (MathTools.equals(angle, 90.0)) {
            rotate90(img.getMat());
            resizeAndPad(img, width, height);
            rot90 = true;
        } else if (MathTools.equals(angle, 180.0) || MathTools.equals(angle, -180.0)) {
            rotate180(img);
            rot90 = true;
        } else if (MathTools.equals(angle, 270.0) || MathTools.equals(angle, -90.0)) {
            rotate180(img);
            rot90 = true;
            rotate90(img.getMat());
            resizeAndPad(img, width, height);
        }

        if (!rot90) {
            // The sign is negated because OpenCV treats a positive angle as counter-clockwise,
            // while a positive angle here turns clockwise, matching rotate90.
            double angleDeg = -angle;
            if (Math.abs(angleDeg) > 0.01) {
                img.getJob().getInputFile().isImage();

                Size size = img.getMat().size();
                double h = size.height;
                double w = size.width;

                // The rotation is around the image center, and the result goes onto a canvas twice
                // the width and height. calcRect then picks the region to keep.
                Mat trans = Imgproc.getRotationMatrix2D(new Point(w / 2.0, h / 2.0), angleDeg, 1.0);
                Mat rotated = CvTools.createMat();
                Imgproc.warpAffine(img.getMat(), rotated, trans, new Size(w * 2, h * 2), Imgproc.INTER_CUBIC);

                Rectangle rect = calcRect(w, h, new Trans2D(0, 0, angleDeg / 180 * Math.PI), true);
                Mat rot = CvTools.createMat();
                Imgproc.getRectSubPix(rotated, new Size(rect.width, rect.height), new Point(rect.x + rect.width / 2, rect.y + rect.height / 2), rot);
                img.setMat(rot);
                CvTools.release(rotated);
            }
        }
    }

    public void rotate180(Image2Process img) {
        rotate90(img.getMat());
        rotate90(img.getMat());
    }

    /**
     * Fits the rotated image of a horizontal video into the given frame size and pads it with black borders.
     */
    private void resizeAndPad(Image2Process img, double width, double height) {
        // Images and vertical videos keep the swapped dimensions of the rotated frame.
        if (img.getJob().getInputFile().isImage() || img.getJob().isVertical()) {
            return;
        }

        Mat mat = img.getMat();
        int heightOld = mat.height();
        int widthOld = mat.width();

        // width and height are the frame size before the quarter turn. Example: a 1920x1080 frame
        // becomes 1080x1920, ratio is about 1.78, and heightOld 1920 exceeds 1080. The frame is
        // scaled to about 607x1080 and padded by (1920-607)/2 = 656 black columns on each side.
        double ratio = width / height;
        int heightDiff = 0;
        int widthDiff = 0;
        Mat resized;
        if (ratio >= 1) {
            if (heightOld > height) {
                resized = CvTools.resize(mat, new Size(height / ratio, height));
                CvTools.release(mat);
                widthDiff = (int) Math.abs(resized.width() - width) / 2;
            } else {
                resized = CvTools.resize(mat, new Size(width, height / ratio));
                CvTools.release(mat);
                heightDiff = (int) Math.abs(resized.height() - height) / 2;
            }
        } else if (widthOld > width) {
            resized = CvTools.resize(mat, new Size(width, width * ratio));
            CvTools.release(mat);
            heightDiff = (int) Math.abs(resized.height() - height) / 2;
        } else {
            resized = CvTools.resize(mat, new Size(height * ratio, height));
            CvTools.release(mat);
            widthDiff = (int) Math.abs(resized.width() - width) / 2;
        }

        JMat dest = CvTools.createMat((int) width, (int) height, resized.type());
        // Equal borders go on both sides, so an odd difference leaves the result one pixel smaller
        // than the target. The value 0 pads with black.
        Core.copyMakeBorder(resized, dest, heightDiff, heightDiff, widthDiff, widthDiff, Core.BORDER_CONSTANT, new Scalar(0));
        CvTools.release(resized);
        img.setMat(dest);
    }

    public void rotate90(Mat source) {
        if (source.width() <= 0 || source.height() <= 0) return;
        Core.transpose(source, source);  // Transpose into source
        Core.flip(source, source, 1);    // Flip around the y-axis
        // Source is rotated 90 degrees clockwise
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

}
