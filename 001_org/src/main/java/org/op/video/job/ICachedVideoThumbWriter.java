package org.op.video.job;

import org.opencv.core.Mat;

/**
 * Writes a cached video frame of a job.
 */
public interface ICachedVideoThumbWriter {

    /**
     * Stores the image as the cached frame number frame.
     */
    public void write(Job job, int frame, Mat image);

}
