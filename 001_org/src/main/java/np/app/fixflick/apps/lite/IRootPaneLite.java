/*
 * Calls a lite scene makes on its pane: deliver jobs or an audio path, ask which media kinds and
 * how many files it accepts, stop its player, get its toolbar.
 */
package np.app.fixflick.apps.lite;

import java.util.List;

import np.app.fixflick.control.Toolbar;

import org.op.video.job.Job;

public interface IRootPaneLite {
	void setJobs(List<Job> jobs);
    void setAudio(String fileName); 
	void setRootScene(RootSceneLite parent);
	boolean isOpenMultiple();
	boolean isHandleVideo();
	void stopPlayer();
	Toolbar getToolbar();
	boolean isHandleImage();
	boolean isHandleAudioFiles();
}
