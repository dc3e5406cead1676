/*
 * Holds a job's overlay mask, a float array that is persisted in the "S_DATA_ADDITIONAL" column
 * under the MASKEDOVERLAY_MASK key. Each time the mask is set, the owning Job is told through
 * changed(false, ...) and the data is marked dirty, and marking it dirty notifies obsDataChanged.
 * copyFrom and setPersistedData both go through setOverlayMask, so a null mask never overwrites an
 * existing one, whether it is copied or restored.
 */
package org.op.video.job;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.op.tools.misc.ArrayTools;
import org.op.tools.observers.Delegs;

/**
 * misc additional data
 */
public class JobAdditionalData extends PersistableJobData
{
    public final static String MASKEDOVERLAY_MASK = "maskedoverlay_mask_v2";
    
    /**
     * compares the overlay masks of both, null-safe
     */
    public static boolean equals(JobAdditionalData one, JobAdditionalData two)
    {
        // Two null instances count as equal.
        if( (one == null && two == null))
        {
            return true;
        }
        
        // If exactly one side is null the result is unequal; otherwise only the masks are
        // compared, through ArrayTools.equals.
        if((one ==null && two!=null) || (one!=null && two==null))
        {
            return false; 
        }
        else
        {
            return ArrayTools.equals(one.getOverlayMask(), two.getOverlayMask());
        }
    }
    
    /*
     * the mask of a masked overlay
     */
    private  float[] overlayMask = null;
    
    /**
     * contains connected job
     */
    private final Job job;

    /**
     * observers notified when the data is marked dirty
     */
    public final List<Delegs.VoidObserver> obsDataChanged = new ArrayList<Delegs.VoidObserver>();
    
    public JobAdditionalData(Job job)
    {
	this.job = job;
    }
    
    /**
     * copies the overlay mask from the other data
     */
    @SuppressWarnings("unused")
    @Override
    public void copyFrom(PersistableJobData data)
    {
        long ts1 = System.currentTimeMillis();
        // The cast throws ClassCastException for any other PersistableJobData subtype. A null mask
        // on the source leaves this mask unchanged, and false keeps the job from firing its
        // data-changed observers.
        JobAdditionalData other = (JobAdditionalData)data;
        
        if(other.getOverlayMask() != null)
        {
            this.setOverlayMask(other.getOverlayMask(), false);
        }
        long ts2 = System.currentTimeMillis();
        long delay = ts2-ts1;
    }

    @Override
    public String getDbColumn()
    {
	return "S_DATA_ADDITIONAL";
    }
    
    public float[] getOverlayMask()
    {
        return this.overlayMask;
    }

    @Override
    public HashMap<String,Object> getPersistableData()
    {
        HashMap<String,Object> map = new HashMap<String,Object>();
        
        // The map always has exactly one entry, whose value may be null.
        map.put(MASKEDOVERLAY_MASK, this.overlayMask);
		
		return map;
    }
    
    /**
     * notifies the observers when marked dirty
     */
    @Override
    public synchronized void setDirty(boolean dirty)
    {
        // The base state is updated before the observers run. Observers are notified only when
        // dirty is true, and null entries are skipped.
        super.setDirty(dirty);
        if(dirty)
        {
            for(Delegs.VoidObserver obs: this.obsDataChanged)
            {
                if(null!=obs)
                {
                    obs.invoke();
                }
            }
        }
    }
    
    
    /**
     * sets the mask; a null mask does not replace an existing one
     */
    public void setOverlayMask(float[] mask, boolean triggerEventChange)
    {
        // A null mask clears nothing once a mask exists, but it is accepted while the mask is
        // still null, and the job is still notified in that case.
        if(mask == null && this.overlayMask != null)
        {
            return;
        }
        this.overlayMask=mask;
        
        // Job.changed returns at once until the factory sets loaded, so during loading this call
        // only leads to the dirty flag being set.
        if(null!=this.job)
        {
            this.job.changed(false,triggerEventChange);
        }
        
        this.setDirty(true);
    }

    @Override
    public void setPersistedData(HashMap<String,Object> data)
    {
    	try
    	{
            // A missing key yields null and keeps any current mask; a value of the wrong type
            // throws ClassCastException, which falls through to the null path below.
            this.setOverlayMask((float[]) data.get(MASKEDOVERLAY_MASK), true);
    	}
    	catch(Exception e)
    	{
            this.setOverlayMask(null, true);
    	}
    }    
}
