package org.op.video.job;

import org.op.opencv.profile.Camera;
import org.op.opencv.profile.CameraLibrary;
import org.op.tools.misc.ArrayTools;
import org.op.tools.properties.NpProperty;
import org.op.tools.properties.NpPropertyInteger;
import org.op.tools.properties.NpPropertyListener;
import org.op.tools.properties.NpPropertyString;
import org.op.video.job.codec.OutputCodec;
import org.op.video.job.jobparts.JobParts;
import org.op.video.job.presets.Preset;

public class JobMetaProperties {
	
	/** this has to be set to resolve JobPreset names */
	public static ILplPresetLoader JOBPRESETLOADER = null;
	
	
	public JobMetaProperties(Job job) {
		this.job = job;
	
		OutputSettings ouSes = job.getOutputSettings();
		
		outWidth = new NpPropertyInteger(propertyListener, ouSes.getOutWidth());
		outHeight = new NpPropertyInteger(propertyListener, ouSes.getOutHeight());
		outQuality = new NpPropertyInteger(propertyListener, ouSes.getQuality());		
		
		String initFormats = getAllOutFormats(ouSes);
		outFormat = new NpPropertyString(propertyListener, initFormats);
		
		lplPresetName = new NpPropertyString(propertyListener, "");
		camera = new NpPropertyString(propertyListener, "");
		
		// Reads the job back into the properties, so the defaults passed to the constructors above
		// are overwritten at once.
		updateFromJob();
	}
	
	
	/** combines out codecs to one string, separated by CODECSEP */
	protected String getAllOutFormats(OutputSettings ouSes) {
		
		String s = "";
		for (OutputCodec c : ouSes.getOutCodecs()) {
			// Each name gets a trailing separator, trimmed below; with no codecs the result is "".
			s += c.getDisplayName() + CODECSEP;
		}
		if (s.endsWith(CODECSEP)) {
			s = s.substring(0, s.length() - CODECSEP.length());
		}
		
		return s;
	}
	
	
	/** returns the name of the first out format or "", never null */
	public String getFirstOutFormat() {
		try {
			// For "A&&B" this gives "A"; a null value throws and falls through to "".
			return outFormat.get().split(CODECSEP)[0];			
		} catch (Exception e) {
		}
		return "";
	}
	
	
	/** setter supporting multiple codecs
	 * @param onlyIfSupported If true, then the given format is only set if it matches the input/output extension, else it is not set 
	 */
	public void setOutFormatIfSupported(String formats, boolean onlyIfSupported) {
		
		OutputCodec c = OutputCodec.getCodec(formats);
		
		if (!onlyIfSupported) {
			outFormat.set(formats);
			
		} else {
			
			// With onlyIfSupported, the format is set only if its codec is in the image list for
			// image input or the video list for video input.
			if (job.getInputFile().isImage() && ArrayTools.contains(OutputCodec.OUT_CODECS_IMG, c)
			|| !job.getInputFile().isImage() && ArrayTools.contains(OutputCodec.OUT_CODECS_VID, c)) {
				
				outFormat.set(formats);
			}
		}
	}
	
	
	/** codecs separator */
	public static final String CODECSEP = "&&";
	
	
	
	/**
	 * Every property change pushes all properties into the job, not only the one that changed.
	 */
	private final NpPropertyListener propertyListener = new NpPropertyListener() {
		@Override
		public void invoke(NpProperty property, Object newValue) {
			applyToJob();
		}
	};
	
	
	/** output width */
	public final NpPropertyInteger outWidth;
	
	/** output height */
	public final NpPropertyInteger outHeight;
	
	/** output quality */
	public final NpPropertyInteger outQuality;
	
	/** output format display names, separated by CODECSEP (see OutputCodec) */
	public final NpPropertyString outFormat;
	
	/** optional preset name to apply (reset after applying, not applied if empty or null) */
	public final NpPropertyString lplPresetName;
	
	/** optional name of a Camera to apply (not applied if null) */
	public final NpPropertyString camera;
	
	
	/** lock flag to prevent loop when updating from job */
	private boolean updatingFromJob = false; 
	
	
	/** lock flag to prevent loop when setting output size */
	private boolean settingOutSize = false;
	
	/** lock flag to prevent loop when applying to job */
	private boolean applyingToJob = false;
	
	
	/** the job to work on */
	private final Job job;
	
	

	



	/** update the properties and fire property observers */
	public void updateFromJob() {
		
		// Property listeners call applyToJob, which may call back here; the two flags stop that
		// recursion.
		if (applyingToJob  ||  updatingFromJob) {
			return;
		}
		
		try {
			updatingFromJob = true;
			
			OutputSettings ouSes = job.getOutputSettings();
			
			outWidth.set(ouSes.getOutWidth());
			outHeight.set(ouSes.getOutHeight());
			outQuality.set(ouSes.getQuality());
			
			outFormat.set(getAllOutFormats(ouSes));
			
			camera.set(job.getJobParts().getFisheye().getCamera() != null ? 
					 job.getJobParts().getFisheye().getCamera().getDisplayName()
					 : Camera.UNKNOWN);

		} finally {
			updatingFromJob = false;
		}

		// Runs after the flag is cleared, so values read from the job are written back once, and a
		// pending preset name is applied.
		applyToJob();
	}
	
	
	
	private void applyToJob() {
		
		// Setting properties while updating or applying fires the listener; returning here keeps
		// each property set from starting another full apply.
		if (updatingFromJob  ||  applyingToJob) {
			return;
		}
		
		try {
			applyingToJob = true;
			
			OutputSettings ouSes = job.getOutputSettings();
			JobParts jParts = job.getJobParts();
			
			OutputCodec c2;
			
			
			//split different codecs and apply to output settings
			String[] formats = outFormat.get().split(CODECSEP);
			
			// The first codec replaces the output codec and later ones are appended, so order in
			// outFormat decides the primary codec; unknown names are skipped.
			for (int i = 0;  i < formats.length; i++) {
				
				if ((c2 = OutputCodec.getCodec(formats[i])) != null) {
					
					if (i == 0) {
						ouSes.setOutCodec(c2);
					} else {
						ouSes.getOutCodecs().add(c2);
					}
				}				
			}


			ouSes.setQuality(outQuality.get());

			if (camera.get() != null) {
				Camera cam = CameraLibrary.getInstance().getCameraByDisplayName(camera.get());
 
				jParts.getFisheye().setCamera(cam);
			}
			
			// Setting width and height back fires the listener again; this flag keeps that nested
			// call from resizing a second time.
			if (!settingOutSize) {
				settingOutSize = true;
				ouSes.setOutSize(outWidth.get(), outHeight.get());
				//read back width/height, as the final size may differ from the requested one
				outWidth.set(ouSes.getOutWidth());
				outHeight.set(ouSes.getOutHeight());
				settingOutSize = false;
			}
			
			
		} finally {
			applyingToJob = false;
		}
		
		//apply lpl preset to job, if set
		String s;
		if ((s = lplPresetName.get()) != null  &&  s.length() > 0) {
			// Cleared before applying, so the updateFromJob below does not find the name again and
			// apply the preset in a loop.
			lplPresetName.set(""); //to reset, but before to prevent loop
			
			//apply lplPreset to job
			if (JOBPRESETLOADER != null) {
				Preset jp;
				if ((jp = JOBPRESETLOADER.getLplPreset(s)) != null) {
					jp.apply(job);
				}
				// Runs only when a loader is set; a name with no loader is still cleared and never
				// applied.
				updateFromJob(); //update all these properties and maybe others
			}
		}
	}
	
	
	
}
