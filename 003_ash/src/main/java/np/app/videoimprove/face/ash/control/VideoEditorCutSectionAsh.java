/*
 * Cut-section editor that places the inherited range slider inside its own FXML box and anchors
 * tooltips at the enabled checkbox.
 */
package np.app.videoimprove.face.ash.control;

import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.layout.HBox;

import np.app.fixflick.control.VideoEditorCutSection;

public class VideoEditorCutSectionAsh extends VideoEditorCutSection {

    @FXML
    public HBox fxHbSlider;

    protected void addRangeSlider() {
	fxHbSlider.getChildren().add(rangeSlide);
    }

    protected Control getToolTipAnchorControl() {
	return fxChkEnabled;
    }

}
