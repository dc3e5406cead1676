/*
 * Shared images loaded once at class load from AppFace image resources, so AppFace must be ready
 * before first access.
 */
package np.app.videoimprove.face.ash.control;

import javafx.scene.image.Image;

import org.op.tools.app.AppFace;

public class Images {

    public static final Image IMG_MAXIMIZE = new Image(AppFace.get().getImageResource("minimize.png").toExternalForm());
    public static final Image IMG_RESTORE = new Image(AppFace.get().getImageResource("minimize.png").toExternalForm());

}
