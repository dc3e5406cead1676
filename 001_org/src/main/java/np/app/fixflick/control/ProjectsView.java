/*
 * Handles project editing in a single-selection jobs list. Opening a job loads an editor from an
 * FXML id given by the subclass and hands it the job. If setJob succeeds, the editor root and the
 * filter panel nodes go to the root pane and the presets panes are shown; if it fails, everything
 * is torn down again. addJobs sets a flag so that the base class's list-content and selection
 * handlers are skipped while jobs are added in bulk. setRootPane must be called before any editor
 * is opened or closed, because both paths call rootPane.
 */
package np.app.fixflick.control;

import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import np.app.fixflick.view.ListCellProjectsView;

import org.op.tools.app.AppFace;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.video.job.Job;

/**
 * Root view for project editing. Shows jobs list and opens the selected job.
 *
 */
public abstract class ProjectsView extends JobsViewAdvanced {
    @FXML
    public VBox fxVbTitledPanes;
	private IProjectsViewRootPane rootPane = null;

	/**
	 * flag to suppress list change handling while jobs are being added
	 */
	private boolean addingJobs = false;

	@Override
	public void addJobs(List<Job> newJobs) {
		// The flag is reset in finally, so an exception from super.addJobs cannot leave list
		// events suppressed.
		try {
			addingJobs = true;
			super.addJobs(newJobs);
		} finally {
			addingJobs = false;

		}
	}

	@Override
	protected void closeEditor() {
		super.closeEditor();
		showPresets(false);
		rootPane.closeProject();
	}

	@Override
	public ListCell<Job> getListCellFactory() {
		return new ListCellProjectsView(this);
	}

	@Override
	public SelectionMode getListSelectionMode() {
		return SelectionMode.SINGLE;
	}

	protected abstract String getVideoEditorFxmlId();

	/**
	 * ignored while jobs are being added
	 */
	@Override
	protected void handleListContentsChanged() {
		if (!addingJobs) {
			super.handleListContentsChanged();
		}
	}

	/**
	 * ignored while jobs are being added
	 * 
	 */
	@Override
	protected void handleListSelectionChanged() {
		if (!addingJobs) {
			super.handleListSelectionChanged();
		}
	}

	/**
	 * Initializes and returns filters panel for given controller
	 * 
	 * @param controller
	 *            the opened editor
	 */
	protected abstract Node[] initEditorFiltersPanel(IEditor controller);

	@Override
	protected void openEditor(Job job) {
		FxRootControl guiEditor = FxTools.load(AppFace.get()
				.getFxml(getVideoEditorFxmlId()));
		IEditor videoEditor = (IEditor) guiEditor.controller;
		setEditor(videoEditor);
		final Pane edRoot = (Pane) guiEditor.root;

		getOpenEditor().setJobsView(this);

		// On failure the editor is disposed, the selection is cleared and closeEditor hides the
		// presets and closes the project on the root pane.
		if (getOpenEditor().setJob(job)) {
			/*
			 * filters here
			 */
			Node[] gui = initEditorFiltersPanel(videoEditor);
			// Unbounded maximum size plus horizontal grow let the editor root fill the space the
			// root pane gives it.
			edRoot.setMaxHeight(Double.MAX_VALUE);
			edRoot.setMaxWidth(Double.MAX_VALUE);
			HBox.setHgrow(edRoot, Priority.ALWAYS);

			rootPane.openProject(edRoot, gui);
			showPresets(true);
		} else {
			getOpenEditor().dispose();
			fxListJobs.getSelectionModel().clearSelection();
			closeEditor();
		}
	}

	public void setRootPane(RootPaneProjects rootPaneLayout) {
		this.rootPane = rootPaneLayout;
	}

	/**
	 * Toggles presets pane.
	 * 
	 * @param visible
	 *            whether the presets panes are shown
	 */
	public void showPresets(boolean visible) {
		// Hiding removes both panes from their parents. Restoring first adds back whichever is
		// missing, then removes any pane whose feature the app lacks, so a pane shows only when
		// visible is true and its feature is enabled.
		if (!visible) {
			FxTools.removeControlFromParent(fxTpPresets);
			FxTools.removeControlFromParent(fxTpPresetsLqd);
		} else {
				// restore
				if (!fxVbTitledPanes.getChildren().contains(
						fxTpPresetsLqd)) {
					fxVbTitledPanes.getChildren().add(fxTpPresetsLqd);
				}
				if (!fxVbTitledPanes.getChildren().contains(fxTpPresets)) {
					fxVbTitledPanes.getChildren().add(fxTpPresets);
				}
			

			if (!AppFace.get().getFeatures().hasFeature("lpl")) {
				FxTools.removeControlFromParent(fxTpPresetsLqd);
			}
			if (!AppFace.get().getFeatures()
					.hasFeature("userpresets")) {
				FxTools.removeControlFromParent(fxTpPresets);
			}
		}
	}
}
