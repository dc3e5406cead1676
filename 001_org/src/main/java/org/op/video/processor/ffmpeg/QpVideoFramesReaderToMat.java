/*
 * A reader that converts each ffmpeg frame straight to an OpenCV Mat. It checks the Mat, computes
 * the shared crop size from the first valid frame, and builds an Image2Process with its overall
 * index and its frame index in the source. It attaches crop-size metadata and an optional copy of
 * the original frame, then computes the output multiplier. A bad frame cancels the pipeline and
 * returns null, which makes the base read loop stop with an exception.
 */
package org.op.video.processor.ffmpeg;

import java.awt.image.BufferedImage;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.general.RandomError;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.processor.Image2Process;
import org.opencv.core.Mat;

public class QpVideoFramesReaderToMat extends QpVideoFramesReaderBase {

    protected QpVideoFramesReaderToMat(Job job, String[] commonParamsIn, String[] commonParamsOut, String id, int manualSeekFrameCount) throws Exception {
        super(job, commonParamsIn, commonParamsOut, id, manualSeekFrameCount);
    }

    @Override
    protected Image2Process processBufferedImageFromFfmpeg(BufferedImage bimg, CutSection activeSection, int sectionStartFrame) {
        JMat mat = CvTools.getMat(bimg);
        bimg.flush();

        Mat m = (Mat) RandomError.makeNull(mat, 0.0);

        // A null or zero-sized Mat has already cancelled the pipeline or this reader by the time
        // null is returned.
        if (!isOkOrCancel(m)) {
            return null;
        }

        // Only the first valid frame sets the crop size; later frames reuse it.
        calcCropSize(getJob(activeSection), m);
        int frameIndex = framesCountInSection + sectionStartFrame + manualSeekFrame;
        Image2Process i2p = new Image2Process(framesCountOverall, frameIndex, m, getJob(activeSection), activeSection);
        i2p.setMeta("cropsize", cropSize);

        if (saveOriginalFrameToI2pMeta) {
            if (i2p.getMat() != null) {
                i2p.setMeta("originalframe", CvTools.clone(i2p.getMat()));
            }
        }
        // The reader's multiplier sets the output multiply count for the frame before it leaves
        // the reader.
        multiplier.calcOutputMultiplier(i2p);

        return i2p;
    }
}
