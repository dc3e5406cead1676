/*
 * Runs a list of jobs behind a pseudo-modal progress dialog that shows current and overall
 * progress, remaining time and per-step timings. Callers configure it with setJobs and
 * setAnalysisOnly before it is shown. init resets the progress state, warns about cut sections
 * under two frames, asks before overwriting existing output files, and then hands the answer to
 * ExportStarter, which processes the jobs on a worker thread. ProgressUpdater and JobStartUpdater
 * update the controls on the FX thread through fields shared with this class, such as startTime,
 * lastProgress, perfVisible, finishedJobs and jobs.
 */
package np.app.fixflick.control;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import np.app.fixflick.FxApp;
import np.app.fixflick.model.JobModelTools;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.dialogs.PseudoModalDialog;
import org.op.tools.fx.dialogs.YesNoCancelDialogHandler;
import org.op.tools.misc.StringTools;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.job.JobPerformance;
import org.op.video.job.JobProcessor;
import org.op.video.job.OutputSettings;
import org.op.video.player.VideoPlayerC;
import org.op.video.processor.ComputingTime;

public class ExportProgressDialog extends PseudoModalDialog {

	@FXML
	public VBox fxVbox;

	@FXML
	public ScrollPane fxSpPerfData;

	@FXML
	public TextFlow fxTfPerfData;

	@FXML
	public ProgressBar fxProgressBarTotal;

	@FXML
	public ProgressBar fxProgressBarCurrent;

	@FXML
	public GridPane fxGridPane;

	@FXML
	public Label fxLabelCurrent;

	@FXML
	public Label fxLabelAction;

	@FXML
	public Label fxLblRemaining;

	@FXML
	public Label fxLbOverall;

	@FXML
	public Label fxLblPercent;

	@FXML
	public Label fxLbPerf;

	@FXML
	public Button fxBtnCancel;

	/**
	 * When true, the overall progress row is hidden, the overwrite check is skipped and no
	 * finished dialog is shown. The flag is also passed to the JobProcessor.
	 */
	protected boolean isAnalysisOnly = false;

	/**
	 * Null until the worker thread creates it. It is volatile because the cancel handler reads it
	 * on the FX thread.
	 */
	volatile JobProcessor jobProcessor = null;

	/**
	 * Set on the FX thread and read by the worker loop before and after each job, so it is
	 * volatile.
	 */
	volatile boolean cancelled = false;
	/**
	 * Jobs the worker completed without a cancel. The updaters use its size for overall progress,
	 * and the finished dialog lists their output files.
	 */
	final List<Job> finishedJobs = new ArrayList<Job>();
	/**
	 * Flat list in processing order, built by setJobs.
	 */
	final List<Job> jobs = new ArrayList<Job>();
	public String outFolder = "";

	/**
	 * Base time for the remaining-time estimate. It is reset at each job start and whenever
	 * progress restarts near zero.
	 */
	long startTime = System.currentTimeMillis();
	static final String remainingLabel = FxApp.getLabel("cremaining");
	/**
	 * Starts at 1, so a first report below 0.1 also resets startTime.
	 */
	double lastProgress = 1;
	/**
	 * Tracks whether the performance label and pane are currently children of fxVbox, so they are
	 * not inserted twice.
	 */
	boolean perfVisible = true;
	/**
	 * Holds the result of the most recently processed job only, and that result decides whether
	 * the finished dialog is shown.
	 */
	boolean lastProcessOk = true;
	boolean showFinishedMessage = true;
	protected Runnable beforeShowFinished = null;
	/**
	 * Default finish action: it loads the ExportFinishedDialog FXML and passes it the output
	 * folder and the written files of the finished jobs. Exceptions are logged here, so
	 * ExportStarter still reaches close afterwards.
	 */
	protected Runnable runShowExportFinishedDialog = new Runnable() {
		public final void run() {
			try {
				String appTitle = JavaApplication.getLabel("export");
				boolean unlimited = false;
				ExportFinishedDialog exportFinishedDialog = null;
				FxRootControl loaded = FxTools.load(AppFace.get().getFxml("ExportFinishedDialog"));
				exportFinishedDialog = (ExportFinishedDialog) loaded.controller;
				exportFinishedDialog.setData(outFolder, getExportedFiles(finishedJobs));
				exportFinishedDialog.show(loaded, appTitle, unlimited, null);
			} catch (Exception ex) {
				JavaApplication.log(ex);
			}
		}
	};

	/**
	 * Hook for subclasses: returning true makes init close the dialog when a too-short section
	 * exists. The default warns and continues.
	 */
	protected boolean breakIfTooShort() {
		return false;
	}

	/**
	 * Checks enabled cut sections of non-image inputs; for example, a section of 1 frame counts as
	 * too short. The break leaves only the inner loop, but the flag stays true, so the warning is
	 * shown at most once. An exception is logged and treated as not too short.
	 */
	private boolean checkTooShort() {
		try {
			boolean tooShort = false;
			for (Job j : jobs) {
				for (CutSection c : j.getCutSections().getList()) {
					if (!c.getJob().getInputFile().isImage()) {
						if (c.isEnabled()) {
							if (c.getDurationFrames() < 2) {
								tooShort = true;
								break;
							}
						}
					}
				}
			}
			if (tooShort) {
				showTooShortWarning();
			}
			return tooShort;
		} catch (Exception ex) {
			JavaApplication.log(ex);
			return false;
		}
	}

	@Override
	protected void close() {
		super.close();
		System.gc();
	}

	/**
	 * The cancel runs only once, because the button is disabled after the first click. If the
	 * processor does not exist yet, only the flag is set, and the worker loop checks that flag
	 * before and after each job.
	 */
	@FXML
	public void fxHandleBtnCancel() {
		if (!cancelled) {
			cancelled = true;
			fxBtnCancel.setText(JavaApplication.getLabel("ccancelling"));
			fxBtnCancel.setDisable(true);
			if (null != jobProcessor) {
				JavaApplication.log("\nUser cancelled processing.");
				jobProcessor.cancel();
			}
		}
	}

	/**
	 * Builds the base name of the input plus any extra naming info, for example "clip.mp4 -
	 * part2". When that name is empty, it falls back to the name of the explicit output file.
	 */
	protected String getDisplayedFileName(Job job) {
		String fn = new File(job.getInputFile().getFileName()).getName();
		if (job.getAdditionalNamingInfo().length() > 0) {
			fn += " - " + job.getAdditionalNamingInfo();
		}
		if (fn == null || fn.length() == 0) {
			fn = FileTools.getFileName(String.valueOf(job.getOutputSettings().getExplicitOutputFile()));
		}
		return fn;
	}

	/**
	 * Makes one File per job from its written output path, without checking that the file exists.
	 */
	protected List<File> getExportedFiles(List<Job> jobs) {
		List<File> exportedFiles = new ArrayList<File>();
		for (Job j : jobs) {
			String fName = j.getOutputSettings().getWrittenOutputFile();
			File f = new File(fName);
			exportedFiles.add(f);
		}
		return exportedFiles;
	}

	public List<Job> getFinishedJobs() {
		return finishedJobs;
	}

	/**
	 * Overridable factory. ExportStarter calls it on the worker thread.
	 */
	protected JobProcessor getJobProcessor() {
		return new JobProcessor(outFolder, isAnalysisOnly);
	}

	@Override
	public void init() {
		// Stops playback before processing begins.
		VideoPlayerC.getInstance().stop();
		showHideOverallProgressBar(!isAnalysisOnly);
		ExportProgressDialog bar = this;
		// Resets the state so the same dialog instance can be run again.
		bar.cancelled = false;
		bar.fxProgressBarCurrent.setProgress(0);
		if (bar.fxProgressBarTotal != null) {
			bar.fxProgressBarTotal.setProgress(0);
		}
		if (bar.fxLblRemaining != null) {
			bar.fxLblRemaining.setText("");
		}
		bar.finishedJobs.clear();
		bar.startTime = System.currentTimeMillis();

		// checkTooShort runs first, so the warning appears even when the subclass lets the export
		// continue.
		if (bar.checkTooShort() && bar.breakIfTooShort()) {
			bar.close();
			return;
		}

		// ExportStarter receives the answer: 0 closes the dialog, 4 runs the jobs with skipOutput,
		// and any other value runs them normally.
		YesNoCancelDialogHandler f = new ExportStarter(bar);
		final ExportProgressDialog instance = bar;

		if (!instance.isAnalysisOnly) {

			List<String> outputFilesExists = new ArrayList<String>();
			for (Job j : instance.jobs) {
				OutputSettings os = j.getOutputSettings();
				// The output folder is set before the path is computed, so the existence check
				// looks at the same location the processor writes to.
				os.setOutputFolder(instance.outFolder);
				String of = os.getOutputFile(false);
				File _f = new File(of);
				if (_f.exists()) {
					outputFilesExists.add(of);
				}
			}

			if (outputFilesExists.size() > 0) {
				String msg = JavaApplication.getLabel("ovr2") + StringTools.BR + StringTools.BR;
				for (String s : outputFilesExists) {
					msg += "   " + s + StringTools.BR;
				}
				FxDialogs.yesNoCancel(JavaApplication.getLabel("ovr"), msg, f);
			} else {
				// 5 is neither 0 nor 4, so the jobs start at once with output enabled.
				f.handle(5);
			}
		} else {
			f.handle(5);
		}
	}

	public boolean isCanceled() {
		return cancelled;
	}

	@Override
	protected boolean isPreventCloseApp() {
		return true;
	}

	public void setAnalysisOnly(boolean analysisOnly) {
		isAnalysisOnly = analysisOnly;
	}

	/**
	 * Sorts the map keys by file name and appends each key's mapped job list in that order. The
	 * keys themselves are not added. For example, {B:[b1,b2], A:[a1]} becomes [a1,b1,b2].
	 */
	public void setJobs(HashMap<Job, List<Job>> jobs, String outFolder) {
		this.jobs.clear();
		List<Job> temp = new ArrayList<Job>();
		temp.addAll(jobs.keySet());
		JobModelTools.sortByFileNameJm(temp);
		for (Job i : temp) {
			List<Job> ll = jobs.get(i);
			this.jobs.addAll(ll);
		}
		this.outFolder = outFolder;
	}

	/**
	 * Can be called from the worker thread; the UI change is posted to the FX thread. A null
	 * argument, or a performance with no frame output, leaves the display unchanged.
	 */
	final void showPerformance(final JobPerformance performance) {
		if (performance != null && performance.isFrameOutputted()) {
			Platform.runLater(new Runnable() {
				public final void run() {
					if (null != fxTfPerfData) {
						fxTfPerfData.getChildren().clear();
						if (performance != null) {
							fxTfPerfData.getChildren().addAll((Node[]) mk(performance).toArray(new Node[] {}));
						}
					}
				}
			});
		}
	}

	// one text entry per computing step, colored by its duration
	private static List<Node> mk(JobPerformance performance) {
		List<Node> nodes = new ArrayList<Node>();
		List<?> times = performance.getComputingTimes();
		for (int i = 0; i < times.size(); i++) {
			ComputingTime ct = (ComputingTime) times.get(i);
			// Steps with zero duration are skipped.
			if (ct.durationMs > 0) {
				String s = ct.process + " " + ct.durationMs + "ms";
				if (i < times.size() - 1) {
					s += "  |  ";
				}
				Text t = new Text(s);
				// The color rises with duration. For example, 500 ms passes the 450 threshold but
				// not the 600 one, so it is shown in gold.
				Color color = Color.GREEN;
				if (ct.durationMs > 150) {
					color = Color.GREENYELLOW;
				}
				if (ct.durationMs > 300) {
					color = Color.YELLOW;
				}
				if (ct.durationMs > 450) {
					color = Color.GOLD;
				}
				if (ct.durationMs > 600) {
					color = Color.DARKORANGE;
				}
				if (ct.durationMs > 900) {
					color = Color.RED;
				}
				t.setFill(color);
				nodes.add(t);
			}
		}
		return nodes;
	}

	public void setPostProcess(Runnable r) {
		beforeShowFinished = r;
	}

	public void setRunShowExportFinishedDialog(Runnable r) {
		runShowExportFinishedDialog = r;
	}

	public void setShowFinishedMessage(boolean showFinishedMessage) {
		this.showFinishedMessage = showFinishedMessage;
	}

	@Override
	public void show(FxRootControl root, String dialogTitle, boolean fullScreen) {
		super.show(root, dialogTitle, fullScreen);
	}

	@Override
	public void show(FxRootControl root, String dialogTitle, boolean fullScreen, Runnable onClose) {
		super.show(root, dialogTitle, fullScreen, onClose);
	}

	/**
	 * Row 0 of the grid holds the overall bar. Setting its heights to 0 collapses it, and 20
	 * restores it. Any exception, such as missing row constraints, is ignored.
	 */
	protected void showHideOverallProgressBar(boolean show) {
		try {
			RowConstraints r = (RowConstraints) fxGridPane.getRowConstraints().get(0);
			if (show == false) {
				r.setMinHeight(0);
				r.setPrefHeight(0);
				r.setMaxHeight(0);
			} else {
				r.setMinHeight(20);
				r.setPrefHeight(20);
				r.setMaxHeight(20);
			}
			fxLbOverall.setVisible(show);
			fxProgressBarTotal.setVisible(show);
			fxLblPercent.setVisible(show);
		} catch (Exception ex) {

		}
	}

	/**
	 * Overridable hook called by checkTooShort.
	 */
	protected void showTooShortWarning() {
		FxDialogs.info(JavaApplication.getLabel("error"), JavaApplication.getLabel("toofewframes"));
	}
}
