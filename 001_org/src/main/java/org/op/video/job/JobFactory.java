/*
 * A lazily created singleton that builds Jobs from file names and caches them. getJob decodes
 * "%20", returns a cached job if one exists, rejects blacklisted VOB files, and then builds the
 * job: it may switch reading to a proxy video, reads the meta, and checks the thumbnail, size,
 * allowed media type and video info. After that it adds a default cut section for videos, loads
 * persisted settings or applies defaults, caches the job and only then sets loaded. Change
 * handling in Job stays off until that last step, so setup calls do not save or notify.
 */
package org.op.video.job;

import java.util.HashMap;

import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.misc.ArrayTools;
import org.op.video.converting.VideoProxyMaker;
import org.op.video.job.jobparts.JobDefaultOptions;
import org.op.video.meta.FileMetaReader;
import org.op.video.meta.ICachedFileMetaReader;
import org.op.video.meta.ICachedFileMetaWriter;

/**
 * create new jobs
 */
public class JobFactory
{    
    /**
     * default job options
     */
    public static JobDefaultOptions JOB_DEFAULT_OPTIONS = new JobDefaultOptions();
    /**
     * Copied into each job when it is created, so a later change only affects jobs created
     * afterwards.
     */
    public static boolean IS_ALLOW_IMAGE_TO_VIDEO = false;
    
    /**
     * instance
     */
    private static JobFactory instance=null;
    
    public static JobFactory getInstance()
    {
	if(null==instance)
	{
	    instance = new JobFactory();
	}
	return instance;
    }
    
    /**
     * cached meta data reader and writer, passed to FileMetaReader.readMeta
     */
    private ICachedFileMetaReader fileMetaReader = null;
    /**
     * Passed into FileMetaReader.readMeta; both stay null until the setters are called.
     */
    private ICachedFileMetaWriter fileMetaWriter = null;
    
    /**
     * When true, a name already in jobCache returns the stored instance, and the persistor
     * argument is ignored.
     */
    public boolean useCache = true;
    
    /**
     * cache
     */
    private final HashMap<String,Job> jobCache = new HashMap<String,Job>();
    
    /**
     * get new job instance
     */
    public Job getJob(String inputFileList) throws JobCreateException
    {
    	return getJob(inputFileList, null);
    }
    /**
     * get new job instance
     */
    public Job getJob(String inputFileList, IJobPersistor persistor) throws JobCreateException
    {
		{
			// Only "%20" is decoded, and the decoded name is also the cache key.
			String inputFile = inputFileList.replace("%20", " ");
	
		    // --> check cache
		    if(this.useCache && null!=jobCache.get(inputFile))
		    {
		    	JavaApplication.log("\nJobFactory: get from cache: "+inputFile);
		    	return jobCache.get(inputFile);
		    }
			JavaApplication.log("\nImporting file: "+inputFile);
			// --> don't even try, if blacklisted
			boolean isForbidden = (String.valueOf(FileTools.getExtension(inputFile)).toLowerCase().trim().equals("vob"))?
			    (String.valueOf(JavaApplication.getApp().getPropertyString("extras")).indexOf("novob")>=0):
			    false;
		
			// True only when the extension, lowercased and trimmed, is "vob" and the "extras"
			// property contains "novob". String.valueOf turns a null property into the text
			// "null".
			if(isForbidden)
			{
			    String message = "";
			    message = inputFile + " (forbidden)";
			    throw new JobCreateException(message);
			}
		    
			// -->  instance of this job
			Job job = new Job(inputFile, persistor);
			// This is set before meta reading, so it is already in place during setup.
			job.allowImageToVideo = IS_ALLOW_IMAGE_TO_VIDEO;
			{
				{
			
					// -->  creates proxy video file if needed (and allowed by config)
					boolean proxyNeeded = InputFileProxy.isProxyNeeded(inputFile);
					if(proxyNeeded && FileMetaReader.ALLOWVIDEO)
					{
						String proxyFile = new VideoProxyMaker().getProxyVideo(inputFile);
						// -->  update source to file
						{
							// Only the name used for reading changes to the proxy; the input file
							// name stays the cache key.
							job.getInputFile().readFileName = proxyFile;
						}
					}
					{
					// -->  load meta data
					new FileMetaReader().readMeta(job, this.fileMetaReader, this.fileMetaWriter);
					}
					// Runs after readMeta has filled in the meta.
					job.getOutputSettings().applyDefaultOutFps();
			
					// -->  update job parts
					{
						job.initNoiseMode();
			
					}
					// --> a valid thumbnail and original size are required
					if((null==job.getThumbnail() || null==job.getThumbnail().getMat() || 
					   job.getThumbnail().getMat().height() <= 0 || job.getThumbnail().getMat().width() <= 0 ||
					   null==job.getOriginalSize() || job.getOriginalSize().height < 1 || job.getOriginalSize().width < 1) ||
					   (null==job.getThumbnail() || null==job.getThumbnail().getMat()))
					{
						// Requires a thumbnail Mat with positive width and height and an original
						// size of at least 1x1.
						throw new JobCreateException(inputFile);
					}
					if(job.getInputFile().isImage() && !FileMetaReader.ALLOWPHOTO)
					{
					    throw new JobCreateException(inputFile);
				    }
				    if(!job.getInputFile().isImage() && !FileMetaReader.ALLOWVIDEO)
				    {
				    	throw new JobCreateException(inputFile);
				    }
				    // getFps returns 1 when the frame rate cannot be read, so only an explicitly
				    // negative rate fails here.
				    if(!job.getInputFile().isImage() && (null==job.getVideoInfo() || job.getVideoInfo().getVideo()==null || job.getFps() < 0))
				    {
			    	throw new JobCreateException(inputFile);
				    }
					// Videos without cut sections get one default section; images get none.
					if(job.getCutSections().size()==0)
					{
						if(!job.getInputFile().isImage())
						{
							job.getCutSections().add(new CutSection(job));	
						}
					}
				
					// -->  update new preview
					{
						job.getJobParts().getRotateCrop().setOriginalSize();
					}
			
				}
			}
			
			
			job.setEnablePersistance(true);
			boolean loadedSettings=false;
			// An exception from loadSettings is swallowed and treated the same as nothing loaded.
			try
			{
				loadedSettings = (null!=persistor && persistor.loadSettings(job) );
			}
			catch(Exception e)
			{
				
			}
			if(null==persistor || !loadedSettings)
			{
		        // Defaults are applied when there is no persistor or nothing was loaded; the flag
		        // tells whether a persistor exists.
		        JOB_DEFAULT_OPTIONS.setDefaultOptions(job, null!=persistor);
			}
			// The job is stored even when useCache is false; the flag only controls lookups.
			this.jobCache.put(inputFile, job);
			
			// -->  enable change handling after loading
			job.loaded=true;
	        // Runs after loaded is set, so the meta properties reflect the loaded or default
	        // settings.
	        job.metaProps.updateFromJob();
	        
			return job;
		}
    }

	/**
     * creates an empty job that is not read from a file
     */
    public Job getJobDummy()
    {
    	// Not cached and without a persistor; loaded stays false, so changed() returns at once on
    	// this job.
    	Job job = new Job();
    	job.allowImageToVideo = IS_ALLOW_IMAGE_TO_VIDEO;
    	return job;
    }

    /**
     * file formats configured as not decodable (property "ndec", comma-separated)
     */
    public String[] getNonDecodableFormats()
    {
    	try
    	{
    		// The whole property is trimmed and lowercased, then split on commas. A missing
    		// property gives the single entry "null".
    		return String.valueOf(JavaApplication.getApp().getPropertyString("ndec")).trim().toLowerCase().split(",");	
    	}
    	catch(Exception e)
    	{
    		// Any exception yields an empty list, so every format counts as decodable.
    		return new String[]{};
    	}
    	
    }
    
    /**
     * true, if the format is not listed as non-decodable
     */
    public boolean isDecodable(String format)
    {
    	try
    	{
    		String[] notDecodable = getNonDecodableFormats();
    		// The format is lowercased and trimmed before lookup, so " MP4 " matches an entry
    		// "mp4".
    		if(!ArrayTools.contains(notDecodable, format.toLowerCase().trim()))
    		{
    			return true;
    		}
    		return false;	
    	}
    	catch(Exception e)
    	{
    		// A null format throws inside the try and is treated as decodable.
    		return true;
    	}
    	
    }

    /**
     * Must be called before getJob for it to affect that job's meta reading.
     */
    public void setFileMetaCachedReader(ICachedFileMetaReader fileMetaReader)
    {
		this.fileMetaReader = fileMetaReader;
	}

	public void setFileMetaCachedWriter(ICachedFileMetaWriter fileMetaWriter)
	{
		this.fileMetaWriter = fileMetaWriter;
	}
}
