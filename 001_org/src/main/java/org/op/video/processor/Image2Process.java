/*
 * Carries one frame through the pipeline: the OpenCV mat held as the queue element, its source
 * frame index, the job and an optional cut section. It also holds a free-form metadata map and a
 * list of per-stage computing times. The cut section decides which job parts apply to the frame,
 * and setMat takes over disposal of the previous mat.
 */
package org.op.video.processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.tools.numbers.MathTools;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobParts;
import org.opencv.core.Mat;

public class Image2Process extends QueueElement
{
  /**
   * Keys for common metaData entries; values are stored as plain Objects, so readers must cast
   * them.
   */
  public static final String CROPSIZE = "cropsize";
  public static final String CALIBDATA = "calibdata";
  public static final String ORIGINALFRAME = "originalframe";
  public static final String ORIGINALREADSIZE = "originalreadsize";

  public final HashMap<String, Object> metaData;
  private final Job job;
  private CutSection cutSection;
  private final int frameIndex;
  private int outputMultiplyCount = 1;
  private final List<ComputingTime> computingTimes = new ArrayList<>();

  public Image2Process(final int index, final int frameIndex, final Mat mat, final HashMap<String, Object> metaData, final Job job, final CutSection cutSection)
  {
    super(index, mat);
    this.metaData = metaData;
    this.job = job;
    this.cutSection = cutSection;
    this.frameIndex = frameIndex;
  }

  public Image2Process(final int index, final int frameIndex, final Mat mat, final Job job)
  {
    this(index, frameIndex, mat, new HashMap<String, Object>(), job, null);
  }

  public Image2Process(final int index, final int frameIndex, final Mat mat, final Job job, final CutSection parentActiveCutSection)
  {
    this(index, frameIndex, mat, new HashMap<String, Object>(), job, parentActiveCutSection);
  }

  public List<ComputingTime> getComputingTimes()
  {
    return computingTimes;
  }

  public CutSection getCutSection()
  {
    return cutSection;
  }

  public int getFrameIndex()
  {
    return frameIndex;
  }

  public Job getJob()
  {
    return job;
  }

  /**
   * Job-wide parts apply unless a cut section is set; in that case the section's merged parts
   * replace them.
   */
  public JobParts getJobParts()
  {
    JobParts jobParts = job.getJobParts();
    if(cutSection != null)
    {
      jobParts = cutSection.getMergedJobParts();
    }
    return jobParts;
  }

  public Mat getMat()
  {
    return (Mat)element;
  }

  public HashMap<String, Object> getMeta()
  {
    return metaData;
  }

  public Object getMeta(final String key)
  {
    return metaData.get(key);
  }

  public int getOutputMultiplyCount()
  {
    return outputMultiplyCount;
  }

  public void setComputingTime(final String code, final long duration)
  {
    // Entries accumulate in call order, and the same code may appear more than once.
    computingTimes.add(new ComputingTime(code, duration));
  }

  public void setCutSection(final CutSection cutSection)
  {
    this.cutSection = cutSection;
  }

  /**
   * Try to find and set an active cutsection from job at frameIndex
   */
  public void setCutSectionFromJob()
  {
    // The index is clamped into the job's frame range. With 100 frames, index 150 is tested as 99
    // and matches a section from 90 to 100, because the end frame is exclusive. Only the first
    // enabled match is taken; if none matches, the current cut section stays as it was.
    int frameIndex = getFrameIndex();
    frameIndex = MathTools.clamp(frameIndex, 0, job.getFramesCount() - 1);
    for(final CutSection cutSection : job.getCutSections().getList())
    {
      if(cutSection != null && cutSection.isEnabled())
      {
        if(frameIndex >= cutSection.getStartFrame() && frameIndex < cutSection.getEndFrame())
        {
          setCutSection(cutSection);
          break;
        }
      }
    }
  }

  public void setMat(final Mat mat)
  {
    // Assigning the same mat does nothing. Otherwise the old mat is released before the new one,
    // which may be null, takes its place, so callers must not keep using the old mat.
    if(element != mat)
    {
      if(element != null)
      {
        CvTools.release((Mat)element);
      }
      element = mat;
    }
  }

  public void setMeta(final String key, final Object value)
  {
    metaData.put(key, value);
  }

  public void setOutputMultiplyCount(final int outputMultiplyCount)
  {
    this.outputMultiplyCount = outputMultiplyCount;
  }

}
