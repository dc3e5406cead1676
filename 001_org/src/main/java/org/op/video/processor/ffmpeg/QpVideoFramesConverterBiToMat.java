/*
 * A single-threaded pipeline stage that turns Image2ProcessBi elements, which carry a
 * BufferedImage, into Image2Process elements that carry an OpenCV Mat. For each frame it checks
 * the Mat through the shared reader, which cancels the pipeline on a bad frame. The reader also
 * computes the crop size once and shares it. The stage then attaches crop-size metadata, adds an
 * optional copy of the original frame and computes the output multiplier. Elements that are
 * already Image2Process pass through unchanged. Any other element type, a bad frame or a refused
 * queue insert makes process return an exception instead of null.
 */
package org.op.video.processor.ffmpeg;

import java.awt.image.BufferedImage;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.general.RandomError;
import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.processor.Image2Process;
import org.op.video.processor.Image2ProcessBi;
import org.opencv.core.Mat;

public class QpVideoFramesConverterBiToMat extends QueueProcessor {

    /**
     * This is the stage's own multiplier instance, separate from the one the reader holds.
     */
    private VideoFrameMultiplier multiplier = new VideoFrameMultiplier();
    private final QpVideoFramesReaderBase reader;

    public QpVideoFramesConverterBiToMat(OrderedQueue in, QpVideoFramesReaderBase reader) {
        super(in);
        this.reader = reader;
    }

    @Override
    protected void finishProcessing() {

    }

    @Override
    protected int getNrOfThreads() {
        return 1;
    }

    @Override
    protected String getThreadPoolName() {
        return getClass().getName();
    }

    @Override
    protected Throwable process(QueueElement element) {
        if (element instanceof Image2ProcessBi) {
            Image2ProcessBi bi = (Image2ProcessBi) element;
            CutSection cutSection = bi.getCutSection();
            BufferedImage bimg = bi.getBimg();

            JMat mat = CvTools.getMat(bimg);
            // The BufferedImage is flushed as soon as the Mat exists, because only the Mat travels
            // on.
            bimg.flush();

            Mat m = (Mat) RandomError.makeNull(mat, 0.0);

            Image2Process i2p = null;
            // A null or zero-sized Mat cancels the reader's pipeline and leaves i2p null, so the
            // error branch below is taken.
            if (reader.isOkOrCancel(m)) {
                Job job = reader.getJob(cutSection);
                // The reader computes the crop size only for the first valid frame, and every
                // later frame reuses it.
                reader.calcCropSize(job, m);
                i2p = new Image2Process(bi.getIndex(), bi.getFrameIndex(), m, bi.getJob(), bi.getCutSection());

                i2p.setMeta("cropsize", reader.getCropSize());

                if (reader.isSaveOriginalFrameToI2pMeta()) {
                    if (i2p.getMat() != null) {
                        // The original frame is stored as a clone taken before any later stage
                        // works on the Mat.
                        i2p.setMeta("originalframe", CvTools.clone(i2p.getMat()));
                    }
                }
                multiplier.calcOutputMultiplier(i2p);
            }

            // One error covers both an invalid frame and an out queue that refuses the element.
            if (i2p == null || !(addToOutQueue(i2p))) {
                return new Exception("i2p != null && addToOutQueue(i2p) == FALSE");
            }
            return null;
        }
        if (element instanceof Image2Process) {
            if (addToOutQueue(element)) {
                return null;
            }
            else {
                return new Exception("addToOutQueue(element) == FALSE");
            }

        }
        return new Exception("unknown element type");
    }
}
