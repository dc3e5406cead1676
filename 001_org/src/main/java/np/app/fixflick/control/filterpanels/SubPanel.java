package np.app.fixflick.control.filterpanels;

import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.control.TitledPane;

import np.app.fixflick.control.FiltersPanelBase;

import org.op.tools.fx.controls.ValueRestore;
import org.op.tools.fx.misc.StandardEventsListener;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobParts;

/**
 * Base of one titled filter or output panel. It fills the controls from the job and writes control
 * changes back to the job; changes made while the controls are filled are not written back.
 */
public abstract class SubPanel {

	/** Callbacks handed to control listeners. */
	public class Runnables {
		/**
		 * An inner instance, so the callback always reaches this panel's handleUiChangeEvent.
		 */
		public final Runnable callbackUi = () -> handleUiChangeEvent();
	}

	@FXML public TitledPane fxTpRoot;

	protected Job jobModel = null;
	protected JobParts jobParts = null;
	protected FiltersPanelBase parent = null;
	protected final Runnables runs = new Runnables();

	/** True while the controls are filled from the job or a change is written to it. */
	protected boolean isAdjusting = false;
	/**
	 * With doUpdateUi off, updateUi does nothing. With doUpdateJob off, control changes never
	 * reach the job.
	 */
	protected boolean doUpdateUi = true;
	protected boolean doUpdateJob = true;

	/**
	 * Controls must exist before listeners attach to them. The titled pane's state is then bound
	 * under getTpUiBindId.
	 */
	@FXML public void initialize() {
		initControls();
		initListeners();
		ValueRestore.bind(fxTpRoot, getTpUiBindId());
	}

	protected abstract Control[] getFilterControls();
	protected abstract String getTpUiBindId();
	protected abstract void initControls();
	protected abstract void updateJobFromUi();
	protected abstract void updateUiFromJob();
	protected abstract void enableControls();
	protected abstract void enableFilter();
	public abstract void enableRootFromChk();
	protected abstract void setRootCheckBox();
	protected abstract void updateEditorPreview();
	protected abstract boolean isPanelSelected();

	protected void initListeners() {
		StandardEventsListener.initStandardEvents(getFilterControls(), runs.callbackUi);
	}

	/**
	 * Writes the controls to the job and refreshes the preview, unless the controls are being
	 * filled from the job, the panel has no job or job updates are off.
	 */
	public void handleUiChangeEvent() {
		if (isAdjusting || jobModel == null || !doUpdateJob) return;
		try {
			isAdjusting = true;
			// The filter is enabled first, then the values are written, then the controls are
			// enabled to match the new job state.
			enableFilter();
			updateJobFromUi();
			enableControls();
		} finally {
			// Reset even when an update throws; otherwise every later change would be ignored.
			isAdjusting = false;
		}
		// Runs after the guard is cleared, once the job already holds the new values.
		updateEditorPreview();
	}

	/** Fills the controls from the job; the control events this fires do not reach the job. */
	public void updateUi() {
		if (jobModel == null || !doUpdateUi) return;
		// The previous flag is restored, so an updateUi nested in handleUiChangeEvent leaves it
		// set for the outer call.
		boolean wasAdjusting = isAdjusting;
		try {
			isAdjusting = true;
			setRootCheckBox();
			updateUiFromJob();
			enableControls();
			setSelectedStyle();
		} finally {
			isAdjusting = wasAdjusting;
		}
	}

	protected void setSelectedStyle() {
		// Without an injected root, no style is set.
		if (fxTpRoot != null) fxTpRoot.setStyle(isPanelSelected() ? FilterPanelBase.CSS_SELECTED_LBL : "");
	}

	public void setDoUpdate(boolean doUpdateUi, boolean doUpdateJob) {
		this.doUpdateUi = doUpdateUi;
		this.doUpdateJob = doUpdateJob;
	}

	public void setModel(Job job, JobParts parts) {
		this.jobModel = job;
		this.jobParts = parts;
	}

	/** Drops the job, so the panel no longer reads or writes it. */
	public void unbind() {
		this.jobModel = null;
		this.jobParts = null;
	}

	public Job getJobModel() {
		return jobModel;
	}

	public FiltersPanelBase getParent() {
		return parent;
	}

	public void setParent(FiltersPanelBase parent) {
		this.parent = parent;
	}
}
