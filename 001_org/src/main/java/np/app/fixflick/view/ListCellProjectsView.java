package np.app.fixflick.view;

import np.app.fixflick.control.ProjectsView;

import org.op.tools.app.AppFace;

/**
 * List cell of the projects list; the advanced cell with the ListWidgetProjectsView widget.
 */
public class ListCellProjectsView extends ListCellJobsViewAdvanced {

    public ListCellProjectsView(ProjectsView jobsView) {
        super(jobsView);
    }

    @Override
    protected String getListWidgetFxml() {
    	// Only the widget FXML differs from the advanced jobs cell.
    	return AppFace.get().getFxml("ListWidgetProjectsView");
    }
}
