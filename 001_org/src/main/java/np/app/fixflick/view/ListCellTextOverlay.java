/*
 * A cell for TextOverlay items. It loads ListWidgetTextOverlay from FXML once per cell and hands
 * that widget the FilterPanelText. On each update it shows the overlay in the widget, or removes
 * the graphic for an empty row.
 */
package np.app.fixflick.view;

import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;

import np.app.fixflick.control.ListWidgetTextOverlay;
import np.app.fixflick.control.filterpanels.FilterPanelText;

import org.op.tools.app.AppFace;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.video.filter.TextOverlay;

public class ListCellTextOverlay extends ListCell<TextOverlay> {

    private HBox cellBox = new HBox();
    private TextOverlay overlay = null;
    private ListWidgetTextOverlay widget;
    private FilterPanelText filtersPanel;

    public ListCellTextOverlay(FilterPanelText filtersPanel) {
        this.filtersPanel = filtersPanel;
		// Each cell loads its own layout, so the number of loads follows the number of cells the
		// ListView creates.
		FxRootControl fxControl = FxTools.load(AppFace.get().getFxml("ListWidgetTextOverlay"));
        this.cellBox = (HBox) fxControl.root;
        this.widget = (ListWidgetTextOverlay) fxControl.controller;
        this.widget.setFiltersPanel(this.filtersPanel);
        setGraphic(this.cellBox);
    }

    @Override
    protected void updateItem(TextOverlay overlay, boolean empty) {
        super.updateItem(overlay, empty);
        if (empty) {
            this.overlay = null;
            setGraphic(null);
        } else {
            this.overlay = overlay;
            // Details are set before the graphic, so the box already holds the new overlay when it
            // is shown.
            widget.showDetails(this.overlay);
            setGraphic(this.cellBox);
        }
    }
}
