/*
 * Integer codes for the four zoom modes: fit, fill, 100% and 200%.
 */
package np.app.fixflick.control;

public class ZoomLevels {
	public static final int ZOOM_FIT = 0;
	public static final int ZOOM_FILL = 1;
	public static final int ZOOM_100 = 2;
	public static final int ZOOM_200 = 3;

}
