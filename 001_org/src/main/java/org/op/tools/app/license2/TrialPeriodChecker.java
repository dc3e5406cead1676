/*
 * Works out the trial expiry from a web service keyed by SHA-256 hashes of the machine's MAC ids,
 * falling back to a locally stored start date. getTrialWeb asks for an existing trial per id, then
 * starts one, then uses the local date. extendTrial asks the same service to lengthen a trial the
 * server marks extendable. Every request goes to the URL from the "urltrialcheck" string resource,
 * and each reply is parsed by TrialStatus.
 */
package org.op.tools.app.license2;

import java.util.Date;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.client.methods.HttpGet;
import org.op.tools.app.JavaApplication;
import org.op.tools.macid.MacId;
import org.op.tools.misc.DateTools;
import org.op.tools.web.HttpRequestHelper;

public class TrialPeriodChecker {
	/**
	 * Expiry date plus whether the server allows extending; expire is null when a reply could not
	 * be parsed.
	 */
	public class TrialStatus {
		public final Date expire;
		public final boolean extendable;	
		
		public TrialStatus(Date expire, boolean extendable) {
			super();
			this.expire = expire;
			this.extendable = extendable;
		}
		/**
		 * Parses "seconds;flag": expiry is the end of the day fourteen days after that epoch
		 * second, and any flag above 0 means extendable. A reply without ";flag" throws after the
		 * date is computed, so the catch resets expire to null and extendable to false.
		 */
		public TrialStatus(String readableTimeExtendable) {
			int extendable = 0;
			Date d = null;
			try {
				String[] parts = readableTimeExtendable.trim().split(";");
				long ts = Long.parseLong(parts[0].trim());
				d = DateTools.setToEndOfDay(DateTools.addDays(new Date(1000l*ts),14));;
				extendable = Integer.parseInt(parts[1].trim());
			} catch (Exception e) {
				JavaApplication.log("TrialStatus parse:" + e.getMessage());
				d = null;
				extendable = 0;
			}
			this.expire = d;
			this.extendable = extendable > 0;
		}
	}

	
	/**
	 * null on error
	 * @return
	 */
	public TrialStatus extendTrial() {
		MacId mid = new MacId();
		for (String mac : mid.getMacIds()) {
			TrialStatus status = fetchTrialStatus(mac);
			if (status != null && status.extendable) {
				try {
					String url = JavaApplication.getApp().getString("urltrialcheck");
					// Only the uppercase SHA-256 hex of the MAC id goes into the query string.
					String hex =  DigestUtils.sha256Hex(mac).trim().toUpperCase();
					JavaApplication.log("Trial: extend for: " + hex);
					url += "?uid=" + hex + "&start=extend&pwd=YOUR_PASSWORD";
					HttpRequestHelper h = new HttpRequestHelper();
					HttpGet r =  (HttpGet) h.GetRequest(url, false);
					String s = h.executeRequest(h.getClient(), r);
					s = s.trim();
					TrialStatus ret = new TrialStatus(s);
					JavaApplication.log("Trial: EXTENDED = " + ret.expire);
					return ret;
				} catch (Exception e) {
					JavaApplication.log("Trial: could not extend trial.");
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * returns null on error
	 * @param mac
	 * @return
	 */
	private  TrialStatus fetchTrialStatus(String mac) {
		try {
			String url = JavaApplication.getApp().getString("urltrialcheck");
			String hex =  DigestUtils.sha256Hex(mac).trim().toUpperCase();
			url += "?uid=" + hex + "&pwd=YOUR_PASSWORD";
			JavaApplication.log("Trial: retrieve for: " + hex);
			HttpRequestHelper h = new HttpRequestHelper();
			HttpGet r =  (HttpGet) h.GetRequest(url, false);
			String s = h.executeRequest(h.getClient(), r);
			TrialStatus ret = new TrialStatus(s);
			JavaApplication.log("Trial: expiry = " + ret.expire);
			return ret;
		} catch (Exception e) {
			JavaApplication.log("Trial: could not retrieve.");
			return null;
		}
	}

	/**
	 * returns saved option value.
	 * @return
	 */
	public TrialStatus getTrialLocal() {		
		// Uses option key 68 and 14 days; a local trial is never extendable.
		TrialPeriodCheckerLocal tpc = new TrialPeriodCheckerLocal();
		Date d = tpc.getTrial(68, 14);
		return new TrialStatus(d,false);
	}
	
	/**
	 * checks for web based trial dates, starts a web trial if none found
	 * and falls back to the locally stored date.
	 * @return
	 */
	public TrialStatus getTrialWeb() {		
		// The first id with a known expiry wins; a status with null expire is skipped.
		MacId mid = new MacId();
		for (String mac : mid.getMacIds()) {
			TrialStatus status = fetchTrialStatus(mac);
			if (status != null && status.expire != null)
				return status;
		}
		// startTrial returns null only on an exception, so the local fallback runs just when the
		// start request fails.
		TrialStatus status = startTrial();
		if (status != null) return status;
		// use local if mac id or trial cannot be retrieved
		TrialPeriodCheckerLocal tpc = new TrialPeriodCheckerLocal();
		Date d = tpc.getTrial(68, 14);
		return new TrialStatus(d,false);
	}

	public boolean isExtendable() {
		return false;
	}
	
	/**
	 * With no MAC ids, no request is sent and the trial lasts to the end of the current month;
	 * otherwise only the first id is registered.
	 */
	private TrialStatus startTrial() {
		MacId mid = new MacId();
		List<String> ids = mid.getMacIds();
		if (ids.size() == 0) 
			return new TrialStatus(DateTools.setToEndOfMonth(new Date()), false);
		String id = ids.get(0);
		try {
			String url = JavaApplication.getApp().getString("urltrialcheck");
			String hex =  DigestUtils.sha256Hex(id).trim().toUpperCase();
			JavaApplication.log("Trial: start for: " + hex);
			url += "?uid=" + hex + "&start=trial&pwd=YOUR_PASSWORD";
			HttpRequestHelper h = new HttpRequestHelper();
			HttpGet r =  (HttpGet) h.GetRequest(url, false);
			String s = h.executeRequest(h.getClient(), r);
			s = s.trim();
			TrialStatus ret = new TrialStatus(s);
			JavaApplication.log("Trial: STARTED = " + ret.expire);
			return ret;
		} catch (Exception e) {
			JavaApplication.log("Trial: could not start trial.");
			return null;
		}
	}



}
