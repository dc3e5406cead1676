/*
 * Base for one editing step of a job: it owns an enabled flag and the property listeners that tell
 * the owning job it changed. Subclasses create their properties with jobChange or jobChangeNoTn,
 * so any edit calls job.changed, with the thumbnail refresh decided by doUpdateJobThumbnail or
 * forced off. Toggling enabled first notifies the obsEnabledChanged observers, then the job.
 */
package org.op.video.job.jobparts;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.app.JavaApplication;
import org.op.tools.observers.Delegs;
import org.op.tools.properties.NpProperty;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.tools.properties.NpPropertyListener;
import org.op.video.filter.FilterBase;
import org.op.video.job.Job;
import org.opencv.core.Size;

public abstract class JobPart {

	protected Job job;

	public JobPart(Job job, boolean doUpdateJobThumbnail) {
		super();
		setJob(job);
		this.doUpdateJobThumbnail = doUpdateJobThumbnail;
	}

	/**
	 * Passes the part's own thumbnail setting, which the constructor assigns after the field
	 * initialisers have run.
	 */
	protected final NpPropertyListener jobChange = new NpPropertyListener() {
		@Override
		public final void invoke(NpProperty property, Object arg) {
			getJob().changed(doUpdateJobThumbnail);
		}
	};

	protected final NpPropertyListener jobChangeNoTn = new NpPropertyListener() {
		@Override
		public final void invoke(NpProperty property, Object arg) {
			getJob().changed(false);
		}
	};

	private final NpPropertyListener enabledListener = new NpPropertyListener() {
		@Override
		public final void invoke(NpProperty property, Object arg) {
			// Null entries in the observer list are skipped rather than invoked.
			for (Delegs.VoidObserver observer : obsEnabledChanged) {
				if (observer != null) {
					observer.invoke();
				}
			}
			getJob().changed(doUpdateJobThumbnail);
		}
	};

	public final List<Delegs.VoidObserver> obsEnabledChanged = new ArrayList<>();

	public void copyTo(JobPart jobPart) {
		JavaApplication.log("JobPart.copyTo() not implemented for " + this);
	}

	public NpPropertyBoolean enabledProperty() {
		return enabled;
	}

	public final List<FilterBase> getFilters(boolean forDrawing) {
		return getFilters(forDrawing, null);
	}

	public abstract List<FilterBase> getFilters(boolean forDrawing, Size drawingSize);

	public Job getJob() {
		return job;
	}

	public abstract boolean isAvailable();

	public boolean isEnabled() {
		return enabled.get();
	}

	protected boolean isImageJob() {

		// Without a job or an input file, the part counts as not working on an image.
		if ((job != null) && (job.getInputFile() != null)) {
			return job.getInputFile().isImage();
		} else
			return false;

	}

	public abstract boolean needsAnalysis();

	public abstract void reset();

	/**
	 * Declared after enabledListener on purpose: instance fields initialise top to bottom, so an
	 * earlier position would hand the property a null listener.
	 */
	protected NpPropertyBoolean enabled = new NpPropertyBoolean(enabledListener, false);

	public void setEnabled(boolean enabled_) {
		enabled.set(enabled_);
	}

	public void setJob(Job job) {
		this.job = job;
	}

	protected boolean doUpdateJobThumbnail = true;
}
