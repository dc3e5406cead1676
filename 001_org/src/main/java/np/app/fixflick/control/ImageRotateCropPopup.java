/*
 * Pop-over that hosts a rotate/crop editor for one Image2Process. setImage loads the
 * ImageRotateCrop view from FXML, hands it the image and puts it in the container. Closing marks
 * the image's job as changed and may copy the rotation angle to the job given with the image. A
 * left-centre arrow location is reported as having no arrow.
 */
package np.app.fixflick.control;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import org.controlsfx.control.PopOver;
import org.op.tools.app.AppFace;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.popover.IPopOverCloseable;
import org.op.video.job.Job;
import org.op.video.processor.Image2Process;

public class ImageRotateCropPopup extends AnchorPane implements IPopOverCloseable {

	@FXML
	public HBox fxContainer;

	@FXML
	public Button fxBtnClose;

	private Image2Process image2Process = null;

	private Job job = null;

	private PopOver.ArrowLocation arrowLocation = PopOver.ArrowLocation.RIGHT_CENTER;

	public ImageRotateCropPopup() {
	}

	@Override
	public void closePopOver() {
		// The angle is copied only when the image uses its job's own parts object, compared by
		// identity, and a job was passed to setImage.
		if (this.image2Process != null) {
			image2Process.getJob().changed(true);
			if (image2Process.getJobParts() == image2Process.getJob().getJobParts()) {
				// same job parts: copy the angle to the main job as well
				if (job != null) {
					job.getJobParts().getRotateCrop().setAngle(image2Process.getJobParts().getRotateCrop().getAngle());
				}
			}
		}
	}

	@Override
	public PopOver.ArrowLocation getArrowLocation() {
		return arrowLocation;
	}

	@Override
	public Button getCancelButton() {
		// No cancel button is offered, only the close button.
		return null;
	}

	@Override
	public Button getCloseButton() {
		return fxBtnClose;
	}

	@Override
	public boolean isNoArrow() {
		if (arrowLocation == PopOver.ArrowLocation.LEFT_CENTER) {
			return true;
		}
		return false;
	}

	public void setArrowLoc(PopOver.ArrowLocation arrowLocation) {
		this.arrowLocation = arrowLocation;
	}

	public void setImage(Image2Process image2Process, Job job) {
		this.job = job;
		this.image2Process = image2Process;
		FxRootControl frc = FxTools.load(AppFace.get().getFxml("ImageRotateCrop"));
		((ImageRotateCrop) frc.controller).setImage(image2Process);
		// Clearing first keeps a single editor in the container when setImage is called again.
		fxContainer.getChildren().clear();
		fxContainer.getChildren().add((Node) frc.root);
	}

}
