/*
 * Builds the main scene for the project-based app variants. It loads a projects pane from FXML
 * into the scene's content box and forwards player, toolbar and import requests to it. Dropped or
 * restored files go through importFiles, which stops the player and shows an import progress
 * dialog; when the dialog's Runnable runs, the jobs found in the job history are moved to the
 * front before the pane receives them. initControls must run before the forwarding methods,
 * because it sets rootPaneProjects. Subclasses change only the FXML id of the pane.
 */
package np.app.fixflick.apps.ec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import np.app.fixflick.JobsListRestore;
import np.app.fixflick.RootScene;
import np.app.fixflick.control.IRootPaneProjects;
import np.app.fixflick.control.ImportProgressSingleFileDialog;
import np.app.fixflick.control.JobsView;
import np.app.fixflick.control.Toolbar;
import np.app.fixflick.db.JobHistoryReader;
import np.app.fixflick.db.JobTrace;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.logging.Logger;
import org.op.video.job.Job;

public class RootSceneEcg extends RootScene {

/**
 * Controller of the pane loaded by initControls; it stays null until initControls runs.
 */
IRootPaneProjects rootPaneProjects;

public RootSceneEcg(Parent root) {
	super(root);
}

@Override
public void createJobs(List<File> files) {
	// Dropped files are added on a new thread, while restored file lists from loadFilesList pass
	// false.
	importFiles(files, true);
}

private void importFiles(final List<File> files, final boolean runOnNewThread) {
	// An empty list does nothing: the player is not stopped and no dialog is shown.
	if(files.size() > 0) {
		rootPaneProjects.stopPlayer();

		// Show progress bar
		FxRootControl paneImport = FxTools.<ImportProgressSingleFileDialog>load(AppFace.get().getFxml("ImportProgressSingleFileDialog"));
		ImportProgressSingleFileDialog dialog = (ImportProgressSingleFileDialog)paneImport.controller;
		dialog.setFiles(files);
		// This final reference lets the completion Runnable below reach the dialog and read the
		// jobs it built.
		final ImportProgressSingleFileDialog fDialog = dialog;
		
		fDialog.show(paneImport,
				JavaApplication.getLabel("importing"),
				false, new Runnable() {
					@Override
					public void run() {
						List<Job> files = fDialog.getJobs();

						// move jobs known from the job history to the front
						JobHistoryRestore jrestore = RootSceneEcg.this.new JobHistoryRestore();

						// Example: imported jobs [A,B,C] with history matches [C,A] become
						// [C,A,B]. Matched jobs keep history order and the rest keep import order.
						List<Job> jobsLoaded = jrestore.loadJobsFromHistory(files);

						files.removeAll(jobsLoaded);
						files.addAll(0, jobsLoaded);

						if(files != null) rootPaneProjects.addJobs(files, runOnNewThread);
					}
				});

	}

}

/**
 * The projects pane holds the player in its open editor and offers only to stop it.
 */
@Override
public void disposePlayers() {
	rootPaneProjects.stopPlayer();
}

@Override
public JobsView getActiveJobsview() {
	// This scene has no separate jobs view, so callers get null.
	return null;
}

/**
 * Returns the first job whose input file name equals the trace's file name. It returns null when
 * the trace is null, cannot load, or no name matches. Only the file name is compared, so
 * same-named files in different folders resolve to the first in list order.
 */
private static Job findJobForTrace(JobTrace trace, List<Job> files) {
	Job job = null;
	if (trace != null && trace.canLoad()) {
		for (Job job2 : files) {
			if (trace.getFileName().equals(job2.getInputFile().getFileName())) {
				job = job2;
				break;
			}
		}
	}
	return job;
}

public IRootPaneProjects getRp() {
	return rootPaneProjects;
}

@Override
public Toolbar getToolbar() {
	return rootPaneProjects.getToolbar();
}

@Override
public void initControls() {
	// Expects child 0 of the scene root to be a StackPane holding the overlay pane at index 0 and
	// the content VBox at index 1; any other layout fails with a cast or index exception.
	StackPane stackMain = (StackPane)rootPane.getChildren().get(0);
	fxOverlayPane = (Pane)stackMain.getChildren().get(0);
	VBox cnt = (VBox)stackMain.getChildren().get(1);

	String fxid = getRootPaneFxmlId();
	// This local shadows the inherited rootPane field read above; from here on it means the loaded
	// projects pane.
	FxRootControl rootPane = FxTools.<IRootPaneProjects>load(AppFace.get().getFxml(fxid));
	rootPaneProjects = (IRootPaneProjects) rootPane.controller;
	rootPaneProjects.setRootScene(this);

	cnt.getChildren().add((Node)rootPane.root);
	// The pane takes all spare vertical space in the content box.
	VBox.setVgrow((Node)rootPane.root, Priority.ALWAYS);

	// The overlay goes behind the content so it doesn't cover the loaded pane.
	fxOverlayPane.toBack();
}

public String getRootPaneFxmlId() {
	// Subclasses override this to load a different pane.
	return "RootPaneEcV2";
}


/**
 * An inner class, so it can use the enclosing scene's static matcher; it keeps no state between
 * calls.
 */
private class JobHistoryRestore {
	List<Job> loadJobsFromHistory(List<Job> filesFromDrop) {
		final List<Job> list = new ArrayList<Job>();
		JobHistoryReader reader = new JobHistoryReader();
		List<JobTrace> traces = reader.readJobsHistory();
		Job jobForTrace;
		// The result follows the history's trace order, and each matched job takes the trace's
		// last save date as its history use date.
		for (JobTrace trace : traces) {
			if (trace != null && trace.canLoad() && (jobForTrace = findJobForTrace(trace, filesFromDrop)) != null) {
				jobForTrace.setLastHistoryUseDate(trace.getLastSaveDate());
				list.add(jobForTrace);
			}
		}

		return list;
	}
}


@Override
public void loadFilesList(final String[] filePaths) {
	// Posted to the FX thread because importFiles creates and shows dialogs.
	Platform.runLater(new Runnable() {

		@Override
		public void run() {
			try {
				JobsListRestore restore = new JobsListRestore();
				List<File> files = restore.getFilesList(filePaths);
				importFiles(files, false);
			} catch (Exception e) {
				// A failing restore is logged and imports nothing.
				Logger.getLogger().log(e);
			}
		}
	});
}
}
