/*
 * A cell for Preset items. Once per cell it loads ListWidgetPreset from FXML and gives it the
 * JobsViewAdvanced. On each update it shows the preset in that widget and sets whether the export
 * button is visible, or removes the graphic for an empty row.
 */
package np.app.fixflick.view;

import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;

import np.app.fixflick.control.JobsViewAdvanced;
import np.app.fixflick.control.ListWidgetPreset;

import org.op.tools.app.AppFace;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.video.job.presets.Preset;

/**
 * Ячейка для списка пресетов.
 * Загружает FXML, ид.<code>ListWidgetPreset</code>.
 */
public class PresetListCell extends ListCell<Preset> {

    private HBox cellBox = new HBox();
    private Preset preset = null;
    private ListWidgetPreset widget;
    private JobsViewAdvanced jobsView;
    
    public PresetListCell(JobsViewAdvanced jobsView) {
    	super();
    	this.jobsView = jobsView;
        FxRootControl fxControl = FxTools.load(AppFace.get().getFxml("ListWidgetPreset"));
        this.cellBox = (HBox) fxControl.root;
        this.widget = (ListWidgetPreset) fxControl.controller;
        this.widget.setJobsView(this.jobsView);
        setGraphic(this.cellBox);
    }

    @Override
    protected void updateItem(Preset preset, boolean empty) {
        super.updateItem(preset, empty);
        if (empty) {
            this.preset = null;
            setGraphic(null);
        } else {
            this.preset = preset;
            widget.showDetails(this.preset);
            // Visible only for a non-null preset that is not from isFromLpl. It is recomputed on
            // every update because the widget is reused across presets.
            widget.fxBtnExport.setVisible(preset != null && !preset.isFromLpl());
            setGraphic(this.cellBox);
        }
    }
}
