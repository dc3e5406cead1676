/*
 * Wraps a player image and can surround it with a border so the rotation crop rectangle sits at
 * its place inside a padX by padY frame. addCropPadding replaces the held image and sets
 * paddedCrop, and getImg returns whichever image is current.
 */
package org.op.video.player;

import java.awt.Rectangle;

import javafx.scene.image.Image;

import org.op.tools.fx.FxTools;
import org.op.tools.numbers.Rectangle4d;
import org.op.video.job.jobparts.JobPartRotate;

public class PlayerShowingImage {
	private Image image;
	private boolean paddedCrop = false;

	public PlayerShowingImage(Image img) {
		this.image = img;
	}

	public void addCropPadding(JobPartRotate rpart, int padX) {
		if (rpart.isEnabled() && !rpart.getJob().getOutputSettings().isVideoSwitchWidthAndHeight()) {
			// scale padY by wdh/hgt ratio
			int padY;
			// padY keeps the original aspect ratio, e.g. padX 160 at ratio 16/9 gives padY 90.
			padY = (int) (padX / rpart.getJob().getOriginalAspectRatio());
			// For 90-degree rotation the crop rect is fractional, so its x, y, w and h are scaled
			// by padX and padY to get the border sizes.
			if (rpart.is90()) {
				Rectangle4d r = rpart.getCropRect();
				image = FxTools.copyMakeBorder(image, padX, padY, (int) (r.y * padY), (int) (padX * (1.0 - r.x - r.w)),
						(int) (padY * (1.0 - r.y - r.h)), (int) (r.x * padX));
			} else {
				double xFac = padX / rpart.getJob().getOriginalSize().width;

				// do some scalings for the crop modal
				Rectangle rr = rpart.getRotCropRectCoordinates();
				rr.x = (int) (xFac * rr.x);
				rr.y = (int) (xFac * rr.y);
				rr.height = (int) (xFac * rr.height);
				rr.width = (int) (xFac * rr.width);

				image = FxTools.copyMakeBorder(image, padX, padY, rr.y, (padX - rr.x - rr.width), // right aspect
						(padY - rr.y - rr.height), // bottom aspect
						rr.x);
			}
			paddedCrop = true;
		}
	}

	public Image getImg() {

		return image;
	}

	public boolean isPaddedCrop() {
		return paddedCrop;
	}
}
