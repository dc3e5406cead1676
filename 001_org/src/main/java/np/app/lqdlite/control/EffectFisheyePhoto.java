/*
 * Image-only fisheye variant. It sets the default output quality to 90, and `EffectBase` turns
 * video off in `FileMetaReader` because `isHandleVideo` returns false.
 */
package np.app.lqdlite.control;

import org.op.opencv.profile.ICamNameValidChecker;
import org.op.video.job.codec.OutputCodec;

public class EffectFisheyePhoto extends EffectFisheye {

	public EffectFisheyePhoto() {
		OutputCodec.DEFAULT_QUALITY = 90;
	}
	
	@Override
	protected ICamNameValidChecker getValidCamNameChecker() {
		// The null return is stored by the `EffectFisheye` constructor as the fisheye panel's
		// default checker.
		return null;
	}
	
	@Override
	public boolean isHandleImage() {
		return true;
	}

	@Override
	public boolean isHandleVideo() {
		return false;
	}
}
