/*
 * Converts each queued image to a fixed colour mode and, when a target width is set and is smaller
 * than the image, scales it down with the aspect ratio kept. The result replaces the image's Mat
 * and is passed on to the output queue. It runs on two threads.
 */
package org.op.video.processor.image;

import org.op.opencv.CvTools;
import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.processor.Image2Process;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class QpFormatConverter extends QueueProcessor {

    // output format
    private final int colorMode;
    // -1: nothing, > 0: compute new image with size
    private int downsizeWidth = -1;

    public QpFormatConverter(OrderedQueue outQueue, int colorMode) {
        super(outQueue);
        this.colorMode = colorMode;
    }

    @Override
    protected void finishProcessing() {
    }

    @Override
    protected int getNrOfThreads() {
        return 2;
    }

    @Override
    protected String getThreadPoolName() {
        return getClass().getName();
    }

    @Override
    protected Throwable process(QueueElement queueElement) {
        Image2Process image2process = (Image2Process) queueElement;
        Mat inImg = image2process.getMat();
        Mat outimg = CvTools.convertColorMode(inImg, colorMode);
        // Images no wider than the target width are not enlarged; a width of 0 or less turns
        // scaling off.
        if (this.downsizeWidth > 0 && this.downsizeWidth < outimg.width()) {
            // For example, a 1920x1080 image with target width 640 gives 640/1920*1080 = 360, so
            // 640x360; a fractional height is truncated.
            Size outputSize = new Size(this.downsizeWidth, (int) ((float) this.downsizeWidth / outimg.width() * outimg.height()));
            Mat scaledImage = CvTools.resize(outimg, outputSize);
            // The intermediate converted Mat is released once the scaled copy exists.
            CvTools.release(outimg);
            outimg = scaledImage;
        }
        image2process.setMat(outimg);
        // Every image is forwarded, whether or not it was scaled.
        addToOutQueue(image2process);
        return null;
    }

    public void setDownsizeWidth(int downsizeWidth) {
        this.downsizeWidth = downsizeWidth;
    }

}
