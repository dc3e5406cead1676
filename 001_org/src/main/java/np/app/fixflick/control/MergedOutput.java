/*
 * Shows a pseudo-modal dialog that edits the output settings of a merge job: format, quality,
 * size, frame rate, image duration, audio removal, music track and volume. show() fills in the
 * controller's fields and opens it; init() builds the slider controls, binds them two-way to the
 * job's properties, then overwrites their values with settings restored from the XML stored under
 * option 68. saveSettings() writes the current values back to that option, both after music
 * changes and in close(). close() also removes every binding and the volume listener that init()
 * added, and the start button closes the dialog before running the caller's runnable in a worker.
 */
package np.app.fixflick.control;

import java.io.File;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import np.app.fixflick.FileChooserManager;
import np.app.fixflick.FxApp;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.MiscDataStore;
import org.op.tools.fx.FxBrowser;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.PropertyBinding;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.fx.dialogs.PseudoModalDialog;
import org.op.tools.fx.misc.IntStringConverter;
import org.op.tools.misc.StringTools;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.job.codec.OutputCodec;
import org.op.video.job.copypaste.JobXml;
import org.opencv.core.Size;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MergedOutput extends PseudoModalDialog{
/**
 * Returns without opening anything when job is null. The job, the runnable and both flags are
 * assigned before the dialog is shown because init() reads them.
 */
public static void show(Job job,boolean enableImageDuration,boolean showDeflickerWarning,Runnable onStart){
	if(job==null)return;
	FxRootControl root = FxTools.load(AppFace.get().getFxml("MergedOutput"));
	MergedOutput dia = (MergedOutput) root.controller;
	dia.job=job;
	dia.onStart=onStart;
	dia.imageDurationEnabled=enableImageDuration;
	dia.showDeflickerWarning=showDeflickerWarning;
	dia.job.getOutputSettings().setKeepAspectRatio(false);
	// The merger job is not a loaded job, so its properties are read from its settings here.
	dia.job.metaProps.updateFromJob();
	// The size is copied into a new Size instead of keeping the returned object, so the reset
	// button can restore the size from when the dialog opened.
	Size os = dia.job.getOutputSettings().getOutSize();
	dia.outSize=new Size(os.width,os.height);
	dia.show(root,JavaApplication.getLabel("merge2"),true);}
@FXML public CheckBox fxChkRemAudio;
@FXML public ChoiceBox<String> fxCbFormat;
@FXML public HBox fxHbSlider;
@FXML public HBox fxHbImgDur;
@FXML public HBox fxHbFps;
@FXML public HBox fxHbMusic;
@FXML public HBox fxHbVolume;
@FXML public TextField fxTxtWidth;
@FXML public TextField fxTxtHeight;
@FXML public Label fxLabelQuality;
@FXML public Label fxLbImgDur;
@FXML public Label fxLbWarnNoDeflicker;
@FXML public Label fxLblExpectedFileSize;
@FXML public Label fxLbQualityHint;
@FXML public Hyperlink fxHyMusic;
@FXML public Button fxBtnStart;

Job job=null;
private Runnable onStart=null;
protected SliderWithTextField sldtxtQuality;
protected SliderWithTextField sldTxtImgDur;
protected SliderWithTextField sldTxtVolume;
/**
 * Placeholder value only; show() replaces it before the dialog opens.
 */
private Size outSize = new Size(1,1);
private boolean imageDurationEnabled=false;
private boolean showDeflickerWarning=false;
/**
 * Only a chosen file that exists is stored as the music stream. Settings are saved even when the
 * chooser is cancelled, and any exception is logged rather than thrown.
 */
@FXML public void fxHandleBtnBrowseMusic(){
	try{
		File f = FileChooserManager.createFileChooser(false,false, true).showOpenDialog(FxApp.getApp().getMainStage());
		if(f!=null&&f.exists()){
			job.getOutputSettings().setMusicStream(f.getAbsolutePath());
			FileChooserManager.saveOpenedDir(f,56);
			updateMusicLabel();}
		saveSettings();
		}catch(Exception e){JavaApplication.log(e);}}
@FXML public void fxHandleBtnRemoveMusic(){
	job.getOutputSettings().setMusicStream("");
	saveSettings();
	updateMusicLabel();}
/**
 * Restores the size captured in show(); a failure is only printed.
 */
@FXML public void fxHandleBtnResetSize(){
	try {
		job.getOutputSettings().setOutSize(outSize);
	} catch (Exception e) {
		e.printStackTrace();
		}}
/**
 * onStart is not null-checked; show() must be given a non-null runnable. The dialog closes, storing
 * its settings, and onStart runs off the FX thread.
 */
@FXML public void fxHandleBtnStart(){close();FxTools.runInWorker(onStart);}
/**
 * The link text is either the music path or the "none2" label, so the browser opens only when that
 * text names an existing file; exceptions are swallowed.
 */
@FXML public void fxHandleHyMusic(){
	File f;
	try {
		f = new File(fxHyMusic.getText());
		if(f.exists())FxBrowser.navigate(f.toURI().toString());
	} catch (Exception e) {}	
	}
@Override
protected void close() {
	if(job!=null){
		PropertyBinding.unbindBidirectional(fxTxtWidth.textProperty(),
				job.metaProps.outWidth);
		PropertyBinding.unbindBidirectional(fxTxtHeight.textProperty(),
				job.metaProps.outHeight);
		OutputSettings os = job.getOutputSettings();
		PropertyBinding.unbindBidirectional(fxChkRemAudio.selectedProperty(),
				os.removeAudioProperty());
		PropertyBinding.unbindBidirectional(sldTxtImgDur.fxSlider.valueProperty(),
				os.imageOutputAsVideoDurationSProperty());
		PropertyBinding.unbindBidirectional(sldtxtQuality.fxSlider.valueProperty(),
				job.metaProps.outQuality);
		PropertyBinding.unbindBidirectional(fxCbFormat.valueProperty(),
				job.metaProps.outFormat);
		sldTxtVolume.fxSlider.valueProperty().removeListener(volumeListener);
		}
	saveSettings();
	super.close();
	}
@Override
public void init() {
	// Greys out the music and volume rows while audio removal is ticked. The listener reacts only
	// to changes, so the state restored later in init() applies only when it differs from the
	// current one.
	fxChkRemAudio.selectedProperty().addListener(
	new ChangeListener<Boolean>(){
		@Override
		public final void changed(
				ObservableValue<? extends Boolean> observable,
				Boolean oldValue,
				Boolean newValue) {
			fxHbMusic.setDisable(fxChkRemAudio.isSelected());
			fxHbVolume.setDisable(fxChkRemAudio.isSelected());
		};});
	// The quality slider starts at the job's current quality; the bindings below keep the two in
	// step afterwards.
	sldtxtQuality = SliderWithTextField.create(1, 1,
			1, 100,
			job.metaProps.outQuality.get(),0, true, false, true,0);
	fxHbSlider.getChildren().add(sldtxtQuality.fxRoot);
	sldtxtQuality.setTextOffsetValue(0);
	sldtxtQuality.fxTextField.getStyleClass().add("font9");
	HBox.setHgrow(sldtxtQuality.fxRoot, Priority.ALWAYS);
	sldTxtImgDur = SliderWithTextField.create(0.1, 0.1, 0.1, 10, job.getOutputSettings().getImageOutputAsVideoDurationS(), 0, true, false, false, 1);
	fxHbImgDur.getChildren().add(sldTxtImgDur.fxRoot);
	sldTxtImgDur.setDoubleClickDefaultValue(1);
	sldTxtImgDur.setTextOffsetValue(0);
	sldTxtImgDur.fxTextField.getStyleClass().add("font9");
	HBox.setHgrow(sldTxtImgDur.fxRoot, Priority.ALWAYS);
	sldTxtVolume = SliderWithTextField.create(0.01, 0.01, 0, 1, 1, 0, true, false, false, 2);
	sldTxtVolume.setDoubleClickDefaultValue(1);
	sldTxtVolume.setTextOffsetValue(0);
	sldTxtVolume.fxTextField.getStyleClass().add("font9");
	fxHbVolume.getChildren().add(sldTxtVolume.fxRoot);
	HBox.setHgrow(sldTxtVolume.fxRoot, Priority.ALWAYS);
	new ListOutputHelper(fxCbFormat,sldtxtQuality,fxLabelQuality,fxLblExpectedFileSize,fxLbQualityHint,job).init();
	if(job!=null){
		// Width and height go through a converter built with the bounds 1 and 10000.
		int min = 1, max = 10000;
		IntStringConverter nsc = new IntStringConverter(min, max);
		PropertyBinding.bindBidirectional(fxTxtWidth.textProperty(), job.metaProps.outWidth,nsc);
		PropertyBinding.bindBidirectional(fxTxtHeight.textProperty(), job.metaProps.outHeight,nsc);
		OutputSettings os = job.getOutputSettings();
		PropertyBinding.bindBidirectional(fxChkRemAudio.selectedProperty(), os.removeAudioProperty());
		PropertyBinding.bindBidirectional(sldTxtImgDur.fxSlider.valueProperty(), os.imageOutputAsVideoDurationSProperty());
		PropertyBinding.bindBidirectional(sldtxtQuality.fxSlider.valueProperty(), job.metaProps.outQuality);
		PropertyBinding.bindBidirectional(fxCbFormat.valueProperty(), job.metaProps.outFormat);
		// Volume is one-way: slider changes are copied into the settings, but settings changes
		// never move the slider.
		sldTxtVolume.fxSlider.valueProperty().addListener(volumeListener);
		}
	// Restores the last saved settings into a throwaway OutputSettings. The first child of the
	// root element is taken as the output node, which matches the "<xml>" wrapper added in
	// saveSettings(). Because the bindings are already in place, setting the controls here also
	// updates the job. If the stored option is missing or cannot be parsed, the exception is
	// logged and the controls keep the job's values.
	try {
		OutputSettings os = new OutputSettings(null);
		os.setKeepAspectRatio(false);
		JobXml jobXmp = new JobXml();
		String s = MiscDataStore.getInstance().getOption(68)	;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Makes the parser reject any document containing a DOCTYPE declaration.
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder db=dbf.newDocumentBuilder();
		Document doc = db.parse(StringTools.getInputStream(s));
		Element ele=doc.getDocumentElement();
		NodeList nl = ele.getChildNodes();
		org.w3c.dom.Node outputNode=nl.item(0);
		jobXmp.parseOutputSettings(outputNode,os);
		sldtxtQuality.fxSlider.setValue(os.getOutCodec().getQuality());
		fxCbFormat.getSelectionModel().select(os.getOutCodec().getDisplayName());
		sldTxtImgDur.fxSlider.setValue(os.getImageOutputAsVideoDurationS());
		// Frame rate and music have no bound control here, so they are written straight into the
		// job's settings. The frame rate is set before the fps helper below is created.
		job.getOutputSettings().setOutFps(os.getOutFps());
		fxTxtHeight.setText(os.getOutHeight()+"");
		fxTxtWidth.setText(os.getOutWidth()+"");
		fxChkRemAudio.setSelected(os.isRemoveAudio());
		// Moving the slider fires volumeListener, which carries the restored volume into the job.
		sldTxtVolume.fxSlider.setValue(os.getAudioVolume());
		job.getOutputSettings().setMusicStream(os.getMusicStream());
		updateMusicLabel();
	} catch (Exception e) {
		JavaApplication.log(e);
	}
	
	// The image-duration row stays disabled unless show() was called with enableImageDuration
	// true.
	fxHbImgDur.setDisable(!imageDurationEnabled);
	fxLbImgDur.setDisable(!imageDurationEnabled);
	new ListSpeedFpsHelper(null, fxHbFps, job, null);
	for(Node n:fxHbFps.getChildren())n.getStyleClass().add("font12");
	fxLbWarnNoDeflicker.setVisible(showDeflickerWarning);
	}
/**
 * Created as a field initialiser, so the same instance exists for both the add in init() and the
 * remove in close().
 */
private ChangeListener<Number> volumeListener = new ChangeListener<Number>() {
	@Override
	public final void changed(ObservableValue<? extends Number> observable,
			Number oldValue, Number newValue) {
		double audioVolume = observable.getValue().doubleValue();
		job.getOutputSettings().setAudioVolume(audioVolume);
		}
	};
	

@Override
protected boolean isPreventCloseApp() {return false;}
/**
 * Builds a fresh OutputSettings for the job from the slider, the format box and the job's own
 * settings, then stores it as XML under option 68. Errors are logged, so a failed save never
 * blocks closing.
 */
private void saveSettings(){
try {
	OutputSettings os = new OutputSettings(job);
	os.getOutCodec().setQuality((int) sldtxtQuality.fxSlider.getValue());
	os.setOutCodec(OutputCodec.getCodec(fxCbFormat.getSelectionModel()
			.getSelectedItem()));
	os.setImageOutputAsVideoDurationS(sldTxtImgDur.fxSlider.getValue());
	os.setOutFps(job.getOutputSettings().getOutFps());
	OutputSettings osrc = job.getOutputSettings();
	os.setOutSize(osrc.getOutSize());
	os.setAudioVolume(osrc.getAudioVolume());
	os.setRemoveAudio(osrc.isRemoveAudio());
	os.setMusicStream(osrc.getMusicStream());
	JobXml jobXmp = new JobXml();
	// The wrapper element gives init() a document root whose first child is the output node.
	String oOutput = "<xml>"+jobXmp.getXml(null,os)+"</xml>";
	MiscDataStore.getInstance().setOption(68, oOutput);
} catch (Exception e) {JavaApplication.log(e);}}
/**
 * Shows the music path only when the settings report the file as readable, otherwise the "none2"
 * label. It does nothing while there is no job.
 */
private void updateMusicLabel(){
	if(job!=null){
		String text=JavaApplication.getLabel("none2");
		OutputSettings os=job.getOutputSettings();
		if(os.isMusicStreamFileReadable())text=os.getMusicStream();
		fxHyMusic.setText(text);
		}
	}
}
