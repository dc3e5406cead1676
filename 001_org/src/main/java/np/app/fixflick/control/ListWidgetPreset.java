/*
 * One row of the preset list. Clicking the name applies the preset to the open editor's filters
 * panel, the export button exports it, and remove deletes it after confirmation and reloads the
 * list. showDetails stores the preset and shows its name. setJobsView must be called for the name,
 * remove and hover handlers to act, since it stores the view and creates the hover popover, which
 * shows the preset name and a 200 by 200 preview of the preset applied to the editor's current
 * image.
 */
package np.app.fixflick.control;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

import np.app.fixflick.db.PresetWriter;
import np.app.fixflick.tools.PresetExportImport;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.controls.popover.PopOverTooltipTextAndImage;
import org.op.tools.fx.dialogs.YesNoCancelDialogHandler;
import org.op.video.job.presets.Preset;
import org.op.video.job.presets.PresetPreview;
import org.op.video.processor.Image2Process;
import org.op.video.tools.FxCvTools;
import org.opencv.core.Mat;

public class ListWidgetPreset extends HBox {
    public @FXML
    HBox fxRoot;
    public @FXML
    Label fxLblName;
    public @FXML
    Button fxBtnExport;
    Preset preset = null;
    JobsViewAdvanced jobsView = null;
    PopOverTooltipTextAndImage tooltip;

    public ListWidgetPreset() {
        super();
    }

    @FXML
    public void fxHandleExport() {
        // Without a preset the click does nothing.
        if (this.preset == null) {
            return;
        }
        new PresetExportImport().exportPreset(this.preset);
    }

    @FXML
    public void fxHandleName() {
        try {
            // Needs both the preset and the jobs view; failures while applying the preset are
            // logged rather than raised.
            if ((this.preset == null) || (this.jobsView == null)) {
                return;
            }
            this.jobsView.getOpenEditor().getFiltersPanel().applyPreset(this.preset);
        } catch (Exception ex) {
            JavaApplication.log(ex);
        }
    }

    @FXML
    public void fxHandleRemove() {
        if ((this.preset == null) || (this.jobsView == null)) {
            return;
        }
        FxDialogs.yesNo(
                JavaApplication.getLabel("cdelpreset1"),
                JavaApplication.getLabel("cdelpreset2"),
                new YesNoCancelDialogHandler() {
                    public void handle(int hnd) {
                        // The preset is deleted by name and the list reloaded only when the dialog
                        // reports 1; any other answer leaves it in place.
                        if (hnd == 1) {
                            new PresetWriter().deletePreset(ListWidgetPreset.this.preset.getName());
                            ListWidgetPreset.this.jobsView.reloadPresets();
                        }
                    }
                });
    }

    public void setJobsView(JobsViewAdvanced jobsView) {
        this.jobsView = jobsView;
        // The popover is anchored to the name label with its arrow at the left centre, and its
        // content is built just before each showing.
        this.tooltip = new PopOverTooltipTextAndImage(this.fxLblName, PopOver.ArrowLocation.LEFT_CENTER);
        this.tooltip.setRunBeforeShow(new Runnable() {
            public void run() {
                try {
                    ListWidgetPreset outer = ListWidgetPreset.this;
                    // Any failure while building the preview, such as no open editor or no current
                    // image, is ignored, and the popover keeps whatever content it had.
                    outer.tooltip.setText(outer.preset.getName());
                    Image2Process i2p = outer.jobsView.getOpenEditor().getPlayer().getCurrentImage();
                    Mat out = new PresetPreview().getPresetPreview(outer.preset, i2p, 200, 200, false);
                    outer.tooltip.setImage(FxCvTools.getImage(out));
                } catch (Exception ex) {
                }
            }
        });
        EventHandler<MouseEvent> enter = new EventHandler<MouseEvent>() {
            public void handle(MouseEvent evt) {
                try {
                    // The name label is registered as the node to press when the popover closes,
                    // and is set again on each hover.
                    ListWidgetPreset.this.tooltip.setNodeToPressWhenClosing(ListWidgetPreset.this.fxLblName);
                    ListWidgetPreset.this.tooltip.handleMouseEntered();
                } catch (Exception ex) {
                }
            }
        };
        this.fxLblName.setOnMouseEntered(enter);
        EventHandler<MouseEvent> exit = new EventHandler<MouseEvent>() {
            public void handle(MouseEvent evt) {
                ListWidgetPreset.this.tooltip.handleMouseExited();
            }
        };
        this.fxLblName.setOnMouseExited(exit);
    }

    public void showDetails(Preset model) {
        this.preset = model;
        try {
            // The label is cleared before the name is read, so a null preset leaves it empty.
            this.fxLblName.setText("");
            String nm = this.preset.getName();
            this.fxLblName.setText(nm);
        } catch (Exception localException) {
        }
    }
}
