package np.app.fixflick.control;

import javafx.stage.Stage;

import np.app.fixflick.control.filterpanels.CanvasController;

import org.op.tools.observers.Delegs;
import org.op.video.job.Job;

/**
 * Wrapping methods from Editor used generally in app
 */
public interface IEditor {

	/** Resume/start editor */
	void resume();

	/** Analyze video for editor */
	void analyzeVideo(Delegs.BooleanObserver bo);

	/**
	 * Whether editor initialisation has completed.
	 */
	boolean isInitFinished();

	/** Setup JavaFX player element and initialize FX components */
	void initFilterPanel();

	/**
	 * Assigns the job; the boolean reports the outcome.
	 */
	boolean setJob(Job job);

	/** Return editor player pane */
	PlayerAnchorPane getPlayer();

	/** Update filter cache and refresh current frame */
	void updateFilterCacheAndShowCurrentFrame();

	/**
	 * Stage of the editor dialog window.
	 */
	Stage getEditorDialogStage();

	FiltersPanel getFiltersPanel();

	/** Update filter cache and refresh current frame after short delay */
	void updateFilterCacheAndShowCurrentFrameDelayed();

	/**
	 * Stops the editor.
	 */
	void stop();

	Job getJob();

	void setJobsView(JobsViewAdvanced jobsView);

	/** Close and dispose editor */
	void dispose();

	/**
	 * Canvas controller used by filter panels.
	 */
	CanvasController getCanvasController();
}
