/*
 * Loads an image from the job's input file and wraps it in an Image2Process with crop size, read
 * size and, when a camera profile exists, calibration data as metadata. The crop size is computed
 * in landscape orientation and rotated back for portrait images.
 */
package org.op.video.processor.image;

import org.op.opencv.CvTools;
import org.op.opencv.profile.Camera;
import org.op.video.job.Job;
import org.op.video.processor.Image2Process;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class ImageReader {

    /**
     * config: read size, crop size 
     * @param job
     * @param image
     * @return size of image, after cropping
     */
    public static Size getCropSize(Job job, Mat image) {
        // Portrait images are swapped to landscape so the width-based coverage math below always
        // works on the long side.
        boolean portrait = false;
        Size out = image.size();
        if (out.width < out.height) {
            portrait = true;
            out = new Size(out.height, out.width);
        }
        // get Camera's size from calib data
        Camera camera = job.getJobParts().getFisheye().getCamera();
        if (camera != null) {
            // Without a positive coverage, the sensor size is returned as is, with no portrait
            // swap.
            Size croppedSize = camera.getSensorSize();
            // change width from sensor size to image coverage
            double coverage = camera.getCoverage();
            if (coverage > 0) {
                // For example, a 1000x600 image with coverage 0.8 and a 36x24 sensor gives width
                // round(1000/0.8) = 1250 and height round(1250/1.5) = 833; 833 is not below 600,
                // so the result is 1250x833.
                double width = Math.round(out.width / coverage);
                double height = Math.round(width / (croppedSize.width / croppedSize.height));
                // don't set height smaller then original image
                height = Math.max(height, out.height);
                // A portrait input of 600x1000 with the same settings is returned as 833x1250.
                if (!portrait)
                    return new Size(width, height);
                else
                    return new Size(height, width);
            } else {
                return croppedSize;
            }
        } else {
            // With no camera in the job, the crop size is null, and createI2p stores that null as
            // the cropsize meta.
            return null;
        }
    }

    public Image2Process createI2p(Job job, Mat image) {
        Image2Process image2process = new Image2Process(0, 0, image, job);
        // The crop size is computed from the image as loaded, before any filter changes it.
        image2process.setMeta("cropsize", getCropSize(job, image));
        image2process.setMeta("originalreadsize", image.size());

        Camera camera = job.getJobParts().getFisheye().getCamera();
        if (camera != null) {
            image2process.setMeta("calibdata", camera.getCalibData());
        }
        return image2process;
    }

    public Image2Process read(Job job) {
        // The file name comes from the job's input file.
        Mat tmp = CvTools.loadImage(job.getInputFile().getReadFileName());
        return createI2p(job, tmp);
    }

}
