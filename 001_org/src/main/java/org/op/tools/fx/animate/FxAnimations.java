/*
 * Static helpers that animate JavaFX layout, opacity and progress properties to target values over
 * one shared duration. Each method builds key values, puts them in a key frame at
 * ANIMATIONDURATION, adds it to a new Timeline and plays it right away, so calls return before the
 * animation ends. animateOpacity and animateProperties route an optional callback through
 * setOnFinished, which runs it when the timeline completes.
 */
package org.op.tools.fx.animate;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.Region;
import javafx.util.Duration;

public class FxAnimations {

	/**
	 * Shared by every method here; changing it affects all animations started afterwards, since
	 * each key frame reads it when built.
	 */
	public static Duration ANIMATIONDURATION = Duration.millis(300);

	public static void animateAllHeights(Region r, double heightTo) {

		// Pref, min and max move to the same value together, so the region's height is pinned at
		// each step rather than left between differing bounds.
		KeyValue prefHeight = new KeyValue(r.prefHeightProperty(), heightTo);
		KeyValue minHeight = new KeyValue(r.minHeightProperty(), heightTo);
		KeyValue maxHeight = new KeyValue(r.maxHeightProperty(), heightTo);
		KeyFrame key = new KeyFrame(ANIMATIONDURATION, prefHeight, minHeight, maxHeight);

		Timeline timeline = new Timeline();
		timeline.getKeyFrames().add(key);
		timeline.play();
	}

	public static void animateAllWidthsAndOpacity(Control r, double widthTo, double opacityTo) {

		KeyValue prefWidth = new KeyValue(r.prefWidthProperty(), widthTo);
		KeyValue minWidth = new KeyValue(r.minWidthProperty(), widthTo);
		KeyValue maxWidth = new KeyValue(r.maxWidthProperty(), widthTo);
		KeyValue opacity = new KeyValue(r.opacityProperty(), opacityTo);

		KeyFrame key = new KeyFrame(ANIMATIONDURATION, prefWidth, minWidth, maxWidth, opacity);

		Timeline timeline = new Timeline();
		timeline.getKeyFrames().add(key);
		timeline.play();
	}

	/**
	 * animate opacity of all nodes of an array in one keyframe
	 * 
	 * @param opacityTo
	 *            opacity per node; the first one is used for nodes without an own entry
	 * @param runOnEnd
	 *            runs when the animation has finished, may be null
	 */
	public static void animateOpacity(Node[] nodes, double[] opacityTo, Runnable runOnEnd) {

		List<KeyValue> list = new ArrayList<>();

		// Null entries are skipped; a node whose index is beyond opacityTo falls back to
		// opacityTo[0], e.g. three nodes with {1.0, 0.5} animate to 1.0, 0.5 and 1.0. An empty
		// opacityTo throws once a non-null node is reached.
		for (int i = 0; i < nodes.length; i++) {
			if (null != nodes[i]) {
				double o = opacityTo[0];
				if (opacityTo.length > i) {
					o = opacityTo[i];
				}
				list.add(new KeyValue(nodes[i].opacityProperty(), o));
			}
		}

		// All values share one key frame, so every node reaches its target at the same moment;
		// with no non-null nodes the frame is empty.
		KeyFrame key = new KeyFrame(ANIMATIONDURATION, list.toArray(new KeyValue[list.size()]));

		Timeline timeline = new Timeline();
		timeline.setCycleCount(0);
		timeline.setAutoReverse(false);
		timeline.getKeyFrames().addAll(key);

		setOnFinished(timeline, runOnEnd);

		timeline.play();
	}

	public static void animatePrefWidthAndOpacity(Region r, double widthTo, double opacityTo) {

		KeyValue prefWidth = new KeyValue(r.prefWidthProperty(), widthTo);
		KeyValue opacity = new KeyValue(r.opacityProperty(), opacityTo);

		KeyFrame key = new KeyFrame(ANIMATIONDURATION, prefWidth, opacity);

		Timeline timeline = new Timeline();
		timeline.getKeyFrames().add(key);
		timeline.play();
	}

	public static void animateProgress(ProgressBar progress, double to) {

		KeyValue progressTo = new KeyValue(progress.progressProperty(), to);

		KeyFrame key = new KeyFrame(ANIMATIONDURATION, progressTo);

		Timeline timeline = new Timeline();
		timeline.getKeyFrames().add(key);
		timeline.play();
	}

	/**
	 * animate a list of properties to the same value.
	 * 
	 * @param runOnEnd
	 *            runs when the animation has finished, may be null
	 */
	public static void animateProperties(DoubleProperty[] properties, double valueTo, Runnable runOnEnd) {

		List<KeyFrame> list = new ArrayList<>();

		// Each property gets its own key frame, but all frames sit at the same duration, so they
		// finish together.
		for (DoubleProperty p : properties) {
			KeyValue keyvalue = new KeyValue(p, valueTo);
			KeyFrame key = new KeyFrame(ANIMATIONDURATION, keyvalue);
			list.add(key);
		}

		Timeline timeline = new Timeline();
		timeline.getKeyFrames().addAll(list);

		setOnFinished(timeline, runOnEnd);

		timeline.play();
	}

	/**
	 * Sets rather than adds the finished handler, so it replaces any handler already on the
	 * timeline; a null runnable yields a handler that does nothing.
	 */
	public static void setOnFinished(Timeline timeline, final Runnable runOnEnd) {
		timeline.onFinishedProperty().set(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				if (null != runOnEnd) {
					runOnEnd.run();
				}
			}
		});
	}
}
