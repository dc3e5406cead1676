/*
 * Text-overlay editor popover that adds start and end minus/plus buttons. It disables them, along
 * with the player-based frame controls, whenever no video player is attached.
 */
package np.app.videoimprove.face.ash.control;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

import np.app.fixflick.control.PopOverTextOverlayEdit;

public class PopOverTextOverlayEditAsh extends PopOverTextOverlayEdit {

    @FXML
    public Button fxBtnStartMinus1;
    @FXML
    public Button fxBtnStartPlus1;
    @FXML
    public Button fxBtnEndMinus1;
    @FXML
    public Button fxBtnEndPlus1;

    protected void enableFrameButtons() {
	// One check drives every control here, so they are all enabled or all disabled together.
	boolean hasNoPlayer = vidPlayer == null;

	fxLblUseFromPlayerEnd.setDisable(hasNoPlayer);
	fxLblUseFromPlayerStart.setDisable(hasNoPlayer);

	fxLblSetToFirstFrame.setDisable(hasNoPlayer);
	fxLblSetToLastFrame.setDisable(hasNoPlayer);

	fxBtnStartMinus1.setDisable(hasNoPlayer);
	fxBtnStartPlus1.setDisable(hasNoPlayer);

	fxBtnEndMinus1.setDisable(hasNoPlayer);
	fxBtnEndPlus1.setDisable(hasNoPlayer);
    }

}
