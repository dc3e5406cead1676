/*
 * Creates the background-segmentation, histogram and registration-based transform analyzers for
 * each job and exposes them through getters. The transform analyzer's scale is the job's original
 * width, so its translations come out in original-size pixels.
 */
package org.op.video.analyzer;

import org.op.video.job.Job;

public class FrameAnalyzers
{
	private final FrameAnalyzerTransform2DBgFgSegmenter			bgFgSegmenter;
	private final FrameAnalyzerHistogram						histogram	= new FrameAnalyzerHistogram(FrameAnalyzerHistogram.DEFAULT_THRESHOLD, this);

	private final FrameAnalyzerTransform2DWithRegistration		transform;

	public FrameAnalyzers(Job job)
	{
		bgFgSegmenter = new FrameAnalyzerTransform2DBgFgSegmenter(this);
		transform = new FrameAnalyzerTransform2DWithRegistration(job.getOriginalSize().width, null);
	}

	public FrameAnalyzerTransform2DBgFgSegmenter getBgFgSegmnenter() { return bgFgSegmenter; }

	public FrameAnalyzerHistogram getHistorgram() { return histogram; }

	public FrameAnalyzerTransform2DWithRegistration getTransform() { return transform; }
}
