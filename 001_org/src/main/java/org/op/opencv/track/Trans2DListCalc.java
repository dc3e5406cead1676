/*
 * Turns per-frame motion into a smoothed correction. getSmoothFrameTrans sums frame offsets and
 * angles into a trajectory, and windowAverage smooths it. subtractTrend then returns the
 * trajectory minus that smoothed curve, one entry per input frame.
 */
package org.op.opencv.track;

import java.util.ArrayList;
import java.util.List;

public class Trans2DListCalc
{
	/**
	 * Each entry is the unweighted mean of the entries within mw positions on either side, with
	 * the window cut off at the list ends, so the first entry uses only mw + 1 values.
	 */
	private static List<Trans2D> windowAverage(List<Trans2D> transList, int mw)
	{
		ArrayList<Trans2D> result = new ArrayList<Trans2D>();
		
		for (int ii = 0; ii < transList.size(); ii++)
		{
			double xSum = 0;
			double ySum = 0;
			double aSum = 0;
			double ws = 0;
			
			for (int jj = -mw; jj <= mw; jj++)
			{
				int jjj = ii + jj;
				if (jjj >= 0 && jjj < transList.size())
				{
					Trans2D trans = transList.get(jjj);
					xSum += 1 * trans.getX();
					ySum += 1 * trans.getY();
					aSum += 1 * trans.getA();
					ws += 1;
				}
			}
			
			Trans2D current = new Trans2D(xSum / ws, ySum / ws, aSum / ws);
			result.add(new Trans2D(current, null));
		}
		
		return result;
	}
	
	public List<Trans2D> getSmoothFrameTrans(List<Trans2D> frameTrans, int mw)
	{
		ArrayList<Trans2D> transAccum = new ArrayList<Trans2D>();
		
		double xSum = 0, ySum = 0, aSum = 0;
		Trans2D lastTrans = new Trans2D(0,0,0);
		for (Trans2D trans : frameTrans)
		{
			xSum += trans.getX();
			ySum += trans.getY();
			aSum += trans.getA();
			
			Trans2D current = new Trans2D(xSum, ySum, aSum);
			
			transAccum.add(new Trans2D(current, null));
		}
		
		List<Trans2D> prevTrans = Trans2DListCalc.windowAverage(transAccum, mw);
		
		List<Trans2D> result = Trans2DListCalc.subtractTrend(transAccum, prevTrans, mw);
		
		return result;
	}
	
	private static List<Trans2D> subtractTrend(List<Trans2D> transAccum, List<Trans2D> prevTrans, int mw)
	{
		List<Trans2D> result = new ArrayList<Trans2D>();
		
		for (int ii = 0; ii < transAccum.size(); ii++)
		{
			Trans2D current = transAccum.get(ii);
			Trans2D prev = prevTrans.get(ii);
			
			double ws = 1;
			
			// The trend weight grows linearly over the first mw entries; with mw 4, entry 0 gets 0
			// and entry 2 gets 0.5, so early frames keep more of their accumulated value. With mw
			// 0 every weight is 1 and each result is zero.
			if (ii < mw)
				ws = 1.0 * ii / mw;
			
			double xDiff = current.getX() - ws * prev.getX();
			double yDiff = current.getY() - ws * prev.getY();
			double aDiff = current.getA() - ws * prev.getA();
			
			result.add(new Trans2D(xDiff, yDiff, aDiff));
		}
			
		return result;
	}

}
