/*
 * Popover for playback speed and output frame rate. setJob stores the job and has
 * ListSpeedFpsHelper fill the speed and fps boxes, and the reset button copies the job's own fps
 * into its output settings.
 */
package np.app.fixflick.control;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import org.controlsfx.control.PopOver;
import org.op.tools.fx.controls.popover.IPopOverCloseable;
import org.op.video.job.Job;

public class PopOverSpeed extends AnchorPane implements IPopOverCloseable {

	@FXML public Button fxBtnOk;
	@FXML public HBox fxHboxSpeed;
	@FXML public HBox fxHboxFps;
	private Job job = null;
 
	public PopOverSpeed() {
	}
	
	@Override
	public void closePopOver() {		
	}	
	
	/**
	 * Dereferences the job, so setJob must have been given a non-null job first.
	 */
	@FXML public void fxHandleBtnResetFps() {
		final double fps = job.getFps();
		job.getOutputSettings().setOutFps(fps); 
	}

	@Override
	public PopOver.ArrowLocation getArrowLocation() {
		return PopOver.ArrowLocation.LEFT_CENTER;
	}

	@Override
	public Button getCancelButton() {
		return null;
	}

	@Override
	public Button getCloseButton() {
		return fxBtnOk;
	}
	
	@Override
	public boolean isNoArrow() {
		return false;
	}

	public void setJob(Job job) {
		this.job = job;
		new ListSpeedFpsHelper(fxHboxSpeed,fxHboxFps, this.job, null);
	}

}
