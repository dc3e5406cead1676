package np.app.fixflick.apps.ia;

import javafx.fxml.FXML;

import np.app.fixflick.control.ExportProgressDialog;
import np.app.fixflick.control.RootPaneProjects;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.video.job.Job;
import org.op.video.job.JobTools;

/**
 * Root pane of the icon animator: photo projects, each opened in the icon editor and exported from
 * here.
 */
public class RootPaneIa extends RootPaneProjects {

	/**
	 * Exports the open project to its folder (or one the user chooses when that can't be written)
	 * through the export progress dialog. Does nothing without an open project or folder.
	 */
	@FXML
	@Override
	public void fxHandleBtnExport() {
		if (getActiveEditor() == null) {
			return;
		}
		Job job = getActiveEditor().getJob();
		String outFolder = getOutFolder(job);
		// With no folder the export ends before any dialog opens.
		if (outFolder == null) {
			return;
		}
		rootScene.stopPlayers();

		FxRootControl dlgFxml = FxTools.load(AppFace.get().getFxml("ExportProgressDialog"));
		ExportProgressDialog dlg = (ExportProgressDialog) dlgFxml.controller;
		// The map is built from this one job, so only the open project is exported.
		dlg.setJobs(JobTools.getJobsMap(job), outFolder);
		dlg.show(dlgFxml, JavaApplication.getLabel("export"), false);
	}

	@Override
	protected String getSettingsFxmlId() {
		return "Settings";
	}

	@Override
	protected boolean isOpenPhotos() {
		// Photos only; isOpenVideos returns false.
		return true;
	}

	@Override
	protected boolean isOpenVideos() {
		return false;
	}
}
