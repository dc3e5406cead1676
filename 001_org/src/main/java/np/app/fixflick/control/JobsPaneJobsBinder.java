/*
 * Keeps a group of jobs in lockstep: once two or more jobs are bound, a change to any tracked
 * setting on one job is copied to every job in the list. doBinding first detaches the previous
 * listeners from the previously bound jobs. It then builds one new listener per setting over the
 * new list and attaches that single instance to every job. The width and height listeners also
 * receive this binder so that they share the updating flag. All rebinding must go through
 * doBinding, because the listener fields are the only handles used to detach the attached
 * instances later.
 */
package np.app.fixflick.control;

import javafx.collections.ObservableList;

import org.op.tools.app.JavaApplication;
import org.op.tools.properties.NpPropertyListener;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.job.jobparts.JobParts;

public class JobsPaneJobsBinder {

	/**
	 * The list whose jobs currently carry the listeners below. It stays null until a list with
	 * more than one job has been bound.
	 */
	private ObservableList<Job> jobs = null;
	/**
	 * Each field holds the one instance attached to every bound job. Removal matches these exact
	 * objects, so a field must not be replaced except in step with reattaching.
	 */
	private NpPropertyListener cameraListener = null;
	private NpPropertyListener outFormatListener = null;
	private NpPropertyListener outQualityListener = null;
	private NpPropertyListener fisheyeEnabledListener = null;
	private NpPropertyListener sharpenEnabledListener = null;
	private NpPropertyListener tiltShiftEnabledListener = null;
	private NpPropertyListener noiseEnabledListener = null;
	private NpPropertyListener shakeEnabledListener = null;
	private NpPropertyListener colorEnabledListener = null;
	private NpPropertyListener rotateCropEnabledListener = null;
	private NpPropertyListener rotateCropAngleListener = null;
	private NpPropertyListener removeAudioListener = null;
	private NpPropertyListener outWidthListener = null;
	private NpPropertyListener outHeightListener = null;
	private NpPropertyListener speedEnabledListener = null;
	private NpPropertyListener speedListener = null;
	private NpPropertyListener outFpsListener = null;
	private NpPropertyListener effectEnabledListener = null;
	private NpPropertyListener flickerEnabledListener = null;
	private NpPropertyListener watermarkEnabledListener = null;
	private NpPropertyListener effectNameListener = null;
	private NpPropertyListener lplPresetNameListener = null;
	private NpPropertyListener effectOpacityListener = null;
	private NpPropertyListener flipHListener = null;
	private NpPropertyListener flipVListener = null;

	// guards against re-entrant width/height propagation
	volatile boolean updating = false;

	/**
	 * Rebinds the listeners to a new list. For example, with 3 jobs, a speed change on any one of
	 * them sets the same speed on all 3. With 0 or 1 jobs, the old listeners are still detached,
	 * but nothing new is attached and this.jobs keeps pointing at the old list.
	 */
	public void doBinding(ObservableList<Job> jobs) {

		try {

			// Detaching has its own catch, so a failure on an old job is logged and binding of the
			// new list still goes ahead.
			try {

				// Skipped on the first call, when no list has been bound yet.
				if (this.jobs != null) {
					for (Job job : this.jobs) {
						Job j;
						// Null entries carry no listeners and are passed over here and in the
						// attach loop.
						if ((j = job) != null) {

							JobParts jp = j.getJobParts();
							OutputSettings os = j.getOutputSettings();

							// Each removal passes the instance created in the previous bind, so
							// listeners from earlier binds are found and taken off.
							j.metaProps.outFormat.removeListener(outFormatListener);
							j.metaProps.outQuality.removeListener(outQualityListener);
							j.metaProps.outWidth.removeListener(outWidthListener);
							j.metaProps.outHeight.removeListener(outHeightListener);
							j.metaProps.lplPresetName.removeListener(lplPresetNameListener);
							j.metaProps.camera.removeListener(cameraListener);

							// Per-stage enabled flags, followed by stage-specific values,
							// mirroring the order in which the attach loop adds them.
							jp.getColor().enabledProperty().removeListener(colorEnabledListener);
							jp.getSharpen().enabledProperty().removeListener(sharpenEnabledListener);
							jp.getFisheye().enabledProperty().removeListener(fisheyeEnabledListener);
							jp.getRotateCrop().enabledProperty().removeListener(rotateCropEnabledListener);
							jp.getNoise().enabledProperty().removeListener(noiseEnabledListener);
							jp.getShake().enabledProperty().removeListener(shakeEnabledListener);
							jp.getTiltShift().enabledProperty().removeListener(tiltShiftEnabledListener);
							jp.getSpeed().enabledProperty().removeListener(speedEnabledListener);
							jp.getEffect().enabledProperty().removeListener(effectEnabledListener);
							jp.getFlicker().enabledProperty().removeListener(flickerEnabledListener);
							jp.getWatermark().enabledProperty().removeListener(watermarkEnabledListener);
							jp.getRotateCrop().angleProperty().removeListener(rotateCropAngleListener);
							jp.getSpeed().speedProperty().removeListener(speedListener);
							jp.getEffect().effectNameProperty().removeListener(effectNameListener);
							jp.getRotateCrop().flipVProperty().removeListener(flipVListener);
							jp.getRotateCrop().flipHProperty().removeListener(flipHListener);
							jp.getRotateCrop().angleProperty().removeListener(rotateCropAngleListener);
							jp.getEffect().opacityProperty().removeListener(effectOpacityListener);
							// Audio removal and frame rate belong to the output settings rather
							// than to the job parts, so they are detached there.
							os.removeAudioProperty().removeListener(removeAudioListener);
							os.outFpsProperty().removeListener(outFpsListener);
						}
					}
				}
			} catch (Exception e) {
				JavaApplication.log(e);
			}

			// A null jobs argument throws here, and the outer catch logs it. A single job needs no
			// syncing, so listeners are built only when there are at least two.
			if (jobs.size() > 1) {
				// Fresh instances are built on every bind so that each one iterates over the newly
				// passed list.
				cameraListener = new CameraListener(jobs);
				outFormatListener = new OutFormatListener(jobs);
				outQualityListener = new OutQualityListener(jobs);
				effectOpacityListener = new EffectOpacityListener(jobs);
				colorEnabledListener = new ColorEnabledListener(jobs);
				fisheyeEnabledListener = new FisheyeEnabledListener(jobs);
				sharpenEnabledListener = new SharpenEnabledListener(jobs);
				rotateCropEnabledListener = new RotateCropEnabledListener(jobs);
				noiseEnabledListener = new NoiseEnabledListener(jobs);
				shakeEnabledListener = new ShakeEnabledListener(jobs);
				tiltShiftEnabledListener = new TiltShiftEnabledListener(jobs);
				removeAudioListener = new RemoveAudioListener(jobs);
				// Only the width and height listeners get the binder, because they are the only
				// ones that consult the updating flag.
				outWidthListener = new OutWidthListener(this, jobs);
				outHeightListener = new OutHeightListener(this, jobs);
				rotateCropAngleListener = new RotateCropAngleListener(jobs);
				speedListener = new SpeedListener(jobs);
				outFpsListener = new OutFpsListener(jobs);
				speedEnabledListener = new SpeedEnabledListener(jobs);
				effectEnabledListener = new EffectEnabledListener(jobs);
				flickerEnabledListener = new FlickerEnabledListener(jobs);
				watermarkEnabledListener = new WatermarkEnabledListener(jobs);
				effectNameListener = new EffectNameListener(jobs);
				lplPresetNameListener = new LplPresetNameListener(jobs);
				flipHListener = new FlipHListener(jobs);
				flipVListener = new FlipVListener(jobs);

				// The same listener instance is added to each job, so a change on any job reaches
				// one shared handler that writes to all of them.
				for (Job job : jobs) {
					Job j;
					if ((j = job) != null) {

						JobParts jp = j.getJobParts();
						OutputSettings os = j.getOutputSettings();

						// The camera listener is attached only in this loop. The other metaProps
						// listeners follow, then the job-part and output-setting listeners.
						j.metaProps.camera.addListener(cameraListener);
						j.metaProps.outFormat.addListener(outFormatListener);
						j.metaProps.outQuality.addListener(outQualityListener);
						j.metaProps.outWidth.addListener(outWidthListener);
						j.metaProps.outHeight.addListener(outHeightListener);
						j.metaProps.lplPresetName.addListener(lplPresetNameListener);

						jp.getColor().enabledProperty().addListener(colorEnabledListener);
						jp.getSharpen().enabledProperty().addListener(sharpenEnabledListener);
						jp.getFisheye().enabledProperty().addListener(fisheyeEnabledListener);
						jp.getRotateCrop().enabledProperty().addListener(rotateCropEnabledListener);
						jp.getNoise().enabledProperty().addListener(noiseEnabledListener);
						jp.getShake().enabledProperty().addListener(shakeEnabledListener);
						jp.getTiltShift().enabledProperty().addListener(tiltShiftEnabledListener);
						jp.getSpeed().enabledProperty().addListener(speedEnabledListener);
						jp.getEffect().enabledProperty().addListener(effectEnabledListener);
						jp.getFlicker().enabledProperty().addListener(flickerEnabledListener);
						jp.getWatermark().enabledProperty().addListener(watermarkEnabledListener);
						jp.getRotateCrop().angleProperty().addListener(rotateCropAngleListener);
						jp.getSpeed().speedProperty().addListener(speedListener);
						jp.getEffect().effectNameProperty().addListener(effectNameListener);
						jp.getRotateCrop().flipVProperty().addListener(flipVListener);
						jp.getRotateCrop().flipHProperty().addListener(flipHListener);
						jp.getRotateCrop().angleProperty().addListener(rotateCropAngleListener);
						jp.getEffect().opacityProperty().addListener(effectOpacityListener);
						os.removeAudioProperty().addListener(removeAudioListener);
						os.outFpsProperty().addListener(outFpsListener);
					}
				}
				// Recorded only after attaching, so the next call detaches from exactly the jobs
				// that received these listeners.
				this.jobs = jobs;
			}
		} catch (Exception e) {
			// Errors from the size check or from attaching are logged, not rethrown. Jobs attached
			// before a failure keep their listeners, while this.jobs still names the earlier list.
			JavaApplication.log(e);
		}
	}
}
