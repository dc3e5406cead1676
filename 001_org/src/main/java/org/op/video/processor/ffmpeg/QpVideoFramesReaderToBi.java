/*
 * A reader that keeps ffmpeg frames as BufferedImages, wrapping each in an Image2ProcessBi with
 * its overall index and its frame index in the source. Conversion to a Mat, crop size and output
 * multiplier are left to a later step, as done by the converter stage.
 */
package org.op.video.processor.ffmpeg;

import java.awt.image.BufferedImage;

import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.processor.Image2Process;
import org.op.video.processor.Image2ProcessBi;

public class QpVideoFramesReaderToBi extends QpVideoFramesReaderBase {
    protected QpVideoFramesReaderToBi(Job job, String[] commonParamsIn, String[] commonParamsOut, String id, int manualSeekFrameCount) throws Exception {
        super(job, commonParamsIn, commonParamsOut, id, manualSeekFrameCount);
    }

    @Override
    protected Image2Process processBufferedImageFromFfmpeg(BufferedImage bimg, CutSection activeSection, int sectionStartFrame) {
        // For example, in-section frame 3 of a section starting at frame 250, with a manual seek
        // of 0, gives frame index 253.
        int frameIndex = framesCountInSection + sectionStartFrame + manualSeekFrame;
        Image2ProcessBi i2p = new Image2ProcessBi(framesCountOverall, frameIndex, bimg, getJob(activeSection), activeSection);
        return i2p;
    }
}
