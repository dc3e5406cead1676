/*
 * A list cell that shows a CutSection through a controller loaded from the "VideoEditorCutSection"
 * FXML. The constructor loads the layout once per cell, registers the controller with
 * VideoEditorCutSectionFixer and gives it the editor held by ListCellVideoEditor. As the list
 * reuses cells, updateItem either removes the graphic for empty rows or points the same controller
 * at the new section.
 */
package np.app.fixflick.view;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import np.app.fixflick.control.VideoEditor;
import np.app.fixflick.control.VideoEditorCutSection;
import np.app.fixflick.control.VideoEditorCutSectionFixer;

import org.ListCellVideoEditor;
import org.op.tools.app.AppFace;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.video.job.CutSection;

public class ListCellCutSection extends ListCellVideoEditor {
	
    private VideoEditorCutSection cutSectionController = null;
    private HBox cellBox = new HBox();
    private CutSection cutSection = null;

    public ListCellCutSection(VideoEditor vidEditor) {
        super(vidEditor);
		FxRootControl fxControl = FxTools.load(AppFace.get().getFxml("VideoEditorCutSection"));
        this.cellBox = (HBox) fxControl.root;
        this.cutSectionController = (VideoEditorCutSection) fxControl.controller;
        // Every cell the list creates adds its own controller here.
        VideoEditorCutSectionFixer.getInstance().add(this.cutSectionController);
        this.cutSectionController.setVideoEditor(super.vidEditor);
        setGraphic(this.cellBox);
    }
    
    @Override
    protected Pane getCellRoot() {
    	return cellBox;
    }

    @Override
    protected void updateItem(CutSection cutSection, boolean empty) {
        super.updateItem(cutSection, empty);
        // Clears any text so that only the loaded box is shown.
        setText(null);
        if (empty) {
            this.cutSection = null;
            setGraphic(null);
        } else {
            this.cutSection = cutSection;
            setGraphic(this.cellBox);
            // The controller and box stay the same across reuse; only the section they display
            // changes.
            cutSectionController.showDetails(this.cutSection);
        }
    }
}
