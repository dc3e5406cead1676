/*
 * Implements the application's top toolbar as a JavaFX controller whose buttons and links are
 * bound by FXML. File opening, the settings, about, contact and rating handlers need no selection.
 * Copy, paste and reset act on the jobs reported by dataProv and then refresh the active editor,
 * so setDataProvider must be called before those buttons are used. Opening files passes them to
 * rootScene. initialize hides the rating button when no review link is configured and starts a
 * background check for a newer version, whose result fxHandleHypNewerVersion later shows through
 * the shared newVersion field.
 */
package np.app.fixflick.control;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Hyperlink;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.Window;

import np.app.fixflick.FileChooserManager;
import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;
import np.app.fixflick.license.FxLicenseCheck;
import np.app.fixflick.web.LinkSocial;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.dialogs.AboutDialogPdf;
import org.op.tools.fx.dialogs.NewVersionDialog;
import org.op.tools.fx.dialogs.PseudoModalDialog2;
import org.op.tools.fx.web.ContactUs;
import org.op.tools.misc.ListTools;
import org.op.tools.fx.FxBrowser;
import org.op.tools.web.HttpRequestHelper;
import org.op.video.job.Job;
import org.op.video.job.copypaste.SettingsClipboard;
import org.op.video.job.jobparts.JobDefaultOptions;

/**
 * The implementation for the application top bar.
 */
public class Toolbar extends AnchorPane {
	
	@FXML
	public Control fxSep2;
	@FXML
	public Hyperlink fxHypNewerVersion;
	@FXML
	public Button fxBtnOpen, fxBtnSettings, fxBtnMail, fxBtnRating;
	@FXML
	public Button fxBtnCopy, fxBtnPaste, fxBtnReset;
	@FXML
	public Button fxBtnAbout;

	@FXML
	public HBox fxHBoxButtons;
	
	@FXML
	public HBox fxHbLicense;

	// Settings
	private boolean openMultipleFiles = true;
	/**
	 * Resolved when the toolbar is constructed; setFxmlSettings replaces it, and
	 * fxHandleBtnSettings loads whichever value is current.
	 */
	private String fxmlSettings = AppFace.get().getFxml("Settings");
	private boolean openVideos = true, openPhotos = true;

	/** Provides data for the toolbar **/
	protected IToolbarDataProvider dataProv = null;
	/**
	 * getStage and getWindow fall back to the main stage when this is null, but fxHandleBtnOpen
	 * calls createJobs on it, so a null value there throws and is only logged.
	 */
	protected RootScene rootScene = null;


	public Toolbar() {
		super();
	}

	/**
	 * Rebuilds the license area inside fxHbLicense; the About dialog is also handed a callback
	 * that runs this again.
	 */
	public void checkLicense() {
		new LicenseCheckUi().checkLicense(fxHbLicense);
	}


	@FXML
	public void fxHandleBtnAbout() {
		 
		FxRootControl c = FxTools.load("/org/op/tools/fx/dialogs/AboutDialogPdfFxml.fxml");
		
		AboutDialogPdf dlgAbout = (AboutDialogPdf)c.controller;
		
		dlgAbout.setLicenseCheck(new FxLicenseCheck());
		dlgAbout.setVersion(JavaApplication.getApp().getFullVersionInfo());
		dlgAbout.setWeblinks(JavaApplication.getApp().getWebLinks());
		
		String eulaPdfResource= JavaApplication.getLabel("eulapath");
		dlgAbout.setEulaPdfPath(eulaPdfResource);	
		
		String manPdfResource= JavaApplication.getLabel("manpath");
		dlgAbout.setManualPdfPath(manPdfResource);
		
		dlgAbout.show(c, JavaApplication.getLabel("about"), true, new Runnable() {

			@Override
			public void run() {
				checkLicense();
			}
		});
		
	}
	
 
	@FXML
	public void fxHandleBtnCopy() {
		try {
			// A null job from the provider would fail on getJobParts and be logged, so the dialog
			// would not open.
			Job copyFrom = dataProv.getSelectedJobForCopy();
			FxRootControl cp = FxTools.load(AppFace.get().getFxml("FiltersCopy"));
			FiltersCopy fcopy = (FiltersCopy) cp.controller;
			fcopy.setJob(copyFrom, copyFrom.getJobParts(), copyFrom.getOutputSettings(), copyFrom.getInputFile().isImage());
			
			fcopy.show(cp, JavaApplication.getLabel("copy"), true);
		} catch (Exception e) {
			JavaApplication.log(e);
		}
	}

	@FXML
	public void fxHandleBtnMail() {
		new ContactUs().contact(getStage());
	}

	@FXML
	public void fxHandleBtnOpen() {
		try {
			FileChooser chooser = FileChooserManager.createFileChooser(openPhotos, openVideos);
			
			// With multiple selection, JavaFX returns null on cancel and replaces this empty list,
			// so the emptiness check below guards both modes.
			List<File> selectedFile = new ArrayList<>();
			if (openMultipleFiles) {
				selectedFile = chooser.showOpenMultipleDialog(getWindow());
			} else {
				File chosen = chooser.showOpenDialog(getWindow());
				if (chosen != null) selectedFile.add(chosen);
			}
			
			if (!ListTools.isEmptyList(selectedFile)) {
				// Only the first chosen file is used to remember the folder.
				FileChooserManager.saveOpenedDir(selectedFile.get(0), 56);
			
				// The chooser's result is copied before sorting, so jobs are created in file-name
				// order without modifying that list.
				List<File> newFileList = new ArrayList<>();
				newFileList.addAll(selectedFile);
				FileTools.sortByName(newFileList);
				rootScene.createJobs(newFileList);
			}
		} catch (Exception e) {
			JavaApplication.log(e);
		}
	}

	@FXML
	public void fxHandleBtnPaste() {
		try {
			// The clipboard is applied to every selected job, and the editor is refreshed only
			// once afterwards. An exception stops the loop, leaving later jobs unchanged, and is
			// only printed.
			List<Job> jobs = dataProv.getSelectedJobsForPasteReset();
			for (Job job : jobs) {
				SettingsClipboard.getInstance(SettingsClipboard.ID_UI).pasteSettings(job.getJobParts(), 
						job.getOutputSettings(), job);
			}
			
			refreshActiveEditor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@FXML
	public void fxHandleBtnRate() {
		try {
			String reviewlink = String.valueOf(FxApp.getApp().getPropertyString("reviewlink"));
			FxBrowser.navigate(reviewlink);
		} catch (Exception e) {
			JavaApplication.log(e);
		}
	}
	
	@FXML
	public void fxHandleBtnRedo() {
		try {
			// Any failure in redo, or in undo below, is silently ignored.
			JavaApplication.getApp().getUndoRedo().redo();
		} catch (Exception e) {
		}
	}

	@FXML
	public void fxHandleBtnReset() {
		try {
			List<Job> jobs = dataProv.getSelectedJobsForPasteReset();
			for (Job job : jobs) {
				// The order matters: parts, output settings and interlacing are cleared first, and
				// the defaults are applied last so the reset cannot wipe them.
				job.getJobParts().reset();
				job.getOutputSettings().reset();
				job.setInterlaced(false);
				
				getDefaultOptions().setDefaultOptions(job, true);
			}
			
			refreshActiveEditor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@FXML
	public void fxHandleBtnSettings() {
		FxRootControl c = FxTools.load(fxmlSettings);
		final PseudoModalDialog2 pf = (PseudoModalDialog2) c.controller;
		
		String title = JavaApplication.getLabel("cset");
		pf.show(c, title, true);
	}

	@FXML
	public void fxHandleBtnSocial() {
		LinkSocial.navigate();
	}
	
	@FXML
	public void fxHandleBtnUndo() {
		try {
			JavaApplication.getApp().getUndoRedo().undo();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Empty until the version check finds a usable reply. It is written on the FX thread by the
	 * check's callback and read by the hyperlink handler.
	 */
	String newVersion= "";
	
	@FXML
	public void fxHandleHypNewerVersion() {
		FxRootControl c = FxTools.load("/org/op/tools/fx/dialogs/NewVersionDialog.fxml");
		final NewVersionDialog pf = (NewVersionDialog)c.controller;
		pf.setData(newVersion);
		String title = JavaApplication.getLabel("cnewversion");
		pf.show(c, title, true);
	}

	/**
	 * Builds a fresh instance for each reset job; subclasses may override it to supply other
	 * defaults.
	 */
	protected JobDefaultOptions getDefaultOptions() {
		return new JobDefaultOptions();
	}
	
	private Stage getStage() {
		if (rootScene != null) return rootScene.getStage();
		return FxApp.getApp().getMainStage();
	}

	private Window getWindow() {
		if (rootScene != null) return rootScene.getWindow();
		return getStage();
	}

	@FXML
	public void initialize() {
		// String.valueOf turns a missing property into the text "null", which is why that text is
		// compared. For example, an unset property gives "null" and no check is started.
		String url= String.valueOf(FxApp.getApp().getPropertyString("checknewversion")).trim();
		
		if (url.length() > 0 && !url.equalsIgnoreCase("null")) {
			
			FxTools.runInWorker(new Runnable() {
				
				@Override
				public void run() {
					// The property is read again in the worker, where "false" also disables the
					// request.
					String url= String.valueOf(FxApp.getApp().getPropertyString("checknewversion")).trim();
							
					if ("null".equals(url) || "false".equals(url))
						return;
					
					HttpRequestHelper helper= new HttpRequestHelper();
					final String k= helper.executeGetRequest(url);

					// The reply is handled through Platform.runLater so the hyperlink is only
					// changed on the FX application thread.
					Platform.runLater(new Runnable() {
						
						@Override
						public void run() {
							if (k == null)
								return;
							
							String kvc= k.trim();
							// check kvc, if there is error condtion
							if (kvc.startsWith("<") || kvc.length() >= 20 || kvc.equals(FxApp.getApp().getAppDesc().appVersion)  ) {
							
								fxHypNewerVersion.setText("");
								fxHypNewerVersion.setVisible(false);
								return;
							}

							newVersion= kvc;
							fxHypNewerVersion.setVisible(true);
							fxHypNewerVersion.setText(JavaApplication.getLabel("cnewversion"));									
						}
					});
				}
			}, null);
		}
		
		fxBtnOpen.setVisible(true);
		String reviewlink = String.valueOf(FxApp.getApp().getPropertyString("reviewlink"));		
		
		// Without a review link, the rating button is removed from the box rather than hidden.
		// Otherwise it gets a 16-pixel icon from the reviewicon property.
		if (reviewlink.length() == 0 || reviewlink.equals("null")) {
			fxHBoxButtons.getChildren().remove(fxBtnRating); 
		} else {
			ImageView iv =FxTools.getImageView(new Image(AppFace.get().getImageResource(FxApp.getApp().getPropertyString("reviewicon")).toExternalForm()), 16.0) ;
			fxBtnRating.setGraphic(iv);
		}
		
	}

	public void setDataProvider(IToolbarDataProvider dataProv) {
		this.dataProv = dataProv;
	}

	public void setFxmlSettings(String fxmlSettings) {
		this.fxmlSettings = fxmlSettings;
	}

	public void setOpenMultipleFiles(boolean openMultipleFiles) {
		this.openMultipleFiles = openMultipleFiles;
	}
	
	public void setOpenPhotos(boolean openPhotos) {
		this.openPhotos = openPhotos;
	}

	public void setOpenVideos(boolean openVideos) {
		this.openVideos = openVideos;
	}
	
	public void setRootScene(RootScene rootScene) {
		this.rootScene = rootScene;
	}
	
	private void refreshActiveEditor() {
		// Does nothing when no editor is active. Otherwise it reloads the filter controls from the
		// job before rebuilding the filter cache and redrawing the current frame.
		IEditor activeEditor = dataProv.getActiveEditor();
		if (activeEditor != null) {
			activeEditor.getFiltersPanel().updateUiFromJob();
			activeEditor.updateFilterCacheAndShowCurrentFrame();
		}
	}

	public void updateSelectedItems(ObservableList<Job> selectedItems) {
		
		try {
			// Copy needs exactly one selected job, reset needs at least one, and paste also needs
			// clipboard content. For example, three selected jobs with an empty clipboard enable
			// only reset. An exception leaves the previous button states in place.
			int size= selectedItems.size();
			
			fxBtnCopy.setDisable(size != 1);
			fxBtnReset.setDisable(size == 0);
			fxBtnPaste.setDisable(size == 0 || !SettingsClipboard.getInstance(SettingsClipboard.ID_UI).hasCopy());
	
		} catch (Exception e) {
		}
	}
	
	
	
}
