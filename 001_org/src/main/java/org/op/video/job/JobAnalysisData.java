package org.op.video.job;

import java.util.HashMap;
import java.util.List;

import org.op.opencv.track.Trans2D;
import org.op.video.analyzer.MinMax;

/**
 * analysis data of a job: frame transformations, histogram, frame timestamps
 */
public class JobAnalysisData extends PersistableJobData
{
	public static final String HISTOGRAM_MINMAX = "histogram_minmax";
	public static final String HISTOGRAM_HIST = "histogram_hist";
	public static final String FRAME_TIMESTAMPS = "frames_timestamps";
	/**
	 * key of the camshake frame transformations
	 */
	public static final String FRAME_TRANSFORMATION_CAMSHAKE = "framestranscamshake_v200_dev_0h";
    /**
     * the job this data belongs to
     */
    private final Job job;
    /**
     * list of frame-transformations for camshake
     */
    private List<Trans2D> frameTransList = null;
    
    /**
     * frame numbers to timestamps
     */
    private HashMap<Integer, Double> frameNumberMap = null;

    private MinMax histogramMinMax=null;
    
    private long[] histogramHist= null;

    public JobAnalysisData(Job job)
    {
	this.job = job;
    }
    
    @Override
    public String getDbColumn()
    {
	return "S_DATA";
    }

    public HashMap<Integer, Double> getFrameNumberMap()
    {
		return frameNumberMap;
	}

    /**
     * get timestamp of a frame, -1 if unknown
     */
    public double getFrameNumberTimestamp(int frame)
    {
    	// -1 stands for an unknown timestamp, including when no map exists.
    	if(null!=this.frameNumberMap && this.frameNumberMap.containsKey(frame))
    	{
    		return this.frameNumberMap.get(frame);
    	}
    	return -1;
	}

    /**
     * frame transformations for camshake correction
     */
    public List<Trans2D> getFrameTransList()
    {
	return this.frameTransList;
    }

    /**
     * @return the histogramHist
     */
    public long[] getHistogramHist()
    {
	return this.histogramHist;
    }

    /**
     * @return the histogramMinMax
     */
    public MinMax getHistogramMinMax()
    {
	return this.histogramMinMax;
    }

    @Override
    public HashMap<String,Object> getPersistableData()
    {
	    HashMap<String,Object> map=new HashMap<String,Object>();
        // Null values are stored as-is; a key is always present even when its data is absent.
        map.put(FRAME_TRANSFORMATION_CAMSHAKE,this.frameTransList);
        map.put(HISTOGRAM_MINMAX,this.histogramMinMax);
        map.put(HISTOGRAM_HIST,this.histogramHist);
        map.put(FRAME_TIMESTAMPS,this.frameNumberMap);


        return map;
    }
    
    /**
     * set timestamp of a frame, without notifying the job
     */
    public void setFrameNumberTimestamp(final int frame, final double pos)
    {
    	// Creates the map on first use; unlike the bulk setter, this neither notifies the job nor
    	// marks the data dirty.
    	if(null==this.frameNumberMap)
    	{
    		this.frameNumberMap = new HashMap<Integer, Double>();		
    	}
    	this.frameNumberMap.put(frame, pos);    	
    }
    
    public void setFrameNumberTimestamps(HashMap<Integer, Double> map)
    {
    	this.frameNumberMap = map;
    	this.job.changed(false/*no resest of thumb necessary*/);
    	this.setDirty(true);    	
	}
    /**
     * sets the frame transformations and notifies the job
     */
    public void setFrameTransList(List<Trans2D> list)
    {
	this.frameTransList = list;
	this.job.changed(false/*no resest of thumb necessary*/);
	this.setDirty(true);
    }

    /**
     * @param histogramHist the histogramHist to set
     */
    public void setHistogramHist(long[] histogramHist)
    {
	this.histogramHist = histogramHist;
	this.job.changed(false/*no resest of thumb necessary*/);
	this.setDirty(true);
    }

    /**
     * @param histogramMinMax the histogramMinMax to set
     */
    public void setHistogramMinMax(MinMax histogramMinMax)
    {
	this.histogramMinMax = histogramMinMax;
	this.job.changed(false/*no resest of thumb necessary*/);
	this.setDirty(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setPersistedData(HashMap<String,Object> data)
    {
    	try
    	{
            // Each setter notifies the job; on a bad cast the catch resets all four fields,
            // including any already set.
            this.setFrameTransList((List<Trans2D>) data.get(FRAME_TRANSFORMATION_CAMSHAKE));
            this.setHistogramMinMax((MinMax) data.get(HISTOGRAM_MINMAX));
            this.setHistogramHist((long[]) data.get(HISTOGRAM_HIST));
            this.setFrameNumberTimestamps((HashMap<Integer, Double>) data.get(FRAME_TIMESTAMPS));
    	}
    	catch(Exception e)
    	{
            this.setFrameTransList(null);
            this.setHistogramMinMax(null);
            this.setHistogramHist(null);
            this.setFrameNumberTimestamps(null);		
		}
    }


}
