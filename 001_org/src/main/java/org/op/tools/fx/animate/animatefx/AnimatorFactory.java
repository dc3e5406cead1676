package org.op.tools.fx.animate.animatefx;

import javafx.scene.Node;
import javafx.scene.image.ImageView;

import org.op.tools.fx.animate.ImageAnimator;
import org.op.tools.fx.animate.animatefx.animation.AnimationFX;
import org.op.tools.general.InstanceByName;

/**
 * Builds the animator of a preset, named by its display name as the jobs store it.
 */
public class AnimatorFactory {

	/** For the preset's properties only, such as its duration; the view is a throwaway one. */
	public static ImageAnimator getAnimator(String preset) {
		return getAnimator(preset, false, false, new ImageView());
	}

	/**
	 * @return the animator of the preset on the given view, or null for an unknown preset
	 */
	public static ImageAnimator getAnimator(String preset, boolean extendCanvas, boolean forwardBackward, ImageView imageView) {
		// The preset is matched against display names such as "Fade In Left", not class names; the
		// first match wins.
		for (String animId : AnimationFX.getForIconAnimator()) {
			if (AnimationFX.getDisplayName(animId).equals(preset)) {
				// Built by reflection, so every preset class needs a (Node, boolean) constructor.
				Object animation = InstanceByName.getInstance(animId, null, true, new Object[] { imageView, forwardBackward },
						new Class<?>[] { Node.class, boolean.class });
				return ImageAnimator.getAnimator(animation, extendCanvas);
			}
		}
		// No preset has that display name.
		return null;
	}
}
