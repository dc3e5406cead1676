package org.op.video.job;

import java.util.List;

import org.opencv.core.Mat;

/**
 * Reads a job's cached video frames.
 */
public interface ICachedVideoThumbReader {

    /**
     * Returns the cached frames for the job.
     */
    public List<Mat> read(Job job);

}
