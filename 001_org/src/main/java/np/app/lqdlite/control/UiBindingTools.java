/*
 * Static helpers that tie one job's output properties to edit controls. bind and unbind handle the
 * width and height text, the quality slider and the optional checkboxes. initQualitySlider builds
 * the slider and expSizeStrProv formats the size estimate. When switching jobs, unbind the old job
 * with the same controls before binding the new one, or the controls stay linked to both.
 */
package np.app.lqdlite.control;

import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import np.app.fixflick.control.ListOutputHelper;

import org.op.tools.fx.PropertyBinding;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.fx.misc.IntStringConverter;
import org.op.video.job.Job;

public class UiBindingTools {
	/**
	 * Returns an empty string for a negative estimate after dividing by 1024. Otherwise the figure
	 * is at least 1, so 0 shows as "~1 MB".
	 */
	public static final ListOutputHelper.IExpectedSizeStringProvider	expSizeStrProv = new ListOutputHelper.IExpectedSizeStringProvider() {
		@Override
		public final String getExpectedSizeString(Job job) {
			long expectedSizeKb, size;
			if ((expectedSizeKb = job.getOutputSettings().getExpectedOutputSize() / 1024) < 0) return "";
			String sizeStr = "~" + (size = Math.max(1, expectedSizeKb)) + " MB";
			return sizeStr;
		}
	};
	
	/**
	 * Does nothing for a null job. Either checkbox may be null and is then skipped.
	 */
	public static void unbind(Job job, TextField txtWidth, TextField txtHeight, SliderWithTextField sliderQuality, CheckBox cbRemoveAudio, CheckBox cbKeepInterlaced) {
		if (job != null) {
			PropertyBinding.unbindBidirectional(txtWidth.textProperty(), job.metaProps.outWidth);
			PropertyBinding.unbindBidirectional(txtHeight.textProperty(), job.metaProps.outHeight);
			PropertyBinding.unbindBidirectional(sliderQuality.fxSlider.valueProperty(), job.metaProps.outQuality);
			if (cbRemoveAudio != null) PropertyBinding.unbindBidirectional(cbRemoveAudio.selectedProperty(), job.getOutputSettings().removeAudioProperty());
			if (cbKeepInterlaced != null) PropertyBinding.unbindBidirectional(cbKeepInterlaced.selectedProperty(), job.isInterlacedProperty());
		}
	}

	/**
	 * Rebuilds the slider inside the given box. Its start value is the job's quality, or 60 when
	 * there is no job or no quality property.
	 */
	public static SliderWithTextField initQualitySlider(Job curr, HBox fxHbQualitySlider) {
		fxHbQualitySlider.getChildren().clear();
		int vQuality = 60;
		if (curr != null && curr.metaProps.outQuality != null) vQuality = curr.metaProps.outQuality.get();
		final SliderWithTextField sldtxtQuality = SliderWithTextField.create(1d, 1d, 1d, 100d, vQuality, 0, true, false, true, 0);
		fxHbQualitySlider.getChildren().add(sldtxtQuality.fxRoot);
		sldtxtQuality.setTextOffsetValue(0d);
		HBox.setHgrow(sldtxtQuality.fxRoot, Priority.ALWAYS);
		return sldtxtQuality;
	}

	/**
	 * Width and height are bound through a converter built with bounds 1 and 10000, while quality
	 * is bound without a converter. Does nothing for a null job, and null checkboxes are skipped.
	 */
	public static void bind(Job curr, TextField txtWidth, TextField txtHeight, SliderWithTextField sliderQuality, CheckBox cbRemoveAudio, CheckBox cbKeepInterlaced) {
		if (curr != null) {
			IntStringConverter sizeConv = new IntStringConverter(1, 10000);
			PropertyBinding.bindBidirectional(txtWidth.textProperty(), curr.metaProps.outWidth, sizeConv);
			PropertyBinding.bindBidirectional(txtHeight.textProperty(), curr.metaProps.outHeight, sizeConv);
			PropertyBinding.bindBidirectional(sliderQuality.fxSlider.valueProperty(), curr.metaProps.outQuality);
			if (cbRemoveAudio != null)
				PropertyBinding.bindBidirectional(cbRemoveAudio.selectedProperty(), curr.getOutputSettings().removeAudioProperty());
			if (cbKeepInterlaced != null)
				PropertyBinding.bindBidirectional(cbKeepInterlaced.selectedProperty(), curr.isInterlacedProperty());
		}
	}
}
