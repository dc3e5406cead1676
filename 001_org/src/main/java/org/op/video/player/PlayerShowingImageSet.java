package org.op.video.player;

import javafx.scene.image.Image;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.video.tools.FxCvTools;

/**
 * this image set also may hold the original Mat, if it is read
 * 
 *
 */
public class PlayerShowingImageSet {
	private final PlayerShowingImage filtered, original;
	/**
	 * if sets, stores the original image in the orig Mat format
	 */
	private JMat originalMat = null;

	public PlayerShowingImageSet(Image original, Image filtered) {
		this.filtered = new PlayerShowingImage(filtered);
		this.original = new PlayerShowingImage(original);

	}

	public PlayerShowingImage getFiltered() {
		return filtered;
	}

	public PlayerShowingImage getOriginal() {
		return original;
	}

	/**
	 * Converted once on first request; synchronized so concurrent callers share one Mat.
	 */
	public synchronized JMat getOriginalMat() {
		if (originalMat == null)
			originalMat = FxCvTools.getMat(original.getImg());
		return originalMat;
	}

	/**
	 * Only call in case that frame is never opened again! Release mat data SAFELY!!
	 */
	public void releaseOrigMat() {
		// Releases only a Mat created by getOriginalMat; the field keeps its reference afterwards.
		CvTools.release(originalMat);
	}
}
