/*
 * Derives a trial expiry from a start date saved in the option store on first use.
 */
package org.op.tools.app.license2;

import java.util.Date;

import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.misc.DateTools;

public class TrialPeriodCheckerLocal {
	public Date getTrial() {
		return getTrial(48, 14);
	}
	
	/**
	 * The first call writes the current date under optionKey, so later calls keep returning the
	 * same expiry; with days = 14 it is the end of the day fourteen days after that first call.
	 */
	public Date getTrial(int optionKey, int days) {
		if (AppOptionsStore.getInstance().getOption(optionKey) == null)
			AppOptionsStore.getInstance().saveNowAsDefaultDateString(optionKey);
		Date currdate = AppOptionsStore.getInstance().getDateFromDateString(optionKey, 0);
		return DateTools.setToEndOfDay(DateTools.addDays(currdate, days));
	}
}
