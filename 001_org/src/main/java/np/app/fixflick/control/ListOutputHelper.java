/*
 * Wires the output format box, quality slider and labels to a Job. init fills the format list with
 * photo or video codec names, depending on the input file, and selects the saved codec. A
 * selection listener enables or disables the quality controls per codec. initExpectedFileSize then
 * shows the size label for video only. It also hooks the output format, size, quality, fps and
 * image-as-video duration properties so both labels refresh on each change. The size text comes
 * from a replaceable provider.
 */
package np.app.fixflick.control;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.properties.NpProperty;
import org.op.tools.properties.NpPropertyListener;
import org.op.video.job.Job;
import org.op.video.job.codec.OutputCodec;
import org.op.video.job.codec.OutputCodecVideo;

/**
 * Helper for controlling output settings, like control for format list
 */
public class ListOutputHelper {
	
	/**
	 * Four labels against three thresholds: labels[i] applies when quality is at most
	 * thresholds[i], and the last label covers everything above 80.
	 */
	private static final String[] qualityLabels = {
		JavaApplication.getLabel("ttquallo"), 
		JavaApplication.getLabel("ttqualmed"), 
		JavaApplication.getLabel("ttqualhi"), 
		JavaApplication.getLabel("ttqualultra")};
	
	/**
	 * Example: quality 60 gives the medium label, 61 gives high (61 is at most 80), and 81 gives
	 * ultra.
	 */
	private final int[] qualityThresholds = {25, 60, 80};
	
	public interface IExpectedSizeStringProvider {
		String getExpectedSizeString(Job job);
	}

	private final ChoiceBox<String> fxCbFormat;
	private final SliderWithTextField qualitySlider;
	private final Label fxLabelQuality;
	private final Label fxLbExpectedSize;
	private final Label fxLbQualityLevel;
	private final Job job;
	private IExpectedSizeStringProvider expectedSizeProvider = new IExpectedSizeStringProvider() {
		
		@Override
		public String getExpectedSizeString(Job job) {
			// The expected size is in KB, so dividing by 1024 turns it into MB. A negative value
			// means an error and shows an empty string, and anything under 1 MB shows as 1.
			long outFileSize = job.getOutputSettings().getExpectedOutputSize() / 1024;
			
			// error?
			if (outFileSize < 0)
				return "";

			outFileSize = Math.max(1, outFileSize);

			// Assumes a video codec; a ClassCastException reaches the caller's catch and the label
			// keeps its old text.
			int bitrate = ((OutputCodecVideo) job.getOutputSettings().getOutCodec()).getOutputBitratePerSecond(job);

			// estimate output fileSize
			StringBuilder sb = new StringBuilder();
			sb.append(JavaApplication.getLabel("expfilesize"));
			sb.append(" ~");
			sb.append(outFileSize);
			sb.append(" MB, ");
			// Produces the expfilesize label followed by text such as " ~12 MB, 8000kbps".
			sb.append(bitrate).append("kbps");
			return sb.toString();
		}
	};

	public ListOutputHelper(ChoiceBox<String> fxCbFormat, SliderWithTextField qualitySlider, Label fxLabelQuality, Label fxLbExpectedSize, Label fxLbQualityLevel, Job job) {
		this.fxCbFormat = fxCbFormat;
		this.qualitySlider = qualitySlider;
		this.fxLabelQuality = fxLabelQuality;
		this.fxLbExpectedSize = fxLbExpectedSize;
		this.fxLbQualityLevel = fxLbQualityLevel;
		this.job = job;

		if (fxLbQualityLevel != null) {
			// The quality-level label is hidden for image inputs from the start.
			fxLbQualityLevel.setVisible(job.getInputFile().isImage() == false);
		}
	}

	final void updateQualityEnabled(final String outFormat) {
		// A missing or disabled format box leaves the quality controls as they are.
		if (outFormat == null || fxCbFormat == null || fxCbFormat.isDisabled()) {
			return;
		}
		try {
			// Only the text before "&&" is the codec name; e.g. "X&&Y" looks up "X".
			String format = outFormat.split("&&")[0];
			OutputCodec codec = OutputCodec.getCodec(format);

			boolean canChoose = codec.canChooseQuality();
			qualitySlider.fxSlider.setDisable(!canChoose);
			qualitySlider.fxTextField.setDisable(!canChoose);
			if (fxLabelQuality != null)
				fxLabelQuality.setDisable(!canChoose);

		} catch (Exception ex) {
			JavaApplication.log(ex);
		}
	}

	public void init() {
		final ListOutputHelper caller = this;

		// init format list
		if (fxCbFormat != null) {
			
			fxCbFormat.getItems().clear();
			if (job.getInputFile().isImage()) {
				// photo
				for (String codecName : AppFace.get().getFeatures().getPhotoCodecs()) {
					fxCbFormat.getItems().add(codecName);
				}
			} else {
				// video
				for (String codecName : AppFace.get().getFeatures().getVideoCodecs()) {
					fxCbFormat.getItems().add(codecName);
				}
			}

			// select format
			OutputCodec outCodec = job.getOutputSettings().getOutCodec();
			// The saved codec is selected if it is listed, otherwise the first item; with no saved
			// codec nothing is selected.
			if (outCodec != null) {
				String saved = outCodec.getDisplayName();
				if (fxCbFormat.getItems().contains(saved)) {
					fxCbFormat.getSelectionModel().select(saved);
				} else if (fxCbFormat.getItems().size() > 0) {
					fxCbFormat.getSelectionModel().select(0);
				}
			}

			fxCbFormat.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {

				@Override
				public void changed(ObservableValue<? extends String> ov, String oldV, String newV) {
					caller.updateQualityEnabled(newV);
				}
			});
		}

		// enable quality initially
		updateQualityEnabled(job.metaProps.outFormat.get());

		// set expected file size
		initExpectedFileSize();
	}

	protected void initExpectedFileSize() {
		boolean isImage = job.getInputFile().isImage();

		if (fxLbExpectedSize != null) {
			fxLbExpectedSize.setVisible(!isImage);
		}
		// register listeners
		if (isImage == false) {
			// Listeners are registered only for video input; image inputs get the labels computed
			// once below.
			NpPropertyListener expectedSizeListener = new NpPropertyListener() {
				@Override
				public void invoke(NpProperty sender, Object action) {
					updateExpectedSizeLabel();
					updateQualityLevelLabel();
				}
			};

			job.metaProps.outFormat.addListener(expectedSizeListener);
			job.metaProps.outWidth.addListener(expectedSizeListener);
			job.metaProps.outHeight.addListener(expectedSizeListener);
			job.metaProps.outQuality.addListener(expectedSizeListener);
			job.getOutputSettings().outFpsProperty().addListener(expectedSizeListener);
			job.getOutputSettings().imageOutputAsVideoDurationSProperty().addListener(expectedSizeListener);
		}

		updateExpectedSizeLabel();
		updateQualityLevelLabel();
	}
	
	private void updateExpectedSizeLabel() {
		try {
			if (fxLbExpectedSize != null) {
				String sizeString = expectedSizeProvider.getExpectedSizeString(job);
				fxLbExpectedSize.setText(sizeString);
			}
			if (fxLbQualityLevel != null) {
				int qualityIndex = job.getOutputSettings().getOutCodec().getQuality();
			}
		} catch (Exception ex) {
			return;
		}
	}

	public void setExpectedSizeStringProvider(IExpectedSizeStringProvider provider) {
		// The provider is read on every refresh, so replacing it after init takes effect at the
		// next update.
		this.expectedSizeProvider = provider;
	}
	
	public void updateExpectedSize() {
		updateExpectedSizeLabel();
		updateQualityLevelLabel();
	}

	private void updateQualityLevelLabel() {
		try {
			if (fxLbQualityLevel == null || job.getInputFile().isImage()) {
				return;
			}
			
			OutputCodec codec = job.getOutputSettings().getOutCodec();
			// Hidden first so the label stays hidden when the codec has no quality choice or a
			// later step throws.
			fxLbQualityLevel.setVisible(false);
			if (codec.canChooseQuality() == false) {
				return;
			}
			
			int quality = codec.getQuality();
			
			// Starts with the top label; the loop replaces it with the first label whose threshold
			// the quality does not exceed.
			String qualityLabelToSet = qualityLabels[qualityLabels.length - 1];
			
			for (int i = 0; i < qualityLabels.length - 1; i++) {
				if (quality <= qualityThresholds[i]) {
					qualityLabelToSet = qualityLabels[i];
					break;
				}
			}
			
			fxLbQualityLevel.setText(qualityLabelToSet);
			fxLbQualityLevel.setVisible(true);
			
		} catch (Exception ex) {
			return;
		}
	}
}
