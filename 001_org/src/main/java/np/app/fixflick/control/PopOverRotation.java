/*
 * Popover that edits the job's rotate/crop part. The angle text field and both flip checkboxes are
 * bound both ways to the part's properties. Five radio buttons choose 0, 90, 180 or 270 degrees,
 * or a free angle. setJob binds the controls, groups the radio buttons, routes every radio and
 * checkbox action to updateRotation, preselects the radio that matches the stored angle and runs
 * updateRotation once. closePopOver removes the three bindings.
 */
package np.app.fixflick.control;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;

import org.controlsfx.control.PopOver;
import org.op.tools.fx.PropertyBinding;
import org.op.tools.fx.controls.popover.IPopOverCloseable;
import org.op.tools.fx.misc.DoubleStringConverter;
import org.op.tools.misc.StringTools;
import org.op.tools.numbers.MathTools;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartRotate;

public class PopOverRotation extends AnchorPane implements IPopOverCloseable {

	@FXML public CheckBox fxChkFlipV;
	@FXML public CheckBox fxChkFlipH;
	@FXML public RadioButton fxRbRot0;
	@FXML public RadioButton fxRbRot90;
	@FXML public RadioButton fxRbRot180;
	@FXML public RadioButton fxRbRot270;
	@FXML public RadioButton fxRbRotAngle;
	@FXML public TextField fxTxtAngle;

	@FXML public Button fxBtnOk;
	private Job job = null ;
	
	@Override
	public void closePopOver() {		
		if (job!=null) {
			final JobPartRotate rotate = this.job.getJobParts().getRotateCrop(); 
			PropertyBinding.unbindBidirectional(fxTxtAngle.textProperty(), rotate.angleProperty());
			PropertyBinding.unbindBidirectional(fxChkFlipH.selectedProperty(), rotate.flipHProperty());
			PropertyBinding.unbindBidirectional(fxChkFlipV.selectedProperty(), rotate.flipVProperty());
		}		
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
	
	/**
	 * The part is enabled when a non-zero choice or either flip is selected, and disabled for 0°
	 * with no flips. 270° is stored as -90. For the free angle the text is parsed, and a failed
	 * parse stores 0. The angle field is editable only while the free-angle button is selected.
	 */
	final void updateRotation() {
		final boolean setRotate = 
			fxRbRot90.isSelected() || fxRbRot180.isSelected() || fxRbRot270.isSelected() || fxRbRotAngle.isSelected()
			|| fxChkFlipH.isSelected() || fxChkFlipV.isSelected();
		
		final JobPartRotate rotate = this.job.getJobParts().getRotateCrop(); 
		rotate.setEnabled(setRotate);
	 
		if (fxRbRot0.isSelected())   {
			rotate.setAngle(0);
		}
		else if (fxRbRot90.isSelected())  {
			rotate.setAngle(90);
		}
		else if (fxRbRot180.isSelected())  {
			rotate.setAngle(180);
		}
		else if (fxRbRot270.isSelected()) {
			rotate.setAngle(-90);
		}
		else if (fxRbRotAngle.isSelected()) {
			try {
				double ang = StringTools.parseDoubleAnySep(fxTxtAngle.getText());
				rotate.setAngle(ang);
			} catch (Exception e) {
				rotate.setAngle(0);
			}
		}
		fxTxtAngle.setDisable(!fxRbRotAngle.isSelected());
	}
	
	@Override
	public boolean isNoArrow() {
		return false;
	}

	public void setJob(Job job) {
		this.job = job;
		if (this.job!=null) {
			final JobPartRotate rotate = this.job.getJobParts().getRotateCrop(); 
			
			// Links the angle text to the numeric angle property; the converter is built with the
			// bounds -180 and 180.
			DoubleStringConverter numberTextConverter = new DoubleStringConverter(-180d, 180d);
			
			PropertyBinding.bindBidirectional(fxTxtAngle.textProperty(), rotate.angleProperty(), numberTextConverter);
			// The checkboxes are set from the part before binding, so they show its current flags.
			fxChkFlipH.setSelected(rotate.isFlipH());
			fxChkFlipV.setSelected(rotate.isFlipV());
			PropertyBinding.bindBidirectional(fxChkFlipH.selectedProperty(), rotate.flipHProperty());
			PropertyBinding.bindBidirectional(fxChkFlipV.selectedProperty(), rotate.flipVProperty());
			
		}
		
		final PopOverRotation self = this;

		ToggleGroup group1 = new ToggleGroup();		 
		final RadioButton rbarray[] = new RadioButton[] {fxRbRot0,fxRbRot90,fxRbRot180,fxRbRot270,fxRbRotAngle};
		final EventHandler<ActionEvent> evh = new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				self.updateRotation();
			}
		};
		// Each button is cleared first, so only the one chosen from the stored angle below ends up
		// selected.
		for(RadioButton rb:rbarray) {
			rb.setSelected(false);
			rb.setToggleGroup(group1);
			rb.setOnAction(evh);
		}		
		fxChkFlipH.setOnAction(evh);
		fxChkFlipV.setOnAction(evh);

		// Reads the job without a null check, so a job is required here. An angle of 180 or -180
		// selects the 180 button, while 45 or 270 falls through to the free-angle button.
		final double angle = self.job.getJobParts().getRotateCrop().getAngle();
		if (MathTools.equals(angle, 0))  fxRbRot0.setSelected(true);
		else if (MathTools.equals(angle, 90))  fxRbRot90.setSelected(true);
		else if (MathTools.equals(angle, 180) || MathTools.equals(angle, -180))  fxRbRot180.setSelected(true);
		else if (MathTools.equals(angle, -90))  fxRbRot270.setSelected(true);
		else fxRbRotAngle.setSelected(true);
		// Runs once so the enabled flag and the angle field's disabled state match the preselected
		// button.
		self.updateRotation();
	}

}
