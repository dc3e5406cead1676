package org.op.video.player;

import javafx.scene.image.Image;

import org.op.video.tools.FxCvTools;
import org.opencv.core.Mat;

public class CachedFrame {

	private final Image filteredImage;
	private final Integer frameIndex;
	private final Image image;
	/**
	 * Stays -1 until a getter is called; FramesCache only evicts frames with a positive lastUse,
	 * so a frame that was never shown is never evicted.
	 */
	private long lastUse = -1;

	/**
	 * output multiply factor (when a frame is copied, this value is the count of
	 * that same filtered frame. 0 means, that frame is a copy and should not be
	 * showed)
	 */
	private final int outMultiplyCount;

	public CachedFrame(int frameIndex, Mat image, Mat filteredImage, int outMultiplyCount) {
		super();
		this.outMultiplyCount = outMultiplyCount;
		this.frameIndex = frameIndex;
		// The original Mat becomes the plain image and the second Mat the filtered one; both are
		// converted here, before the caller releases them.
		this.image = FxCvTools.getImage(image);
		this.filteredImage = FxCvTools.getImage(filteredImage);

	}

	public Image getFilteredFrame() {
		lastUse = System.currentTimeMillis();

		return filteredImage;
	}

	public Image getFrame() {
		lastUse = System.currentTimeMillis();

		return image;
	}

	public Integer getFrameIndex() {
		return frameIndex;
	}

	public long getLastUse() {
		return lastUse;
	}

	public int getOutMultiplyCount() {
		return outMultiplyCount;
	}
}
