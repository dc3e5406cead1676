/*
 * Lets shared crop and rotate logic reach a panel's controls and state without depending on the
 * panel's class. It exposes the crop handle buttons, the aspect ratio inputs, the flip checkboxes
 * and the preview panes, together with the editor, the job model, the cut section and the rotate
 * job part. isAdjustingUiFromModel reports whether the UI is currently being filled from the
 * model, and updateUi asks the panel to refresh itself.
 */
package np.app.fixflick.control.filterpanels;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import np.app.fixflick.control.IEditor;

import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartRotate;

public interface ICropControllable {
	IEditor getEditor();
	CheckBox getChkLockAspectRatio();
	ImageView getRotCropImg();
	ChoiceBox<String> getCbAspect();
	TextField getTxtAspectW();
	Button getBtnCropTL();
	Button getBtnCropT();
	Button getBtnCropTR();
	Button getBtnCropL();
	Button getBtnCropR();
	Button getBtnCropBL();
	Button getBtnCropB();
	Button getBtnCropBR();
	TextField getTxtAspectH();
	GridPane getRotCropGpOuter();
	GridPane getRotCropGpInner();
	Pane getRotCropPaneCover();
	boolean isAdjustingUiFromModel();
	Job getJobModel();
	Labeled getLblRotCropActualSize();
	Button getBtnRotCropDrag();
	CheckBox getRotChkFlipH();
	CheckBox getRotChkFlipV();
	void updateUi();
	Pane getHboxSldRotAngle();
	CutSection getCutSection();
	JobPartRotate getIccJobPart();
}
