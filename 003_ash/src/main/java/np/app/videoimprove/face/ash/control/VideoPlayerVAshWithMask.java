/*
 * Masked variant of the video player with the same frame-step handlers, no slider skin and CSS-id
 * based button styling.
 */
package np.app.videoimprove.face.ash.control;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.image.Image;

import np.app.fixflick.control.VideoPlayerVWithMask;

public class VideoPlayerVAshWithMask extends VideoPlayerVWithMask {

    protected void attachSafeSliderSkin() {
	// no slider skin is attached for this player
    }

    @FXML
    public void fxHandleBtnNextFrame() {
	showNextFrame(false);
    }

    @FXML
    public void fxHandleBtnPrevFrame() {
	showPrevFrame();
    }

    @Override
    public void initialize() {
	super.initialize();
    }

    protected void setButtonImage(Button btn, Image img) {
	// Play/pause and mute get their ids by identity match against the inherited image constants,
	// and any other button or image is left as it is.
	if (btn == fxBtnPlayPause) {
	    if (img == IMG_PLAY) {
		btn.setId("btnvidplay");
	    } else if (img == IMG_PAUSE) {
		btn.setId("btnvidpause");
	    }
	} else if (btn == fxBtnMute) {
	    if (img == IMG_SOUND_ON) {
		btn.setId("btnvidsound");
	    } else if (img == IMG_SOUND_OFF) {
		btn.setId("btnvidmute");
	    }
	}
    }

}
