/*
 * Draws the formatted texts that the text job part lists for the current frame onto that frame,
 * through a painter.
 */
package org.op.video.filter;

import java.util.List;

import org.op.tools.app.JavaApplication;
import org.op.video.job.jobparts.JobPart;
import org.op.video.job.jobparts.JobPartText;
import org.op.video.processor.Image2Process;

public class FilterText extends FilterBase {
	private static final String label = JavaApplication.getLabel("text");
	/**
	 * Only the AWT painter is set here; useAwt is simply passed on to it.
	 */
	private FilterTextPainter painter = new FilterTextPainterAwt();
	private boolean useAwt;
	
	public FilterText(JobPart jobPart, boolean useAwt) {
		super(jobPart);
		this.useAwt = useAwt;
	}
	
	@Override
	public String getComputingTimeProcess() {
		return label;
	}
	
	@Override
	public void process(Image2Process image2Process) {
		JobPartText jobPartText = image2Process.getJobParts().getText();
		if (!jobPartText.isEnabled()) return;
		
		// Nothing is drawn when the frame has no text, whether the list is null or empty.
		List<FormattedText> list = jobPartText.getTextAtFrame(image2Process.getFrameIndex());

		if (list != null && list.size() > 0) 
			painter.drawText(image2Process, list, useAwt);
	}
}
