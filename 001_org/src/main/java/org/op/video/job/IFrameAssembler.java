/*
 * Declares one operation taking a list of frame names and a job.
 */
package org.op.video.job;

import java.util.List;

public interface IFrameAssembler {

	void assemble(List<String> frameNames, Job job);
}
