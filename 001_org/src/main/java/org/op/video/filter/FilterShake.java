/*
 * Stabilizes video frames using the per-frame motion transforms stored in the job's JobPartShake.
 * setJobPart inverts and adjusts those transforms. computeCropRect then derives a per-frame crop
 * rectangle, smoothed over neighboring frames, plus one overall crop that every frame shares.
 * process warps each frame by its transform, crops it with either the per-frame or the shared
 * rectangle scaled to the frame's resolution, and returns it at its original size. setJob must run
 * before setJobPart, because setJobPart reads the job's original size.
 */
package org.op.video.filter;

import java.awt.Rectangle;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.track.Trans2D;
import org.op.tools.app.JavaApplication;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPart;
import org.op.video.job.jobparts.JobPartShake;
import org.op.video.processor.Image2Process;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class FilterShake extends FilterTrans2D {
    /**
     * Indexed by frame number. cropRects has the same length and is rebuilt on every
     * computeCropRect call.
     */
    private Trans2D[] transforms = null;
    private Rectangle[] cropRects = null;
    private Rectangle smallestRect = null;

    private final boolean        resizeOutput;
    private int                smoothRadius = 0;
    private Job                job = null;
    private static final String computingTimeLabel = JavaApplication.getLabel("ctshake");
    private JobPartShake shakePart = null;

    public FilterShake(boolean resizeOutput, JobPart jobPart) {
        super(jobPart);
        this.resizeOutput = resizeOutput;
    }

    private Rectangle computeCropRect(double width, double height, boolean adaptive) {

        Rectangle overallCrop = new Rectangle((int)width, (int)height);

        // With no transforms, the whole frame is returned and cropRects keeps its previous value.
        if (transforms == null) return overallCrop;

        cropRects = new Rectangle[transforms.length];

        if (cropRects.length <= 0) return overallCrop;

        for (int i = 0; i < transforms.length; i++) {
            Rectangle crop = calcRect(width, height, transforms[i], true);

            // In adaptive mode, only frames inside an active cut section narrow the overall crop.
            // The per-frame rectangles are stored either way.
            if (!adaptive) {
                overallCrop = overallCrop.intersection(crop);
            } else {
                if (job.getCutSections().isFrameInActiveCutSection(i)) {
                    overallCrop = overallCrop.intersection(crop);
                }
            }
            cropRects[i] = crop;
        }

        Rectangle smallestRect = (Rectangle) cropRects[0].clone();

        Rectangle[] cropRectTemp = new Rectangle[cropRects.length];

        for (int i = 0; i < cropRects.length; i++) {
            smallestRect = smallestRect.intersection(cropRects[i]);

            Rectangle rect = cropRects[i];

            // First pass: each frame's rectangle becomes the intersection of all rectangles within
            // smoothRadius frames of it. Windows are cut off at both ends of the sequence.
            for (int k = i - smoothRadius; k <= i + smoothRadius; k++) {
                if (k >= 0 && k < cropRects.length) {
                    rect = rect.intersection(cropRects[k]);
                }
            }

            cropRectTemp[i] = rect;
        }

        // The overall crop keeps the frame's aspect ratio, so resizing it back does not stretch.
        overallCrop = fixAspectRatio(width, height, overallCrop);

        for (int i = 0; i < cropRectTemp.length; i++) {
            int xAverage = 0;
            int yAverage = 0;
            int wAverage = 0;
            int hAverage = 0;
            int count = 0;

            // Second pass: a moving average of the intersected rectangles. Example: with
            // smoothRadius 2, frame 0 averages frames 0 to 2, so count is 3. Integer division
            // truncates the averages.
            for (int k = i - smoothRadius; k <= i + smoothRadius; k++) {
                if (k >= 0 && k < cropRectTemp.length) {
                    xAverage += cropRectTemp[k].x;
                    yAverage += cropRectTemp[k].y;
                    wAverage += cropRectTemp[k].width;
                    hAverage += cropRectTemp[k].height;
                    count++;
                }
            }

            xAverage /= count;
            yAverage /= count;
            wAverage /= count;
            hAverage /= count;

            cropRects[i] = fixAspectRatio(width, height, new Rectangle(xAverage, yAverage, wAverage, hAverage));
        }

        return overallCrop;
    }

    @Override
    public String getComputingTimeProcess() {
        return computingTimeLabel;
    }

    public Rectangle getSmallestRect() {
        return smallestRect;
    }

    public Rectangle getSmallestRectInCutsections() {
        return computeCropRect(this.job.getOriginalSize().width, this.job.getOriginalSize().height, true);
    }

    @Override
    public void process(Image2Process img) {
        // A new job reloads its shake part, and with it the transforms and the overall crop.
        if (img.getJob() != job) setJob(img.getJob());

        if (img.getJobParts().getShake().isEnabled()) {
            if (CvTools.isEmpty(img.getMat())) return;

            setJobPart(img.getJobParts().getShake());

            Size sizeBefore = img.getMat().size();

            int frameNr = img.getFrameIndex();

            // Frames outside the transform range skip the warp and crop.
            if (this.transforms != null && frameNr >= 0 && frameNr < this.transforms.length) {
                // The transforms and crop rectangles are in original-size pixels. Example: a
                // 960-wide frame from a 1920-wide original gives a factor of 0.5, halving the
                // offsets and rectangle.
                double factor = img.getMat().width() / img.getJob().getOriginalSize().width;

                // The rectangle is copied so that scaling it does not change the cached per-frame
                // rectangles.
                Rectangle cropRect = new Rectangle(this.cropRects[frameNr]);

                // Without adaptive crop, every frame uses the shared overall rectangle from
                // setJobPart.
                if (!img.getJobParts().getShake().isAdaptiveCrop())
                    cropRect = new Rectangle(this.smallestRect);

                cropRect.x = (int)(cropRect.x * factor);
                cropRect.y = (int)(cropRect.y * factor);
                cropRect.width = (int)(cropRect.width * factor);
                cropRect.height = (int)(cropRect.height * factor);

                Mat currentImage = img.getMat();

                Mat dst = CvTools.createMat();

                // First compensate the movement
                Trans2D transform = this.transforms[frameNr];
                // Only the translation is scaled, because a rotation angle does not depend on
                // resolution.
                Mat trans2d = new Trans2D(transform.getX() * factor, transform.getY() * factor, transform.getA()).getMat();
                try {
                    Imgproc.warpAffine(currentImage, dst, trans2d, currentImage.size(), Imgproc.INTER_CUBIC, 0, new Scalar(0, 0, 0));
                } catch (Exception ae) {
                    JavaApplication.log(ae);
                    // If the warp fails, the frame continues unwarped, so the crop still applies.
                    dst = CvTools.clone(currentImage);
                }

                // Then crop the edges
                if (cropRect != null) {
                    // The crop only applies when the rectangle is smaller than the frame in both
                    // dimensions.
                    if (cropRect.width < currentImage.width() && cropRect.height < currentImage.height()) {
                        try {
                            dst = dst.submat(cropRect.y, cropRect.y + cropRect.height, cropRect.x, cropRect.x + cropRect.width);
                            if (this.resizeOutput) {
                                Mat resized = CvTools.resize(dst, currentImage.size());
                                CvTools.release(dst);
                                dst = resized;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                CvTools.release(trans2d);
                img.setMat(dst);
            }

            Size sizeAfter = img.getMat().size();

            // A frame that changed size, for example one cropped with resizeOutput off, is scaled
            // back to its input size.
            if (sizeBefore.width != sizeAfter.width || sizeBefore.height != sizeAfter.height) {
                img.setMat(CvTools.resize(img.getMat(), sizeBefore));
            }
        }
    }

    public void setJob(Job job) {
        this.job = job;
        setJobPart(job.getJobParts().getShake());
    }

    public synchronized void setJobPart(JobPartShake shakePart) {
        // The check compares references, so the same part object with edited settings is not
        // reprocessed.
        if (shakePart != this.shakePart) {
            this.shakePart = shakePart;

            List<Trans2D> list = shakePart.getTransList();

            transforms = null;

            if (list != null) {
                smoothRadius = this.shakePart.getZoomSmoothRadius();

                double sensitivity = this.shakePart.getSensitivity();

                // Example: a sensitivity of 0.5 gives an angle term of 0.2, and translation terms
                // of half the original width and height.
                double angleCorr = 0.4 * sensitivity;

                transforms = new Trans2D[list.size()];
                transforms = list.toArray(transforms);

                Trans2D resize = new Trans2D(sensitivity * job.getOriginalSize().width, sensitivity * job.getOriginalSize().height, angleCorr);

                for (int i = 0; i < transforms.length; i++) {
                    // Each motion transform is inverted and then combined with the
                    // sensitivity-based Trans2D to give the correction applied in process.
                    transforms[i] = transforms[i].inv();
                    transforms[i] = new Trans2D(transforms[i], resize);
                }
            }

            // The overall crop is computed non-adaptively and over the original size, and process
            // scales it per frame.
            this.smallestRect = computeCropRect(job.getOriginalSize().width, job.getOriginalSize().height, false);
        }
    }

}
