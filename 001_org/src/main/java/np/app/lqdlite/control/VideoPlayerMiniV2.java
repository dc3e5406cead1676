/*
 * A mini video player whose maximum height is fixed at 110.
 */
package np.app.lqdlite.control;

import np.app.fixflick.control.VideoPlayerMiniV;

public class VideoPlayerMiniV2 extends VideoPlayerMiniV {
	@Override
	public float getMaxPlayerHeight() {
		return 110f;
	}
}
