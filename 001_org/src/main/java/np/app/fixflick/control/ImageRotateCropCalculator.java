/*
 * Applies drag deltas to a crop rectangle in normalised coordinates, where x, y, w and h run from
 * 0 to 1 across the displayed image. Each method divides pixel deltas by ImageRotateCrop's showing
 * width or height, clamps the rectangle, and stores it in the rotate job part when one exists.
 * Drags keep a minimum side of 0.15 unless a locked aspect ratio caps the width further.
 */
package np.app.fixflick.control;

import org.op.tools.numbers.MathTools;
import org.op.tools.numbers.Rectangle4d;

public class ImageRotateCropCalculator {
    final ImageRotateCrop imageRotateCrop;

    public ImageRotateCropCalculator(ImageRotateCrop imageRotateCrop) {
		super();
		this.imageRotateCrop = imageRotateCrop;
	}
    
    /**
     * Recomputes the height from the width as h = w / aspectRatio * originalAspectRatio; example:
     * w 0.5, ratio 2 and original ratio 1.5 give h 0.375. A clone is changed and stored, so the
     * part's rectangle is replaced rather than edited.
     */
    public void adjustAspectRatio() {
		// adjust also aspect ratio because locked
		if (null != imageRotateCrop.getRotateJobPart() && imageRotateCrop.getRotateJobPart().isAspectRatioLocked()) {
			Rectangle4d r = imageRotateCrop.getRotateJobPart().getCropRect().clone();
			r.h = r.w / imageRotateCrop.getAspectRatio() * imageRotateCrop.getRotateJobPart().getJob().getOriginalAspectRatio();
			imageRotateCrop.getRotateJobPart().setCropRect(r);
		}
	}
    
    /**
     * Height stays at least 0.15 and the bottom edge never passes 1. Example: showing height 400,
     * y 0.2, h 0.5 and dy 200 give h 1.0, cut to 0.8.
     */
    final void resizeBottom(double dy, Rectangle4d r) {
		double normDy = dy / imageRotateCrop.getImageShowingHeight();
		r.h += normDy;
		r.h = Math.max(.15, r.h);
		if (r.h > 1 - r.y) {
			r.h = 1 - r.y;
		}
		if (null != imageRotateCrop.getRotateJobPart()) {
			imageRotateCrop.getRotateJobPart().setCropRect(r);
		}
	}

	/**
	 * Moves the left edge while the right edge stays; dxNorm is capped so the width cannot fall
	 * below 0.15. If x turns negative, the width becomes the old right edge. Example: x 0.1, w 0.5
	 * and dxNorm -0.2 give x -0.1, then w 0.6 and x 0.
	 */
	final void resizeLeft(double dx, Rectangle4d r, boolean doAdjustAspectRatio) {
		// adjust also aspect ratio because locked
		if (imageRotateCrop.isAspectRatioLocked() && doAdjustAspectRatio) {
			double dxNorm = Math.min(dx / imageRotateCrop.getImageShowingWidth(), r.w - .15);
			// largest width that keeps the locked aspect ratio
			double maxW = r.h * imageRotateCrop.getAspectRatio() / imageRotateCrop.getRotateJobPart().getJob().getOriginalAspectRatio();
			r.x += dxNorm;
			if (r.x > 0) {
				r.w -= dxNorm;
			} else {
				r.w = r.x - dxNorm + r.w;
			}
			// The width is clamped to between 0 and maxW, the width that matches the current
			// height.
			r.w = MathTools.clamp(r.w, 0, maxW);
		} else {
			double dxNorm = Math.min(dx / imageRotateCrop.getImageShowingWidth(), r.w - .15);
			r.x += dxNorm;
			if (r.x > 0) {
				r.w -= dxNorm;
			} else {
				r.w = r.x - dxNorm + r.w;
				r.x = 0;
			}
		}
		if (null != imageRotateCrop.getRotateJobPart()) {
			imageRotateCrop.getRotateJobPart().setCropRect(r);
		}
	}

	/**
	 * Moves the right edge with the left edge fixed; unlocked, the width stays between 0.15 and 1
	 * - x. Example: showing width 500, x 0.3, w 0.4 and dx 250 give w 0.9, cut to 0.7.
	 */
	final void resizeRight(double dx, Rectangle4d r, boolean doAdjustAspectRatio) {
		if (imageRotateCrop.isAspectRatioLocked() && doAdjustAspectRatio) {
			double dxNorm = Math.max(dx / imageRotateCrop.getImageShowingWidth(), .15 - r.w);
			// largest width that keeps the locked aspect ratio
			double maxW = r.h * imageRotateCrop.getAspectRatio() / imageRotateCrop.getRotateJobPart().getJob().getOriginalAspectRatio();
			r.w += dxNorm;
			if (r.x + r.w > 1) {
				r.w = 1 - r.x;
			}
			r.w = MathTools.clamp(r.w, 0, maxW);
		} else {
			double dxNorm = dx / imageRotateCrop.getImageShowingWidth();
			r.w += dxNorm;
			r.w = Math.max(.15, r.w);
			r.w = Math.min(r.w, 1 - r.x);
		}
		if (null != imageRotateCrop.getRotateJobPart()) {
			imageRotateCrop.getRotateJobPart().setCropRect(r);
		}
	}

	/**
	 * Moves the top edge with the bottom edge fixed, like resizeLeft: normDy is capped to keep
	 * height at least 0.15, and a negative y is reset to 0 with the height reaching the old bottom
	 * edge.
	 */
	final void resizeTop(double dy, Rectangle4d r) {
		double normDy = Math.min(dy / imageRotateCrop.getImageShowingHeight(), r.h - .15);
		r.y += normDy;
		if (r.y > 0) {
			r.h -= normDy;
		} else {
			r.h = r.y - normDy + r.h;
			r.y = 0;
		}
		if (null != imageRotateCrop.getRotateJobPart()) {
			imageRotateCrop.getRotateJobPart().setCropRect(r);
		}
	}

	final void moveCrop(double dx, double dy, Rectangle4d r) {
		// Example: showing width 400, w 0.3 and x 0.6 with dx 80 give x 0.8, clamped to 0.7.
		double normDx = dx / imageRotateCrop.getImageShowingWidth();
		double normDy = dy / imageRotateCrop.getImageShowingHeight();
		r.x += normDx;
		r.y += normDy;
		// Both edges are clamped, so the crop stays inside the image.
		r.x = Math.max(0, Math.min(r.x, 1 - r.w));
		r.y = Math.max(0, Math.min(r.y, 1 - r.h));
		if (null != imageRotateCrop.getRotateJobPart()) {
			imageRotateCrop.getRotateJobPart().setCropRect(r);
		}
	}
	
}
