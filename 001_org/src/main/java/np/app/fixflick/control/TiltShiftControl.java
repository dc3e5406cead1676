/*
 * Drives an on-image tilt-shift overlay: three rotated HBoxes show the band, and three button
 * groups drag its position, angle and size. Dragging only fills the pending offsets dragOffset,
 * angleOffset and sizeOffset, which updateUi adds to the job part's stored values for display.
 * Releasing any button commits them into the JobPartTiltShift, clears them and requests a delayed
 * filter refresh. setImage keeps the current Image2Process in i2p and subscribes once to its job's
 * data changes to redraw. Buttons are wired only by initialize.
 */
package np.app.fixflick.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

import np.app.fixflick.control.filterpanels.ITiltShiftControllable;

import org.ImagePreviewControl;
import org.op.opencv.CvTools;
import org.op.tools.fx.FxTools;
import org.op.tools.numbers.MathTools;
import org.op.tools.observers.Delegs;
import org.op.video.job.jobparts.JobPartTiltShift;
import org.op.video.processor.Image2Process;
import org.op.video.tools.FxCvTools;
import org.opencv.core.Mat;

/**
 * Combination of JavaFX controller and logic for tilt-shift adjustments
 *
 */
public class TiltShiftControl extends ImagePreviewControl {

	/**
	 * Pending centre-button drag in scene pixels, committed as a fraction of the shown image size
	 * on release.
	 */
	private Point                     dragOffset  = new Point();

	/**
	 * Pending size change as a fraction of the shown image width. It is negative when the drag
	 * moves toward the band centre.
	 */
	private double                    sizeOffset  = 0.0;

	/**
	 * Pending rotation in degrees, half a degree per pixel of horizontal drag.
	 */
	private double                    angleOffset = 0.0;

	/**
	 * Set on mouse press, and drag offsets are measured from the scene point.
	 */
	final Point                       pressScenePoint = new Point();
	final Point                       pressLocalPoint = new Point();

	ITiltShiftControllable            controllable    = null;

	public TiltShiftControl(final ITiltShiftControllable controllable) {
		this.controllable = controllable;
	}

	@Override
	protected ImageView getImageView() {
		return controllable.getTiltShiftImg();
	}

	private boolean observerAdded = false;

	/**
	 * Any exception while reading the job parts yields null, and callers skip their work on null.
	 */
	final JobPartTiltShift getJobPartTiltShift() {
		JobPartTiltShift tilt = null;
		try {
			tilt = i2p.getJobParts().getTiltShift();
		} catch (final Exception exc) {}
		return tilt;
	}

	private void bindButtons(final Button btns[], final Delegs.IntIntObserver observer) {

		final EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {

			@Override
			public void handle(final MouseEvent event) {
				final MouseEvent me = (MouseEvent) event;

				final JobPartTiltShift js = getJobPartTiltShift();
				if (null != js) {
					pressScenePoint.x = me.getSceneX();
					pressScenePoint.y = me.getSceneY();

					final Point2D lp = controllable.getTiltShiftImg().sceneToLocal(pressScenePoint.x, pressScenePoint.y);

					pressLocalPoint.x = lp.getX();
					pressLocalPoint.y = lp.getY();
				}
			}
		};

		final EventHandler<MouseEvent> draggedHandler = new EventHandler<MouseEvent>() {

			@Override
			public void handle(final MouseEvent event) {
				final MouseEvent me = (MouseEvent) event;

				double offX = me.getSceneX() - pressScenePoint.x;
				double offY = me.getSceneY() - pressScenePoint.y;

				observer.invoke((int) offX, (int) offY);

			}
		};

		final EventHandler<MouseEvent> releasedHandler = new EventHandler<MouseEvent>() {

			@Override
			public void handle(final MouseEvent event) {
				JobPartTiltShift spts;
				if ((spts = getJobPartTiltShift()) != null) {
					// The pixel drag becomes a fraction of the shown image and is added to the
					// stored position. For example, width 400, drag 100 and x 0.5 give 0.75, which
					// is then clamped to 0..1.
					double x = dragOffset.x / getImageShowingWidth() + spts.getX();
					double y = dragOffset.y / getImageShowingHeight() + spts.getY();

					spts.setX(MathTools.clamp(x, 0, 1));
					spts.setY(MathTools.clamp(y, 0, 1));

					double angle = spts.getAlpha() + TiltShiftControl.this.angleOffset;

					// Angles above 180 are brought down by 180, e.g. 170 plus 30 gives 200, stored
					// as 20.
					while (angle > 180) {
						angle -= 180;
					}

					spts.setAlpha(angle);
					spts.setSize(MathTools.clamp(spts.getSize() + TiltShiftControl.this.sizeOffset, 0, 1));

				}

				// Offsets are cleared even when no job part exists, so updateUi then shows only
				// the stored values.
				dragOffset.x = 0;
				dragOffset.y = 0;
				angleOffset = 0;
				sizeOffset = 0;
				controllable.getEditor().updateFilterCacheAndShowCurrentFrameDelayed();
				updateUi();
			}
		};

		for (final Button btn : btns) {
			btn.addEventHandler(MouseEvent.MOUSE_PRESSED, pressedHandler);
			btn.addEventHandler(MouseEvent.MOUSE_DRAGGED, draggedHandler);
			btn.addEventHandler(MouseEvent.MOUSE_RELEASED, releasedHandler);
		}
	}

	public void initialize() {

		bindButtons(new Button[] {controllable.getBtnTsLeft(), controllable.getBtnTsRight()}, new Delegs.IntIntObserver() {
			@Override
			public void invoke(final int offX, final int offY) {
				// Only horizontal drag rotates: 40 pixels to the right adds 20 degrees.
				TiltShiftControl.this.angleOffset = offX * 0.5;
				updateUi();
			}
		});

		bindButtons(new Button[] {controllable.getBtnTsTop(), controllable.getBtnTsBottom()}, new Delegs.IntIntObserver() {

			@Override
			public void invoke(final int offX, final int offY) {
				final JobPartTiltShift js = getJobPartTiltShift();

				// Drag length divided by the shown width, e.g. a (0,40) drag on a 400-wide image
				// gives 0.1.
				TiltShiftControl.this.sizeOffset = Math.sqrt(offX * offX + offY * offY);
				TiltShiftControl.this.sizeOffset /= getImageShowingWidth();

				final double d1 = Math.sqrt(Math.pow(pressLocalPoint.x - js.getX() * getImageShowingWidth(), 2) + Math.pow(pressLocalPoint.y - js.getY() * getImageShowingHeight(), 2));
				final double d2 = Math.sqrt(Math.pow(pressLocalPoint.x + offX - js.getX() * getImageShowingWidth(), 2) + Math.pow(pressLocalPoint.y + offY - js.getY() * getImageShowingHeight(), 2));

				// If the dragged point ends closer to the band centre than the press point did,
				// the size shrinks instead of growing.
				if (d2 < d1) {
					sizeOffset = -sizeOffset;
				}

				updateUi();
			}
		});

		bindButtons(new Button[] {controllable.getBtnTsCenter()}, new Delegs.IntIntObserver() {

			@Override
			public void invoke(final int offX, final int offY) {
				dragOffset.x = offX;
				dragOffset.y = offY;
				updateUi();
			}
		});
	}

	public void setImage(final Image2Process image) {

		Mat imgDsp = null;
		try {
			// When isUpdatingFilters is set, this call only clears the flag and returns, leaving
			// i2p and the view unchanged.
			if (isUpdatingFilters) {
				isUpdatingFilters = false;
				return;
			}

			i2p = image;

			// Only the job of the first image set gets this observer, and it forwards redraws to
			// the UI thread.
			if (!observerAdded) {
				observerAdded = true;

				i2p.getJob().observersDataChanged.add(new Delegs.VoidObserver() {

					@Override
					public void invoke() {
						FxTools.runInUiThread(new Runnable() {
							@Override
							public void run() {
								updateUi();
							}
						});
					}
				});
			}

			if (controllable.isSetImage()) {
				imgDsp = CvTools.clone(i2p.getMat());
				imgDsp = downsizeMat(imgDsp);
				final Image imgFx = FxCvTools.getImage(imgDsp);

				getImageView().setImage(imgFx);
			}
		} finally {
			CvTools.release(imgDsp);
		}
	}

	public void updatePreview(final Image2Process im) {

		try {
			// The cut section is applied before the image is shown. Any exception in this method
			// is swallowed.
			im.setCutSection(controllable.getCutSection());

			setImage(im);
			updateUi();
		} catch (final Exception exc) {}
	}

	final void updateUi() {

		final JobPartTiltShift js = getJobPartTiltShift();

		if (null != js) {

			controllable.getHboxTiltShift1().setRotate(js.getAlpha() + angleOffset);
			controllable.getHboxTiltShift2().setRotate(js.getAlpha() + angleOffset);
			controllable.getHboxTiltShift3().setRotate(js.getAlpha() + angleOffset);

			// Translation is relative to the image centre: width 400, x 0.75 and no drag give 100
			// pixels to the right.
			final double tsx = getImageShowingWidth() * (js.getX() - 0.5) + dragOffset.x;
			final double tsy = getImageShowingHeight() * (js.getY() - 0.5) + dragOffset.y;

			controllable.getHboxTiltShift1().setTranslateX(tsx);
			controllable.getHboxTiltShift1().setTranslateY(tsy);

			controllable.getHboxTiltShift2().setTranslateX(tsx);
			controllable.getHboxTiltShift2().setTranslateY(tsy);

			controllable.getHboxTiltShift3().setTranslateX(tsx);
			controllable.getHboxTiltShift3().setTranslateY(tsy);

			double size = js.getSize() + TiltShiftControl.this.sizeOffset;

			// The display clamp is 0.01 to 0.99, narrower than the 0 to 1 used when committing on
			// release.
			size = MathTools.clamp(size, 0.01, 0.99);

			// The top and bottom buttons sit size times the shown height away from the band, e.g.
			// size 0.2 and height 300 give 60 pixels.
			controllable.getBtnTsTop().setTranslateY(-size * getImageShowingHeight());
			controllable.getBtnTsBottom().setTranslateY(size * getImageShowingHeight());

		}

	}
}
