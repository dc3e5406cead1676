/*
 * Helpers shared by the loop and bounce makers that match an input file to a codec and an output
 * path by file extension.
 */
package org.op.video.converting;

import org.op.tools.files.FileTools;
import org.op.video.job.OutputSettings;
import org.op.video.job.codec.OutputCodec;
import org.op.video.job.codec.OutputCodecVideo;

public abstract class VideoEffectsMaker {
	/// Chooses the codec used by the input file of VideoEffectsMaker (loop or bounce)
	protected OutputCodecVideo getOutputCodec(String infile, OutputSettings outs) {
		// Returns the first codec whose extension equals the input's, ignoring case, or else the
		// default codec; either is cast to OutputCodecVideo.
		for (OutputCodec co : outs.getOutCodecs()) {
			if (co.getFileExtension().equalsIgnoreCase(FileTools.getExtension(infile)))
				return (OutputCodecVideo) co;
		}
		return (OutputCodecVideo) outs.getOutCodec();
	}

	protected String getOutputFile(String infile, OutputSettings outs) {
		// Falls back to the default output file when no listed one has the input's extension.
		String outfile = outs.getOutputFile(true);
		for (String f : outs.getOutputFiles(true)) {
			if (FileTools.getExtension(infile).equalsIgnoreCase(FileTools.getExtension(f))) {
				outfile = f;
				break;
			}
		}

		return outfile;
	}
}
