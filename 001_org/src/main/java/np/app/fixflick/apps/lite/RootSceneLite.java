/*
 * Builds the main scene for the lite variants. It loads the pane named by the fxmlroot property
 * and turns dropped files into jobs for it. createJobs stops the player and builds a job for each
 * file, keeping it only if the pane accepts its kind, image or non-image. A file that yields no
 * job goes to the pane as audio if the pane takes audio and the file has a positive duration. All
 * other files are reported together in one dialog before the accepted jobs are set on the pane.
 * initControls must run first, because it sets the pane the other methods use.
 */
package np.app.fixflick.apps.lite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;
import np.app.fixflick.control.ImportFfMpegCheck;
import np.app.fixflick.control.JobImportErrorDialog;
import np.app.fixflick.control.Toolbar;
import np.app.fixflick.db.JobPersistor;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.video.job.Job;
import org.op.video.job.JobCreateException;
import org.op.video.job.JobFactory;
import org.op.video.processor.ffmpeg.meta.MediaFileAnalysis;

public class RootSceneLite extends RootScene {

    /**
     * Pane controller set by initControls; null until then.
     */
    private IRootPaneLite rootPaneLite;

    public RootSceneLite(Parent root) {
	super(root);
    }

    @Override
    public void createJobs(List<File> files) {
	if(files.size() > 0) {
	    this.rootPaneLite.stopPlayer();

	    List<Job> jobsToLoad = new ArrayList<Job>();
	    List<String> failedToImport = new ArrayList<String>();            

	    for(File file : files) {
		// For a pane that handles video, the FFmpeg check runs for each file processed, and each
		// time it receives the whole list.
		if(rootPaneLite.isHandleVideo()) {
		    ImportFfMpegCheck chk = new ImportFfMpegCheck(this.getStage());
		    chk.checkFfMpeg(files);
		}                

		String position = file.getAbsolutePath();                

		try {
		    Job job = JobFactory.getInstance().getJob(position, JobPersistor.getInstance());
		    // && binds tighter than ||, so an image is kept only if isHandleImage is true and a
		    // non-image only if isHandleVideo is true; anything else is recorded by its file name
		    // as failed.
		    if(!job.getInputFile().isImage() && rootPaneLite.isHandleVideo() 
			    ||
			    job.getInputFile().isImage() && rootPaneLite.isHandleImage()
			    ) 
			jobsToLoad.add(job);
		    else
			failedToImport.add(job.getInputFile().getFileName());                        
		} catch (JobCreateException e1) {                    
		    // A file that JobFactory rejects may still be audio: with audio support, a duration
		    // above zero sends its path to setAudio instead of the failure list.
		    if(rootPaneLite.isHandleAudioFiles()) {
			// check if audio file
			MediaFileAnalysis mfa = new MediaFileAnalysis();
			long l = mfa.getDuration(position);
			if(0 < l)
			    rootPaneLite.setAudio(position);
			else
			    failedToImport.add(position);                            
		    }
		    else
			failedToImport.add(position);                
		    // The exception is logged in every case, including when the file was accepted as
		    // audio.
		    JavaApplication.log(e1);
		}

		// A pane that doesn't open multiple files stops after the first one, so only files.get(0)
		// is processed.
		if(!rootPaneLite.isOpenMultiple()) break;
	    }
	    // Called even when the failure list is empty.
	    JobImportErrorDialog.showIfNeeded(failedToImport);

	    // setJobs is called even with an empty list, for example when the only file was taken as
	    // audio.
	    this.rootPaneLite.setJobs(jobsToLoad);
	}
    }


    /**
     * The lite panes hold their player in their editor and offer only to stop it.
     */
    @Override
    public void disposePlayers() {
	rootPaneLite.stopPlayer();
    }

    public IRootPaneLite getRp() {
	return rootPaneLite;
    }

    @Override
    public Toolbar getToolbar() {
	return rootPaneLite.getToolbar();
    }

    @Override
    public void initControls() {
	StackPane stackMain = (StackPane)rootPane.getChildren().get(0);
	fxOverlayPane = (Pane)stackMain.getChildren().get(0);
	VBox cnt = (VBox)stackMain.getChildren().get(1);

	// Unlike the project scene, the FXML id comes from the fxmlroot application property.
	String fxid = FxApp.getApp().getPropertyString("fxmlroot");
	FxRootControl rootPane = FxTools.<IRootPaneLite>load(AppFace.get().getFxml(fxid));
	rootPaneLite = (IRootPaneLite) rootPane.controller;
	rootPaneLite.setRootScene(this);

	cnt.getChildren().add((Node)rootPane.root);
	VBox.setVgrow((Node)rootPane.root, Priority.ALWAYS);

	fxOverlayPane.toBack();
    }
}
