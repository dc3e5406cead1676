/*
 * Checks license keys in two independent ways. isSpecialOrPromoLicense accepts keys built from the
 * application's own name and version. isValidKey brute-forces a numbered series of SHA-256 digests
 * per product code. Results of isValidKey are kept in two static lists shared by every instance,
 * so a key is searched for at most once per JVM in either outcome.
 */
package org.op.tools.app.license2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.codec.digest.DigestUtils;
import org.op.tools.app.JavaApplication;
import org.op.tools.misc.StringTools;

public class KeyChecker {
	/**
	 * Upper bound on the counter tried per code, so one failed lookup costs codes.length × 250000
	 * digests.
	 */
	public static final int MAXCOUNT = 250000;
	/**
	 * Copy-on-write lists let concurrent callers read the caches without locking.
	 */
	private static List<String> failedKeys = new CopyOnWriteArrayList<String>();
	private static List<String> validKeys = new CopyOnWriteArrayList<String>();
	
	/**
	 * A key passes only if, once upper-cased, it starts with the fixed prefix, contains the
	 * version's digits, and contains the first six hex characters of SHA-256("appName
	 * appVersion"). Null keys become "NULL" and fail the prefix test; any exception is logged and
	 * yields false.
	 */
	public boolean isSpecialOrPromoLicense(JavaApplication app, String key) {
		try {
			key = String.valueOf(key).toUpperCase();
			if (!key.startsWith("SPK")) return false;
			String vk = StringTools.keepNumbers(app.getAppDesc().appVersion);
			if (!key.contains(vk)) return false;
		    String hex = DigestUtils.sha256Hex(app.getAppDesc().appName + " " + app.getAppDesc().appVersion).toUpperCase(); 
		    String subkey = hex.substring(0, 6);
		    if (key.contains(subkey)) return true;
		} catch (Exception e) {
			JavaApplication.log(e);
		}
		return false;
	}
	
	/**
	 * Keys are trimmed and upper-cased to compare against the upper-case hex digests; the cache
	 * lookups do not depend on which codes are passed.
	 */
	public boolean isValidKey(final String[] codes, String key) {
		String digest = null;
		key = String.valueOf(key).toUpperCase().trim();
		if (failedKeys.contains(key))
			return false;
		if (validKeys.contains(key))
			return true;
		// try key
    	for (String code:codes) {
    		// Tries counters 0, 1, 2, … until a digest matches; a null codes array throws here,
    		// after the cache checks.
    		for (int i=0; i < MAXCOUNT; i++) {
    			digest = getValue(code, i);
    			if (digest.equals(key)) {
    				validKeys.add(digest);
    				return true;
    			}
    		}
    	}
    	failedKeys.add(key);
    	return false;
	}

	/**
	 * Digest of prefix + "_cnt_" + cnt, as 64 upper-case hex characters.
	 */
	private static String getValue(String prefix, int cnt) {
		String hex = DigestUtils.sha256Hex(prefix + "_cnt_" + cnt).toUpperCase(); 
	    return hex;
	}

}
