/*
 * Holds a formatted text and the frame range it is shown in for a job. Each setter marks the job
 * as changed, while copyFrom overwrites the values without doing so.
 */
package org.op.video.filter;

import org.op.video.job.Job;

public class TextOverlay
{
   private final Job job;
   private FormattedText text;
   private int startFrame;
   private int endFrame;

   public TextOverlay(final Job jobParam)
   {
      this.job = jobParam;
      this.text = new FormattedText(jobParam);
      this.startFrame = 0;
      // The default range covers frames 0 to 1.
      this.endFrame = 1;
   }

   public TextOverlay(final Job jobParam, final FormattedText aText, final int aStartFrame, final int anEndFrame)
   {
      this.job = jobParam;
      this.text = aText;
      this.startFrame = aStartFrame;
      this.endFrame = anEndFrame;
   }


   public int getEndFrame()
   {
      return endFrame;
   }


   public int getStartFrame()
   {
      return startFrame;
   }


   public FormattedText getText()
   {
      return text;
   }


   public void copyFrom(final TextOverlay textOverlay)
   {
      startFrame = textOverlay.getStartFrame();
      endFrame = textOverlay.getEndFrame();
      // Copies into the existing FormattedText rather than taking the source's instance, so the
      // two overlays do not share text.
      text.copyFrom(textOverlay.getText());
   }


   public void setEndFrame(final int aFrame)
   {
      this.endFrame = aFrame;
      job.changed(true);
   }


   public void setStartFrame(final int aFrame)
   {
      this.startFrame = aFrame;
      job.changed(true);
   }


   public void setText(FormattedText aText)
   {
      this.text = aText;
      job.changed(true);
   }
}
