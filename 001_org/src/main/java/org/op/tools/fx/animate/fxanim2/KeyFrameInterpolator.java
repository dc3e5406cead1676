/*
 * Interpolates animation targets across any number of key frames. validate builds, for each
 * target, an ordered array of InterpolationIntervals that end at the key times. interpolate finds
 * the interval that holds the current tick and gives it the fraction elapsed since the previous
 * interval's end. setKeyFrames stores new frames and marks the arrays for rebuilding, or returns
 * what ClipInterpolator2.create builds when exactly two key frames are counted. validate has to
 * run between setKeyFrames and interpolate, and interval end ticks are read by reflection.
 */
package org.op.tools.fx.animate.fxanim2;

import com.sun.scenario.animation.shared.InterpolationInterval;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.beans.value.WritableValue;

public class KeyFrameInterpolator extends ClipInterpolator2  
{	
    /**
     * Parallel to keyTimes: keyTimes[i] is the tick of keyFrames[i], and frames at tick 0 must
     * come first for validate to treat them as start values.
     */
    private KeyFrame[] keyFrames;
    private long[] keyTimes;
    /**
     * One array per target, each holding that target's intervals in key-time order; it starts
     * empty, so interpolate does nothing before the first validate.
     */
    private InterpolationInterval[][] intervalsByTarget = new InterpolationInterval[0][];
    /**
     * Positions in intervalsByTarget of the targets that had no value at tick 0; reuse
     * recalculates their first interval's start value.
     */
    private int[] animatedIndices = new int[0];
    /**
     * True after construction and after setKeyFrames; validate clears it once the arrays are
     * rebuilt.
     */
    private boolean needsRebuild = true;
    
    // looks the field up in the class and its superclasses
    private static Field getFieldInHierarchy(Class<?> aClass, String fieldName) throws NoSuchFieldException 
    {
        while (true) 
        {
            try 
            {
                return aClass.getDeclaredField(fieldName);
            } 
            catch (NoSuchFieldException e) 
            {
                // Climbs one superclass at a time; past Object the superclass is null, and the
                // last NoSuchFieldException is rethrown.
                aClass = aClass.getSuperclass();
                if (aClass == null) 
                {
                    throw e;
                }
            }
        }
    }        
    
    public KeyFrameInterpolator(KeyFrame[] keyFrames, long[] keyTimes) 
    {
        this.keyFrames = keyFrames;
        this.keyTimes = keyTimes;
    }
    
    // reads the interval's non-public "ticks" field by reflection; throws if that fails
    private static long getTicks(InterpolationInterval interval)
    {
    	try
    	{
	    	Class<?> clazz = interval.getClass();
	    	Field field = getFieldInHierarchy(clazz, "ticks");
	    	field.setAccessible(true);
	           
	    	Object result = field.get(interval);
	    	if (result instanceof Long)
	    	{
	    		return ((Long)result).longValue();
	    	}
    	} catch (Exception ex)
    	{
    		throw new IllegalStateException("Unable to read ticks of " + interval.getClass().getName(), ex);
    	}
    	
    	// Reached when the field value is not a Long; the tick count is then 0.
    	return 0L;
    }
    
    private static int updateCount;

    @Override
    final void interpolate(long time) 
    {
        // Labelled so that a match in the inner loop can jump straight to the next target.
        targets:
        for (InterpolationInterval[] intervals : intervalsByTarget) 
        {
            long startTicks = 0;
            // The last interval is handled after the loop, so any time past every earlier end
            // lands in it.
            int endIndex = intervals.length - 1;
                        
            for (int i=0; i < endIndex; ++i)
            {
                InterpolationInterval interval = intervals[i];                                
                long endTicks = getTicks(interval);
                // A time equal to an end tick still belongs to that interval and gives fraction 1.
                if (time <= endTicks)
                {
                    // Example: first interval ending at 100, time 40: frac = (40 - 0) / (100 - 0)
                    // = 0.4.
                    double frac = (double) (time - startTicks) / (endTicks - startTicks);
                    interval.interpolate(frac);
                    continue targets;
                } 
                else 
                {
                    startTicks = endTicks;
                }
            }
            InterpolationInterval interval2 = intervals[endIndex];
            // Example: intervals ending at 100 and 300, time 200: the loop sets startTicks to 100,
            // so frac = 100 / 200 = 0.5; times past 300 are capped at 1.
            double frac = Math.min(1.0, (double) (time - startTicks) / (getTicks(interval2) - startTicks));
            interval2.interpolate(frac);
            // Static, so it counts calls that reach a last interval across all instances.
            updateCount ++;
        }
    }    
    
    @Override
    final ClipInterpolator2 setKeyFrames(KeyFrame[] keyFrames, long[] keyTimes) 
    {
        // With exactly two counted frames the caller gets a different object back and must use it
        // in place of this one.
        if (ClipInterpolator2.countKeyFrames(keyFrames) == 2) 
        {
            return ClipInterpolator2.create(keyFrames, keyTimes);
        } 
        else 
        {
            this.keyFrames = keyFrames;
            this.keyTimes = keyTimes;
            this.needsRebuild = true;
            return this;
        }
    }
    
    @Override
    final void validate(boolean reuse) 
    {
        // Without a pending rebuild, the cached intervals are kept and at most refreshed.
        if (this.needsRebuild) 
        {
            Map startKeyValues = new HashMap();
            int i;
            // Frames at tick 0 only supply start values, with the last value per target winning;
            // the loop leaves i at the first frame with a non-zero tick.
            for (i = 0; i < this.keyFrames.length; ++i) 
            {
                KeyFrame keyFrame = this.keyFrames[i];
                if (this.keyTimes[i] != 0) 
                {
                    break;
                }
                Iterator iterator = keyFrame.getValues().iterator();
                while (iterator.hasNext()) 
                {
                    KeyValue kv = (KeyValue)iterator.next();
                    startKeyValues.put(kv.getTarget(), kv);
                }
            }
            Map intervalMap = new HashMap();
            Set animatedTargets = new HashSet();
            // Example: x is 0 at tick 0, 10 at 100 and 20 at 300, giving one array with intervals
            // ending at 100 (from 0) and 300 (from 10), and no animated index.
            while (i < this.keyFrames.length) 
            {
                KeyFrame keyFrame2 = this.keyFrames[i];
                long endTime = this.keyTimes[i];
                Iterator iterator2 = keyFrame2.getValues().iterator();
                while (iterator2.hasNext()) 
                {
                    KeyValue keyValue2 = (KeyValue)iterator2.next();
                    WritableValue target = keyValue2.getTarget();
                    List intervals = (List)intervalMap.get(target);
                    KeyValue startKeyValue = (KeyValue)startKeyValues.get(target);
                    if (intervals == null) 
                    {
                        intervals = new ArrayList();
                        intervalMap.put(target, intervals);
                        // A target with no tick-0 value gets a one-sided interval and is recorded
                        // as animated, so reuse can recalculate its start.
                        if (startKeyValue == null) 
                        {
                            intervals.add(InterpolationInterval.create(keyValue2, endTime));
                            animatedTargets.add(target);
                        } 
                        else 
                        {
                            intervals.add(InterpolationInterval.create(keyValue2, endTime, startKeyValue, endTime));
                        }
                    } 
                    else 
                    {
                        // A target already has intervals only after its previous value was stored
                        // below, so a start value exists here.
                        assert startKeyValue != null;
                        intervals.add(InterpolationInterval.create(keyValue2, endTime, startKeyValue, endTime - 1));
                    }
                    // The current value becomes the start of this target's next interval.
                    startKeyValues.put(target, keyValue2);
                }
                ++i;
            }
            int length = intervalMap.size();
            // The arrays are reallocated only when their size changes; otherwise they are
            // overwritten in place.
            if (this.intervalsByTarget.length != length) 
            {
                this.intervalsByTarget = new InterpolationInterval[length][];
            }
            int count = animatedTargets.size();
            if (this.animatedIndices.length != count) 
            {
                this.animatedIndices = new int[count];
            }
            int count2 = 0;
            // A single pass over the HashMap fills both arrays, which keeps animatedIndices
            // consistent with the order of intervalsByTarget.
            Iterator iterator3 = intervalMap.entrySet().iterator();
            for (int j = 0; j < length; ++j) 
            {
                Map.Entry entry = (Map.Entry)iterator3.next();
                this.intervalsByTarget[j] = new InterpolationInterval[((List)entry.getValue()).size()];
                ((List)entry.getValue()).toArray(this.intervalsByTarget[j]);
                if (animatedTargets.contains(entry.getKey())) 
                {
                    this.animatedIndices[count2++] = j;
                }
            }
            this.needsRebuild = false;
        } 
        else if (reuse) 
        {
            // Reuse without a rebuild refreshes only the first interval of each target that had no
            // tick-0 value.
            int count = this.animatedIndices.length;
            for (int j = 0; j < count; ++j) 
            {
                int length2 = this.animatedIndices[j];
                this.intervalsByTarget[length2][0].recalculateStartValue();
            }
        }
    }
    
    static 
    {
    	updateCount = 1;
    }        
};
