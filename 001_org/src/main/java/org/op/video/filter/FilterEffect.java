/*
 * Looks up the job's named effect in its own effects library and runs it on the frame's matrix
 * with the part's opacity and blend mode, without replacing the matrix.
 */
package org.op.video.filter;

import org.op.opencv.CvTools;
import org.op.opencv.effects.Effect;
import org.op.opencv.effects.EffectsLibrary;
import org.op.tools.app.JavaApplication;
import org.op.video.job.jobparts.JobPart;
import org.op.video.job.jobparts.JobPartEffect;
import org.op.video.processor.Image2Process;

public class FilterEffect extends FilterBase {

	private static final String computingTimeLabel = JavaApplication.getLabel("cteffect");
	
	private EffectsLibrary effectsLibrary = new EffectsLibrary();
	
	public FilterEffect(JobPart jobPart) {
		super(jobPart);
	}
	
	@Override
	public String getComputingTimeProcess() {
		return computingTimeLabel;
	}
	
	@Override
	public void process(Image2Process img) {
		final JobPartEffect effect = img.getJobParts().getEffect();
		if (!effect.isEnabled()) return;
		if (CvTools.isEmpty(img.getMat())) return;
		
		try {
			String effectName = effect.getEffectName();
			Effect effectObject = effectsLibrary.getEffect(effectName);
			
			// An unknown name leaves the frame unchanged; any exception is logged.
			if (effectObject != null) effectObject.filter(img.getMat(), effect.getOpacity(), effect.getBlendMode());
		} catch (Exception err) {
			JavaApplication.log(err);
		}
	}
}
