/*
 * Receives a picked color as a Color and an int, with the caller's id.
 */
package np.app.fixflick.control;

import javafx.scene.paint.Color;

public interface IColorPickerPopupCallback {
	public abstract void handleColorPicked(Color color, int RGB, int callbackId); 
}
