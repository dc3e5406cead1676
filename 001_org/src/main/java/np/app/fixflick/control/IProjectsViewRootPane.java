package np.app.fixflick.control;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * Container that opens and closes project views
 */
public interface IProjectsViewRootPane {

	/**
	 * Closes the currently open project view.
	 */
	public abstract void closeProject();
	
	public abstract void openProject(Pane paneNew, Node[] controls);

}
