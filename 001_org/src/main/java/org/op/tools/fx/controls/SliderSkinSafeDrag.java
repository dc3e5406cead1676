package org.op.tools.fx.controls;

import com.sun.javafx.scene.control.behavior.SliderBehavior;

import java.lang.reflect.Field;

import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Slider;
import javafx.scene.control.skin.SliderSkin;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import org.op.tools.app.JavaApplication;

/**
 * Slider skin that drags the thumb relative to the point where the drag started,
 * logging instead of throwing when the behavior calls fail.
 */
public class SliderSkinSafeDrag extends SliderSkin {

    public static void attach(Slider slider) {
	slider.setSkin(new SliderSkinSafeDrag(slider));
    }

    private final Slider slider;
    StackPane thumb = null;
    double trackLength;
    private double thumbWidth;

    public SliderSkinSafeDrag(Slider slider) {
	super(slider);
	this.slider = slider;
	findThumb(slider);
	if (thumb != null) {
	    final SliderSkinSafeDrag owner = this;
	    // at this point we know the thumb exists, we can use it
	    thumb.setOnMousePressed(new EventHandler<MouseEvent>() {
		@Override
		public final void handle(MouseEvent e) {
		    try {
			getBehavior().thumbPressed(e, 0.0);
			dragStart = thumb.localToParent(e.getX(), e.getY());
			// Stores the value as a 0–1 fraction of the range at press time; a zero-width range
			// divides by zero.
			startFraction = (((Slider) getSkinnable()).getValue() - ((Slider) getSkinnable()).getMin())
				/ (((Slider) getSkinnable()).getMax() - ((Slider) getSkinnable()).getMin());
		    } catch (Exception ex) {
			JavaApplication.log(ex);
		    }
		};
	    });
	    thumb.setOnMouseReleased(new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
		    try {
			getBehavior().thumbReleased(event);
		    } catch (Exception ex) {
			JavaApplication.log(ex);
		    }
		}
	    });
	    thumb.setOnMouseDragged(new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent e) {
		    try {
			if (owner.dragStart == null) {
			    JavaApplication.log("SliderSkinSafeDrag dragStart==null");
			    return;
			}
			Point2D dragPt = thumb.localToParent(e.getX(), e.getY());
			boolean horizontal = ((Slider) getSkinnable()).getOrientation() == Orientation.HORIZONTAL;
			// Vertical sliders grow upward, so the Y offset is negated to raise the value when
			// dragging up.
			double delta = horizontal ? (dragPt.getX() - dragStart.getX()) : -(dragPt.getY() - dragStart.getY());
			getBehavior().thumbDragged(e, startFraction + delta / trackLength);
		    } catch (Exception ex) {
			JavaApplication.log(ex);
		    }
		}
	    });
	}
    }
    double startFraction;

    /**
     * The skin keeps its behavior private since JavaFX 9.
     */
    private SliderBehavior getBehavior() throws ReflectiveOperationException {
	Field behavior = SliderSkin.class.getDeclaredField("behavior");
	behavior.setAccessible(true);
	return (SliderBehavior) behavior.get(this);
    }

    private void findThumb(Parent parent) {
	if (thumb != null) {
	    return;
	}
	for (Node e : parent.getChildrenUnmodifiable()) {
	    // Takes the child whose first style class is "thumb"; a node with no style classes throws
	    // here.
	    if (((String) e.getStyleClass().get(0)).equals("thumb")) { //$NON-NLS-1$
		this.thumb = (StackPane) e;
	    }
	}
    }
    Point2D dragStart;

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
	super.layoutChildren(x, y, w, h);
	findThumb(slider);
	// Track length is the width (the height for a vertical slider) minus the thumb, e.g. 200 wide
	// with a 20 thumb gives 180, so a 90 pixel drag moves the fraction by 0.5.
	boolean horizontal = slider.getOrientation() == Orientation.HORIZONTAL;
	this.thumbWidth = horizontal ? snapSizeX(this.thumb.prefWidth(-1)) : snapSizeY(this.thumb.prefHeight(-1));
	this.trackLength = horizontal ? snapSizeX(w - this.thumbWidth) : snapSizeY(h - this.thumbWidth);
    }
}
