/*
 * Rotate-and-crop panel used inside a dialog: it shows its own grabbed frame, and it turns off
 * pushing crop changes to the editor and the editor preview refresh.
 */
package np.app.fixflick.control.filterpanels;

import org.op.video.job.Job;
import org.op.video.job.jobparts.JobParts;
import org.op.video.processor.Image2Process;
import org.op.video.processor.ffmpeg.VideoPlayerFrameSaver;
import org.opencv.core.Mat;

public class FilterPanelRotateCropInDialog extends FilterPanelRotateCrop
{

	@Override
	protected Image2Process getImageForPreview()
	{
		// For video, the frame at the player's current index is read again through a frame saver.
		// A still image reuses the player's matrix. Both are wrapped with that frame index.
		VideoPlayerFrameSaver saver = new VideoPlayerFrameSaver();
		Image2Process cai = getEditor().getPlayer().getCurrentImage();
		Mat m;
		if(jobModel.getInputFile().isImage())
		{
			m = cai.getMat();
		}
		else
		{
			m = saver.getFrame(jobModel, cai.getFrameIndex(), false);
		}
		return new Image2Process(0, cai.getFrameIndex(), m, jobModel);
	}

	@Override
	public void setModel(Job job, JobParts jobParts)
	{
		super.setModel(job, jobParts);
		// Called after the base setup, so the helper's initialization in super.setModel runs
		// first.
		rotCropControl.setUpdateEditor(false);
	}

	@Override
	protected void updateEditorPreview()
	{
	}

}
