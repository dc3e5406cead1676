/*
 * Shows one job at a time in a freshly loaded video editor and exports it through a progress
 * dialog. setJobs uses only the first job and disposes any previous editor. It then loads a new
 * one through initEditor; if the editor accepts the job, it moves controls from the editor's
 * output panel into fxHboxOutputSettings, wires an expected-size helper, builds the bottom bar
 * through initExportPane and finally calls effect.show. The effect object is created in initialize
 * from the "effectclass" property and is consulted for media types, preview permission, pre-export
 * checks and expected size. Subclasses adjust behaviour through initEditor, initExportPane and the
 * two empty additional*Init hooks.
 */
package np.app.lqdlite.control;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import np.app.fixflick.FileChooserManager;
import np.app.fixflick.control.EditorBase;
import np.app.fixflick.control.ExportProgressDialog;
import np.app.fixflick.control.FiltersPanelBase;
import np.app.fixflick.control.ListOutputHelper;
import np.app.fixflick.control.VideoEditor;
import np.app.fixflick.control.filterpanels.OutPanelOutput;
import np.app.fixflick.control.filterpanels.OutPanelVideoPreview;
import np.app.lqdlite.LqdLiteApp;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.popover.PopOverCreator;
import org.op.tools.general.InstanceByName;
import org.op.video.job.Job;
import org.op.video.job.JobTools;
import org.opencv.core.Size;

public class RootPane extends RootPaneBase {

	@FXML public Button fxBtnExport;
	@FXML public HBox fxHboxEditor;
	@FXML public HBox fxHboxBottom;
	@FXML public HBox fxHboxOutputSettings;
	@FXML public VBox fxVboxDragHere;
	@FXML public VBox fxVboxEditor;
	
	/**
	 * Controller of the current editor; initEditor assigns it, setJobs disposes and replaces it,
	 * and it is null while no job is shown.
	 */
	EditorBase editor = null;
	/**
	 * Set once by initEffect during initialize; the delegating methods below call it without a
	 * null check.
	 */
	private EffectBase effect = null;
	/**
	 * The single job on screen; null until setJobs succeeds and reset to null when the editor
	 * rejects a job, which makes export and size reset return early.
	 */
	protected Job job = null;
	
	/**
	 * A null or non-video editor fails the instanceof test, so the call does nothing then.
	 */
	public void hideEditorVideoSections() {
		if (editor instanceof VideoEditor)
			FxTools.removeControlFromParent( ((VideoEditor)editor).fxHboxAddSect );
	}
	
	@Override public boolean isHandleImage() {
		return effect.isHandleImage();
	}
	@Override public boolean isHandleVideo() {
		return effect.isHandleVideo();
	}
	@Override public boolean isHandleAudioFiles() {
		return false;
	}
	/**
	 * Audio is ignored because isHandleAudioFiles reports false.
	 */
	@Override public void setAudio(String audio) {}
	@Override public boolean isOpenMultiple() {
		return false;
	}
	
	/**
	 * A null list, an empty list or a null first element returns before anything is touched, so
	 * the current editor stays on screen; any jobs after the first are ignored.
	 */
	@Override public void setJobs(List<Job> jobs) {
		if (jobs == null || jobs.size() <= 0 || jobs.get(0) == null) return;
		Job job = jobs.get(0);

		// The player is stopped before the old editor is stopped and disposed, so nothing keeps
		// playing from a discarded editor.
		stopPlayer();

		if (editor != null) {
			editor.stop();
			editor.dispose();
			editor = null;
		}
		fxHboxEditor.getChildren().clear();
		
		// The guard above ensures job is non-null here, so this always shows the editor and hides
		// the drag hint; the rejection branch below reverses it.
		fxVboxEditor.setVisible(job != null);
		fxVboxDragHere.setVisible(job == null);

		this.job = job;
		
		Job job2 = this.job;

		// Assigned before initEditor so that this shared static holds the effect's color panel
		// FXML when the new editor is created.
		FiltersPanelBase.COLORPANEL_FXML = effect.getColorPanelFxml();
		
		// This local Pane is the editor's root node and shadows the field; initEditor stores the
		// controller in this.editor.
		Pane editor = initEditor();
		// A false result means the editor refused the job: it is disposed, job is cleared and the
		// drag hint returns, with no output or export controls built.
		if (this.editor.setJob(job2)) {
			if (this.editor instanceof VideoEditor) {
				VideoEditor videoEditor = (VideoEditor)this.editor;
				videoEditor.fxPlayerPane.setPadding( new Insets(0, 10, 0, 13) );
			}
			editor.setMaxHeight(Double.MAX_VALUE);
			editor.setMaxWidth(Double.MAX_VALUE);
			HBox.setHgrow(editor, Priority.ALWAYS);
		
			fxHboxEditor.getChildren().clear();
			fxHboxEditor.getChildren().add(editor);
			
			HBox.setHgrow(editor, Priority.ALWAYS);
	
			// Subclass hook, called only after the editor node is in place and the job was
			// accepted.
			this.additionalEditorInit();
		} else {
			this.editor.dispose();
			this.editor = null;
			this.job = null;
			fxVboxEditor.setVisible(false);
			fxVboxDragHere.setVisible(true);
			return;
		}
		
		//output stuff
		fxHboxOutputSettings.getChildren().clear();
		// Adding these nodes here takes them out of the editor's output panel, since a JavaFX node
		// has only one parent.
		OutPanelOutput opOutput = this.editor.getFiltersPanel().opOutput;
		fxHboxOutputSettings.getChildren().add(opOutput.fxLbSize);
		fxHboxOutputSettings.getChildren().add(opOutput.fxTxtWidth);
		fxHboxOutputSettings.getChildren().add(opOutput.fxLbSizeX);
		fxHboxOutputSettings.getChildren().add(opOutput.fxTxtHeight);
		fxHboxOutputSettings.getChildren().add(opOutput.fxLbSizeReset);
	
		// The three-space labels act as horizontal spacers between control groups.
		fxHboxOutputSettings.getChildren().add(new Label("   "));
	
		fxHboxOutputSettings.getChildren().add(opOutput.fxLabelQuality);
		fxHboxOutputSettings.getChildren().add(opOutput.fxHbQuality);
		
		// A new label is made for each job; updateExpectedSizeUi writes into whichever label is
		// current.
		lbExpectedSize = new Label("");
		fxHboxOutputSettings.getChildren().add(lbExpectedSize);
	
		fxHboxOutputSettings.getChildren().add(new Label("   "));
	
		fxHboxOutputSettings.getChildren().add(opOutput.fxAudioChkMute);	
		fxHboxOutputSettings.getChildren().add(opOutput.fxChkDeinterlace);
		opOutput.fxAudioChkMute.setText(JavaApplication.getLabel("remaudio"));
		opOutput.fxChkDeinterlace.setText(JavaApplication.getLabel("deinterlaceshort"));
		// -1 is the JavaFX computed-size value, so the checkbox takes its natural height.
		opOutput.fxChkDeinterlace.setPrefHeight(-1);
		opOutput.fxChkDeinterlace.setAlignment(Pos.CENTER_LEFT);

		// Without the "lqd" style class the bar is moved into the editor's bottom box; with it, it
		// stays where the FXML placed it.
		if (!fxHboxOutputSettings.getStyleClass().contains("lqd")) {
			this.editor.fxVbBottom.getChildren().add(this.fxHboxOutputSettings);
			FxTools.setAllHeights(this.fxHboxOutputSettings, -1);
		}
		VBox.setVgrow(fxHboxOutputSettings, Priority.NEVER);
		// The helper gets the quality slider control and the expected-size label for this job; its
		// other slots are null.
		ListOutputHelper helper = new ListOutputHelper(
				null,
				this.editor.getFiltersPanel().opOutput.sldtxtQuality,
				null,
				lbExpectedSize,
				null,
				this.job);
		helper.setExpectedSizeStringProvider(UiBindingTools.expSizeStrProv);
		helper.init();
		// Runs after the output bar is filled, because RootPaneHtml5 overrides it and moves those
		// children elsewhere.
		this.initExportPane();
		
		// The effect is shown last, once the editor and all controls exist.
		effect.show(this, this.job);
	}
	
	protected Label lbExpectedSize;

	protected void additionalEditorInit() {}
	protected void additionalExportProgDialogInit(ExportProgressDialog dlg) {}

	/**
	 * Creates the effect by class name from the app properties; a failure is printed and logged
	 * and leaves effect null.
	 */
	protected void initEffect() {
		 try {
			 effect = (EffectBase)InstanceByName.getInstance( LqdLiteApp.getApp().getPropertyString("effectclass") );
		} catch (Exception e) {e.printStackTrace(); JavaApplication.log(e);}
	}
	 
	/**
	 * Rebuilds the bottom bar from the export button. If the effect allows preview, the 3 and 10
	 * prerender buttons from the editor's preview panel go in front of it (indexes 0 and 1) when
	 * the bar has the "lqd" style class, and after a spacer otherwise.
	 */
	protected void initExportPane() {
		fxHboxBottom.getChildren().clear();
		fxHboxBottom.getChildren().add(fxBtnExport);
		
		if (effect.isExportPreviewAllowed()) {
			OutPanelVideoPreview opVideoPreview = editor.getFiltersPanel().opVideoPreview;
			
			opVideoPreview.fxBtnPrerender3.getStyleClass().add("exportPreviewButton");
			opVideoPreview.fxBtnPrerender10.getStyleClass().add("exportPreviewButton");
			
			if (fxHboxBottom.getStyleClass().contains("lqd")) {
				fxHboxBottom.getChildren().add(0, opVideoPreview.fxBtnPrerender3);
				fxHboxBottom.getChildren().add(1, opVideoPreview.fxBtnPrerender10);
			} else {
				fxHboxBottom.getChildren().add(new Label("   "));
				fxHboxBottom.getChildren().add(opVideoPreview.fxBtnPrerender3);
				fxHboxBottom.getChildren().add(opVideoPreview.fxBtnPrerender10);
			}
		}
	}

	/**
	 * FXML calls this after field injection; the effect is created before the toolbar is built.
	 */
	@FXML public void initialize() {
		initEffect();
		initToolbar();
	}

	@Override public void stopPlayer() {
		if (editor != null)
			editor.stop();
	}
	/**
	 * Loads the VideoEditor FXML, keeps its controller in the editor field and returns its root
	 * node for layout.
	 */
	protected Pane initEditor() {
		FxRootControl root = FxTools.load( AppFace.get().getFxml("VideoEditor") );
		editor = (VideoEditor)root.controller;
		return (Pane)root.root;
	}

	/**
	 * Export flow: close popovers and stop players, let the effect veto, ask for an output file or
	 * folder, then open the lite progress dialog for this single job.
	 */
	@FXML public void fxHandleBtnExport() {
		if (job == null)
			return;

		System.gc();

		PopOverCreator.closeAllPops();
		rootScene.stopPlayers();

		// A false result from the effect cancels export before any dialog is shown.
		if (!effect.beforeExport())
			return;

		// Drops are ignored while the output file or folder is being chosen.
		rootScene.setShowingModalDialog(true);

		// Example: with single-file saving and three cut sections exported individually, this is
		// false and a folder is asked for; with one section, or sections merged, a single file is
		// asked for.
		boolean isOutFile = effect.isSaveSingleFile() && 
				(job.getCutSections().size() == 1 || !job.getOutputSettings().isExportSectionsIndividually());
		
		String outFolder = null;
		if (isOutFile) {
			// Each cancel path clears the modal flag again so drops work afterwards.
			if (!setOutputFile()) {
				rootScene.setShowingModalDialog(false);
				return;
			}
		} else {
			if (!setOutputFolder()) {
				rootScene.setShowingModalDialog(false);
				return;
			}
			
			// outFolder is only filled in the folder case and stays null for single-file export.
			outFolder = job.getOutputSettings().getOutputFolder();
		}
		
		ArrayList<Job> jobs = new ArrayList<Job>();
		jobs.add(job);
		
		HashMap jobsMap = JobTools.getJobsMap(jobs);
		
		FxRootControl dlgFxml = FxTools.load( AppFace.get().getFxml("ExportProgressLite"));
		ExportProgressDialogLite dlg = (ExportProgressDialogLite)dlgFxml.controller;

		dlg.setJobs(jobsMap, outFolder);
		dlg.setEffect(effect);
		this.additionalExportProgDialogInit(dlg);
		
		dlg.show(dlgFxml, JavaApplication.getLabel("export"), false);
		
		// The modal flag is cleared once show returns.
		rootScene.setShowingModalDialog(false);
	}
	/**
	 * Restores the output size to the job's original size.
	 */
	@FXML public void fxHandleBtnResetSize() {
		if (job == null)
			return;

		Size origSize = job.getOriginalSize();
		job.getOutputSettings().setOutSize(origSize);
	}
	/**
	 * Asks for a save path and deletes an existing file at that path up front. If the delete
	 * fails, an info dialog is shown and false is returned; a cancel or any exception also gives
	 * false. On success the folder is saved under key 76 and the path becomes the job's explicit
	 * output file.
	 */
	protected boolean setOutputFile() {
		try {
			String outFile = getOutFile();
			if (outFile == null)
				return false;
			
			File fl = new File(outFile); 
			if (fl.exists() && !fl.delete()) {
				FxDialogs.info(JavaApplication.getLabel("cantovr1"), JavaApplication.getLabel("cantovr2"));
				return false;
			}
			
			FileChooserManager.saveOpenedDir(new File(outFile), 76);
			job.getOutputSettings().setExplicitOutputFile(outFile);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Returns false on cancel; otherwise stores the folder in the job's output settings.
	 */
	protected boolean setOutputFolder() {
		String outFolder = getOutFolder();
		if (outFolder == null)
			return false;
		
		job.getOutputSettings().setOutputFolder(outFolder);
		return true;
	}
	/**
	 * Does nothing until setJobs has created the label; the same string goes to the label and to
	 * the effect.
	 */
	public void updateExpectedSizeUi() {
		if (lbExpectedSize != null) {
			String expSize = UiBindingTools.expSizeStrProv.getExpectedSizeString(job);
			lbExpectedSize.setText(expSize);
			effect.setExpectedSize(expSize);
		}
	}
	/**
	 * Leaves only the player pane in the editor root, anchored at 0 on all four edges so it fills
	 * the space the filters panel took.
	 */
	public void hideFiltersPanel() {
		if (editor instanceof VideoEditor) {
			VideoEditor videoEditor = (VideoEditor)editor;
			if (videoEditor.fxRoot != null) {
				videoEditor.fxRoot.getChildren().clear();
				videoEditor.fxRoot.getChildren().add(videoEditor.fxPlayerPane);
				AnchorPane.setLeftAnchor(videoEditor.fxPlayerPane, 0.0); 
				AnchorPane.setTopAnchor(videoEditor.fxPlayerPane, 0.0);
				AnchorPane.setBottomAnchor(videoEditor.fxPlayerPane, 0.0);
				AnchorPane.setRightAnchor(videoEditor.fxPlayerPane, 0.0);
			}
		}
	}
	
}
