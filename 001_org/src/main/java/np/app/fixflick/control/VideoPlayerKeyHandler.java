/*
 * Maps Left and Right arrow key presses to single-frame steps on a player, consuming each handled
 * event: Left shows the previous frame, Right the next one. setControlEventFilters installs this
 * as a key-pressed filter on the given controls, so the arrows step frames before those controls
 * handle them.
 */
package np.app.fixflick.control;

import javafx.event.EventHandler;
import javafx.scene.control.Control;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.op.tools.fx.misc.StandardEventsListener;

/**
 * Handles key events from UI.<br>
 */
public class VideoPlayerKeyHandler {

    private VideoPlayerBase player;

    public VideoPlayerKeyHandler(VideoPlayerBase player) {
        this.player = player;
    }

    public void handle(KeyEvent event) {
        // Events already consumed are skipped, so a handler that runs earlier can claim the arrow
        // keys.
        if (!event.isConsumed()) {
            if (event.getCode() == KeyCode.LEFT) {
                player.showPrevFrame();
                event.consume();
            }
            if (event.getCode() == KeyCode.RIGHT) {
                player.showNextFrame(false);
                event.consume();
            }
        }
    }

    /**
     * Add event filter for controls.<br>
     * Event(s) won't be processed further if consumed in event filter.<br>
     */
    public void setControlEventFilters(Control[] controls) {
        StandardEventsListener.setEventFilter(controls, KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent keyEvent) {
                VideoPlayerKeyHandler.this.handle(keyEvent);
            }
        });
    }
}
