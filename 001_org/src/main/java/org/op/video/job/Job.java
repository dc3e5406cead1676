package org.op.video.job;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.opencv.effects.EffectsLibrary;
import org.op.tools.app.JavaApplication;
import org.op.tools.observers.Delegs;
import org.op.tools.properties.NpProperty;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.tools.properties.NpPropertyListener;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.filter.FilterBase;
import org.op.video.job.copypaste.JobXml;
import org.op.video.job.jobparts.JobPartAnimate;
import org.op.video.job.jobparts.JobParts;
import org.op.video.meta.MetaInfo;
import org.op.video.processor.Image2Process;
import org.op.video.processor.Preview;
import org.op.video.processor.ffmpeg.AudioExtractor;
import org.op.video.processor.ffmpeg.meta.VideoInfo;
import org.op.video.processor.image.ImageReader;
import org.opencv.core.Mat;
import org.opencv.core.Size;

/**
 * describes the process options for a raw video or image
 */
public class Job
{
	/**
	 * the pixel-size of the thumbnails
	 */
	public static final int THUMB_WIDTH = 200;
	/**
	 * if true, the filtered thumbnail shows the job's filters
	 */
	public static boolean THUMB_REFLECTS_FILTERS = true;
	public final List<Delegs.VoidObserver> observersDataReset = Collections.synchronizedList(new ArrayList<Delegs.VoidObserver>());
	public final List<Delegs.VoidObserver> observersDataChanged = Collections.synchronizedList(new ArrayList<Delegs.VoidObserver>());
	final List<Delegs.VoidObserver> observersThumbnailReset = Collections.synchronizedList(new ArrayList<Delegs.VoidObserver>());
	public final List<Delegs.VoidObserver> observersGotAudioFile = Collections.synchronizedList(new ArrayList<Delegs.VoidObserver>());
	/**
	 * marks the job as changed when an observed property changes
	 */
	protected final NpPropertyListener jobChange = new NpPropertyListener()
	{
		@Override
		public final void invoke(NpProperty sender, Object data) 
		{				
			Job.this.changed(false);
		}
	};

	/**
	 * data persistance-handler
	 */
	private final IJobPersistor persistor;
	/**
	 * the input image or video file
	 */
	InputFile inputFile = new InputFile();
	/**
	 * insert this info into file name (after dialog is closed)
	 */
	String additionalNamingInfo = "";
	/**
	 * analysis data that gets persisted
	 */
	private JobAnalysisData analysisData = new JobAnalysisData(this);
	/**
	 * misc additional data
	 */
	private final JobAdditionalData additionalData = new JobAdditionalData(this);
	/**
	 * The meta-information
	 */
	private MetaInfo meta = null;
	/**
	 * the size/resolution of the video
	 */
	private Size originalSize = null;
	/**
	 * audio file once extracted
	 */
	private File audioFile = null;
	private boolean audioExtractFinished = false;
	/**
	 * cut sections of the video
	 */
	final CutSections cutSections = new CutSections(this);
    /**
     * parts (processors) of this job
     */
    private JobParts jobParts = new JobParts(this, true, null);
    /**
     * output settings
     */
    private final OutputSettings outputSettings = new OutputSettings(this);
	/**
	 * true, if changes get saved by the persistor
	 */
	private boolean persistenceEnabled = false;
    /**
    *  if the video is interlaced
    */
   private NpPropertyBoolean interlacedProperty = new NpPropertyBoolean(jobChange,false);	
	/**
	 * the name of the file, if extracted audio stream
	 */
	private String extractedAudioStreamFile = null;
	/**
	 * the current thumbnail with filtering applied (or "null")
	 */
	MatImagePair thumbnailFiltered = new MatImagePair();
	/**
	 * thumbnail
	 */
	private MatImagePair thumbnail = new MatImagePair();	
	private VideoThumbnails videoThumbnails = new VideoThumbnails(this);
	/**
	 * current player frame
	 */
	private int playerCurrentFrame = 0;
    /**
     * saved data of this job used for undo and redo
     */
    private final List<SavedJobData> savedData = new ArrayList<SavedJobData>();
    /**
     * "true" while undoing or redoing, passed to the persistor when saving
     */
    private boolean undoingOrRedoing = false;
	/**
	 * thumb-effects will get saved until next change of this job. key is the effects name
	 */
	private final HashMap<String,Mat> thumbnailEffects = new HashMap<String,Mat>();
	/**
	 * lock for the filtered thumbnail and the thumbnail-reset observers
	 */
	final Object lock = new Object();
	/**
	 * sync object for writing data
	 */
	private final Object syncWriteData = new Object();
	/** 
	 * set by the factory after loading has finished; changes are ignored before
	 */
	boolean loaded = false;
	/**
	 * date last used in history-panel
	 */
	private String lastHistoryUseDate = "";
    /**
	 * error log
	 */
	private final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * meta properties of this job
	 */
	public final JobMetaProperties metaProps;
    /**
     * set by the factory from IS_ALLOW_IMAGE_TO_VIDEO
     */
    boolean allowImageToVideo = false;

	/**
	 * create an empty job without persistor
	 */
	Job() 
	{     
	    this.metaProps = new JobMetaProperties(this);
	    
	    this.persistor = null;
	}
	 
    /**
     * create the job for the given input file
     */
	Job(String inputFileOrUrl, IJobPersistor persistor) 
	{     
	    this.metaProps = new JobMetaProperties(this);
	    this.inputFile = new InputFile(inputFileOrUrl);
	    this.persistor = persistor;
	}
	
	/**
	 *  adds an error-message
	 *  
	 */
	public void addError(String string)
	{
		if(!isError(string))
		{
			this.errors.add(string);
		}
	}

	/**
	 * add obs
	 */
	public void addObserverThumbnailReset(Delegs.VoidObserver obs)
	{
		synchronized(this.lock)
		{
			this.observersThumbnailReset.add(obs);	
		}
	}
	
	/**
	 * call on changes made by the user, to reset preview and mark for resaving persistent data
	 * @param resetPreview 
	 *   if "false" don't update the thumbnail
	 */
	public void changed(boolean resetPreview)
	{
		changed(resetPreview, true);
	}
    /**
     * call on changes made by the user, to reset preview and mark for resaving persistent data
     * @param resetPreview 
     *   if "false" don't update the thumbnail
     * @param triggerDataChanged 
     *   if "false" don't trigger data changed event
     */
    public void changed(boolean resetPreview, boolean triggerDataChanged)
    {
        // Changes during loading are ignored: no thumbnail reset, no save, no data-changed event
        // until the factory sets loaded.
        if(!this.loaded)
        {
            return;
        }
        if(resetPreview)
        {
        	synchronized(this.lock)
        	{
	            // --> explicitely only request new thumb 
	        	this.thumbnailFiltered.release();
	        	// always set to null, so requests will never return released things
	        	this.thumbnailFiltered.setMat(null);
	        	// Released and nulled under the lock, so a thumbnail request sees null and
	        	// rebuilds instead of reading a released Mat.
	        	JobThumbnailUpdater.getInstance().post(this);
        	}
        }
		if(null!=this.persistor && this.persistenceEnabled)
		{
			// save changes to current job
			this.persistor.saveSettings(this, this.undoingOrRedoing);
		}
		this.metaProps.updateFromJob();
		
        if(triggerDataChanged)
        {
            this.triggerDataChanged();
        }
    }

	/**
	 * create another job
	 */
	@Override
	public Object clone()
	{
	    JobXml xml = new JobXml();
	    
	    String strXml = xml.getXml(this);	    
	    
	    // The dummy gets the settings by parsing this job's XML after the fields are copied;
	    // parseXml runs last so its values win over copied fields.
	    Job job = JobFactory.getInstance().getJobDummy();
	    job.inputFile = this.inputFile;
	    job.additionalNamingInfo = this.additionalNamingInfo;
	    job.persistenceEnabled = false;
	    

	    if(this.thumbnail != null && this.thumbnail.getMat()!=null)
	    {
	    	job.thumbnail.setMat(CvTools.clone(this.thumbnail.getMat()));	    		
	    }
	    if(this.thumbnailFiltered != null && this.thumbnailFiltered.getMat()!=null)
	    {
	    	job.thumbnailFiltered.setMat(CvTools.clone(this.thumbnailFiltered.getMat()));	    		
	    }
	    // The interlaced property, analysis data and input file are shared with the clone, not
	    // copied; only the thumbnails are cloned Mats.
	    job.interlacedProperty = this.interlacedProperty;
	    job.analysisData = this.analysisData; 
	    job.meta = this.meta;
	    job.originalSize = this.originalSize;
	    job.setMeta(this.getMeta());
	    
	    xml.parseXml(job, strXml, false);
	    
	    return job;
	}
	
	@Override
	public boolean equals(Object obj) 
	{
		// Two jobs are equal when input file name and naming info match; hashCode is not
		// overridden, so jobs should not be used as hash keys.
		if(obj instanceof Job && this.inputFile.getFileName().equals(((Job)obj).getInputFile().getFileName()) && this.getAdditionalNamingInfo().equals(((Job)obj).getAdditionalNamingInfo()))
		{
			return true;
		}
		return false;
	}
	
	public JobAdditionalData getAdditionalData()
    {
        return this.additionalData;
    }

    public String getAdditionalNamingInfo() 
	{
		return this.additionalNamingInfo;
	}

	/**
	 * @return the analysisData
	 */
	public JobAnalysisData getAnalysisData()
	{
		return this.analysisData;
	}

	/**
	 * @return the audioFile
	 */
	public File getAudioFile() 
	{
		return this.audioFile;
	}

    public CutSections getCutSections()
    {
        return this.cutSections;
    }

    /**
	 * @return in ms
	 * @param useCutSections  - calculate duration based on cut sections instead of full video
	 * @param applySpeed - apply the speed change
	 */
	public long getDurationMs(boolean useCutSections, boolean applySpeed)
	{
		if(this.inputFile.isImage())
		{
            JobPartAnimate animation = this.getJobParts().getAnimate();
            if(null!=animation && animation.isAvailable() && animation.isEnabled())
            {
                // An image only has a duration when an enabled animation exists, e.g. 2.5 s gives
                // 2500 ms.
                return (long) (animation.getDurationSec()*1000);   
            }
            else
            {
                return 0;
            }
		}
		if(!useCutSections)
		{
			long result = this.getVideoInfo().getDuration();
			
			if(applySpeed)
			{
				if(this.jobParts.getSpeed().isEnabled())
				{
					 double speed = this.jobParts.getSpeed().getSpeed();
					 // Duration is divided by the speed factor, e.g. 10000 ms at speed 2.0 gives
					 // 5000 ms.
					 result/=speed;
				}
			}
			return result;
		}
		return this.cutSections.getDurationMs(applySpeed, this.outputSettings.getImageOutputAsVideoDurationS());		
		
	}

	/**
	 * if any audio-stream extracted, retuns its filename
	 */
	public String getExtractedAudioStreamFile()
	{
		return extractedAudioStreamFile;
	}

	/**
	 * get filters from job-parts
	 */
	public List<FilterBase> getFilters(boolean filtersOnly)
	{
		return this.getFilters(filtersOnly, null);
	}
	
	/**
	 * get filters from job-parts
	 */
	public List<FilterBase> getFilters(boolean filtersOnly, Size preScaleSize)
	{
	    try
	    {
	        return this.jobParts.getFilters(filtersOnly, preScaleSize);
	    }
	    catch(Exception e)
        {
           e.printStackTrace(); 
           return new ArrayList<FilterBase>();
        }
			    
	}

	public double getFps()
	{
	    try
	    {
		// Falls back to 1 when meta is null or not a VideoInfo, so callers dividing by fps never
		// see zero from this path.
		return ((VideoInfo)this.meta).getVideo().getFrameRate();
	    }
	    catch(Exception e)
	    {
		return 1;
	    }
	}
	/**
	 * @return the frames count of the full medium
	 */
	public int getFramesCount()
	{
		return this.getFramesCount(false);
	}
	    
	/**
	 * optional paramter to not get frames count of full medium, but frames covered in cutsections
	 * 
	 */
    public int getFramesCount(boolean useCutSections)
    {
        if(this.inputFile.isImage())
        {
            return 1;
        }
        if(this.getVideoInfo() != null && this.getVideoInfo().getVideo()!=null)
        {
            if(!useCutSections)
		{
		    // Frames are duration in ms times fps, floored, e.g. 10000 ms at 25 fps gives 250
		    // frames.
		    return (int) Math.floor(this.getVideoInfo().getDuration() * this.getVideoInfo().getVideo().getFrameRate()/1000.0);
		}
		else
		{
		    return this.cutSections.getFramesCount();
		}
        }
        else
        {
		return 0;
        }
    }

	public InputFile getInputFile()
	{
		return this.inputFile;
	}
    
    /**
     * get
     */
    public JobParts getJobParts()
    {
        return this.jobParts;
    }

	/**
	 * return last date used in history
	 */
	public String getLastHistoryUseDate()
	{
	    return this.lastHistoryUseDate;
	}

	/**
	 * 
	 * @return the interlacedProperty
	 */
	public NpPropertyBoolean isInterlacedProperty() 
	{
		return this.interlacedProperty;
	}

	/**
	 * 
	 * @return the meta
	 */
	public MetaInfo getMeta() 
	{
		return this.meta;
	}

    public Size getOptimumProcessingSize()
    {
        try
        {
            Size sizeOut = this.getOriginalSize();

            // Null means no downscaling: output at least as wide as the original, or any failure
            // such as a missing size.
            if(this.getOutputSettings().getOutSize().width >= sizeOut.width)
            {
                return null;
            }

            int weight = (int) Math.min(sizeOut.width, this.getJobParts().getOptimumInputWidth());
            // --> optimum width not smaller than the original: no downscaling
            if(weight >= sizeOut.width)
            {
                return null;
            }

            // Both operands are converted to double, e.g. width 960 of 1920 gives factor 0.5 and a
            // 1080 height becomes 540.
            double heightFactor = weight / sizeOut.width;
            int height = (int) (heightFactor * sizeOut.height);

            return new Size(weight, height);
        } catch (Exception e)
        {
            // ignore
            return null;
        }
    }

	public double getOriginalAspectRatio()
	{
		if(null!=this.originalSize)
		{
			// A missing size yields ratio 1; a zero height would give infinity or NaN.
			double ratio = this.originalSize.width / this.originalSize.height;
			return ratio;
		}
		else
		{
			return 1;
		}
	}

	/**
	 * 
	 * @return the originalSize
	 */
	public Size getOriginalSize() 
	{
		return this.originalSize;
	}

	/**
	 * @return the outputSettings
	 */
	public OutputSettings getOutputSettings()
	{
		return this.outputSettings;
	}
	
	public int getPlayerCurrentFrame()
	{
		return this.playerCurrentFrame;
	}

	/**
	 * queue filters from the job-parts
	 */
	public List<QueueProcessor> getQueueFilters()
	{
		return this.jobParts.getQueueFilters();
	}
	
	/**
	 * 
	 * @return the savedData
	 */
	public List<SavedJobData> getSavedData()
	{
		return this.savedData;
	}

	/**
	 * @return the syncWriteData
	 */
	public Object getSyncWriteData()
	{
		return this.syncWriteData;
	}

	/**
	 * the thumbnail
	 */
	public MatImagePair getThumbnail() 
	{
		return this.thumbnail;
	}
	
	/**
	 * returns a copy of the thumbnail with the given effect applied.
	 * 
	 * the result is cached per effect name until the thumbnail changes
	 */
	public Mat getThumbnailEffect(String effectName)
	{
	    try
	    {
	    // Cached Mats are released and the cache cleared only in setThumbnail; on failure the
	    // uncached original thumbnail Mat is returned.
	    if(thumbnailEffects.get(effectName) == null)
		{
			JMat clone = CvTools.clone(this.getThumbnail().getMat());			
			EffectsLibrary effects = new EffectsLibrary();
			effects.getEffect(effectName).filter(clone,1);
			
			this.thumbnailEffects.put(effectName, clone);
		}
		return this.thumbnailEffects.get(effectName);
	    }
	    catch(Exception e)
	    {
	    		JavaApplication.log(e);
	    		return this.getThumbnail().getMat();
	    }
	}
	
	/**
	 * the thumbnail with filtering applied
	 */
	public MatImagePair getThumbnailFiltered() 
	{
		// Built lazily on first request after a reset; if filtering throws, an unfiltered clone of
		// the thumbnail is used.
		if(this.thumbnailFiltered.getMat()==null && this.thumbnail != null)
		{
			if(THUMB_REFLECTS_FILTERS)
			{
				try
				{
					JMat imgO = CvTools.clone(this.getThumbnail().getMat());
	                ImageReader i2p = new ImageReader();
	                Image2Process iP = i2p.createI2p(this, imgO);

	                Mat imgF = new Preview().getPreview(this, iP, Job.THUMB_WIDTH, Job.THUMB_WIDTH);
	                
	                // The clone given to the reader is released once the preview is built; the
	                // preview Mat is kept.
	                CvTools.release(iP.getMat());
	                
	                this.thumbnailFiltered.setMat(imgF);
				}
				catch(Exception e)
				{
					this.thumbnailFiltered.setMat(CvTools.clone(this.thumbnail.getMat()));
				}
			}
			else
			{
				this.thumbnailFiltered.setMat(CvTools.clone(this.thumbnail.getMat()));
			}
		}
		return this.thumbnailFiltered;
	}

	/**
	 * somtimes meta is no videoInfo
	 */
	public VideoInfo getVideoInfo()
	{
		// Null when meta is another MetaInfo type, such as a photo's, as the callers' null checks
		// expect.
		return this.meta instanceof VideoInfo ? (VideoInfo)this.meta : null;
	}

	public VideoThumbnails getVideoThumbnails()
    {
	    return videoThumbnails;
    }

    /**
	 * sets the denoise device of the job parts to cpu
	 */
	protected void initNoiseMode()
	{
	    this.jobParts.getNoise().setDenoiseDevice("cpu");
	}

	/**
	 * @return true, if speed changed at any cutsection
	 */
	public boolean isChangeSpeed(boolean cut)
	{
		boolean result = this.jobParts.getSpeed().isEnabled();
		if(!cut)
		{
			return result;
		}

		List<CutSection> list = this.cutSections.getList();
		// The result is true when the main speed is enabled or any section that merges its own job
		// parts has speed enabled.
		for(CutSection item: list)
		{
			if(null!=item)
			{
				// --> either use own speed, or just main speed of the job-parts
				if(item.isMergeOwnJobPartsWithJob())
				{
					if(item.getMergedJobParts().getSpeed().isEnabled())
					{
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * return "true", if error exists. used to prevent writing the same error twice
	 */
	public boolean isError(String errorMessage)
	{
		return this.errors.contains(errorMessage);
	}

	/**
	 * @return the interlaced
	 */
	public boolean isInterlaced()
	{
		return this.interlacedProperty.get();
	}

	/**
	 * @return true, if it is portrait (vertical)
	 */
	public boolean isVertical()
	{
		if(null!=this.originalSize)
		{
			return this.originalSize.width < this.originalSize.height;
		}
		return false;
	}

	/**
	 * 
	 * @param obs
	 */
	public void removeObserverThumbnailReset(Delegs.VoidObserver obs)
	{
		synchronized(this.lock)
		{
			this.observersThumbnailReset.remove(obs);	
		}
	}
	
	/**
	 * 
	 * @param b true, to save changes via the persistor
	 */
	public void setEnablePersistance(boolean b)
	{
		this.persistenceEnabled=b;
	}
	
	/**
	 * 
	 * @param extractedAudioStreamFile
	 */
	public void setExtractedAudioStreamFile(String extractedAudioStreamFile)
	{
		this.extractedAudioStreamFile = extractedAudioStreamFile;
	}
	
	/**
	 * set interlaced property
	 * 
	 */
	public void setInterlaced(boolean interlaced)
	{
	    this.interlacedProperty.set(interlaced);
	}

	/**
	 * set last date used for history
	 */
	public void setLastHistoryUseDate(String lastDateUsed)
	{
	    this.lastHistoryUseDate = lastDateUsed;
	}

	/**
	 * @param meta the meta to set
	 */
	public void setMeta(MetaInfo meta) 
	{
		this.meta = meta;
	}
	/**
	 * sets the original size only once
	 */
	public void setOriginalSize(Size originalSize)
	{
		// Only the first non-null size is kept; later calls are ignored.
		if(null==this.originalSize)
		{
			this.originalSize = originalSize;
		}
	}

	/**
	 * set current player frame.
	 * @param playerCurrentFrame
	 */
	public void setPlayerCurrentFrame(int playerCurrentFrame)
	{
		this.playerCurrentFrame = playerCurrentFrame;
	}

	/**
	 * set the mat an release previous thumbnail
	 */
	public void setThumbnail(Mat thumbnail)
	{
		// Old Mats are released before the containers are replaced, so the cache never holds Mats
		// derived from the old thumbnail.
		this.thumbnail.release();
		this.thumbnailFiltered.release();
		CvTools.release(this.thumbnailEffects.values());
		this.thumbnail = new MatImagePair();
		if(null!=thumbnail)
		{
		this.thumbnail.setMat(thumbnail);;	
		}
		this.thumbnailFiltered = new MatImagePair();
		this.thumbnailEffects.clear();
	}

	/**
	 * @param undoingOrRedoing the undoingOrRedoing to set
	 */
	public void setUndoingOrRedoing(boolean undoingOrRedoing)
	{
		this.undoingOrRedoing = undoingOrRedoing;
	}
	/** 
	 * start extracting audio file.
	 * returns null, if the extraction has already finished.
	 * returned object informs when extraction is finished
	 */
	public AudioExtractor startExtractAudioFile()
	{
		// Returns null once a previous extraction finished, even when no audio file resulted.
		if(this.audioExtractFinished)
		{
			return null;
		}
		AudioExtractor extractor = new AudioExtractor();
		extractor.obsExtractFinished.add(new Delegs.StringObserver()
		{
			@Override
			public final void invoke(String file) 
			{
					audioExtractFinished=true;
					// A missing or nonexistent file leaves audioFile null, but the extraction
					// still counts as finished.
					audioFile = null;
					if(null!=file)
					{
						File fileObj = new File(file);
						if(fileObj.exists())
						{
							audioFile = fileObj;
						}
					}
					
					triggerGotAudioFile();
			}						   
		});
		extractor.startExtractAudioWav(this.getInputFile().getReadFileName());
		return extractor;
	}                          

	/**
	 * send data-changes event
	 */
	public void triggerDataChanged()
	{
	    // The synchronized list is iterated without holding its lock, so adding or removing
	    // observers concurrently can throw ConcurrentModificationException.
	    Iterator<Delegs.VoidObserver> iter = this.observersDataChanged.iterator();
		while(iter.hasNext())
		{
			iter.next().invoke();
		}
	}

	/**
	 * send data-reset event
	 */
	public void triggerDataReset()
	{
		Iterator<Delegs.VoidObserver> iter = this.observersDataReset.iterator();
		while(iter.hasNext())
		{
			iter.next().invoke();
		}
	}

	public void triggerGotAudioFile()
	{
		Iterator<Delegs.VoidObserver> iter = this.observersGotAudioFile.iterator();
		while(iter.hasNext())
		{
			iter.next().invoke();
		}
	}
    
}
