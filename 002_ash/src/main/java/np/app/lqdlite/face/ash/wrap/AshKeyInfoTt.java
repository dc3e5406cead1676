/*
 * Supplies the key id, secret and version for whichever of five known applications is running. The
 * constructor fills a map keyed by the application-name constants. Each getter looks up the
 * current application name again on every call and returns one field of the matching entry.
 */
package np.app.lqdlite.face.ash.wrap;

import java.util.HashMap;

import np.app.fixflick.FxApp;

import org.op.tools.app.IAppCustomKeyInfo;

public class AshKeyInfoTt implements IAppCustomKeyInfo {
	
	public static final String APP_FILTERS = "Ashampoo Video Filters and Exposure";
	public static final String APP_DEFLICKER = "Ashampoo Video Deflicker";
	public static final String APP_STAB = "Ashampoo Video Stabilization";
	public static final String APP_FISHEYE = "Ashampoo Video Fisheye Removal";
	public static final String APP_TILTSHIFT = "Ashampoo Video Tilt-Shift";
	
	/**
	 * Immutable holder for one application's three key values.
	 */
	private class KeyInfo {
		final String keyId;
		final String keySecret;
		final String keyVersion;
		KeyInfo(String keyId, String keySecret, String keyVersion) {
			super();
			this.keyId = keyId;
			this.keySecret = keySecret;
			this.keyVersion = keyVersion;
		}
	}
	
	/**
	 * Keys are the exact name strings; the face class matches names ignoring case, but this lookup
	 * does not.
	 */
	private final HashMap<String, KeyInfo> keyInfoByAppNames = new HashMap<>();
	
	public AshKeyInfoTt() {
		
		// All five entries use version "A" and differ only in id and secret.
		keyInfoByAppNames.put(AshKeyInfoTt.APP_FISHEYE, new KeyInfo("VFR1", "YOUR_KEY_SECRET_FISHEYE", "A"));
		keyInfoByAppNames.put(AshKeyInfoTt.APP_STAB, new KeyInfo("VS01", "YOUR_KEY_SECRET_STAB", "A"));
		keyInfoByAppNames.put(AshKeyInfoTt.APP_DEFLICKER, new KeyInfo("VD01", "YOUR_KEY_SECRET_DEFLICKER", "A"));
		keyInfoByAppNames.put(AshKeyInfoTt.APP_FILTERS, new KeyInfo("VOXE", "YOUR_KEY_SECRET_FILTERS", "A"));
		keyInfoByAppNames.put(AshKeyInfoTt.APP_TILTSHIFT, new KeyInfo("VOTS", "YOUR_KEY_SECRET_TILTSHIFT", "A"));
	}
	
	@Override
	public String getKeyId() {
		return getKeyInfo().keyId;
	}

	private KeyInfo getKeyInfo() {
		// The name comes from FxApp rather than JavaApplication. A name that is not in the map
		// returns null here, and the getters then throw a NullPointerException.
		String appname = FxApp.getApp().getAppDesc().appName;
		return keyInfoByAppNames.get(appname);
	}

	@Override
	public String getKeySecret() {
		return getKeyInfo().keySecret;
	}

	@Override
	public String getKeyVersion() {
		return getKeyInfo().keyVersion;
	}
	
}
