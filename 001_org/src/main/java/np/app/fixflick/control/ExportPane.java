/*
 * Export panel holding the output folder and the start and merge buttons for the scene's jobs. The
 * folder is kept in outFolder, persisted under option 67 and shown on fxBtnOutFolder, and an empty
 * string means none is set. Both buttons hand all jobs and selected jobs to a new
 * ExportPaneJobProcessor and pass this pane as the folder getter, so the processor asks for the
 * folder only when it needs one. setRootScene must be called before either button is used.
 */
package np.app.fixflick.control;

import java.io.File;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;

import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;

import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.files.FileTools;
import org.op.tools.fx.FxBrowser;
import org.op.tools.fx.FxDialogs;
import org.op.video.job.Job;

public class ExportPane extends AnchorPane implements ExportPaneJobProcessor.IFolderGetter {

	@FXML
	public VBox fxVbox;
	private RootScene rootScene;
	@FXML
	public Button fxBtnStart;
	@FXML
	public Button fxBtnMerge;
	@FXML
	public Button fxBtnOutFolder;
	
	private String outFolder;
	
	
	/**
	 * Cancelling keeps the current folder; a chosen folder is stored and then checked by
	 * updateOutFolderButton, which clears it if it is not a writable directory.
	 */
	private void chooseOutFolder() {
		DirectoryChooser chooser = new DirectoryChooser();
		File folder = chooser.showDialog(FxApp.getApp().getMainStage());
		if (folder == null) {
			return;
		}
		this.outFolder = folder.getAbsoluteFile().toString();
		AppOptionsStore.getInstance().setOption(67, outFolder);
		updateOutFolderButton();
	}
	
	@FXML
	public void fxHandleBtnBrowse(MouseEvent event) {
		// A left click picks a new folder; a right click opens the current folder as a file URI
		// and does nothing when no folder is set.
		try {
			if (event.getButton() == MouseButton.PRIMARY) {
				chooseOutFolder();
			} else if (event.getButton() == MouseButton.SECONDARY) {
				if (this.outFolder != null && this.outFolder.length() > 0) {
					final String link = new File(this.outFolder).toURI().toString();
					FxBrowser.navigate(link);
				}
			}
		} catch (Exception ex) {
			JavaApplication.log(ex);
		}
	}

	@FXML
	public void fxHandleBtnMerge() {
		ExportPaneJobProcessor jobProcessor = new ExportPaneJobProcessor();
		ObservableList<Job> allJobs = rootScene.getAllJobs();
		ObservableList<Job> selectedJobs = rootScene.getSelectedJobs();
		jobProcessor.processJobsMerged(allJobs, selectedJobs, false, rootScene, fxBtnMerge, this);
	}

	@FXML
	public void fxHandleBtnStart() {
		ExportPaneJobProcessor jobProcessor = new ExportPaneJobProcessor();
		ObservableList<Job> allJobs = rootScene.getAllJobs();
		ObservableList<Job> selectedJobs = rootScene.getSelectedJobs();
		jobProcessor.processJobs(allJobs, selectedJobs, false, null, rootScene, this);
	}
	
	
	@Override
	public String getOutFolder() {
		// A folder that FileTools no longer reports as writable is cleared, and an empty folder
		// triggers an info message and the chooser; if that is cancelled, the empty string is
		// returned.
		if (!FileTools.canWriteToFolder(this.outFolder)) {
			this.outFolder = "";
		}
		if (this.outFolder.length() == 0) {
			FxDialogs.info(JavaApplication.getLabel("cnooutfldrt"), JavaApplication.getLabel("cnooutfldrm"));
			chooseOutFolder();
		}
		return this.outFolder;
	}

	@FXML
	public void initialize() {
		// The stored folder is restored only when the restorefileslist property is on; otherwise
		// the pane starts with no folder and the default button label.
		boolean restoreFium = FxApp.getApp().getPropertyBool("restorefileslist");
		if (restoreFium) {
			final String tempFolder = AppOptionsStore.getInstance().getOption(67);
			if (tempFolder != null) {
				this.outFolder = tempFolder;
			} else {
				this.outFolder = "";
			}
		}
		if (restoreFium) {
			updateOutFolderButton();
		} else {
			this.fxBtnOutFolder.setText(JavaApplication.getLabel("saveto"));
			this.outFolder = "";
		}
	}

	public void setRootScene(RootScene rootScene) {
		this.rootScene = rootScene;
	}

	private void updateOutFolderButton() {
		// The stored path may point to a folder deleted or made read-only since it was saved, so
		// it is validated before being shown.
		final File outFolderFile = new File(this.outFolder);
		if (!outFolderFile.isDirectory() || !outFolderFile.canWrite()) {
			this.fxBtnOutFolder.setText(JavaApplication.getLabel("saveto"));
			this.outFolder = "";
		} else {
			this.fxBtnOutFolder.setText(this.outFolder);
		}
	}

	/**
	 * update controls with the selected items
	 */
	public void updateSelectedItems(ObservableList<Job> items) {
		// Start needs at least one selected job and merge at least two; labels carry the count, so
		// 3 selected items give the start label followed by " (3)". Exceptions are ignored.
		try {
			// enable buttons for selected 
			{
				int size = 0;
				if (items != null) {
					size = items.size();
				}
				if (size == 0) {
					this.fxBtnStart.setText(JavaApplication.getLabel("start"));
					this.fxBtnStart.setDisable(true);
				} else {
					this.fxBtnStart.setText(JavaApplication.getLabel("start") + " (" + size + ")");
					this.fxBtnStart.setDisable(false);
				}
			}
			{
				int size = items.size();
				if (size < 2) {
					this.fxBtnMerge.setText(JavaApplication.getLabel("merge"));
					this.fxBtnMerge.setDisable(true);
				} else {
					this.fxBtnMerge.setText(JavaApplication.getLabel("merge") + " (" + size + ")");
					this.fxBtnMerge.setDisable(false);
				}
			}
		} catch (Exception ex) {
		}
	}

}
