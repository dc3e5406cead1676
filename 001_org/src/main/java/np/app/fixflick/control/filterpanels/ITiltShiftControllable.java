/*
 * Exposes a tilt shift panel's preview image, its five position buttons, its three control rows,
 * the editor and the cut section, so that other code can drive the panel.
 */
package np.app.fixflick.control.filterpanels;

import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import np.app.fixflick.control.IEditor;

import org.op.video.job.CutSection;

public interface ITiltShiftControllable {

	boolean isSetImage();
	
	ImageView getTiltShiftImg();
	
	Button getBtnTsCenter();
	Button getBtnTsTop();
	Button getBtnTsLeft();
	Button getBtnTsRight();
	Button getBtnTsBottom();
	
	HBox getHboxTiltShift1();
	HBox getHboxTiltShift2();
	HBox getHboxTiltShift3();

	IEditor getEditor();
	
	CutSection getCutSection();
}
