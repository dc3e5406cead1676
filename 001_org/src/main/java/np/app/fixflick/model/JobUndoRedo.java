/*
 * Holds one undo step for a job. The constructor rebuilds the before and after states as dummy
 * jobs from saved XML and persisted data. Undo and redo copy a state into the live job through an
 * XML round trip, then fire a data reset and mark the job changed, with the undoing flag set
 * throughout. With no before state, undo restores defaults with one fresh cut section.
 */
package np.app.fixflick.model;

import org.op.tools.app.undo.UndoRedoStep;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.job.SavedJobData;
import org.op.video.job.copypaste.JobXml;

public class JobUndoRedo implements UndoRedoStep {
	
	private final Job job;
	
	private final Job jobBefore;
	private final Job jobAfter;
	
	/**
	 * True when there is no before state; otherwise reflects whether the saved before and after
	 * data differ.
	 */
	private boolean dataDifferent;
	
	public JobUndoRedo(Job job, SavedJobData before, SavedJobData after) {
		this.job = job;
		JobXml jxml = new JobXml();
		
		if (before != null) {
			jobBefore = copyJobShell(job);
			jxml.parseXml(jobBefore, before.getXml(), false);
			if (before.getData() != null)
				jobBefore.getAdditionalData().setPersistedData(before.getData().getPersistableData());
		}
		else
			jobBefore = null;
		
		// The after state is required: a null after argument throws here.
		jobAfter = copyJobShell(job);
		jxml.parseXml(jobAfter, after.getXml(), false);
		if (after.getData() != null)
			jobAfter.getAdditionalData().setPersistedData(after.getData().getPersistableData());
		
		dataDifferent = true;
		if (before != null)
			dataDifferent = !SavedJobData.equals(before, after);
	}
	
	/** creates a dummy job carrying the source's meta data and image flag */
	private static Job copyJobShell(Job src) {
		Job j = JobFactory.getInstance().getJobDummy();
		j.setMeta(src.getMeta());
		j.getInputFile().setIsImage(src.getInputFile().isImage());
		return j;
	}
	
	public Job getJobAfter() {
		return this.jobAfter;
	}
	public Job getJobBefore() {
		return this.jobBefore;
	}
	
	public boolean isDataDifferent() {
		return this.dataDifferent;
	} 
	
	@Override
	public void redo() {
		try {
			job.setUndoingOrRedoing(true);
			applyJobState(jobAfter);
			job.triggerDataReset();
			job.changed(true);
		} finally {
			job.setUndoingOrRedoing(false);
		}
	}
	
	/**
	 * Clears the live job's sections, then adds each section of jobNewData after pointing it at
	 * the live job.
	 */
	protected void replaceCutSections(Job jobNewData) {
		job.getCutSections().clear();
		/* replace each cutsections' parent job */
		for (CutSection cs: jobNewData.getCutSections().getList()) {
			cs.setJob(this.job);
			job.getCutSections().add(cs);
		}
	}
	
	/**
	 * Serialises the state job to XML and parses it into the live job. Additional data is copied
	 * under the job's write lock, and only when both jobs have it.
	 */
	private void applyJobState(Job newStateData) {
		JobXml jxml = new JobXml();
		String sXml = jxml.getXml(newStateData);
		jxml.parseXml(this.job, sXml, true);
		if (newStateData.getAdditionalData() != null && job.getAdditionalData() != null) {
			synchronized (job.getSyncWriteData()) {
				job.getAdditionalData().setPersistedData(newStateData.getAdditionalData().getPersistableData());
			}
		}
	}
	
	@Override
	public void undo() {
		try {
			job.setUndoingOrRedoing(true);
			// A step recorded without a before state undoes to defaults: parts and output settings
			// are reset, interlacing is off and a single new cut section is added.
			if (jobBefore == null) {
				job.getJobParts().reset();
				job.getOutputSettings().reset();
				job.setInterlaced(false);
				job.getCutSections().clear();
				CutSection cs = new CutSection(job);
				job.getCutSections().add(cs);
			}
			else {
				applyJobState(jobBefore);
			}
			job.triggerDataReset();
			job.changed(true);
		} finally {
			job.setUndoingOrRedoing(false);
		}
	}

}
