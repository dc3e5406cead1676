/*
 * Wraps a Job in JavaFX properties so controls can bind to its settings, and keeps the two in step
 * in both directions. updateFromJob copies job parts and output settings into the properties; a
 * change to any property in allProps fires one shared listener that calls updateJob, which writes
 * the properties back into the job. The flags suppressUpdates and updatingJob stop each direction
 * from re-triggering the other. The job's data-reset observers and its output-size observer push
 * job-side changes into the model. The static getJobsMap methods group models for export,
 * splitting a job into per-section models when its sections are exported individually.
 */
package np.app.fixflick.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import np.app.fixflick.db.PresetReader;

import org.op.opencv.profile.Camera;
import org.op.opencv.profile.CameraLibrary;
import org.op.tools.observers.Delegs;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.job.codec.OutputCodec;
import org.op.video.job.jobparts.JobParts;
import org.op.video.job.presets.Preset;

public class JobModel {
	
	/**
	 * Maps the model to a one-element list holding only itself, the same shape the list overload
	 * uses for undivided jobs.
	 */
	public static HashMap<JobModel, List<JobModel>> getJobsMap(JobModel j) {
		HashMap<JobModel, List<JobModel>> map = new HashMap<>();
		List<JobModel> lst = new ArrayList<>();
		lst.add(j);
		map.put(j, lst);
		return map;
	}
	
	/** include divided jobs */
	public static HashMap<JobModel, List<JobModel>> getJobsMap(List<JobModel> jj) {
		HashMap<JobModel, List<JobModel>> map = new HashMap<>();
		for (JobModel j: jj) {
			// A job is split only when it has more than one cut section and individual export is
			// on. Each section job then gets a fresh JobModel, which registers its own observers
			// and listeners on that job. With one section, or with the flag off, the model maps to
			// itself. Keys use equals and hashCode, so two models with equal jobs share one key
			// and the later one wins.
			if (j.getJob().getCutSections().size() > 1 && j.getJob().getOutputSettings().isExportSectionsIndividually()) {
				List<JobModel> co = new ArrayList<>();
				List<Job> cutSectionJobs = j.getJob().getCutSections().getCutSectionJobs();
				for (Job csj: cutSectionJobs) { co.add(new JobModel(csj)); }
				map.put(j, co);
			}
			else {
				List<JobModel> lst = new ArrayList<>();
				lst.add(j);
				map.put(j, lst);
			}
		}
		return map;
	}
	
	/**
	 * The wrapped job, set once in the constructor; every property reads from and writes to it.
	 */
	final Job job;
	
	private BooleanProperty fixFisheye = new SimpleBooleanProperty(false);
	private BooleanProperty fixSharpen = new SimpleBooleanProperty(false);
	private BooleanProperty fixRoundedCorners = new SimpleBooleanProperty(false);
	private BooleanProperty fixNoise = new SimpleBooleanProperty(false);
	private BooleanProperty fixShake = new SimpleBooleanProperty(false);
	private BooleanProperty fixSpeed = new SimpleBooleanProperty(false);
	private BooleanProperty fixColors = new SimpleBooleanProperty(false);
	private BooleanProperty fixRotate = new SimpleBooleanProperty(false);
	private BooleanProperty fixFlicker = new SimpleBooleanProperty(false);
	private BooleanProperty fixEffect = new SimpleBooleanProperty(false); 
	private BooleanProperty fixWatermark = new SimpleBooleanProperty(false);
	private BooleanProperty fixText = new SimpleBooleanProperty(false);
	
	private BooleanProperty noAudio = new SimpleBooleanProperty(false);
	private BooleanProperty isInterlaced = new SimpleBooleanProperty(false);
	
	private BooleanProperty fixTiltShift = new SimpleBooleanProperty(false);
	private StringProperty outFormat = new SimpleStringProperty("");
	private IntegerProperty outQuality = new SimpleIntegerProperty(1);
	/**
	 * Package-private so the size observer and updateJob can write the value the settings actually
	 * accept.
	 */
	final IntegerProperty outWidth = new SimpleIntegerProperty(1);
	final IntegerProperty outHeight = new SimpleIntegerProperty(1);
	
	private StringProperty inFileName = new SimpleStringProperty("");
	
	private StringProperty effectName = new SimpleStringProperty("");
	private StringProperty lplPresetName = new SimpleStringProperty("");
	private StringProperty denoiseDevice = new SimpleStringProperty("");
	private StringProperty meta = new SimpleStringProperty("");
	private StringProperty camera = new SimpleStringProperty("");
	private DoubleProperty rotAngle = new SimpleDoubleProperty(0);
	private DoubleProperty outSpeed = new SimpleDoubleProperty(1);
	private DoubleProperty outFps = new SimpleDoubleProperty(25);
	private DoubleProperty imageOutputAsVideoDurationS = new SimpleDoubleProperty(1);
	private DoubleProperty effectOpacity = new SimpleDoubleProperty(1);
	
	private BooleanProperty flipV = new SimpleBooleanProperty(false);
	private BooleanProperty flipH = new SimpleBooleanProperty(false);
	
	/**
	 * The single listener registered on every entry of allProps; a change to a null value does not
	 * trigger updateJob.
	 */
	private ChangeListener<Object> propertyListener;
	
	/**
	 * True only while updateFromJob copies values in, so callers can tell model-driven changes
	 * from user edits; nothing in this class reads it.
	 */
	private boolean isAdjusting = false;
	
	/**
	 * While true, both updateFromJob and updateJob return at once; set during updateFromJob's
	 * copying and while the size observer writes width and height.
	 */
	boolean suppressUpdates = false;
	
	/**
	 * Every property whose change calls updateJob; meta is not in it, so setting meta never writes
	 * to the job.
	 */
	private Property[] allProps;
	/**
	 * The subset returned by getAllPropsAffectingTn; it leaves out output format, quality, size,
	 * speed, fps, interlacing, image duration and the input file name.
	 */
	private Property[] propsAffectingTn;
	
	/**
	 * Set around the size write-back in updateJob so a nested pass skips the size block.
	 */
	private boolean updatingSize = false;
	/**
	 * True while updateJob writes into the job; a nested updateJob or updateFromJob returns at
	 * once, for example when outWidth.set fires the listener or a job setter fires the data-reset
	 * observers.
	 */
	private boolean updatingJob = false;
	
	public JobModel(Job job) {
		this.job = job;
		// Any data reset on the job, such as an undo or redo step calling triggerDataReset,
		// reloads every property from the job.
		this.job.observersDataReset.add(new Delegs.VoidObserver() {
			@Override
			public void invoke() {
				updateFromJob();
			}
		});
		this.job.getOutputSettings().obsSizeChanged.add(new Delegs.VoidObserver() {
			@Override
			public void invoke() {
				suppressUpdates = true; // keeps updateJob from running while the size is copied back
				try {
					// The int cast drops any fractional part of the stored size.
					outWidth.set((int) job.getOutputSettings().getOutSize().width);
					outHeight.set((int) job.getOutputSettings().getOutSize().height);
				}
				finally { suppressUpdates = false; }
				
			}
		});
		
		// Runs before any listener is attached, so the property sets here do not fire updateJob;
		// its own closing updateJob call still writes the loaded values back once.
		this.updateFromJob();
		
		this.propsAffectingTn = new Property[] {
				this.fixFisheye, this.fixNoise, this.fixShake, this.fixColors, this.camera, this.noAudio,
				this.fixSharpen, this.fixRotate, this.rotAngle, this.camera, this.denoiseDevice, this.fixEffect,
				this.fixText, this.fixFlicker, this.effectName, this.effectOpacity, this.flipH, this.flipV,
				this.fixTiltShift, this.fixRoundedCorners, fixWatermark, lplPresetName
		};
		
		allProps = new Property[] {
				this.fixFisheye, this.fixNoise, this.fixShake, this.fixColors, this.outFormat, this.outQuality,
				this.inFileName, this.camera, this.noAudio,  this.outWidth,  this.outHeight,  this.fixSharpen,
				this.fixRoundedCorners, this.fixRotate, this.rotAngle, this.outSpeed, this.fixSpeed, this.camera,
				this.denoiseDevice, this.fixEffect,	this.fixText, this.fixWatermark, this.fixFlicker, 
				this.fixTiltShift, this.effectName,	this.isInterlaced, this.effectOpacity,	this.outFps, 
				this.flipH, this.flipV, this.imageOutputAsVideoDurationS, lplPresetName
		};
		
		propertyListener = new ChangeListener<Object>() {
			@Override
			public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
				if (newValue != null)
					updateJob();
			}
		};
		
		addListeners(allProps);
	} 
	
	private void addListeners (Property[] props) {
		for (Property p: props)
			p.addListener(propertyListener);
	}
	
	/**
	 * Two models are equal when their jobs are equal by Job.equals, whatever their property
	 * values.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof JobModel) {
			if (((JobModel)o).getJob().equals(this.getJob())) {
				return true;
			}
		}
		return false;
	}
	
	public Property[] getAllProps() {return allProps;}
	public Property[] getAllPropsAffectingTn() {return propsAffectingTn;}
	
	public StringProperty getCamera() {
		return camera;
	}
	
	public StringProperty getDenoiseDevice() {
		return denoiseDevice;
	}

	public StringProperty getEffectName() {
		return effectName;
	}

	public DoubleProperty getEffectOpacity() {
		return effectOpacity;
	}

	public BooleanProperty getFixColors() {
		return fixColors;
	}
	
	public BooleanProperty getFixEffect() {
		return fixEffect;
	}
	
	public BooleanProperty getFixFisheye() {
		return fixFisheye;
	}
	
	public BooleanProperty getFixFlicker() {
		return fixFlicker;
	}
	
	public BooleanProperty getFixNoise() {
		return fixNoise;
	}
	
	public BooleanProperty getFixRotate() {
		return fixRotate;
	}
	
	public BooleanProperty getFixRoundedCorners() {
		return fixRoundedCorners;
	}
	
	public BooleanProperty getFixShake() {
		return fixShake;
	}
	
	public BooleanProperty getFixSharpen() {
		return fixSharpen;
	}
	
	public BooleanProperty getFixSpeed() {
		return fixSpeed;
	}

	public BooleanProperty getFixText() {
		return fixText;
	}
	
	public BooleanProperty getFixTiltShift() {
		return fixTiltShift;
	}
	
	public BooleanProperty getFixWatermark() {
		return fixWatermark;
	}
	
	public BooleanProperty getFlipH() {
		return flipH;
	}
	
	public BooleanProperty getFlipV() {
		return flipV;
	}
	
	public DoubleProperty getImageOutputAsVideoDurationS() {
		return imageOutputAsVideoDurationS;
	}
	
	public StringProperty getInFileName() {
		return inFileName;
	}
	
	public BooleanProperty getIsInterlaced() {
		return isInterlaced;
	}
	
	public Job getJob() {
		return job;
	}
	
	public StringProperty getLplPresetName() {
		return lplPresetName;
	}
	
	public StringProperty getMeta() {
		return meta;
	}
	
	public BooleanProperty getNoAudio() {
		return noAudio;
	}
	
	public StringProperty getOutFormat() {
		return outFormat;
	}
	
	public DoubleProperty getOutFps() {
		return outFps;
	}
	
	public IntegerProperty getOutHeight() {
		return outHeight;
	}
	
	public IntegerProperty getOutQuality() {
		return outQuality;
	}

	public DoubleProperty getOutSpeed() {
		return outSpeed;
	}
	
	public IntegerProperty getOutWidth() {
		return outWidth;
	}

	public DoubleProperty getRotAngle() {
		return rotAngle;
	}

	/**
	 * Hashes by the input file name copied in by updateFromJob; a null name would throw a
	 * NullPointerException here.
	 */
	@Override
	public int hashCode() {
		return this.inFileName.getValue().hashCode();
	}
	
	public boolean isAdjusting() {
		return isAdjusting;
	}
	
	public void setAdjusting(boolean isAdjusting) {
		this.isAdjusting = isAdjusting;
	}
	
	/**
	 * Skipped while updateJob is writing or updates are suppressed. suppressUpdates makes every
	 * set below fire the listener without writing back, and the finally block clears both flags
	 * even if a getter throws. Afterwards a single updateJob call pushes the whole property state
	 * back into the job. If a getter throws, that call is never reached.
	 */
	public void updateFromJob() {
		if (updatingJob || suppressUpdates)
			return;
		try {
			setAdjusting(true);
			suppressUpdates = true;
			
			JobParts jobParts = job.getJobParts();
			OutputSettings settings = job.getOutputSettings();
			
			this.fixFisheye.set(jobParts.getFisheye().isEnabled());
			this.fixSharpen.set(jobParts.getSharpen().isEnabled());
			this.fixRoundedCorners.set(jobParts.getRoundedCorners().isEnabled());
			this.fixNoise.set(jobParts.getNoise().isEnabled());
			this.fixShake.set(jobParts.getShake().isEnabled());
			this.fixSpeed.set(jobParts.getSpeed().isEnabled());
			this.fixColors.set(jobParts.getColor().isEnabled());
			this.fixRotate.set(jobParts.getRotateCrop().isEnabled());
			this.rotAngle.set(jobParts.getRotateCrop().getAngle());
			this.outSpeed.set(jobParts.getSpeed().getSpeed());
			this.outFps.set(settings.getOutFps());
			this.imageOutputAsVideoDurationS.set(this.job.getOutputSettings().getImageOutputAsVideoDurationS());
			this.isInterlaced.set(this.job.isInterlaced());
			this.effectOpacity.set(jobParts.getEffect().getOpacity());
			this.noAudio.set(settings.isRemoveAudio());
			this.fixEffect.set(jobParts.getEffect().isEnabled());
			this.fixWatermark.set(jobParts.getWatermark().isEnabled());
			this.fixText.set(jobParts.getText().isEnabled());
			this.effectName.set(jobParts.getEffect().getEffectName());
			this.fixFlicker.set(jobParts.getFlicker().isEnabled());
			this.fixTiltShift.set(jobParts.getTiltShift().isEnabled());
			this.flipH.set(jobParts.getRotateCrop().isFlipH());
			this.flipV.set(jobParts.getRotateCrop().isFlipV());
			this.outFormat.set(settings.getOutCodec().getDisplayName());
			this.outQuality.set(settings.getQuality());
			this.outWidth.set(settings.getOutWidth());
			this.outHeight.set(settings.getOutHeight());
			// A fisheye part without a camera shows Camera.UNKNOWN instead of a display name.
			this.camera.set(
					job.getJobParts().getFisheye().getCamera() != null ? job.getJobParts().getFisheye().getCamera().getDisplayName() : Camera.UNKNOWN);
			this.denoiseDevice.set(jobParts.getNoise().getDenoiseDevice());
				
			// If reading the meta info throws, meta keeps its previous value and loading
			// continues.
			try {
				this.meta.set(job.getMeta().getMetaInfo());
			} catch (Exception e) {} // ignore
			this.inFileName.set(job.getInputFile().getFileName());
		} finally {
			suppressUpdates = false;
			setAdjusting(false);
		}
		updateJob();
	}
	
	/**
	 * Writes each non-null property into the job parts and output settings in a fixed order, with
	 * updatingJob held so that listeners and observers fired by those writes cannot re-enter. A
	 * pending preset name is handled only after the flag is cleared.
	 */
	public void updateJob() {
		if (suppressUpdates || updatingJob)
			return;
		try {
			updatingJob = true;
			JobParts jobParts = job.getJobParts();
			OutputSettings settings = job.getOutputSettings();

			if (this.imageOutputAsVideoDurationS.getValue() != null) {
				this.job.getOutputSettings().setImageOutputAsVideoDurationS(this.imageOutputAsVideoDurationS.get());
			}
			
			if (this.isInterlaced.getValue() != null)
				job.setInterlaced(this.isInterlaced.getValue());
			
			if (this.fixFisheye.getValue() != null)
				jobParts.getFisheye().setEnabled(this.fixFisheye.getValue());
			if (this.fixSharpen.getValue() != null)
				jobParts.getSharpen().setEnabled(this.fixSharpen.getValue());
			if (this.fixRoundedCorners.getValue() != null)
				jobParts.getRoundedCorners().setEnabled(this.fixRoundedCorners.getValue());
			if (this.fixColors.getValue() != null)
				jobParts.getColor().setEnabled(this.fixColors.getValue());
			
			if (this.flipH.getValue() != null)
				jobParts.getRotateCrop().setFlipH(this.flipH.getValue());
			if (this.flipV.getValue() != null)
				jobParts.getRotateCrop().setFlipV(this.flipV.getValue());
			if (this.fixRotate.getValue() != null)
				jobParts.getRotateCrop().setEnabled(this.fixRotate.getValue());
			
			if (this.effectOpacity.getValue() != null)
				jobParts.getEffect().setOpacity(this.effectOpacity.getValue());
			
			if (this.fixNoise.getValue() != null)
				jobParts.getNoise().setEnabled(this.fixNoise.getValue());
			if (this.fixShake.getValue() != null)
				jobParts.getShake().setEnabled(this.fixShake.getValue());
			
			// The codec is looked up by display name. When setOutCodec reports a change, noAudio
			// is refreshed from the settings before the write-back at the end of this block. That
			// lets the codec's audio choice survive instead of being overwritten by the old
			// property value.
			if (outFormat.get() != null)
				if (settings.setOutCodec(OutputCodec.getCodec(outFormat.get())))
					this.noAudio.set(settings.isRemoveAudio());
			
			// A quality of 0 is never passed to the settings; the previous quality stays.
			if (outQuality.get() != 0)
				settings.setQuality((outQuality.get()));
			
			// The settings may change the requested size, so the stored width and height are read
			// back into the properties. Those sets fire the listener, but the nested updateJob
			// returns because updatingJob is still true.
			if (outWidth.getValue() != null && outHeight.getValue() != null && !this.updatingSize) {
				this.updatingSize = true;
				settings.setOutSize(outWidth.get(), outHeight.get());
				this.outWidth.set(settings.getOutWidth());
				this.outHeight.set(settings.getOutHeight());
				this.updatingSize = false;
			}
			
			// The camera is resolved by its display name through the shared CameraLibrary instance
			// and stored on the fisheye part.
			if (camera.getValue() != null) {
				Camera c = CameraLibrary.getInstance().getCameraByDisplayName(this.camera.getValue());
				jobParts.getFisheye().setCamera(c);
			}
			
			if (this.denoiseDevice.getValue() != null) {
				String deviceName = this.denoiseDevice.getValue();
				jobParts.getNoise().setDenoiseDevice(deviceName);
			}
			
			if (this.rotAngle.getValue() != null)
				jobParts.getRotateCrop().setAngle(rotAngle.getValue());
			
			if (outSpeed.getValue() != null)
				jobParts.getSpeed().setSpeed(outSpeed.get());
			
			if (outFps.getValue() != null) {
				settings.setOutFps(outFps.get());
			}
			if (this.fixSpeed.getValue() != null)
				jobParts.getSpeed().setEnabled(this.fixSpeed.get());
			
			if (this.fixFlicker.getValue() != null)
				jobParts.getFlicker().setEnabled(this.fixFlicker.getValue());
			
			if (this.fixTiltShift.getValue() != null)
				jobParts.getTiltShift().setEnabled(this.fixTiltShift.getValue());
			
			if (this.fixText.getValue() != null)
				jobParts.getText().setEnabled(this.fixText.getValue());
			
			if (this.fixEffect.getValue() != null)
				jobParts.getEffect().setEnabled(this.fixEffect.getValue());
			if (this.effectName.getValue() != null)
				jobParts.getEffect().setEffectName(this.effectName.getValue());
			
			if (this.fixWatermark.getValue() != null)
				jobParts.getWatermark().setEnabled(this.fixWatermark.getValue());
			
			if (this.noAudio.getValue() != null)
				settings.setRemoveAudio(this.noAudio.getValue());
			
			
		} finally { updatingJob = false; }
		
		// The preset name is consumed once. Setting it to an empty string fires the listener,
		// which runs a full write pass that skips this block. The preset is then applied to the
		// job if it is found, and updateFromJob reloads every property, including when no preset
		// was found.
		String presetName;
		if ((presetName = lplPresetName.getValue()) != null && presetName.length()>0) {
			lplPresetName.set("");
			Preset preset = new PresetReader().getLplPreset(presetName);
			if (preset != null) preset.apply(job);
			updateFromJob();
		}
	}
	
}
