/*
 * Applies levels-style tone adjustments to OpenCV frames in place, leaving the actual levels
 * mapping to subclasses through adjustLevels. stretchHistogram first calls
 * computeHistogramIfNecessary, which may derive levels from a still image's histogram and store
 * them in the job's color part. It then reads the passed settings, scales their fractional levels
 * to the 0–255 range and hands them to adjustLevels. increment and multiply apply a constant to
 * every channel and skip the OpenCV call when it would change nothing.
 */
package org.op.video.filter;

import org.op.video.analyzer.FrameAnalyzerHistogram;
import org.op.video.analyzer.MinMax;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartColor;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

public abstract class HistogramStretch
{
   public abstract void adjustLevels(Mat frame, float levelsLow, float levelsMid, float levelsHigh);


   protected void computeHistogramIfNecessary(Mat frame, final Job job)
   {
      //derive levels from the histogram of a still image when none are set yet
      MinMax histogramMinMax = job.getAnalysisData().getHistogramMinMax();
      // Runs only for image inputs that have no analysed min/max and no levels set yet, so levels
      // a user already chose are never overwritten here.
      if (histogramMinMax == null && !job.getJobParts().getColor().hasLevelsAdjustment() && job.getInputFile().isImage())
      {
         double histogramCropPercent = 3.0 / 10000;
         FrameAnalyzerHistogram fa = new FrameAnalyzerHistogram(histogramCropPercent, null);
         long[] histogram = fa.getHistogram(frame);
         // The crop count is a pixel count, e.g. a 640x480 frame gives 0.0003 * 307200 = 92.16,
         // cast down to 92 pixels clipped from the histogram ends.
         histogramMinMax = fa.getHistogramCrop(histogram, (int) (histogramCropPercent * frame.width() * frame.height()));

         job.getJobParts().getColor().setLevels(histogramMinMax);
      }
   }


   public void increment(Mat frame, int inc)
   {
      // For 8-bit frames OpenCV saturates the sum, so values clamp at 0 and 255 instead of
      // wrapping.
      if (inc != 0)
         Core.add(frame, Scalar.all(inc), frame);
   }


   public void multiply(Mat frame, final double mult)
   {
      if (mult != 1)
         Core.multiply(frame, Scalar.all(mult), frame);
   }

   public void stretchHistogram(Mat frame, Job job, JobPartColor settings)
   {
      computeHistogramIfNecessary(frame, job);
      // Levels are stored as fractions and scaled here, e.g. a low level of 0.1 becomes 25.5.
      if (settings.hasLevelsAdjustment())
         adjustLevels(frame, (float) (255.0 * settings.getLevelsLow()), (float) (255.0 * settings.getLevelsMid()), (float) (255.0 * settings.getLevelsHigh()));
   }
}
