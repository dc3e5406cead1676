/*
 * One row of the text overlay list for a filters panel. Clicking the text opens the overlay for
 * editing, remove deletes it after confirmation, and showDetails builds the label from the
 * overlay's time range and text. setFiltersPanel must be called first, because the name and remove
 * handlers need the panel and the timings come from its job's frame rate.
 */
package np.app.fixflick.control;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import np.app.fixflick.control.filterpanels.FilterPanelText;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.dialogs.YesNoCancelDialogHandler;
import org.op.tools.misc.StringTools;
import org.op.video.filter.TextOverlay;

public class ListWidgetTextOverlay extends HBox {
    public @FXML
    HBox fxRoot;
    public @FXML
    Label fxLblName;
    public @FXML
    Label fxLblRemove;
    TextOverlay overlay = null;
    FilterPanelText filtersPanel = null;

    public ListWidgetTextOverlay() {
        super();
    }

    @FXML
    public void fxHandleName() {
        try {
            if ((this.overlay == null) || (this.filtersPanel == null)) {
                return;
            }
            // Any failure while opening the editor is logged.
            this.filtersPanel.editText(this.overlay, true);
        } catch (Exception ex) {
            JavaApplication.log(ex);
        }
    }

    @FXML
    public void fxHandleRemove() {
        if ((this.overlay == null) || (this.filtersPanel == null)) {
            return;
        }
        FxDialogs.yesNo(
                JavaApplication.getLabel("cdelpreset2"),
                JavaApplication.getLabel("cdelpreset2"),
                new YesNoCancelDialogHandler() {
                    public void handle(int hnd) {
                        // The overlay is deleted only when the dialog reports 1; any other answer
                        // keeps it.
                        if (hnd == 1) {
                            ListWidgetTextOverlay.this.filtersPanel.deleteText(ListWidgetTextOverlay.this.overlay);
                        }
                    }
                });
    }

    public void setFiltersPanel(FilterPanelText fp) {
        this.filtersPanel = fp;
    }

    public void showDetails(TextOverlay model) {
        this.overlay = model;
        try {
            // The label is cleared, then set to the plain text, then replaced by the timed form;
            // if the timing step fails, for example without a filters panel, the plain text stays.
            this.fxLblName.setText("");
            String nm = this.overlay.getText().getText();
            this.fxLblName.setText(nm);
            // Frame to milliseconds is frame / frame rate * 1000, so start frame 50 at 25 fps
            // gives 2000 ms, and the final label reads start, end and text separated by " - ".
            int ms = (int)(this.overlay.getStartFrame() / this.filtersPanel.getJobModel().getVideoInfo().getVideo().getFrameRate() * 1000.0D);
            String msStart = StringTools.getMsToTimeStringReadable(ms);
            ms = (int)(this.overlay.getEndFrame() / this.filtersPanel.getJobModel().getVideoInfo().getVideo().getFrameRate() * 1000.0D);
            String msEnd = StringTools.getMsToTimeStringReadable(ms);
            nm = msStart + " - " + msEnd + " - " + nm;
            this.fxLblName.setText(nm);
        } catch (Exception localException1) {
        }
    }
}
