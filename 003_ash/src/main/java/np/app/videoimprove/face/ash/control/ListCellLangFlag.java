/*
 * List cell that shows an AppLanguage through a ListWidgetAppLang loaded from FXML. The
 * constructor loads the widget once, and each updateItem call reuses it by passing the new item to
 * showDetails.
 */
package np.app.videoimprove.face.ash.control;

import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;

import org.op.tools.app.AppFace;
import org.op.tools.app.AppLanguage;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;

public class ListCellLangFlag extends ListCell<AppLanguage> {

    HBox cellroot = new HBox();
    @SuppressWarnings("unused")
    AppLanguage lastItem = null;
    ListWidgetAppLang wid;

    public ListCellLangFlag() {
	FxRootControl fxrc = FxTools.load(AppFace.get().getFxml("ListWidgetAppLang"));
	cellroot = (HBox) fxrc.root;
	wid = (ListWidgetAppLang) fxrc.controller;
	setGraphic(cellroot);
    }

    @Override
    protected void updateItem(AppLanguage item, boolean empty) {
	super.updateItem(item, empty);
	// Empty cells drop the graphic so that recycled cells show nothing stale.
	if (empty) {
	    lastItem = null;
	    setGraphic(null);
	} else {
	    lastItem = item;
	    wid.showDetails(lastItem);
	    setGraphic(cellroot);
	}
    }

}
