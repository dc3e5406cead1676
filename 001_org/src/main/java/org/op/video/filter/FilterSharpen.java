/*
 * Sharpens each frame with an unsharp mask when the sharpen job part is enabled and the frame is
 * not empty.
 */
package org.op.video.filter;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.app.JavaApplication;
import org.op.tools.general.RandomError;
import org.op.video.job.jobparts.JobPart;
import org.op.video.processor.Image2Process;

public class FilterSharpen extends FilterBase {
	private static final String label = JavaApplication.getLabel("ctsharpen");
	
	public FilterSharpen(JobPart jobPart) {
		super(jobPart);
	}
	
	@Override
	public String getComputingTimeProcess() {
		return label;
	}
	
	/**
	 * The part of the user strength above 1 is scaled by frame width over original width, e.g.
	 * strength 2 on a 480-wide frame of a 1920-wide source gives 1 + 1 × 480 / 1920 = 1.25; any
	 * exception gives 1.
	 */
	private static double sharpenStrength(Image2Process image2Process) {
		try {
			double userStrength = image2Process.getJobParts().getSharpen().getStrength();
			double usmStrength = 1 + (userStrength - 1) * image2Process.getMat().width() / 
					image2Process.getJob().getOriginalSize().width;
			return usmStrength;
		} catch (Exception e) {
			return 1;
		}
	}

	@Override
	public void process(Image2Process image2Process) {
		if (!image2Process.getJobParts().getSharpen().isEnabled()) return;
		if (CvTools.isEmpty(image2Process.getMat())) return;
		
		RandomError.exception(0);
		
		Image2Process target = (Image2Process) RandomError.makeNull(image2Process, 0);
		JMat dest = CvTools.sharpenUSM(target.getMat(), sharpenStrength(target));
		target.setMat(dest);
	}

}
