/*
 * Manages a masked overlay for a video job: a frame grabbed from the job's video, a float mask
 * stored in the job's additional data, and per-size caches of resized mask data. loadOverlay fills
 * the overlay, setMask and the overlay-source setters change inputs and empty the caches, and
 * hasValidData checks that overlay and mask fit the source before FilterMaskedOverlay uses them.
 * The part only takes effect when the static app flag is set and the instance is not read-only.
 */
package org.op.video.job.jobparts;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.tools.misc.StringTools;
import org.op.video.filter.FilterBase;
import org.op.video.filter.FilterMaskedOverlay;
import org.op.video.filter.MaskMakerCv;
import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.meta.VideoFrameReader;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class JobPartMaskedOverlay extends JobPart
{
    /**
     * Pairs one resized overlay Mat with one resized float mask for a single output size. clear()
     * releases the Mat and drops both references.
     */
    public class ResizeCache
    {
        private Mat overlay = null;
        private float[] mask = null;

        public void clear()
        {
            mask = null;
            CvTools.release(overlay);
            overlay = null;
        }

        public float[] getResizedMask()
        {
            return mask;
        }

        public Mat getResizedOverlay()
        {
            return overlay;
        }

        public void setResizedMask(float[] m)
        {
            mask = m;
        }

        /**
         * The previously held Mat is released before the new one is stored, so replacing the
         * overlay frees the old native memory.
         */
        public void setResizedOverlay(Mat o)
        {
            CvTools.release(overlay);
            overlay = o;
        }
    }

    /**
     * Global switch: when false, isEnabled always returns false and loadOverlay does nothing.
     */
    public static boolean IS_USED_BY_APP = false;
    /**
     * Upper bound, in pixels per side, for the intermediate mask that hasValidData builds before
     * scaling it up.
     */
    public static final int MAX_MASK_SIZE = 1000;
    /**
     * Keyed by output size. Every change to the mask or the overlay source clears the whole map,
     * because its entries are derived from those inputs.
     */
    private final HashMap<Size, ResizeCache> resizeCaches = new HashMap<>();
    private final boolean readOnly;
    private Mat overlay;
    private int overlayFromVideoFrameIndex = 0;
    private String overlayFromFile = "";

    public JobPartMaskedOverlay(Job job, boolean readOnly)
    {
        // The base class always gets false, and the read-only flag is kept here instead. Each
        // setter then checks it and returns early, and isEnabled uses it.
        super(job, false);

        this.readOnly = readOnly;

        // Starts with empty caches, no overlay, no file, frame index 0 and the part disabled, and
        // notifies the job.
        reset();
    }

    @Override
    public List<FilterBase> getFilters(boolean isRightSideOfCompare, Size originalSize)
    {
        List<FilterBase> filters = new ArrayList<>();
        filters.add(new FilterMaskedOverlay(this));
        return filters;
    }

    public float[] getMask()
    {
        return getJob().getAdditionalData().getOverlayMask();
    }

    public Mat getOverlay()
    {
        return overlay;
    }

    public String getOverlayFromFile()
    {
        return overlayFromFile;
    }

    public int getOverlayFromVideoFrameIndex()
    {
        return overlayFromVideoFrameIndex;
    }

    /**
     * Creates and stores an empty cache the first time a size is asked for, so the result is never
     * null.
     */
    public ResizeCache getResizeCache(Size outSize)
    {
        if (!resizeCaches.containsKey(outSize))
        {
            resizeCaches.put(outSize, new ResizeCache());
        }
        return resizeCaches.get(outSize);
    }

    public boolean hasValidData()
    {
        // Valid only when an overlay exists, its size equals the job's original size, and a
        // non-empty mask is present.
        if (overlaySizeMatches() && getMask() != null && getMask().length > 0)
        {
            // A resized mask is built only when none is cached for the overlay size and the mask's
            // length differs from overlay width times height. A mask that already has one value
            // per pixel is used as is.
            if ((resizeCaches.get(overlay.size()) == null || resizeCaches.get(overlay.size()).getResizedMask() == null) && getMask().length != overlay.height() * overlay.width())
            {
                // resize and convert masks!
                // If mask size differs: set overlay + mask (floats!)
                Size finalSize = overlay.size();

                JobPartMaskedOverlay cache = this;

                MaskMakerCv mm = new MaskMakerCv();
                // The mask is first rendered at a size fitted within 1000 by 1000, then scaled up
                // to the overlay size and turned back into floats. Without this step the mask
                // would have to be rendered at full overlay resolution.
                Size smallerSize = CvTools.fitIn(finalSize.width, finalSize.height, MAX_MASK_SIZE, MAX_MASK_SIZE);
                Mat smallMask = mm.getMask(cache.getMask(), (int) smallerSize.width, (int) smallerSize.height);
                Mat largeMask = CvTools.resize(smallMask, finalSize);
                CvTools.release(smallMask);

                float[] mask = mm.getMask(largeMask);
                ResizeCache res = cache.new ResizeCache();
                res.setResizedMask(mask);
                res.setResizedOverlay(overlay);
                cache.resizeCaches.put(finalSize, res);
                CvTools.release(largeMask);
            }

            return true;
        }
        return false;
    }

    private boolean overlaySizeMatches()
    {
        return overlay != null
                && job.getOriginalSize() != null
                && overlay.width() == (int) job.getOriginalSize().width
                && overlay.height() == (int) job.getOriginalSize().height;
    }

    @Override
    public boolean isAvailable()
    {
        return !isImageJob();
    }

    @Override
    public boolean isEnabled()
    {
        // Requires the base flag, the static app switch and a writable instance all at once.
        return super.isEnabled() && IS_USED_BY_APP && !readOnly;
    }

    public void loadOverlay()
    {
        if (readOnly)
        {
            return;
        }

        if (IS_USED_BY_APP)
        {
            if (overlayFromVideoFrameIndex >= 0)
            {
                // try to load overlay
                VideoFrameReader reader = new VideoFrameReader(getJob());
                // Converts the frame index to a timestamp as index / fps * 1000 milliseconds. For
                // example, frame 50 at 25 fps is read at 2000 ms.
                overlay = reader.getFrame(StringTools.getMsToTimeString((int) (overlayFromVideoFrameIndex / getJob().getFps() * 1000)));
                if (overlay != null && getJob().getOriginalSize() != null)
                {
                    // if sizes differ:
                    int deltaW = Math.abs(overlay.width() - (int) getJob().getOriginalSize().width);
                    int deltaH = Math.abs(overlay.height() - (int) getJob().getOriginalSize().height);
                    if (deltaW != 0 || deltaH != 0)
                    {
                        // if delta is small:
                        int maxDelta = (int) Math.min(0.05 * getJob().getOriginalSize().height, 0.05 * getJob().getOriginalSize().width);
                        if (deltaW < maxDelta && deltaH < maxDelta)
                        {
                            // resize overlay
                            overlay = CvTools.resize(overlay, getJob().getOriginalSize());
                        }
                        else
                        {
                            // forget about it
                            overlay = null;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean needsAnalysis()
    {
        return false;
    }

    @Override
    public void reset()
    {
        resizeCaches.clear();
        overlay = null;
        overlayFromFile = "";
        setOverlayFromVideoFrameIndex(0);

        setEnabled(false);

        job.changed(false);
    }

    @Override
    public void setEnabled(boolean enable)
    {
        super.setEnabled(enable);
    }

    public void setMask(float[] newMask, boolean recompute)
    {
        if (readOnly)
        {
            return;
        }

        // Cached resized masks were derived from the old mask, so they are discarded before the
        // new one is written.
        resizeCaches.clear();

        synchronized (job.getSyncWriteData())
        {
            getJob().getAdditionalData().setOverlayMask(newMask, recompute);
        }
    }

    public void setOverlayFromFile(String overlayFromFile)
    {
        if (readOnly)
        {
            return;
        }

        resizeCaches.clear();
        this.overlayFromFile = overlayFromFile;
        // An existing file sets the frame index to -1, and loadOverlay then skips reading a video
        // frame.
        if (new File(overlayFromFile + "").exists())
        {
            this.overlayFromVideoFrameIndex = -1;
        }
        job.changed(false);
    }

    public void setOverlayFromVideoFrameIndex(int overlayFromVideoFrameIndex)
    {
        if (readOnly)
        {
            return;
        }

        // Caches are cleared and the job is notified only when the index changes or the current
        // overlay no longer fits.
        if (!(this.overlayFromVideoFrameIndex == overlayFromVideoFrameIndex && overlaySizeMatches())) // nothing to do if the index is unchanged and the overlay still fits
        {
            resizeCaches.clear();
            this.overlayFromVideoFrameIndex = overlayFromVideoFrameIndex;
            // A non-negative index means the overlay comes from a video frame, so any file path is
            // cleared. The two sources do not stay set together.
            if (overlayFromVideoFrameIndex >= 0)
            {
                this.overlayFromFile = "";
            }
            job.changed(false);
        }
    }
}
