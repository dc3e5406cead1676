/*
 * Decides how many times each input frame is emitted so that the output frame count follows a
 * speed change or a merger job's frame rate. The ratio of output frames to input frames gives the
 * count from its integer part. Fractional parts add up across calls on the same instance, and each
 * time the sum reaches 1 one extra copy is added. The same instance must therefore be reused for
 * the consecutive frames of one stream.
 */
package org.op.video.processor.ffmpeg;

import org.op.video.processor.Image2Process;

public class VideoFrameMultiplier {

	private double accumulatedRemainder = 0;
	private boolean hasMultiplied = false; 
	
	public void calcOutputMultiplier(final Image2Process image2Process) {
		// With speed off and no merger job on the frame's cut section, every frame is emitted
		// exactly once and no state changes.
		if(!image2Process.getJobParts().getSpeed().isEnabled() && !image2Process.getJobParts().getSpeed().isEnabled()
				&& (image2Process.getCutSection() == null || image2Process.getCutSection().getMergerJob() == null)) {
			image2Process.setOutputMultiplyCount(1);
			return;
		}
		
		// Example: 10000 ms at 25 fps in and 20000 ms at 25 fps out gives a ratio of 2.0, so each
		// frame is emitted twice.
		final double inFrames = getSectionDurationMs(image2Process, false) * getFpsForOutput(image2Process, false);
		final double outFrames = getSectionDurationMs(image2Process, true) * getFpsForOutput(image2Process, true);
		final double outputMultiplier = outFrames / inFrames;
		final int multInt = (int) outputMultiplier;
		image2Process.setOutputMultiplyCount(multInt);
		if(multInt > 0) this.hasMultiplied = true;
		final double multRemainder = (outputMultiplier - multInt);
		this.accumulatedRemainder += multRemainder;
		
		// Before anything has been emitted, a ratio with a remainder under 0.1 still gives 1, so
		// the stream starts with a frame; for example, 0.05 would otherwise give 0.
		if(!this.hasMultiplied && multRemainder < 0.1) {
			image2Process.setOutputMultiplyCount(1);
			this.hasMultiplied = true;
		}
		else if(this.accumulatedRemainder >= 1) {
			this.accumulatedRemainder -= 1;
			image2Process.setOutputMultiplyCount(1 + image2Process.getOutputMultiplyCount());
			this.hasMultiplied = true;
		}
	}

	private static double getSectionDurationMs(final Image2Process image2Process, final boolean output) {
		// Without a cut section, the whole job's duration is used.
		if(image2Process.getCutSection() == null) return image2Process.getJob().getDurationMs(false, output);
		return image2Process.getCutSection().getDurationMs(output);
	}
	private static double getFpsForOutput(final Image2Process image2Process, final boolean output) {
		// For output, a merger job's fps wins, then the job's output fps when speed is on; input
		// always uses the source fps.
		if(output && image2Process.getCutSection() != null && image2Process.getCutSection().getMergerJob() != null) return image2Process.getCutSection().getMergerJob().getOutputSettings().getOutFps();
		if(output && image2Process.getJobParts().getSpeed().isEnabled()) return image2Process.getJob().getOutputSettings().getOutFps(); // adjust times
		return image2Process.getJob().getFps();
	}
}
