/*
 * Shows one still image and plays a looping preset animation on it, over a backdrop set from the
 * colour-map and output-codec settings. Filters and job updates do nothing until an editor is set.
 * setEditor subscribes to the job's change and reset observers, and they call updateFromJob to
 * refresh the backdrop, the play button and the layout. The animator field doubles as the playing
 * flag: runAnimation sets it and calls itself after each pass until the loop count is reached, and
 * stopAnimation clears it. updateLayout sizes the border pane's side panes to centre the image and
 * make room for a canvas extension.
 */
package np.app.fixflick.control;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.animate.FrameHandlerNull;
import org.op.tools.fx.animate.ImageAnimator;
import org.op.tools.fx.animate.animatefx.AnimatorFactory;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.SemaphoreTools;
import org.op.video.job.codec.OutputCodec;
import org.op.video.job.jobparts.JobPartAnimate;
import org.op.video.job.jobparts.JobPartColorMap;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class IconAnimatorPreview extends PhotoPreview {

	@FXML
	public Button fxBtnCrop;
	@FXML
	public Button fxBtnPlay;
	@FXML
	public HBox fxHbZoom;
	@FXML
	public HBox fxHbPreview;
	@FXML
	public HBox fxHbCanvasBackground;
	@FXML
	public StackPane fxStackPhotoBg;

	@FXML
	public BorderPane fxBorderPane;

	/**
	 * Counts completed animation passes since the last playAnimation call, checked against the
	 * requested loop count in runAnimation's completion callback.
	 */
	private int frameCount = 0;
	/**
	 * When false, pressing the button during playback only swaps the button id and leaves the
	 * animation running; it is set from playAnimation's second argument.
	 */
	private boolean resetOnStop = true;
	/**
	 * Non-null while an animation runs; isPlayingAnimation reads it and stopAnimation sets it back
	 * to null.
	 */
	private ImageAnimator animator = null;
	/**
	 * Invoked each time playback starts or stops, so other controls can follow the playing state.
	 */
	public List<Delegs.VoidObserver> obsPlayingAnimation = new ArrayList<>();

	private IEditor editor;

	@Override
	protected void applyFilters() {
		// Skips all work until an editor is set and reports its initialisation as finished.
		if (editor == null || !editor.isInitFinished()) {
			return;
		}
		updateCanvasBackground();
		super.applyFilters();
	}

	/**
	 * Downsizing is off for this preview, so the scaled mat is a full-size clone, made only while
	 * originalMatScaled is still null and under scaleLock.
	 */
	@Override
	protected void calcScaledMat() {
		if (CvTools.isEmpty(getOriginalMat())) {
			return;
		}
		try {
			if (SemaphoreTools.acquire(scaleLock) && originalMatScaled == null) {
				originalMatScaled = CvTools.clone(getOriginalMat());
			}
		} finally {
			// release access
			scaleLock.release();
		}
	}

	/**
	 * Creates a fresh animator for the current preset and plays one pass; the callback counts the
	 * pass and either starts another pass by calling this method again or stops. A loops value of
	 * 0 repeats without end. Example: with loops 3 the callback restarts at frameCount 1 and 2 and
	 * stops at 3, giving three passes. Nothing happens when the animate part is disabled or no
	 * animator is found.
	 */
	private void runAnimation(final int loops) {
		FrameHandlerNull frameHandler = new FrameHandlerNull();
		final JobPartAnimate animate = getAnimatePart();
		if (animate.isEnabled()) {
			animator = AnimatorFactory.getAnimator(animate.getPresetName(), animate.isExtendCanvas(), false, this.fxImgPhoto);
			if (animator != null) {
				// The layout is refreshed before playing because the new animator's canvas
				// extension is read there.
				updateLayout();
				notifyPlayingObservers();
				animator.animate(this.fxImgPhoto, frameHandler, new Runnable() {
					@Override
					public void run() {
						frameCount++;
						if (loops == 0 || frameCount != loops) {
							runAnimation(loops);
						} else {
							stopAnimation();
						}
					}
				}, false, null, animate.getSpeed());
			}
		}
	}

	@Override
	protected void doUpdateResize() {
		// After a resize the side panes are recomputed so the image stays centred.
		super.doUpdateResize();
		updateLayout();
	}

	@FXML
	public void fxHandleBtnCrop() {
		// Playback stops before the rotate panel's crop dialog opens, and the job's rotate-crop
		// part is then enabled.
		stopAnimation();
		editor.getFiltersPanel().fpRotate.fxHandleBtnCropInDialog();
		job.getJobParts().getRotateCrop().setEnabled(true);
	}

	@FXML
	public void fxHandleBtnPlay() {
		// The button id selects its look, the stop look while playing.
		if (!isPlayingAnimation()) {
			fxBtnPlay.setId("iconpreview_btn_stop");
		} else {
			fxBtnPlay.setId("iconpreview_btn_play");
			// With resetOnStop false the button shows play again, but the animation keeps running
			// and animator stays set.
			if (resetOnStop) {
				stopAnimation();
			}
			return;
		}
		int oLoops;
		// A loop count of -1 from the output settings is played as one pass; any other value,
		// including 0 for endless, is passed through.
		if ((oLoops = editor.getJob().getOutputSettings().getLoopCount()) == -1) {
			oLoops = 1;
		}
		playAnimation(oLoops, true);
	}

	@Override
	public void fxHandleChkPreview() {
		super.fxHandleChkPreview();
	}

	@Override
	public int getImageDataProvideRadius() {
		return 1;
	}

	private JobPartAnimate getAnimatePart() {
		return editor.getJob().getJobParts().getAnimate();
	}

	private JobPartColorMap getColorMapPart() {
		return editor.getJob().getJobParts().getColorMap();
	}

	@Override
	public void initialize() {
		super.initialize();
		// Any change of the image view's fit width, fit height or image recomputes the side panes
		// so the picture stays centred.
		fxImgPhoto.fitWidthProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				updateLayout();
			}
		});
		fxImgPhoto.fitHeightProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				updateLayout();
			}
		});
		fxImgPhoto.imageProperty().addListener(new ChangeListener<Image>() {
			@Override
			public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {
				updateLayout();
			}
		});
	}

	@Override
	protected boolean isDownsizeForPreviewAllowed() {
		// Keeping full resolution here is why calcScaledMat clones the original unchanged.
		return false;
	}

	public boolean isPlayingAnimation() {
		if (animator != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected Mat loadOriginalMat() {
		// With JPEG artifact removal on, the cleaned copy is returned and the loaded mat released,
		// so the caller gets one mat to own.
		JMat m = CvTools.loadImageBgra(job.getInputFile().getFileName());
		if (job.getJobParts().getColorMap().doRemoveJpegArtifacts()) {
			JMat m2 = CvTools.removeJpegArtifacts(m);
			CvTools.release(m);
			return m2;
		} else {
			return m;
		}
	}

	public void playAnimation(int loops, boolean epilepsyWarning) {
		// Resetting the counter makes each call play the full loop count; epilepsyWarning becomes
		// resetOnStop.
		frameCount = 0;
		this.resetOnStop = epilepsyWarning;
		runAnimation(loops);
	}

	public void setEditor(IEditor editor) {
		this.editor = editor;

		// update the UI
		editor.getJob().observersDataChanged.add(new Delegs.VoidObserver() {
			@Override
			public void invoke() {
				updateFromJob();
			}
		});
		editor.getJob().observersDataReset.add(new Delegs.VoidObserver() {
			@Override
			public void invoke() {
				updateFromJob();
			}
		});
		// One refresh for the job current at the time the editor is set.
		updateFromJob();
	}

	private void stopAnimation() {
		try {
			// The button id is reset first, so it returns to the play look even when animator is
			// null and the stop call throws.
			fxBtnPlay.setId("iconpreview_btn_play");
			animator.stop();
			animator = null;
			notifyPlayingObservers();
		} catch (Exception e) {
			// ignored, e.g. when no animation is running
		}
	}

	private void notifyPlayingObservers() {
		for (Delegs.VoidObserver o : obsPlayingAnimation) {
			o.invoke();
		}
	}

	/**
	 * Picks the backdrop: transparent when the colour map is off, the checkered style id for a
	 * partly transparent colour when the codec stores transparency, white when it cannot, and
	 * otherwise the opaque colour itself.
	 */
	private void updateCanvasBackground() {
		final JobPartColorMap cm = getColorMapPart();
		if (!cm.isEnabled()) {
			fxHbCanvasBackground.setStyle("-fx-background-color:transparent;");
			fxHbCanvasBackground.setId("");
			return;
		}
		final OutputCodec outCodec = editor.getJob().getOutputSettings().getOutCodec();
		Color bc = null;
		if ((bc = cm.getBackgroundColor()).getOpacity() < 1.0) {
			if (outCodec.isSupportTransparency()) {
				fxHbCanvasBackground.setStyle("");
				fxHbCanvasBackground.setId("canvasBackgroundCheckered");
			} else {
				fxHbCanvasBackground.setStyle("-fx-background-color:white;");
				fxHbCanvasBackground.setId("");
			}
		} else {
			// JavaFX Color.toString gives 0xRRGGBBAA; swapping 0x for # and keeping seven
			// characters leaves #RRGGBB, so 0xff8000ff becomes #ff8000.
			String hex = String.valueOf(bc).replace("0x", "#").substring(0, 7);
			fxHbCanvasBackground.setStyle("-fx-background-color:" + hex + ";");
			fxHbCanvasBackground.setId("");
		}
		return;
	}

	/**
	 * Gives each left and right pane half the spare width and each top and bottom pane half the
	 * spare height of the scroll pane. Example: scroll width 800 and fit width 500 give 150 per
	 * side pane.
	 */
	private void updateLayout() {
		if (fxImgPhoto != null && fxImgPhoto.getImage() != null) {
			final double fitWidth = fxImgPhoto.getFitWidth();
			final double fitHeight = fxImgPhoto.getFitHeight();
			final Size size = new Size(fitWidth, fitHeight);
			final Pane left = (Pane) fxBorderPane.getLeft();
			final Pane right = (Pane) fxBorderPane.getRight();
			final Pane top = (Pane) fxBorderPane.getTop();
			final Pane bottom = (Pane) fxBorderPane.getBottom();
			double sideWidth = (fxScrollPane.getWidth() - size.width) / 2.0;
			left.setPrefWidth(sideWidth);
			right.setPrefWidth(sideWidth);
			double bottomHeight = (fxScrollPane.getHeight() - size.height) / 2.0;
			top.setPrefHeight(bottomHeight);
			bottom.setPrefHeight(bottomHeight);

			ImageAnimator ia = animator;
			final JobPartAnimate animate = getAnimatePart();
			// If nothing is playing, a temporary animator is built from the preset only to read
			// its canvas extension.
			if (ia == null) {
				ia = AnimatorFactory.getAnimator(animate.getPresetName(), animate.isExtendCanvas(), false, fxImgPhoto);
			}
			if (animate.isEnabled() && animate.isExtendCanvas()) {
				if (ia != null) {
					int[] canvasExtension = ia.getCanvasExtension();
					double[] sf = new double[canvasExtension.length];
					for (int i = 0; i < canvasExtension.length; i++) {
						// Extension values are divided by the UI scale before being added to or
						// subtracted from the pane sizes.
						sf[i] = canvasExtension[i] / FxTools.getUiScale();
					}
					left.setPrefWidth(left.getPrefWidth() + sf[0]); // left
					right.setPrefWidth(right.getPrefWidth() - sf[2]); // right
					top.setPrefHeight(top.getPrefHeight() + sf[1]); // top
					bottom.setPrefHeight(bottom.getPrefHeight() - sf[3]); // bottom
				}
			}
		}
		// A layout pass is requested in every case, even with no image shown.
		FxTools.requestLayoutLater(fxStackPhotoBg);
	}

	@Override
	public void updateFilters() {
		super.updateFilters();
	}

	protected void updateFromJob() {
		// Returns early off the JavaFX thread and while no colour map exists.
		if (!Platform.isFxApplicationThread()) {
			return;
		}

		final JobPartColorMap cm = getColorMapPart();
		if (cm == null || cm.getColorMap() == null) {
			return;
		}

		updateCanvasBackground();
		final JobPartAnimate animate = getAnimatePart();
		// Play is disabled unless the animate part is enabled, available and has a non-empty
		// preset name.
		fxBtnPlay.setDisable(!animate.isEnabled() || !animate.isAvailable() || animate.getPresetName() == null || animate.getPresetName().length() == 0);

		updateLayout();
	}

}
