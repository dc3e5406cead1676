/*
 * Abstract JavaFX controller for a root pane that keeps one observable list of jobs and switches
 * between an editor view and an empty "drag here" placeholder. `initialize` loads the
 * ProjectsView, hands it the shared `jobs` list and a back-reference, and puts its left side into
 * `fxHbRoot`; it then loads a Toolbar configured through the subclass hooks. Every change to
 * `jobs` is saved through JobPersistor. `openProject` and `closeProject` swap what is shown in the
 * split pane. `setRootScene` forwards to the toolbar, so it must come after `initialize`, and the
 * open-file handlers need `rootScene` to be set.
 */
package np.app.fixflick.control;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

import np.app.fixflick.FileChooserManager;
import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;
import np.app.fixflick.db.JobPersistor;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.undo.UndoRedoTabSelection;
import org.op.tools.observers.Delegs;
import org.op.video.job.Job;

/**
 * Root form: processing files with editors
 */
public abstract class RootPaneProjects implements IProjectsViewRootPane, IRootPaneProjects, IToolbarDataProvider {
	/**
	 * Set by setRootScene; openFileDialog uses it both for the dialog's owner window and to turn
	 * chosen files into jobs.
	 */
	protected RootScene rootScene = null;
	/**
	 * Folder picked in getOutFolder, reused by later exports for as long as it stays writable.
	 */
	protected String userSelectedFolder = null;

	@FXML
	public TabPane fxTabFiltersPanel;
	@FXML
	public Button fxBtnExport;
	@FXML
	public Button fxBtnCloseProject;
	@FXML
	public HBox fxHboxEditor;
	@FXML
	public HBox fxHbToolbar;
	@FXML
	public HBox fxHbHeader;
	@FXML
	public VBox fxVboxDragHere;
	@FXML
	public VBox fxVboxFilters;
	@FXML
	public SplitPane fxSplit;
	@FXML
	public Button fxOutputSettingsButton;	
	private Toolbar toolbar;
	@FXML
	public HBox fxHbRoot;
	protected ProjectsView projView = null;

	/**
	 * Shared with the projects view through setJobList, so jobs that view adds or removes reach
	 * the save listener below.
	 */
	private final ObservableList<Job> jobs = FXCollections.observableArrayList();

	public RootPaneProjects() {
		// Save jobs list
		jobs.addListener(new ListChangeListener<Job>() {
			@Override
			public final void onChanged(ListChangeListener.Change<? extends Job> arg0) {
				// The whole list is saved on every change, so one addAll triggers one save but a
				// loop of single adds saves once per item.
				JobPersistor.getInstance().saveFilesList(jobs);
			}
		});
	}

	@Override
	public void addJobs(List<Job> toAdd, boolean selectLast) {
		// Taken before adding so the old selection can be restored when selectLast is false.
		int cur = projView.fxListJobs.getSelectionModel().getSelectedIndex();
		projView.addJobs(toAdd);
		if (!selectLast)
			projView.fxListJobs.getSelectionModel().select(cur);
		else {
			// the list may have selected the row while adding, which the projects view ignored
			projView.fxListJobs.getSelectionModel().clearSelection();
			// Selects the new last row, e.g. 3 existing jobs plus 2 added gives size 5 and index
			// 4.
			projView.fxListJobs.getSelectionModel().select(projView.fxListJobs.getItems().size() - 1);
		}
	}

	@Override
	public void closeProject() {
		stopPlayer();
		if (projView.getOpenEditor() != null) {
			projView.getOpenEditor().stop();
		}
		// Reverses openProject: the editor pane is emptied, the split hidden, the placeholder
		// shown and the filter panels disabled.
		fxHboxEditor.getChildren().clear();

		// The close button may be absent from the loaded FXML, so it is only hidden when injected.
		if (fxBtnCloseProject != null) {
			fxBtnCloseProject.setVisible(false);
		}
		fxSplit.setVisible(false);
		fxVboxDragHere.setVisible(true);
		fxVboxFilters.setDisable(true);
	}

	@FXML
	public void fxHandleBtnCloseProject() {
		closeProject();
	}

	@FXML
	public abstract void fxHandleBtnExport();


	@FXML
	public void fxHandleBtnOpen() {
		openFileDialog();
	}

	@FXML
	public void fxHandleHypOpen() {
		openFileDialog();
	}

	@Override
	public IEditor getActiveEditor() {
		return this.projView.getOpenEditor();
	}

	/**
	 * Get selected folder for export (or take from user's input).
	 * May return NULL
	 */
	protected String getOutFolder(Job printOut) {
		if (userSelectedFolder != null && userSelectedFolder.length() > 0
				&& FileTools.canWriteToFolder(userSelectedFolder)) {
			return userSelectedFolder;
		}

		// Folder of the job's input file, e.g. the folder holding a clip when it is writable.
		String res = FileTools.getPath(printOut.getInputFile().getFileName());
		if (!FileTools.canWriteToFolder(res)) {
			FxDialogs.info(JavaApplication.getLabel("cnooutfldrt"), JavaApplication.getLabel("cnooutfldrm"));

			DirectoryChooser dirChooser = new DirectoryChooser();
			File folder = dirChooser.showDialog(FxApp.getApp().getMainStage());
			if (folder != null && folder.exists() && FileTools.canWriteToFolder(folder.getAbsolutePath())) {
				// Remembered so the next export skips the dialog.
				userSelectedFolder = folder.getAbsolutePath();
				return userSelectedFolder;
			}
			return null;
		}

		return res;
	}

	@Override
	public Job getSelectedJobForCopy() {
		// The copy source is the job of the open editor; with no editor open there is nothing to
		// copy.
		if (getActiveEditor() != null) {
			return getActiveEditor().getJob();
		}
		return null;
	}

	@Override
	public List<Job> getSelectedJobsForPasteReset() {
		// Holds at most one job, the open editor's, and is empty rather than null when no editor
		// is open.
		List<Job> res = new ArrayList<>();
		if (getActiveEditor() != null) {
			res.add(getActiveEditor().getJob());
		}
		return res;
	}	

	protected abstract String getSettingsFxmlId();

	@Override
	public Toolbar getToolbar() {
		return this.toolbar;
	}

	@FXML
	public void initialize() {
		// Hidden until openProject shows an editor.
		fxSplit.setVisible(false);
		
		FxRootControl root = FxTools.load(AppFace.get().getFxml("ProjectsView"));
		projView = (ProjectsView) root.controller;
		projView.setJobList(jobs);
		projView.setRootPane(this);
		projView.showPresets(false);

		// When the restorefileslist property is false, the files tab is removed from the projects
		// view.
		if (!FxApp.getApp().getPropertyBool("restorefileslist")) {
			FxTools.removeControlFromParent(projView.fxTpFiles);
		}
		projView.setShowing(true);
		// Index 0 puts the job list on the left of the existing children.
		fxHbRoot.getChildren().add(0, projView.fxVbLeftSide);
		
		projView.observersListChanged.add(new Delegs.VoidObserver() {			
			@Override
			public void invoke() {
			}
		});

		// Toolbar
		FxRootControl toolbarControl = FxTools.load(AppFace.get().getFxml("Toolbar"));
		toolbar = (Toolbar) toolbarControl.controller;
		toolbar.setOpenPhotos(isOpenPhotos());
		toolbar.setOpenVideos(isOpenVideos());
		toolbar.setFxmlSettings(AppFace.get().getFxml(getSettingsFxmlId()));
		// Set to false regardless of isOpenMultiple.
		toolbar.setOpenMultipleFiles(false);
		toolbar.setDataProvider(this);
		Pane toolbarPane = (Pane) toolbarControl.root;
		// Pins the minimum height to the preferred one so the toolbar keeps its full height when
		// space is short.
		toolbarPane.setMinHeight(toolbarPane.getPrefHeight());
		HBox.setHgrow(toolbarPane, Priority.ALWAYS);
		fxHbToolbar.getChildren().add(toolbarPane);

		// Show tutorial later
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				FxApp.getApp().showTutorial(false);
			}
		});		
		
		if (fxTabFiltersPanel != null) {
			fxTabFiltersPanel.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
				@Override
				public final void changed(ObservableValue<? extends Number> arg0, Number oldValTab, Number newValTab) {
					Number oldTabNumber = (Number) oldValTab;
					Number newTabNumber = (Number) newValTab;

					try {
						ObservableList<Tab> lstTabs = fxTabFiltersPanel.getTabs();
						Tab oldTab = lstTabs.get(oldTabNumber.intValue());
						Tab newTab = lstTabs.get(newTabNumber.intValue());
						boolean tabSelectInCode = false;
						Object dataObj = fxTabFiltersPanel.getUserData();
						if (dataObj != null && dataObj instanceof Boolean) {
							tabSelectInCode = (Boolean) dataObj;
						}
						if (!tabSelectInCode && oldTab != null && newTab != null) {
							JavaApplication.getApp().getUndoRedo().push(new UndoRedoTabSelection(fxTabFiltersPanel, oldTab, newTab));
						}

					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Is accepts audio files for this project?
	 */
	public boolean isHandleAudioFiles() {
		// Default: audio files are not accepted; subclasses may override.
		return false;
	}

	/**
	 * Subclasses return true to get the multi-file dialog in openFileDialog.
	 */
	protected boolean isOpenMultiple() {
		return false;
	}

	/**
	 * @return "true" when user can open photos
	 */
	protected abstract boolean isOpenPhotos();

	/**
	 * @return "true" when user can open videos
	 */
	protected abstract boolean isOpenVideos();

	/**
	 * Open file dialog and process files to "rootScene"
	 */
	private void openFileDialog() {
		try {
			FileChooser fileChooser = FileChooserManager.createFileChooser(isOpenPhotos(), isOpenVideos());
			List<File> files = new ArrayList<File>();

			if (!isOpenMultiple()) {
				// The single-file dialog returns null on cancel, so the list then holds one null
				// entry, which the check below rejects.
				files.add(fileChooser.showOpenDialog(rootScene.getWindow()));
			} else {
				// The multi-file dialog returns null on cancel, replacing the list.
				files = fileChooser.showOpenMultipleDialog(rootScene.getWindow());
			}

			// Process files
			if (files != null && files.size() > 0 && files.get(0) != null && files.get(0).exists()) {
				// The first file's folder is remembered for the next chooser.
				FileChooserManager.saveOpenedDir(files.get(0), 56);
				rootScene.createJobs(files);
			}

		} catch (Exception e) {
			JavaApplication.log(e);
		}
	}

	@Override
	public void openProject(Pane pane, Node[] leftPanels) {
		fxVboxFilters.getChildren().clear();
		fxVboxFilters.getChildren().addAll(Arrays.asList(leftPanels));

		fxHboxEditor.getChildren().clear();
		fxHboxEditor.getChildren().add(pane);

		fxSplit.setVisible(true);
		fxVboxDragHere.setVisible(false);
		fxVboxFilters.setDisable(false);
	}

	@Override
	public void setRootScene(RootScene rootScene) {
		this.rootScene = rootScene;
		// The toolbar is created in initialize, so this must be called afterwards.
		toolbar.setRootScene(rootScene);
	}

	@Override
	public void stopPlayer() {
		if (getActiveEditor() != null) {
			getActiveEditor().stop();
		}
	}	
}
