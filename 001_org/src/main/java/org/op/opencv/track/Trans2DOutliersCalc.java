/*
 * Replaces outlying frame transformations in place. For each entry it gathers the x offsets, y
 * offsets and angles of a window of up to 30 neighbours. If any component lies at least three
 * standard deviations from its window mean, the entry is replaced by the window means. All windows
 * are built from the original values, and the list is only rewritten after every entry is decided.
 */
package org.op.opencv.track;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.numbers.Statistics;

public class Trans2DOutliersCalc
{
	public void fixOutliers(List<Trans2D> trans)
	{
		try
		{
			Trans2D[] transArray = trans.toArray(new Trans2D[trans.size()]);
			Trans2D[] transNewArray = new Trans2D[transArray.length];
			
			for (int ii = 0; ii < transArray.length; ii++)
			{
				int mw = ii;
				List<Double> winListX = new ArrayList<Double>();
				
				// The window runs from ii - 15 to ii + 14, clipped to the list, and includes the
				// entry itself; entry 0 uses entries 0 to 14, and entry 20 uses 5 to 34.
				for (int jj = Math.max(0, mw - 15); jj < transArray.length && jj < mw + 15; jj++)
				{
					winListX.add((double)transArray[jj].getX());
				}
				double winArrayX[] = new double[winListX.size()];
				for (int kk = 0; kk < winArrayX.length; kk++)
					winArrayX[kk] = winListX.get(kk);
				
				Statistics transWindowStatX = new Statistics(winArrayX);

				double winArrayY[] = yWindow(transArray, ii);
				
				Statistics transWindowStatY = new Statistics(winArrayY);

				double winArrayA[] = angleWindow(transArray, ii);
				
				Statistics transWindowStatA = new Statistics(winArrayA);

				// A component with zero deviation in a window has no outliers, so it is not
				// tested against ">= 0".
				if ((transWindowStatX.getStdDev() > 0 && Math.abs(transArray[ii].getX() - transWindowStatX.getMean()) >= 3 * transWindowStatX.getStdDev()) || 
					(transWindowStatY.getStdDev() > 0 && Math.abs(transArray[ii].getY() - transWindowStatY.getMean()) >= 3 * transWindowStatY.getStdDev()) ||
					(transWindowStatA.getStdDev() > 0 && Math.abs(transArray[ii].getA() - transWindowStatA.getMean()) >= 3 * transWindowStatA.getStdDev())
					)
				{
					transNewArray[ii] = new Trans2D(transWindowStatX.getMean(), transWindowStatY.getMean(), transWindowStatA.getMean(), null);
				}
				else 
					transNewArray[ii] = transArray[ii];
				
			}
			
			// An exception before this point is swallowed and the new array is never copied back,
			// so the caller's list stays unchanged.
			trans.clear();
			for (int ii = 0; ii < transNewArray.length; ii++)
				trans.add(transNewArray[ii]);
		}
		catch (Exception ee)
		{
		}
	}

	/**
	 * Builds the same clipped window as the inline x window in fixOutliers, but over the angles.
	 */
	private static double[] angleWindow(Trans2D[] transArray, int ii)
	{
		int mw = ii;
		List<Double> winList = new ArrayList<Double>();
		
		for (int jj = Math.max(0, mw - 15); jj < transArray.length && jj < mw + 15; jj++)
		{
			winList.add((double)transArray[jj].getA());
		}
		
		double winArray[] = new double[winList.size()];
		for (int kk = 0; kk < winArray.length; kk++)
			winArray[kk] = winList.get(kk);
		
		return winArray;
	}

	private static double[] yWindow(Trans2D[] transArray, int ii)
	{
		int mw = ii;
		List<Double> winList = new ArrayList<Double>();
		
		for (int jj = Math.max(0, mw - 15); jj < transArray.length && jj < mw + 15; jj++)
		{
			winList.add((double)transArray[jj].getY());
		}
		
		double winArray[] = new double[winList.size()];
		for (int kk = 0; kk < winArray.length; kk++)
			winArray[kk] = winList.get(kk);
		
		return winArray;
	}
}
