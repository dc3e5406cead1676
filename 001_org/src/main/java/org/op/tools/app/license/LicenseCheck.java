package org.op.tools.app.license;

import java.util.ArrayList;
import java.util.List;

import org.KeyHasher;
import org.op.tools.app.JavaApplication;
import org.op.tools.misc.StringTools;

/**
 * Checks a key by rebuilding candidate labels from product name, version range, salt and level,
 * hashing each with KeyHasher and comparing the result to the key.
 */
public class LicenseCheck {
	/**
	 * The empty salt always comes first, so unsalted labels are tried before salted ones for each
	 * version and level pair.
	 */
	private final List<String> salts = new ArrayList<String>();

	final class VersionMatch {
		final int endVersion;
		final int startVersion;
		final int endLevel;
		final int startLevel;
		final String note;
		
		public VersionMatch(int endVersion, int startVersion, int endLevel,
				int startLevel, String note) {
			this.endVersion = endVersion;
			this.startVersion = startVersion;
			this.endLevel = endLevel;
			this.startLevel = startLevel;
			this.note = note;
		}
	}
	
	/**
	 * A null list leaves only the empty salt.
	 */
	public LicenseCheck(List<String> salts) {
		this.salts.clear();
		this.salts.add("");
		if (salts != null)
			this.salts.addAll(salts);
	}

	/**
	 * given a key and version checks for available versions and license level.
	 * @param app licenseable application
	 * @param key to check
	 * @param version of app
	 * @param revokePW password used for hashing the key
	 * @return LicensePermissions
	 */
	public LicensePermissions checkLicense(ILicenseable app, String key, String version, String revokePW) {
		VersionMatch m = findMatch(key, version, revokePW);
		// All fields zero means no candidate label hashed to the key.
		if (m.endLevel == 0 && m.endVersion==0 && m.startLevel == 0 && m.startVersion==0) {
			return new LicensePermissions(true, app.getLicenseTypeNoKey(), null, null, app.getPermissionSetter());
		}
		String note = null;
		if ((m.startVersion > 0 && m.startVersion != m.endVersion) ||
				(m.startLevel > 0 && m.startLevel != m.endLevel) ||
						(m.note != null && m.note.length() > 0)) {
			// Example: version "App 3" with startVersion 2 and an empty note gives "App v2, "
			// followed by the display name of startLevel.
			note = (m.note == null || m.note.length() == 0 ? getProductName(version) + " v" + m.startVersion + ", " + app.getDisplayName(m.startLevel) : m.note);
		}
		int lt = getLicenseType(app, key, version, revokePW);
		// A key counts as an upgrade only when it names one version and one level, or when that
		// side is 0.
		boolean isUpgrade = (m.startVersion==0 || (m.endVersion==m.startVersion)) &&
				(m.startLevel==0 || (m.startLevel==m.endLevel)); 
		return new LicensePermissions(isUpgrade, lt, note, null, app.getPermissionSetter());
	}
	
	/**
	 * Returns the first match over versions 1 to the trailing number and levels 1 to 10. Example:
	 * "App 3" with one extra salt builds 3*3*10*10*2 = 1800 labels before giving up.
	 */
	private VersionMatch findMatch(String key, String version, String revokePW) {
		KeyHasher kh = new KeyHasher();
		int highestVersion = parseTrailingNumber(version);
		String productName = getProductName(version);
		for (int start=1; start <= highestVersion; start++) {
			// at first check for normal key behavior
			for (int end=1; end <= highestVersion; end++) {
				for (int s=1; s < 11; s++) {
					for (int e=1; e < 11; e++) {
						for (String vsalt : salts) {
							String v = buildVersionLabel(productName, start, vsalt, end);
							// A range hash only counts when the salt is empty.
							if (key.equals(KeyHasher.hash(v, formatVersionRange(s, e), revokePW)) && vsalt.length() == 0)
								return new VersionMatch(start, end, s, e, null);
							// legacy key check for differing versions or salted keys
							if (start != end || vsalt.length() > 0) {
								if (key.equals(KeyHasher.hash(v, String.valueOf(s), revokePW)))
									return new VersionMatch(start, 0, s, 0, vsalt);
							}
						}
					}
				}
			}
		}
		return new VersionMatch(0,0,0,0,null);
	}


	/**
	 * Tries li from 0 to 10, with the start version fixed at the trailing number of version, and
	 * returns the first level whose hash equals key.
	 */
	public int getLicenseType(ILicenseable app, String key, String version, String revokePW) {
		KeyHasher kh = new KeyHasher();
		int highestVersion = parseTrailingNumber(version);
		// no version number
		if (highestVersion == 0) return app.getLicenseTypeV0();
		// find license type matching the given key
		for (int li=0; li < 11; li++) {
			for (int ve=1; ve <= highestVersion; ve++) {
				for (int li_nr=1; li_nr < 11; li_nr++) {
					for (String vsalt : salts) {
						String v = buildVersionLabel(version, highestVersion, vsalt, ve);
						String k = KeyHasher.hash(v, formatVersionRange(li, li_nr), revokePW);
						if (k.equals(key)) return li;
					}
				}
			}
		}
		return app.getLicenseTypeNoKey();
	}

	/**
	 * returns the license type of the first key if the key chain allows the upgrade
	 * @param app
	 * @param keys
	 * @param version
	 * @param revokePW
	 * @return int - the license type or the no key license type if not valid
	 */
	public int getLicenseType(ILicenseable app, String[] keys, String version, String revokePW) {
		if (parseTrailingNumber(version) == 0) app.getLicenseTypeV0();
		if (keys == null || keys.length == 0) return app.getLicenseTypeNoKey();
		String actualKey = keys[0];
		if (!needsUpgrade(actualKey, version, revokePW))
			return getLicenseType(app, actualKey, version, revokePW);
		if (keys.length <= 1) return JavaApplication.getApp().getLicenseManager().getLicenseTypeNoKey();
		boolean canUpgrade = true;
		for (int i=0; i < keys.length-1; i++) {
			String from = keys[i];
			String to = keys[i+1];
			boolean valid = false;
			if (canUpgrade) {
				valid = true;
				// follow legacy notes to the closest version
				String key = from;
				String matchVersion = version;
				String foundnote = findMatch(key, matchVersion, revokePW).note;
				// The note must contain 'v'. Example: "Prov2" becomes "Pro v2", which is then
				// matched as a version label.
				while (foundnote != null && foundnote.length() != 0) {	// found a legacy key match
					String newnote = foundnote.substring(0, foundnote.lastIndexOf('v'));
					newnote += " "  + foundnote.substring(foundnote.lastIndexOf('v'));
					matchVersion = newnote;
					key = from;
					foundnote = findMatch(key, matchVersion, revokePW).note;
				} 
				// versions must match
				int sver_from = findMatch(from, matchVersion, revokePW).startVersion;
				int sver_to = findMatch(to, matchVersion, revokePW).endVersion;
				// A value of 0 for sver_to means the next key matched nothing.
				if ((sver_to == 0) || (sver_from > 0 && sver_to != sver_from))
					valid = false;
				// check license levels
				if (valid) {
					int slevel_from = findMatch(from, matchVersion, revokePW).startLevel;
					int slevel_to = findMatch(to, matchVersion, revokePW).endLevel;
					// only if match
					if (slevel_to == 0 || (slevel_from > 0 && slevel_to != slevel_from))
						valid = false;
				}
			}		
			// Once a link fails, canUpgrade stays false, because valid is only set when canUpgrade
			// holds.
			canUpgrade = valid;
		}
		// The last key in the chain must itself not need an upgrade.
		canUpgrade = canUpgrade && !needsUpgrade(keys[keys.length-1], version, revokePW);
		if (canUpgrade)
			return getLicenseType(app, actualKey, version, revokePW);
		else 
			return JavaApplication.getApp().getLicenseManager().getLicenseTypeNoKey();
	}

	/**
	 * Example: (2, 2) gives "2" and (1, 3) gives "1<-3".
	 */
	private static String formatVersionRange(int start, int end) {
		if (start == end) return String.valueOf(start);
		return  String.valueOf(start) + "<-" + end;
	}

	/**
	 * Examples with "App 3": (2, "", 2) gives "App v2", (1, "", 3) gives "App v1<-v3", and salt
	 * "S" gives "App v2<-S" or "App v1<-Sv3".
	 */
	private static String buildVersionLabel(String version, int start, String salt, int end) {
		String prod = getProductName(version);
		if (salt == null || salt.length() == 0) {
			if (start == end)
				return prod + " v" + start;
			else
				return  prod + " v" + start + "<-v" + end;
		} else {
			if (start == end)
				return prod + " v" + start + "<-" + salt;
			else
				return  prod + " v" + start + "<-" + salt + "v" + end;
		}
	}

	/**
	 * Keeps the digits after the last space. With no space, substring(-1) throws and the whole
	 * label is used.
	 */
	private static int parseTrailingNumber(String label) {
		try {
			label = label.substring(label.lastIndexOf(" "));
		} catch (Exception e) {}
		return Integer.parseInt(StringTools.keepNumbers(label));
	}

	/**
	 * Returns the text before the first space, or the whole label when there is no space.
	 */
	private static String getProductName(String label) {
		try {
			return label.substring(0, label.indexOf(' '));
		} catch (Exception e) {}
		return label;
	}
	
	public boolean isRevoked(String key) {
		return false;
	}
	
	/**
	 * returns true if the key matches another version, another level or a legacy note
	 * @param key
	 * @param version
	 * @return
	 */
	private boolean needsUpgrade(String key, String version, String revokePW) {
		// An unmatched key has all fields zero and a null note, so it returns false.
		VersionMatch m = findMatch(key, version, revokePW);
		if (m.endVersion==m.startVersion && m.endLevel==m.startLevel && (m.note == null || m.note.length()==0))
			return false;
		else
			return true;	
	}

}
