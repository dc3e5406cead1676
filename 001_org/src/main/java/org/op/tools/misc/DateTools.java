package org.op.tools.misc;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic and the default date format.
 */
public class DateTools {

	public static Date addDays(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Adding rolls over month and year ends; negative days go back.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/**
	 * The format the options store dates in, e.g. "31.12.2024".
	 */
	public static SimpleDateFormat getDefaultSdf() {
		// A new instance on each call, as SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("dd.MM.yyyy");
	}

	/**
	 * The last millisecond of the date's day.
	 */
	public static Date setToEndOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTime();
	}

	/**
	 * The last millisecond of the date's month.
	 */
	public static Date setToEndOfMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// getActualMaximum gives the month's real length, 28 or 29 for February.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return setToEndOfDay(c.getTime());
	}
}
