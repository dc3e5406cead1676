/*
 * Abstract base for the lite root panes: it builds the toolbar, handles the open command, and
 * supplies the save-file and output-folder choosers used for export. Subclasses report whether
 * they handle images, video or audio and whether several files may be opened; those answers choose
 * the chooser filters and dialog mode. initToolbar must run before setRootScene, which passes the
 * scene on to the toolbar. rootScene must be set before opening files, since its window owns the
 * open dialog and it creates the jobs.
 */
package np.app.lqdlite.control;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

import np.app.fixflick.FileChooserManager;
import np.app.fixflick.FxApp;
import np.app.fixflick.apps.lite.IRootPaneLite;
import np.app.fixflick.apps.lite.RootSceneLite;
import np.app.fixflick.control.Toolbar;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.files.FileTools;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.video.job.Job;
import org.op.video.job.codec.CodecH264Mp4;
import org.op.video.job.codec.CodecJpg;

public abstract class RootPaneBase implements IRootPaneLite {
	
	@FXML protected HBox fxHbToolbar;
	
	protected Toolbar toolbar;
	protected RootSceneLite rootScene = null;
	
	/**
	 * Loads the toolbar FXML, sets its options, removes the separator and the copy, paste and
	 * reset buttons, and routes the Open button to fxHandleHypOpen. It calls isOpenMultiple, so a
	 * subclass's answer must be ready at this point.
	 */
	protected final void initToolbar() {
		FxRootControl root = FxTools.load( AppFace.get().getFxml("Toolbar") );
		toolbar = (Toolbar)root.controller;
		toolbar.setOpenPhotos(false);
		toolbar.setFxmlSettings(getSettingsFxml());
		toolbar.setOpenMultipleFiles(isOpenMultiple());
		
		Pane tb = (Pane) root.root;
		// Pinning the minimum height to the preferred height keeps the toolbar from shrinking
		// vertically.
		tb.setMinHeight(tb.getPrefHeight());
		HBox.setHgrow(tb, Priority.ALWAYS);
		fxHbToolbar.getChildren().add(tb);
		
		FxTools.removeControlFromParent(toolbar.fxSep2);
		FxTools.removeControlFromParent(toolbar.fxBtnCopy);
		FxTools.removeControlFromParent(toolbar.fxBtnPaste);
		FxTools.removeControlFromParent(toolbar.fxBtnReset);
		
		toolbar.fxBtnOpen.setOnAction( new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent event) {
				fxHandleHypOpen();
			}
		});
	}
	
	protected String getSettingsFxml() {
		return AppFace.get().getFxml("SettingsLite");
	}

	/**
	 * In single mode a cancelled dialog puts null into the list, and in multiple mode the result
	 * itself may be null; the checks below reject both. Only the first file's existence is
	 * checked. Exceptions are logged.
	 */
	@FXML public void fxHandleHypOpen() {
		try {
	   		FileChooser chooser = FileChooserManager.createFileChooser(isHandleImage(), isHandleVideo());
	   		List<File> selectedFiles = new ArrayList<File>();
	   		if (!isOpenMultiple()) {
	   			selectedFiles.add(chooser.showOpenDialog(rootScene.getWindow()));
	   		} else {
	   			selectedFiles = chooser.showOpenMultipleDialog(rootScene.getWindow());
	   		}
	   		
	   		if (selectedFiles != null && selectedFiles.size() > 0 && selectedFiles.get(0) != null && selectedFiles.get(0).exists()) {
	   			// The folder of the first file is remembered under key 56.
	   			FileChooserManager.saveOpenedDir(selectedFiles.get(0), 56);
	   			rootScene.createJobs(selectedFiles);
	   		}
	    } catch (Exception e) {JavaApplication.log(e);}  
	}
	
	/**
	 * Returns the folder stored under option 78 when it exists, else the canonical working
	 * directory; any failure reading the option falls back to that directory. Only canonicalizing
	 * "." can throw.
	 */
	private static File getDefaultOutputDir() throws IOException {
		File defaultOutDir = new File(".").getCanonicalFile();

		try	{
			String defaultOutDirStr = AppOptionsStore.getInstance().getOption(78);
			File defaultOutDirOpts = new File(defaultOutDirStr);
			if (!defaultOutDirOpts.exists())
				return defaultOutDir;

			return defaultOutDirOpts.getCanonicalFile();
		} catch(Exception ex) {}
		
		return defaultOutDir;
	}
	
	/**
	 * Video-only panes filter on the H.264 MP4 codec's extension and image-only panes on JPG; both
	 * or neither use "*". Returns null when the dialog is cancelled.
	 */
	protected String getOutFile() {
		FileChooser chooser;
		if (isHandleVideo() && !isHandleImage()) {
			chooser = FileChooserManager.createFileChooser( (new CodecH264Mp4()).getFileExtension() );
		} else if (!isHandleVideo() && isHandleImage()) {
			chooser = FileChooserManager.createFileChooser( (new CodecJpg()).getFileExtension() );
		} else {
			chooser = FileChooserManager.createFileChooser("*");
		}
		
		File file = chooser.showSaveDialog(FxApp.getApp().getMainStage());
		if (file != null)
			return file.getAbsolutePath();
		else
			return null;
	}
	
	/**
	 * Errors setting the start folder are ignored. A cancelled, missing or non-writable folder
	 * gives null; a good one is stored as option 78 so the next chooser starts there.
	 */
	protected String getOutFolder() {
		DirectoryChooser chooser = new DirectoryChooser();
		try	{
			chooser.setInitialDirectory(getDefaultOutputDir());
		} catch(Exception e) {}
		
		File file = chooser.showDialog(FxApp.getApp().getMainStage());
		if (file == null || !file.exists() || !FileTools.canWriteToFolder(file.getAbsolutePath())) {
			return null;
		}
		
		String res = file.getAbsolutePath();
		AppOptionsStore.getInstance().setOption(78, res);
		return res;
	}
	
	@Override abstract public void setJobs(List<Job> jobs);
	@Override public Toolbar getToolbar() { return toolbar; };
	/**
	 * Dereferences toolbar, so it needs initToolbar to have run.
	 */
	@Override public void setRootScene(RootSceneLite pageEnv) { this.rootScene = pageEnv; toolbar.setRootScene(pageEnv); }
	@Override abstract public void setAudio(String audio);
	@Override abstract public void stopPlayer();

	@Override abstract public boolean isHandleImage();
	@Override abstract public boolean isHandleVideo();
	@Override abstract public boolean isHandleAudioFiles();
	@Override abstract public boolean isOpenMultiple();
}
