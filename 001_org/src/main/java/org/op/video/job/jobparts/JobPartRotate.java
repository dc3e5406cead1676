/*
 * Holds rotation, flip and crop settings and works out the output frame size they produce. The
 * crop is a rectangle in fractions of the rotated frame. It can be tied to an aspect ratio given
 * as two integers, and applyAspectRatio then reshapes it whenever the crop, the ratio or the lock
 * changes. computeAdjustedSize derives pixel sizes from the job's original size, and
 * getRecommendedSize and setAngle use it to pick or push an output size. Changes to the angle and
 * the crop are wrapped in the base class's adjustSizeAffectingSetting.
 */
package org.op.video.job.jobparts;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.SizeAdjustingJobPart;
import org.op.opencv.track.Trans2D;
import org.op.tools.numbers.MathTools;
import org.op.tools.numbers.Rectangle4d;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.tools.properties.NpPropertyDouble;
import org.op.video.filter.FilterBase;
import org.op.video.filter.FilterRotate;
import org.op.video.job.Job;
import org.op.video.tools.CommonVideoRes;
import org.opencv.core.Size;

public class JobPartRotate extends SizeAdjustingJobPart
{
    /**
     * Fractions of the rotated frame, with x and y in 0..1 and width and height kept within 1 - x
     * and 1 - y by setCropRect. (0, 0, 1, 1) means no crop.
     */
    private final Rectangle4d cropRect = new Rectangle4d(0, 0, 1, 1);
    private final NpPropertyDouble angle = new NpPropertyDouble(jobChange, 0d);
    private final NpPropertyBoolean flipV = new NpPropertyBoolean(jobChange, false);
    private final NpPropertyBoolean flipH = new NpPropertyBoolean(jobChange, false);
    /**
     * The ratio terms matter only while the lock is on. setAspectFromJobOriginalSize stores raw
     * pixel counts such as 1920:1080, not a reduced ratio.
     */
    private boolean aspectRatioLocked = false;
    private int aspectW = 1;
    private int aspectH = 1;
    /**
     * Makes setOriginalSize take the job's size at most once, even if it is called repeatedly.
     */
    private boolean originalSizeSet = false;

    public JobPartRotate(Job job, boolean readOnly, boolean isGame)
    {
        super(job, readOnly, isGame);
    }

    public NpPropertyDouble angleProperty()
    {
        return angle;
    }

    @Override
    public void copyTo(JobPart otherJobPart)
    {
        if (otherJobPart instanceof JobPartRotate)
        {
            JobPartRotate otherCropRotate = (JobPartRotate) otherJobPart;
            // Aspect and lock are copied before the crop rectangle, so the copied crop is reshaped
            // under the copied ratio. The angle follows afterwards.
            otherCropRotate.setAspect(getAspectW(), getAspectH());
            otherCropRotate.setAspectRatioLocked(isAspectRatioLocked());
            otherCropRotate.setCropRect(getCropRect());
            otherCropRotate.setAngle(getAngle());
            otherCropRotate.setEnabled(isEnabled());
            otherCropRotate.setFlipH(isFlipH());
            otherCropRotate.setFlipV(isFlipV());
        }
    }

    private void applyAspectRatio()
    {
        if (aspectRatioLocked && job.getOriginalSize() != null)
        {
            double a = (double) aspectW / (double) aspectH;
            double originalAspect = getJob().getOriginalAspectRatio();
            // Height is chosen so the crop's pixel shape matches aspectW:aspectH. For a 16:9
            // source (about 1.778), a 1:1 ratio and width 0.5, height is 0.5 / 1 * 1.778 = 0.889,
            // which gives 960 by 960 pixels on 1920x1080.
            double newHeight = cropRect.w / a * originalAspect;
            // When the new height would run past the bottom edge, height is instead filled to the
            // edge and width is recomputed from it.
            if (cropRect.y + newHeight <= 1d)
            {
                cropRect.h = newHeight;
            }
            else
            {
                cropRect.h = 1 - cropRect.y;
                // For example, with y = 0.5, height becomes 0.5 and width 0.5 * 1 / 1.778 = 0.281,
                // which gives 540 by 540 pixels on 1920x1080.
                cropRect.w = (cropRect.h * a) / originalAspect;
            }
        }
    }

    public NpPropertyBoolean flipHProperty()
    {
        return flipH;
    }

    public NpPropertyBoolean flipVProperty()
    {
        return flipV;
    }

    public double getAdjustedAspect()
    {
        Size size = getAdjustedSize();
        double a = size.width / size.height;
        return a;
    }

    @Override
    public Size getAdjustedSize()
    {
        return computeAdjustedSize(true);
    }

    /**
     * Returns null without an original size. For 0 or ±180 degrees the size stays unchanged, a
     * quarter turn may swap the sides, and any other angle uses the bounding rectangle of the
     * rotated frame.
     */
    private Size computeAdjustedSize(boolean corpped)
    {
        if (job != null && job.getOriginalSize() != null)
        {
            double originalWidth = job.getOriginalSize().width;
            double originalHeight = job.getOriginalSize().height;

            Size outSize = new Size(originalWidth, originalHeight);

            if (is90())
            {
                // Images always swap sides at a quarter turn.
                if(job.getInputFile().isImage())
                {
                    outSize = new Size(outSize.height, outSize.width);
                }
                else if (originalWidth < originalHeight)
                {
                    outSize = new Size(outSize.height, outSize.width);
                }
                else
                {
                    outSize = new Size(outSize.width, outSize.height);
                }
            }
            else if (!is180())
            {
                // Degrees are converted to radians, and the size of the rectangle FilterRotate
                // computes for the rotated frame is used as the output.
                Rectangle r = new FilterRotate(this).calcRect(originalWidth, originalHeight, new Trans2D(0, 0, angle.get() / 180d * Math.PI), true);
                outSize = new Size(r.width, r.height);
            }

            Size size = outSize;
            if (corpped)
            {
                // The crop fractions scale the rotated size. For example, 1920x1080 with a 0.5 by
                // 0.5 crop gives 960x540.
                size = new Size(size.width * cropRect.w, size.height * cropRect.h);
            }
            return size;
        }
        return null;
    }

    public double getAngle()
    {
        return angle.get();
    }

    public int getAspectH()
    {
        return aspectH;
    }

    public int getAspectW()
    {
        return aspectW;
    }

    public Rectangle4d getCropRect()
    {
        return cropRect;
    }

    @Override
    public List<FilterBase> getFilters(boolean isRightSideOfCompare, Size originalSize)
    {
        List<FilterBase> f = new ArrayList<>();
        f.add(new FilterRotate(this));
        return f;
    }

    public double getOriginalAspect()
    {
        return getJob().getOriginalAspectRatio();
    }

    public Size getRecommendedSize()
    {
        try
        {
            Size s = getAdjustedSize();
            double maxW = job.getOriginalSize().width;
            if (s.width <= maxW)
            {
                if(job.getInputFile().isImage()) // images keep their exact size
                {
                    return s;
                }
                else
                {
                    // Videos have their width snapped to a common video width, and the height
                    // comes from the source's own aspect ratio, not the cropped one.
                    int newWidth = CommonVideoRes.getClosestCommonWidth((int) s.width);

                    double aspect = job.getOriginalSize().width / job.getOriginalSize().height;
                    s = new Size(newWidth, newWidth / aspect);

                    return s;
                }
            }
            else
            {
                // A result wider than the source is never upscaled; the original size, turned at a
                // quarter turn, is returned instead.
                s = is90() ? new Size(job.getOriginalSize().height, job.getOriginalSize().width) : job.getOriginalSize();
            }
            return s;
        }
        catch (Exception e)
        {
        }
        return job.getOriginalSize();
    }

    public Rectangle getRotCropRectCoordinates()
    {
        double originalWidth = job.getOriginalSize().width;
        double originalHeight = job.getOriginalSize().height;

        Rectangle r = new FilterRotate(this).calcRect(originalWidth, originalHeight, new Trans2D(0, 0, angle.get() / 180d * Math.PI), true);
        // The crop offsets are scaled by the uncropped rotated size and added to the rotated
        // rectangle's origin. This needs a non-null original size.
        Size size = computeAdjustedSize(false);

        int xx = r.x + (int) (cropRect.x * size.width);
        int yy = r.y + (int) (cropRect.y * size.height);
        int w = (int) (cropRect.w * size.width);
        int h = (int) (cropRect.h * size.height);

        return new Rectangle(xx, yy, w, h);
    }

    public void initAspect()
    {
        // The ratio is locked for videos and unlocked for images. If the job's size cannot be
        // read, the ratio falls back to 1:1.
        aspectRatioLocked = !job.getInputFile().isImage();
        try
        {
            setAspectFromJobOriginalSize(job);
        }
        catch (Exception e)
        {
            aspectW = 1;
            aspectH = 1;
        }
    }

    public boolean is180()
    {
        // MathTools.equals decides the comparisons, so 0, 180 and -180 all keep the frame's sides
        // as they are.
        return (MathTools.equals(angle.get(), 0d) || MathTools.equals(angle.get(), 180d) || MathTools.equals(angle.get(), -180d)) ? true : false;
    }

    public boolean is90()
    {
        // 90, -90 and 270 count as quarter turns, and computeAdjustedSize may swap the sides for
        // them.
        return (MathTools.equals(angle.get(), 90d) || MathTools.equals(angle.get(), -90d) || MathTools.equals(angle.get(), 270d)) ? true : false;
    }

    public boolean isAspectRatioLocked()
    {
        return aspectRatioLocked;
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    public boolean isDesiredAspectDifferentFromOriginal()
    {
        // Ratios closer than 0.01 count as equal, so 1.7778 against 1.0 differs, but 1.7778
        // against 1.775 does not.
        if (Math.abs(getAdjustedAspect() - getOriginalAspect()) > 0.01d)
        {
            return true;
        }
        return false;
    }

    public boolean isFlipH()
    {
        return flipH.get();
    }

    public boolean isFlipV()
    {
        return flipV.get();
    }

    @Override
    public boolean needsAnalysis()
    {
        return false;
    }

    @Override
    public void reset()
    {
        setEnabled(false);

        // set default values
        setCropRect(new Rectangle4d(0, 0, 1, 1));
        setAngle(0);
        setFlipH(false);
        setFlipV(false);
    }

    public void setAngle(double angle)
    {

        // Only a different value triggers the update, and the angle is written inside
        // adjustSizeAffectingSetting.
        if (this.angle.get() != angle)
        {
            adjustSizeAffectingSetting(new Runnable()
            {
                @Override
                public void run()
                {
                    JobPartRotate.this.angle.set(angle);

                }
            });

            job.changed(doUpdateJobThumbnail);
            // The output size is pushed to the job after the new angle is in place, so
            // getAdjustedSize already reflects it. A disabled part leaves the output settings
            // alone.
            if (isEnabled())
            {
                job.getOutputSettings().setOutSize(getAdjustedSize());
            }
        }
    }

    public void setAspect(int aspectW, int aspectH)
    {
        if (aspectH != this.aspectH || aspectW != this.aspectW)
        {

            this.aspectW = aspectW;
            this.aspectH = aspectH;
            applyAspectRatio();
            job.changed(doUpdateJobThumbnail);
        }
    }

    protected void setAspectFromJobOriginalSize(Job job)
    {
        aspectH = (int) job.getOriginalSize().height;
        aspectW = (int) job.getOriginalSize().width;
        aspectRatioLocked = !job.getInputFile().isImage(); // lock aspect ratio only for videos
        originalSizeSet = true;
        job.changed(doUpdateJobThumbnail);
    }

    public void setAspectRatioLocked(boolean aspectRatioLocked)
    {
        if (aspectRatioLocked != this.aspectRatioLocked)
        {
            this.aspectRatioLocked = aspectRatioLocked;
            applyAspectRatio();
            job.changed(doUpdateJobThumbnail);
        }
    }

    public void setCropRect(Rectangle4d cropRect)
    {
        // The caller's rectangle is clamped in place, so the object passed in is changed as well.
        cropRect.x = MathTools.clamp(cropRect.x, 0d, 1d);
        cropRect.y = MathTools.clamp(cropRect.y, 0d, 1d);
        cropRect.w = MathTools.clamp(cropRect.w, 0d, 1d - cropRect.x);
        cropRect.h = MathTools.clamp(cropRect.h, 0d, 1d - cropRect.y);

        // The comparison runs after clamping. Values that clamp back to the stored rectangle cause
        // no update and no job notification.
        if (cropRect.x != this.cropRect.x || cropRect.y != this.cropRect.y || cropRect.h != this.cropRect.h || cropRect.w != this.cropRect.w)
        {
            adjustSizeAffectingSetting(new Runnable()
            {
                @Override
                public void run()
                {

                    JobPartRotate.this.cropRect.x = cropRect.x;
                    JobPartRotate.this.cropRect.y = cropRect.y;
                    JobPartRotate.this.cropRect.w = cropRect.w;
                    JobPartRotate.this.cropRect.h = cropRect.h;
                    // The aspect lock may override the height just copied, and it may also
                    // override the width when the crop reaches the bottom edge.
                    applyAspectRatio();
                }
            });

            job.changed(doUpdateJobThumbnail);
        }
    }

    @Override
    public void setEnabled(boolean enable)
    {
        super.setEnabled(enable);
    }

    public void setFlipH(boolean flip)
    {
        this.flipH.set(flip);
    }

    public void setFlipV(boolean flip)
    {
        this.flipV.set(flip);
    }

    public void setOriginalSize()
    {
        // Runs setAspectFromJobOriginalSize only once; after that the flag is set, and aspect and
        // lock stay as the user changed them.
        if (!originalSizeSet)
        {
            setAspectFromJobOriginalSize(job);
        }
    }
}
