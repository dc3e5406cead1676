/*
 * Output settings panel: video size, format, quality, deinterlacing, mute, audio volume,
 * background music and audio export. setModel enables the audio export buttons according to the
 * source's audio stream, builds a ListOutputHelper for the format chooser and quality slider, and
 * decides whether to show the audio warning. updateUiFromJob and updateJobFromUi copy values
 * between these controls and the job's metaProps and OutputSettings. Several controls are
 * null-checked because not every FXML layout contains them. The quality slider is not
 * null-checked, so it must exist before any sync runs.
 */
package np.app.fixflick.control.filterpanels;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Control;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import np.app.fixflick.FileChooserManager;
import np.app.fixflick.FxApp;
import np.app.fixflick.control.ListOutputHelper;
import np.app.fixflick.tools.AudioExport;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxBrowser;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.misc.StringTools;
import org.op.video.converting.VideoAudioExtractorMp3;
import org.op.video.converting.VideoAudioExtractorOriginal;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.job.jobparts.JobParts;
import org.op.video.processor.ffmpeg.meta.AudioStreamInfo;
import org.opencv.core.Size;

public class OutPanelOutput extends OutPanelBase {
	@FXML public VBox fxVbOutputVideoStuff;
	@FXML public VBox fxVbOutputContainer;
	@FXML public Label fxLabelQuality;
	@FXML public Label fxLbQualityHint;
	@FXML public Label fxLbExpectedSize;
	@FXML public Label fxLblAudioWarn;
	@FXML public Label fxLbSize;
	@FXML public Label fxLbSizeX;
	/**
	 * Typed as Control, so that any FXML control can serve as the reset size element.
	 */
	@FXML public Control fxLbSizeReset;
	@FXML public CheckBox fxChkDeinterlace;
	@FXML public CheckBox fxAudioChkMute;
	
	@FXML public GridPane fxGridMusic;
	@FXML public ChoiceBox<String> fxCbFormat;
	@FXML public HBox fxHbQuality;
	@FXML public HBox fxHbAudioVolumeSlider;
	@FXML public TextField fxTxtWidth;
	@FXML public TextField fxTxtHeight;
	@FXML public Hyperlink fxHyMusic;
    /**
     * Created in initControls rather than injected from FXML. getFilterControls and both sync
     * methods dereference it, so they need initControls to have run first.
     */
    public SliderWithTextField sldtxtQuality;
    public SliderWithTextField sldtxtAudioVolume;
    @FXML public Button fxBtnExpAudioMp3;
    @FXML public Button fxBtnExpAudioOriginal;
        
	/**
	 * Created in setModel only when the format chooser exists, so it stays null before setModel
	 * and in layouts without that chooser.
	 */
	private ListOutputHelper listOutHelper;


	@Override
	protected Control[] getFilterControls() {
		return new Control[] {fxAudioChkMute, fxChkDeinterlace, fxCbFormat, sldtxtQuality.fxSlider,
			fxTxtHeight, fxTxtWidth, sldtxtAudioVolume.fxSlider
		};
	}

	public ListOutputHelper getListOutHelper() {
		return listOutHelper;
	}


	@Override
	protected void initControls() {
		sldtxtQuality = SliderWithTextField.create(1, 1, 1, 100, 85, 0, true, false, true, 0);
		fxHbQuality.getChildren().add(sldtxtQuality.fxRoot);
		sldtxtQuality.setTextOffsetValue(0);
		HBox.setHgrow(sldtxtQuality.fxRoot, Priority.ALWAYS);

		sldtxtAudioVolume = SliderWithTextField.create(0.01, 0.01, 0, 1, 1, 0, true, false, false, 2);
		sldtxtAudioVolume.setDoubleClickDefaultValue(1);
		sldtxtAudioVolume.setTextOffsetValue(0);
		if(fxHbAudioVolumeSlider != null) { // not present in every layout
			fxHbAudioVolumeSlider.getChildren().add(sldtxtAudioVolume.fxRoot);
			HBox.setHgrow(sldtxtAudioVolume.fxRoot, Priority.ALWAYS);
		}
	}
	
	

	@Override
	protected void enableControls() {
	}

	@Override
	public void enableRootFromChk() {
		super.enableRootFromChk();
		enableAudioOptionControls();
	}
	
	/**
	 * Leaves image inputs untouched. For a video, the music grid is enabled only when audio is not
	 * muted and video info exists. It is also disabled when an audio stream exists but cannot be
	 * decoded. A video with no audio stream leaves the grid enabled.
	 */
	protected void enableAudioOptionControls() {
		if(jobModel != null) {
			if(!jobModel.getInputFile().isImage()) {
				boolean b = !fxAudioChkMute.isSelected() && jobModel != null && jobModel.getVideoInfo() != null;
				if(b) {
					// we could have no audio fileat input, then handle expordt button states?!?
					if(jobModel.getVideoInfo().getAudio() != null) {
						if(!jobModel.getVideoInfo().getAudio().isDecodable()) {
							 b = false;
						}
					}
				}
				fxGridMusic.setDisable(!b);
			} 
		}
	}

	@Override
	public void setModel(Job jobModel, JobParts jobParts) {
		super.setModel(jobModel, jobParts);
		
		boolean hasAudio = false;
		boolean canExportOriginal = false;
		// A null audio stream makes audio.getDecoder throw. hasAudio is already false by then, so
		// the catch leaves both buttons disabled.
		try {
			AudioStreamInfo audio = this.jobModel.getVideoInfo().getAudio();
			hasAudio = audio != null;
			boolean hasDecoder = (audio.getDecoder() != null);
			boolean hasDecoderFormat = (audio.getDecoderFormat() != null);
			// Exporting the original stream needs both a decoder and a decoder format name, while
			// MP3 export only needs an audio stream.
			canExportOriginal = hasAudio && hasDecoder && hasDecoderFormat;
		} catch(Exception e) {
			// no audio at all
		}
		if(fxBtnExpAudioMp3 != null) {
			fxBtnExpAudioMp3.setDisable(!hasAudio);
		}
		if(fxBtnExpAudioOriginal != null) {
			fxBtnExpAudioOriginal.setDisable(!canExportOriginal);
		}
		
		
		
		
		
		if(jobModel != null) {
			updateUi();
			if(fxCbFormat != null) {
				// Kept disabled while the helper fills and wires the chooser.
				fxCbFormat.setDisable(true);
				
				listOutHelper = new ListOutputHelper(fxCbFormat, sldtxtQuality, fxLabelQuality, fxLbExpectedSize,
						fxLbQualityHint, jobModel);
				listOutHelper.init();
				fxCbFormat.setDisable(false);
			}
			
			// The warning label is shown only when the source audio is not decodable. The #CODEC#
			// placeholder is replaced by the upper-case decoder format. A decodable stream, a
			// missing stream or any exception removes the label from its parent instead.
			if(this.jobModel != null && this.fxLblAudioWarn != null) {
				boolean bAudio = true;
				try {
					AudioStreamInfo audio = this.jobModel.getVideoInfo().getAudio();
					if(!audio.isDecodable()) {
						String s = JavaApplication.getLabel("audiowarn");
						s = s.replace("#CODEC#", audio.getDecoderFormat().toUpperCase());
						this.fxLblAudioWarn.setText(s);
					} else {
						bAudio = false;
					}
				} catch(Exception e) {
					bAudio = false;
				}
				if(!bAudio) {
					FxTools.removeControlFromParent(this.fxLblAudioWarn);
				}
				
			}
			
		}
		
		
		
		
		

		// Runs after the model and the mute state are set, so the music grid matches the new job.
		enableAudioOptionControls();
	}
	
	@FXML
	public void fxHandleBtnExpAudioMp3() {
		VideoAudioExtractorMp3 videoAudioExtractor = new VideoAudioExtractorMp3(jobModel);
		AudioExport ae = new AudioExport();
		ae.export(videoAudioExtractor);
	}
	@FXML
	public void fxHandleBtnExpAudioOriginal() {
		VideoAudioExtractorOriginal videoAudioExtractorOriginal = new VideoAudioExtractorOriginal(jobModel);
		AudioExport ae = new AudioExport();
		ae.export(videoAudioExtractorOriginal);
	}
	
	@FXML
	public void fxHandleChkMute() {
		enableAudioOptionControls();
	}
	
	@FXML
	public void fxHandleBtnBrowseMusic() {
		FileChooser fileChooser;
		File f;
		
		try {
			fileChooser = FileChooserManager.createFileChooser(false, false, true);
			f = fileChooser.showOpenDialog(FxApp.getApp().getMainStage());
			if(f != null && f.exists()) {
				jobModel.getOutputSettings().setMusicStream(f.getAbsolutePath());
				// Remembers the folder of the chosen file for the next file chooser. Any failure
				// in choosing or storing the file is only logged.
				FileChooserManager.saveOpenedDir(f, 56);
				updateUi();
			}
		} catch(Exception e) {
			JavaApplication.log(e);
		}
	}
	@FXML
	public void fxHandleBtnRemoveMusic() {
		jobModel.getOutputSettings().setMusicStream(null);
		updateUi();
	}
	@FXML
	public void fxHandleBtnResetSize() {
		Job job;
		Size size;
		job = getJobModel();
		// Resets the output size to the job's original size. updateUi then writes it back into the
		// width and height fields.
		size = job.getOriginalSize();
		job.getOutputSettings().setOutSize(size);
		updateUi();
	}
	@FXML
	public void fxHandleHyMusic() {
		try {
			File f;
			// The link text is either a readable music file path or the none label set by
			// updateUiFromJob. The exists check means only a real file is opened, and any failure
			// is ignored.
			f = new File(fxHyMusic.getText());
			if(f.exists()) {
				FxBrowser.navigate(f.toURI().toString());
			}
		} catch(Exception e) {
		}
	}

	
	@Override
	protected String getTpUiBindId() {
		return "FiltersPanel.fxTpOutput";
	}

	
	@Override
	protected void updateJobFromUi() {
		int w;
		int h;
		
		if(fxChkDeinterlace != null) {
			jobModel.setInterlaced(fxChkDeinterlace.isSelected());
		}
		// repeat until the model and the text fields agree on the size
		while(fxTxtWidth.getText().length() > 0 && fxTxtHeight.getText().length() > 0) {
			w = StringTools.parseInt(fxTxtWidth.getText());
			h = StringTools.parseInt(fxTxtHeight.getText());
			
			if(w == 0 || h == 0) {
				break;
			}
			if(jobModel.metaProps.outWidth.get() != w) {
				jobModel.metaProps.outWidth.set(w);
				fxTxtHeight.setText("" + jobModel.metaProps.outHeight.get());
				fxTxtWidth.setText("" + jobModel.metaProps.outWidth.get());
			} else if(jobModel.metaProps.outHeight.get() != h) {
				jobModel.metaProps.outHeight.set(h);
				fxTxtHeight.setText("" + jobModel.metaProps.outHeight.get());
				fxTxtWidth.setText("" + jobModel.metaProps.outWidth.get());
			} else {
				break;
			}
		}
		if(fxCbFormat != null) {
			jobModel.metaProps.outFormat.set(fxCbFormat.getSelectionModel().getSelectedItem());
		}
		// The quality slider value is truncated to an int before it is stored.
		jobModel.metaProps.outQuality.set((int)sldtxtQuality.fxSlider.getValue());
		if(fxAudioChkMute != null) {
			jobModel.getOutputSettings().removeAudioProperty().set(fxAudioChkMute.isSelected());
		}
		if(parent != null) {
			// Runs after format, quality and mute are stored, so the analysis sees those new
			// values.
			parent.analyzeVideo(false, false);
		}
		if(sldtxtAudioVolume != null) {
			jobModel.getOutputSettings().setAudioVolume(sldtxtAudioVolume.fxSlider.getValue());
		}
	}
	
	@Override
	protected void updateUiFromJob() {
		if(fxChkDeinterlace != null) {
			fxChkDeinterlace.setSelected(jobModel.isInterlaced());
		}
		if(fxCbFormat != null) {
			fxCbFormat.getSelectionModel().select(jobModel.metaProps.outFormat.get());
		}
		sldtxtQuality.fxSlider.setValue(jobModel.metaProps.outQuality.get());
		if(fxAudioChkMute != null) {
			fxAudioChkMute.setSelected(jobModel.getOutputSettings().removeAudioProperty().get());
		}
		
		// Keeps the caret position, so this refresh does not disturb a user who is typing a size.
		FxTools.updateTextFieldKeepingCaret(fxTxtHeight, StringTools.toString(jobModel.metaProps.outHeight.get()));
		FxTools.updateTextFieldKeepingCaret(fxTxtWidth, StringTools.toString(jobModel.metaProps.outWidth.get()));
		
		
		String muzak;
		OutputSettings os;
		muzak = JavaApplication.getLabel("none2");
		os = jobModel.getOutputSettings();
		// Shows the music path only when the file is readable. Otherwise it shows the none label.
		if(os.isMusicStreamFileReadable()) {
			muzak = os.getMusicStream();
		}
		if(fxHyMusic != null) {
			fxHyMusic.setText(muzak);
		}
		if(sldtxtAudioVolume != null) {
			sldtxtAudioVolume.fxSlider.setValue(os.getAudioVolume());
		}
		try {
			// Mute is locked when the source audio cannot be decoded or copied. Any exception here
			// is ignored, leaving the checkbox as it was.
			fxAudioChkMute.setDisable(os.hasNonDecodableAudioAndCannotCopy());
		} catch(Exception e) {
			
		}
		
		enableControls();
	}

}
