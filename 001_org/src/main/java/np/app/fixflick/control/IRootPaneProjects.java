/*
 * Root pane contract: add jobs, optionally warning about the maximum, stop the player, expose the
 * toolbar, set the scene.
 */
package np.app.fixflick.control;

import java.util.List;

import np.app.fixflick.RootScene;

import org.op.video.job.Job;

public interface IRootPaneProjects {

	void addJobs(List<Job> jobs, boolean warnMaxJobs);

	void stopPlayer();

	Toolbar getToolbar();

	void setRootScene(RootScene rootScene);
}
