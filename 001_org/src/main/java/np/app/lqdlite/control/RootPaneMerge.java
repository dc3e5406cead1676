/*
 * Runs a screen that joins several video jobs into one output file. Jobs arrive through setJobs
 * into the observable jobs list, and a listener on that list switches the drop hint, the export
 * bar and the export button, then refreshes the size estimate. The width, height and fps fields
 * are bound both ways to properties. Those properties feed the preview and the export alike. Each
 * preview or export builds a fresh merger job from the list with JobMerger, applies codec, size,
 * fps, music and volume from the controls, and then either formats the estimate or runs the merge.
 */
package np.app.lqdlite.control;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import np.app.fixflick.FileChooserManager;
import np.app.fixflick.control.JobsPaneJobsBinder;
import np.app.fixflick.control.JobsPaneSectionsBinder;
import np.app.fixflick.control.ListOutputHelper;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxBrowser;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.fx.controls.popover.PopOverCreator;
import org.op.tools.fx.misc.DoubleStringConverter;
import org.op.tools.fx.misc.IntStringConverter;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.job.OutputSettings;
import org.op.video.job.codec.CodecH264Mp4;

public class RootPaneMerge extends RootPaneBase {
	private static final String					noMusicText	= JavaApplication.getLabel("none2");
	@FXML public Separator						fxSeparator1;
	@FXML public Label							fxLbExpectedSize;
	@FXML public HBox							fxHbQualitySlider;
	@FXML public HBox							fxHboxOutputSettings;
	@FXML public HBox							fxHbAudioVolumeSlider;
	@FXML public HBox							fxHboxExport;
	@FXML public TextField						fxTxtWidth, fxTxtHeight;
	@FXML public TextField						fxTxtFps;
	@FXML public Button							fxBtnExport;
	@FXML public Button							fxOutputSettingsButton;
	@FXML public VBox							fxVboxDragHere, fxVboxJobsView;
	protected SliderWithTextField				sldtxtQuality, sldtxtAudioVolume;
	@FXML public ListView<Job> fxListJobs;
	ObservableList<Job>							jobs		= FXCollections.observableArrayList();
	@FXML public Hyperlink						fxHyMusic;
	@FXML private JobsViewMerge					jobsView;
	private JobsPaneJobsBinder					jobsBinder	= new JobsPaneJobsBinder();
	private JobsPaneSectionsBinder				sectionsBinder = new JobsPaneSectionsBinder();

	private IntegerProperty						widthProperty	= new SimpleIntegerProperty(0);
	private IntegerProperty						heightProperty	= new SimpleIntegerProperty(0);
	private DoubleProperty						fpsProperty		= new SimpleDoubleProperty();

	/**
	 * Returns an empty string when the expected size is negative after dividing by 1024. Otherwise
	 * it returns the duration followed by the estimate. For example, 4000 sec takes the hour
	 * branch and gives "1h, 6min" (4000 % 3600 = 400, and 400 / 60 = 6), while 125 sec gives
	 * "2min, 5sec".
	 */
	protected final ListOutputHelper.IExpectedSizeStringProvider	expSizeStrProv	= new ListOutputHelper.IExpectedSizeStringProvider() {
																	@Override
																	public final String getExpectedSizeString(Job job) {
																		long expectedSizeKb, size;
																		if ((expectedSizeKb = job.getOutputSettings().getExpectedOutputSize() / 1024) < 0) return "";
																		long durationSec, hrs;
																		// Integer division drops the fraction, so 999 ms
																		// becomes 0 sec and takes the "1sec" branch below.
																		durationSec = job.getDurationMs(true, true) / 1000;
																		String sizeStr, durationStr = "";
																		// Durations under one second show as "1sec".
																		if (durationSec < 1) durationStr += "1sec";
																		else if (durationSec >= 3600) {
																			durationStr += String.format("%dh, %dmin", hrs = (durationSec / 3600), durationSec % 3600 / 60);
																		} else durationStr += String.format("%dmin, %dsec", durationSec % 3600 / 60, durationSec % 60);

																		// Math.max keeps the figure at least 1, so an
																		// estimate of 0 shows as "~1 MB".
																		sizeStr = "~" + (size = Math.max(1, expectedSizeKb)) + " MB";
																		return durationStr + " " + sizeStr;
																	}
																};

	@FXML
	public void fxHandleBtnBrowseMusic() {
		try {
			FileChooser fileChooser;

			fileChooser = FileChooserManager.createFileChooser(false, false, true);
			List<File> openedDirs = new ArrayList<>();
			File file;
			if ((file = fileChooser.showOpenDialog(rootScene.getWindow())) != null && file.exists()) {
				fxHyMusic.setText(file.getAbsolutePath());
				openedDirs.add(file);
				if (openedDirs.size() > 0 && openedDirs.get(0).exists()) {
					FileChooserManager.saveOpenedDir(openedDirs.get(0), 56);
				}
			}
		} catch (Exception ex) {
			JavaApplication.log(ex);
		}
	}

	@FXML
	public void fxHandleBtnExport() {
		System.gc();
		PopOverCreator.closeAllPops();
		rootScene.stopPlayers();
		String outFile = getOutFile();
		// A null output name ends the export before any file is touched.
		if (outFile == null) return;
		File fTest = new File(outFile);
		if (fTest.exists()) {
			if (!fTest.delete()) {
				FxDialogs.info(JavaApplication.getLabel("cantovr1"), JavaApplication.getLabel("cantovr2"));
				return;
			}
		}
		FileChooserManager.saveOpenedDir(new File(outFile), 76);
		try {
			// A new merger job is built from the current width and height, so the export matches
			// what the preview last estimated. The finally block clears the modal-dialog flag even
			// if merging throws.
			JobMerger merger = new JobMerger();
			Job j = merger.getMergerJob(jobs, widthProperty.get(), heightProperty.get(), false);
			applyOutputSettings(j, outFile);
			merger.processMergeJob(jobs, j, rootScene);
		} finally {
			rootScene.setShowingModalDialog(false);
		}
	}

	@FXML
	public void fxHandleBtnRemoveMusic() {
		fxHyMusic.setText(noMusicText);
	}

	@FXML
	public void fxHandleBtnResetSize() {
		resetSize();
	}

	@FXML
	public void fxHandleHyMusic() {
		try {
			File f = new File(fxHyMusic.getText());
			if (f.exists()) {
				FxBrowser.navigate(f.toURI().toString());
			}
		} catch (Exception ex) {
		}
	}

	@FXML
	public void initialize() {
		initToolbar();
		JobFactory.getInstance().useCache = false;
		final RootPaneMerge pane = this;
		fxHbQualitySlider.getChildren().clear();
		pane.sldtxtQuality = SliderWithTextField.create(1d, 1d, 1d, 100d, 75, 0, true, false, true, 0);
		pane.fxHbQualitySlider.getChildren().add(pane.sldtxtQuality.fxRoot);
		pane.sldtxtQuality.setTextOffsetValue(0d);
		HBox.setHgrow(pane.sldtxtQuality.fxRoot, Priority.ALWAYS);

		pane.fxHbAudioVolumeSlider.getChildren().clear();
		pane.sldtxtAudioVolume = SliderWithTextField.create(.01, .01, 0d, 1d, 1d, 0, true, false, false, 2);
		pane.fxHbAudioVolumeSlider.getChildren().add(pane.sldtxtAudioVolume.fxRoot);
		pane.sldtxtAudioVolume.setTextOffsetValue(0d);
		HBox.setHgrow(pane.sldtxtAudioVolume.fxRoot, Priority.ALWAYS);

		ChangeListener<Number> sliderListener = new ChangeListener<Number>() {
			@Override public final void changed(ObservableValue<? extends Number> arg0, Number arg1, Number arg2) {
				pane.updateExpectedSizeUi();
			}
		};
		// Only the quality slider refreshes the estimate. Volume changes show up at the next
		// refresh or at export.
		pane.sldtxtQuality.fxSlider.valueProperty().addListener(sliderListener);
		// The jobs view is loaded from FXML and given the same jobs list, so its edits fire this
		// pane's list listener.
		FxRootControl<JobsViewMerge> fxJobsView = FxTools.load(AppFace.get().getFxml("JobsViewMerge"));
		AnchorPane fxRoot = (AnchorPane) fxJobsView.root;
		pane.jobsView = fxJobsView.controller;
		pane.jobsView.setShowing(true);

		pane.jobsView.setJobList(jobs);
		pane.jobsView.setJobsBinder(pane.jobsBinder, sectionsBinder);
		pane.jobsView.setRootPane(this);

		// An unlimited maximum size and zero anchors let the loaded view fill the VBox.
		fxRoot.setMaxHeight(Double.MAX_VALUE);
		fxRoot.setMaxWidth(Double.MAX_VALUE);
		AnchorPane.setBottomAnchor(fxRoot, 0d);
		AnchorPane.setTopAnchor(fxRoot, 0d);
		AnchorPane.setLeftAnchor(fxRoot, 0d);
		AnchorPane.setRightAnchor(fxRoot, 0d);
		pane.fxVboxJobsView.getChildren().add(fxRoot);
		VBox.setVgrow(fxRoot, Priority.ALWAYS);
		// The converters are built with bounds of 1 and 10000 for size and 1 and 120 for fps. Text
		// typed into the fields reaches the properties only through them.
		IntStringConverter sizeConv = new IntStringConverter(1, 10000);
		Bindings.bindBidirectional(fxTxtWidth.textProperty(), widthProperty, sizeConv);
		Bindings.bindBidirectional(fxTxtHeight.textProperty(), heightProperty, sizeConv);
		DoubleStringConverter fpsConv = new DoubleStringConverter(1d, 120d);
		Bindings.bindBidirectional(fxTxtFps.textProperty(), fpsProperty, fpsConv);
		ChangeListener<Number> updateExpectedSize = new ChangeListener<Number>() {
			@Override
			public final void changed(ObservableValue<? extends Number> arg0, Number arg1, Number arg2) {
				pane.updateExpectedSizeUi();
			}
		};
		widthProperty.addListener(updateExpectedSize);
		heightProperty.addListener(updateExpectedSize);
		fpsProperty.addListener(updateExpectedSize);
		// An empty list shows the drop hint and hides export. The export button is enabled only
		// when there are two or more jobs.
		jobs.addListener(new ListChangeListener<Job>() {
			@Override public final void onChanged(javafx.collections.ListChangeListener.Change<? extends Job> change) {
				pane.fxVboxDragHere.setVisible(jobs.size() == 0);
				pane.fxHboxExport.setVisible(jobs.size() > 0);
				pane.fxBtnExport.setDisable(jobs.size() < 2);
				pane.updateExpectedSizeUi();
			}
		});

		// Sets the state shown before any job arrives.
		fxHyMusic.setText(noMusicText);
		fxHboxExport.setVisible(false);
		updateExpectedSizeUi();
	}

	@Override
	public boolean isHandleAudioFiles() {
		return true;
	}

	@Override
	public boolean isHandleImage() {
		return false;
	}

	@Override
	public boolean isHandleVideo() {
		return true;
	}

	@Override
	public boolean isOpenMultiple() {
		return true;
	}

	@Override
	public void setAudio(String path) {
		fxHyMusic.setText(path);
	}

	@Override
	public void setJobs(List<Job> newJobs) {
		for (Job j : newJobs)
			jobs.add(j);
		resetSize();
	}

	/**
	 * Sets an H.264/MP4 codec, the quality slider value cut to an int, and the size, fps and
	 * output name on the merger job. The audio volume is written to every source job, not to the
	 * merger job. The preview calls this too, so refreshing the estimate also changes the source
	 * jobs' volume.
	 */
	private void applyOutputSettings(Job j, String fn) {
		OutputSettings oSet = j.getOutputSettings();
		oSet.setOutCodec(new CodecH264Mp4());
		oSet.getOutCodec().setQuality((int) sldtxtQuality.fxSlider.valueProperty().get());
		oSet.setOutSize(widthProperty.get(), heightProperty.get());
		oSet.setOutFps(fpsProperty.get());
		oSet.setExplicitOutputFile(fn);
		if (new File(fxHyMusic.getText()).exists()) {
			oSet.setMusicStream(fxHyMusic.getText());
		}
		for (Job j2 : jobs) {
			j2.getOutputSettings().setAudioVolume(sldtxtAudioVolume.fxSlider.getValue());
		}
	}

	@Override
	public void stopPlayer() {
	}

	/**
	 * Builds a throwaway merger job from the current values and an empty file name, then shows its
	 * formatted estimate. Runs on every width, height, fps, quality or list change.
	 */
	public void updateExpectedSizeUi() {
		JobMerger merger = new JobMerger();
		Job mergerJob = merger.getMergerJob(jobs, widthProperty.get(), heightProperty.get(), false);
		applyOutputSettings(mergerJob, "");
		String sizeStr = expSizeStrProv.getExpectedSizeString(mergerJob);
		fxLbExpectedSize.setText(sizeStr);
	}

	/**
	 * Passing 0 for width and height makes JobMerger choose the dimensions and fps, which are
	 * copied back into the fields. Setting the field text goes through the converters into the
	 * properties, and that already triggers refreshes before the last call.
	 */
	private void resetSize() {
		JobMerger merger = new JobMerger();
		Job maxJob = merger.getMergerJob(jobs, 0, 0, false);
		fxTxtHeight.setText(maxJob.getOutputSettings().getOutHeight() + "");
		fxTxtWidth.setText(maxJob.getOutputSettings().getOutWidth() + "");
		fpsProperty.set(maxJob.getOutputSettings().getOutFps());
		updateExpectedSizeUi();
	}
}
