/*
 * Interpolates targets between a start key frame and an end key frame. validate pairs each
 * end-frame value with the start-frame value of the same target, and interpolate gives every
 * interval the same fraction, ticks / totalDuration. When only an end frame is given, the shared
 * empty zeroFrame is used as the start, so every target gets a one-sided interval. setKeyFrames
 * keeps this object only when exactly two key frames are counted and then marks it for rebuilding;
 * validate must run before interpolate.
 */
package org.op.tools.fx.animate.fxanim2;

import com.sun.scenario.animation.shared.InterpolationInterval;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.beans.value.WritableValue;
import javafx.util.Duration;

public final class TwoKeyFrameInterpolator extends ClipInterpolator2  
{
	/**
	 * An empty frame at time zero, shared by all instances; it contributes no start values.
	 */
	private static final KeyFrame zeroFrame = new KeyFrame(Duration.ZERO, new KeyValue[0]);
    private KeyFrame startFrame;
    private KeyFrame endFrame;
    private long duration;
    private InterpolationInterval[] intervals;
    private int trailingCount;
    private long totalDuration;
    private boolean needsRebuild = true;
           
    public TwoKeyFrameInterpolator(KeyFrame start, KeyFrame end, long duration)
    {
        this.startFrame = start;
        this.endFrame = end;
        this.duration = duration;
    }
    
    public TwoKeyFrameInterpolator(KeyFrame end, long duration)
    {
        this.startFrame = zeroFrame;
        this.endFrame = end;
        this.duration = duration;
    }    
    
    @Override
    final void interpolate(long ticks) 
    {
        // Example: ticks 50 of totalDuration 200 gives fraction 0.25 for every interval.
        double fraction = (double)ticks / (double)this.totalDuration;
        int interval_count = this.intervals.length;
        for (int i = 0; i < interval_count; ++i) 
        {
            this.intervals[i].interpolate(fraction);
        }
    }
    
    @Override
    final ClipInterpolator2 setKeyFrames(KeyFrame[] keyFrames, long[] keyTimes) 
    {
        int numKeyFrames = ClipInterpolator2.countKeyFrames(keyFrames);
        if (numKeyFrames != 2) 
        {
            return ClipInterpolator2.create(keyFrames, keyTimes);
        }
        // A one-element array holds only the end frame, so the start becomes zeroFrame; otherwise
        // frames 0 and 1 are start and end, and the end frame's time is the duration.
        if (keyFrames.length == 1) 
        {
            this.startFrame = zeroFrame;
            this.endFrame = keyFrames[0];
            this.duration = keyTimes[0];
        } 
        else 
        {
            this.startFrame = keyFrames[0];
            this.endFrame = keyFrames[1];
            this.duration = keyTimes[1];
        }
        this.needsRebuild = true;
        return this;
    }
    
    @Override
    final void validate(boolean reuse) 
    {
        if (this.needsRebuild) 
        {
            this.totalDuration = this.duration;
            Map endValues = new HashMap();
            // End values are indexed by target first, so that start values can be matched against
            // them.
            Set endFrameValues = this.endFrame.getValues();
            Iterator interval_index = endFrameValues.iterator();
            while (interval_index.hasNext()) 
            {
                KeyValue kv = (KeyValue)interval_index.next();
                endValues.put(kv.getTarget(), kv);
            }
            // Sized by the number of end-frame targets; start values with no matching end value
            // are skipped, so every slot gets filled.
            this.intervals = new InterpolationInterval[endValues.size()];
            int interval_index2 = 0;
            Set startFrameValues = this.startFrame.getValues();
            Iterator iterator = startFrameValues.iterator();
            while (iterator.hasNext()) 
            {
                KeyValue startKV = (KeyValue)iterator.next();
                WritableValue target = startKV.getTarget();
                KeyValue endKV = (KeyValue)endValues.get(target);
                if (endKV == null) continue;
                this.intervals[interval_index2++] = (InterpolationInterval.create(endKV, this.totalDuration, startKV, this.totalDuration));
                // Removing matched targets leaves only the end values that have no start value,
                // which fill the trailing slots.
                endValues.remove(target);
            }
            // targets without a start value come last; their start values are recalculated on reuse
            this.trailingCount = endValues.values().size();
            Collection kv = endValues.values();
            Iterator interval_count = kv.iterator();
            while (interval_count.hasNext()) 
            {
                KeyValue value = (KeyValue)interval_count.next();
                this.intervals[interval_index2++] = (InterpolationInterval.create(value, this.totalDuration));
            }
            this.needsRebuild = false;
        } 
        else if (reuse) 
        {
            int interval_count = 0;
            // Example: end targets x, y, z and start targets x, w: x takes slot 0, w is skipped, y
            // and z are trailing, so reuse refreshes slots 1 and 2.
            interval_count = this.intervals.length - this.trailingCount;
            int endframe_value_count = this.intervals.length;
            for (int interval_index = interval_count; interval_index < endframe_value_count; ++interval_index) 
            {
                this.intervals[interval_index].recalculateStartValue();
            }
        }
    }    
};
