/*
 * Popover panel for a job's output width, height, quality and format. setJob stores the job,
 * builds the quality slider from the job's current quality, and hands the format box, slider and
 * labels to ListOutputHelper. It then binds the width and height fields, the slider value and the
 * format box both ways to the matching job.metaProps properties, and closePopOver removes those
 * same four bindings. The reset button and initSlider both read the job, so setJob must run before
 * them.
 */
package np.app.fixflick.control;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.controlsfx.control.PopOver;
import org.op.tools.fx.PropertyBinding;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.fx.controls.popover.IPopOverCloseable;
import org.op.tools.fx.misc.IntStringConverter;
import org.op.video.job.Job;
import org.opencv.core.Size;

public class PopOverOutput extends AnchorPane implements IPopOverCloseable {

	@FXML public Label fxLbExpectedSize;
	@FXML public Label fxLbQualityHint;
	@FXML public ChoiceBox<String> fxCbFormat;
	@FXML public HBox fxHbSlider;
	@FXML public TextField fxTxtWidth;
	@FXML public TextField fxTxtHeight;
	@FXML public Label fxLabelQuality;

	@FXML public Button fxBtnOk;
	/**
	 * Stays null until setJob runs; while it is null, closePopOver skips unbinding.
	 */
	private Job job = null;
 
	public PopOverOutput() {
	}
	
	@Override
	public void closePopOver() {		
		if (job!=null) {
			PropertyBinding.unbindBidirectional(fxTxtWidth.textProperty(), job.metaProps.outWidth);
			PropertyBinding.unbindBidirectional(fxTxtHeight.textProperty(), job.metaProps.outHeight);
			PropertyBinding.unbindBidirectional(sldtxtQuality.fxSlider.valueProperty(), job.metaProps.outQuality);
			PropertyBinding.unbindBidirectional(fxCbFormat.valueProperty(), job.metaProps.outFormat);
		}		
	}	
	
	/**
	 * Copies the job's original size into the output settings; with no job set this dereferences
	 * null.
	 */
	@FXML public void fxHandleBtnResetSize() {
		Size originalSize = job.getOriginalSize();
		job.getOutputSettings().setOutSize(originalSize); 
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

	@FXML
	public void initialize() {
	}

	/**
	 * Created by initSlider during setJob; closePopOver reads its slider to undo the quality
	 * binding.
	 */
	protected SliderWithTextField sldtxtQuality;

	protected void initSlider() {
		
		// The range runs from 1 to 100 and the start value is the job's current quality, so this
		// needs a non-null job.
		sldtxtQuality = SliderWithTextField.create(1, 1, 1, 100, job.metaProps.outQuality.get(), 0, true, false, true, 0);		 

		fxHbSlider.getChildren().add(sldtxtQuality.fxRoot);
		sldtxtQuality.setTextOffsetValue(0);

		HBox.setHgrow(sldtxtQuality.fxRoot, Priority.ALWAYS);
	}	
	
	@Override
	public boolean isNoArrow() {
		return false;
	}

	public void setJob(Job job) {
		this.job = job;
		// The slider has to exist before the helper receives it and before its value is bound
		// below.
		initSlider();
		
		new ListOutputHelper(fxCbFormat,sldtxtQuality,fxLabelQuality,fxLbExpectedSize,fxLbQualityHint,this.job).init();

		if (this.job!=null) {
			// The converter is built with the bounds 1 and 10,000 and links the text fields to the
			// numeric width and height properties.
			IntStringConverter stringConv = new IntStringConverter(1, 10_000);
			
			PropertyBinding.bindBidirectional(fxTxtWidth.textProperty(), job.metaProps.outWidth, stringConv);
			PropertyBinding.bindBidirectional(fxTxtHeight.textProperty(), job.metaProps.outHeight, stringConv);
			PropertyBinding.bindBidirectional(sldtxtQuality.fxSlider.valueProperty(), job.metaProps.outQuality);
			PropertyBinding.bindBidirectional(fxCbFormat.valueProperty(), job.metaProps.outFormat);
		}
	}
}
