/*
 * Edits one CutSection (start frame, end frame, enabled flag and the merge-own-filters flag)
 * through a range slider placed in this HBox row, with start, end, delete and enable controls
 * beside it. Slider positions and frame numbers are converted both ways by scaling against the
 * slider max and the player's job frame count. Model changes reach the slider through
 * refreshSliders. Slider drags, the checkbox and the toggle reach the model through
 * applySliderToModel. The shared isAdjusting flag stops each direction from echoing back into the
 * other. setVideoEditor must run before showDetails, because it creates the slider that
 * showDetails wires up.
 */
package np.app.fixflick.control;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import np.app.fixflick.FxApp;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.controlsfx.RangeSlider;
import org.op.tools.fx.controls.popover.PopOverCreator;
import org.op.tools.fx.controls.popover.PopOverTooltipTextAndImage;
import org.op.tools.misc.StringTools;
import org.op.tools.properties.NpProperty;
import org.op.tools.properties.NpPropertyListener;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.QpVideoFramesReaderBase;
import org.op.video.tools.FxCvTools;
import org.opencv.core.Mat;

public class VideoEditorCutSection extends HBox {

	/**
	 * Read in showDetails to show or hide the custom filters toggle for every row, since it is
	 * static.
	 */
	public static boolean ALLOW_CUSTOM_FILTERS = true;
	public final static int POPDELAY = 50;

	protected VideoEditor vidEditor; // Need reference to player and main filters panel.
	protected CutSection cutSectModel = null;
	protected RangeSlider rangeSlide;
	@FXML public HBox fxHboxRoot;
	@FXML public Button fxBtnStart;
	@FXML public Button fxBtnEnd;
	@FXML public Button fxBtnDel;
	@FXML public Label fxLblPopOver;
	@FXML public CheckBox fxChkEnabled; // May be null.
	@FXML public ToggleButton fxTbCustomFilters; // May be null.
	/**
	 * True while values are being copied in either direction, so listeners fired by those writes
	 * return at once instead of bouncing the change back.
	 */
	protected volatile boolean isAdjusting = false;
	protected PopOverTooltipTextAndImage popTooltip;
	/**
	 * Records which thumb moved last, as set by the view listeners. The selection listener and the
	 * tooltip's pre-show hook use it to pick the start or end thumbnail.
	 */
	boolean highThumbChanged = false;
	/**
	 * Set by the slider value listeners during a drag and cleared by the release handlers, so a
	 * release commits to the model only after the value actually moved.
	 */
	boolean valueChangePending = false;
	boolean thumbHovered = false;
	private final EventHandler<MouseEvent> thumbEnterHandler = new EventHandler<MouseEvent>() { public final void handle(MouseEvent arg0) {
		thumbHovered = true;
	}};
	private final EventHandler<MouseEvent> thumbExitHandler = new EventHandler<MouseEvent>() { public final void handle(MouseEvent arg0) {
		thumbHovered = false;
	}};;

	/**
	 * Attached in showDetails to the model's enabled, start and end properties, so any model
	 * change is redrawn on the slider and controls.
	 */
	protected final NpPropertyListener modelListener = new NpPropertyListener() {
		@Override
		public final void invoke(NpProperty property, Object oldValue) {
			refreshSliders();
		}
	};
	protected final ChangeListener<Number> viewListenerLowVal = new ChangeListener<Number>() {
		@Override
		public final void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
			highThumbChanged = false;
			if (cutSectModel != null) {
				final double max = rangeSlide.getMax();
				final double frms = ((VideoPlayerV) vidEditor.getPlayer()).getJobFramesCount();
				// Slider value to frame: with max 1000 and 250 frames, a value of 400 gives
				// round(0.4 * 250) = frame 100.
				final int start = (int) Math.round((newValue.doubleValue() / max) * frms);
				updateTooltip(false, start, cutSectModel.endFrameProperty().get());
			}
		}
	};
	protected final ChangeListener<Number> viewListenerHighVal = new ChangeListener<Number>() {
		@Override
		public final void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
			highThumbChanged = true;
			if (cutSectModel != null) {
				final double max = rangeSlide.getMax();
				final double frms = ((VideoPlayerV) vidEditor.getPlayer()).getJobFramesCount();
				final int end = (int) Math.round((newValue.doubleValue() / max) * frms);
				updateTooltip(true, cutSectModel.startFrameProperty().get(), end);
			}
		}
	};
	/**
	 * Fires when the enabled checkbox or the custom filters toggle changes, and commits using the
	 * thumb that moved last.
	 */
	private final ChangeListener<Object> selectionListener = new ChangeListener<Object>() {
		@Override
		public final void changed(final ObservableValue<? extends Object> observable, final Object oldValue, final Object paramT1) {
			applySliderToModel(highThumbChanged);
		}
	};

	/** Copies the slider positions and the enabled state into the model. */
	private void applySliderToModel(final boolean isHighThumb) {
		// Skipped while a sync is already running, when no model is shown, or while the slider
		// itself reports it is still adjusting.
		if (!isAdjusting && cutSectModel != null && !rangeSlide.isAdjusting()) {
			PopOverCreator.closeAllPops();
			// Set before writing start and end so that modelListener's refreshSliders returns
			// early instead of rewriting the slider with rounded values mid-commit.
			isAdjusting = true;
			final double max = rangeSlide.getMax();
			final double frms = ((VideoPlayerV) vidEditor.getPlayer()).getJobFramesCount();
			final int start = (int) Math.round((rangeSlide.getLowValue() / max) * frms);
			final int end = (int) Math.round((rangeSlide.getHighValue() / max) * frms);
			cutSectModel.startFrameProperty().set(start);
			cutSectModel.endFrameProperty().set(end);
			// A row without a checkbox counts as enabled.
			final boolean enabled = fxChkEnabled == null || fxChkEnabled.isSelected();
			cutSectModel.enabledProperty().set(enabled);
			updateTooltipFromModel(isHighThumb);
			if (vidEditor != null)
				vidEditor.updateFilterCacheAndShowCurrentFrameDelayed();
			isAdjusting = false;
			enableControls();
			updateExpectedSizeUi();
			vidEditor.updateExportOor();
		}
	}

	/**
	 * Builds the slider with count as its first max, then binds max to the player slider. The
	 * count therefore only holds if that binding fails.
	 */
	private RangeSlider initRangeSlider(final int count) {
		isAdjusting = true;
		final RangeSlider result = new RangeSlider(0d, count, 10d, count);
		// Go to selected frame when edit start or end point.
		final EventHandler<MouseEvent> dblCLickHandler = new EventHandler<MouseEvent>() { public final void handle(final MouseEvent ev) {
			if (ev.getButton().equals(MouseButton.PRIMARY) && ev.getClickCount() == 2) {
				final Object source = ev.getSource();
				if (source == rangeSlide.getHighThumb())
					setPlayerToEndFrame();
				else if (source == rangeSlide.getLowThumb())
					((VideoPlayerV) vidEditor.getPlayer()).goToFrame(cutSectModel.startFrameProperty().get(), true);
			}
		}};
		result.getHighThumb().setOnMouseClicked(dblCLickHandler);
		result.getLowThumb().setOnMouseClicked(dblCLickHandler);


		// Binding to the player slider's max puts both sliders on the same scale. On failure the
		// error is logged and the slider keeps count as its max.
		try { result.maxProperty().bind(((VideoPlayerV) vidEditor.getPlayer()).getSlider().maxProperty()); }
		catch (final Exception e) { JavaApplication.log(e); }
		// Whenever the scale changes, thumb positions are re-derived from the model's frame
		// numbers.
		result.maxProperty().addListener(new ChangeListener<Number>() { @Override public final void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue) { refreshSliders(); }});

		// Mouse release is where a drag is committed. Each handler passes its own thumb so the
		// tooltip shows the matching thumbnail.
		final EventHandler<MouseEvent> lowDragDoneHandler = new EventHandler<MouseEvent>() { public final void handle(final MouseEvent event) {
			if (valueChangePending) {
				valueChangePending = false;
				applySliderToModel(false);
			}
		}};
		final EventHandler<MouseEvent> highDragDoneHandler = new EventHandler<MouseEvent>() { public final void handle(final MouseEvent event) {
			if (valueChangePending) {
				valueChangePending = false;
				applySliderToModel(true);
			}
		}};
		result.getLowThumb().setOnMouseReleased(lowDragDoneHandler);
		result.getHighThumb().setOnMouseReleased(highDragDoneHandler);
		popTooltip = new PopOverTooltipTextAndImage(getToolTipAnchorControl(), PopOver.ArrowLocation.RIGHT_CENTER);
		// Refreshes text and image just before the popover appears.
		popTooltip.setRunBeforeShow(new Runnable() { public final void run() {
			updateTooltipFromModel(highThumbChanged);
		}});

		result.setMinWidth(1d);
		// These thumb enter handlers are replaced by thumbEnterHandler once showDetails runs with
		// a non-null model.
		result.getLowThumb().setOnMouseEntered( new EventHandler<MouseEvent>() { public final void handle(MouseEvent arg0) {
			try { updateTooltipFromModel(false); }
			catch (final Exception e) { e.printStackTrace(); }
		}});
		result.getHighThumb().setOnMouseEntered( new EventHandler<MouseEvent>() { public final void handle(MouseEvent arg0) {
			try {
			updateTooltipFromModel(true);
			}
			catch (final Exception e) { e.printStackTrace(); }
		}});
		result.setOnMouseEntered( new EventHandler<MouseEvent>() { public final void handle(MouseEvent arg0) {
			try {
				PopOverCreator.closeAllPops();
				popTooltip.setNodeToPressWhenClosing(result.getLowThumb());
				popTooltip.handleMouseEntered();
			}
			catch (final Exception e) { e.printStackTrace(); }
		}});
		result.setOnMouseExited(new EventHandler<MouseEvent>() { public final void handle(MouseEvent arg0) {
			popTooltip.handleMouseExited();
		}});

		// Unlike viewListenerLowVal and viewListenerHighVal, these stay attached for the slider's
		// whole life. They only mark a pending change and redraw the tooltip from the model's
		// current values.
		final ChangeListener<Number> valLowValue = new ChangeListener<Number>() { public final void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue) {
			valueChangePending = true;
			updateTooltipFromModel(false);
		}};
		final ChangeListener<Number> valHighValue = new ChangeListener<Number>() { public final void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue) {
			valueChangePending = true;
			updateTooltipFromModel(true);
		}};
		result.highValueProperty().addListener(valHighValue);
		result.lowValueProperty().addListener(valLowValue);
		isAdjusting = false;
		result.minWidthProperty().set(0);
		return result;
	}

	protected void addRangeSlider() {
		fxHboxRoot.getChildren().add(rangeSlide);
	}
	protected Control getToolTipAnchorControl() {
		return fxLblPopOver;
	}

	/**
	 * Defers the refresh to the FX application thread. Any exception raised there is discarded.
	 */
	public void refreshUi() {
		Platform.runLater(new Runnable() { @Override public final void run() {
			try { refreshSliders(); } catch (final Exception exc) {}
		}});}

	/**
	 * Model to view: with start 100, 250 frames and max 1000, the low thumb goes to (100 / 250) *
	 * 1000 = 400. Also syncs the checkbox, the toggle, the expected size and the control enabling.
	 */
	private void refreshSliders() {
		if (!isAdjusting && cutSectModel != null) {
			// Set while writing thumbs so applySliderToModel, reached through the value or
			// selection listeners, does nothing during this write.
			isAdjusting = true;
			final double max = rangeSlide.getMax();
			final double start;
			if (cutSectModel == null)
				start = 0;
			else
				start = cutSectModel.startFrameProperty().get();
			final double end = cutSectModel.endFrameProperty().get();
			final double frms = ((VideoPlayerV) vidEditor.getPlayer()).getJobFramesCount();
			final double startVal;
			if (cutSectModel == null)
				startVal = 0;
			else
				startVal = (start/frms)*max;
			final double adjEnd;
			if (cutSectModel == null)
				adjEnd = 0;
			else
				adjEnd = end;
			final double endVal = (adjEnd/frms)*max;
			rangeSlide.setHighValue(endVal);
			rangeSlide.setLowValue(startVal);
			if (fxChkEnabled != null)
				fxChkEnabled.setSelected(cutSectModel.enabledProperty().get());
			if (fxTbCustomFilters != null)
				fxTbCustomFilters.setSelected(cutSectModel.isMergeOwnJobPartsWithJob());
			updateExpectedSizeUi();
			isAdjusting = false;
			enableControls();
			vidEditor.updateExportOor();
		}
	}

	/**
	 * The delete button stays usable at all times. Start, end, toggle and slider follow the
	 * enabled checkbox, or stay enabled when there is none.
	 */
	final void enableControls() {
		boolean enabled = true;
		if (fxChkEnabled != null)
			enabled = fxChkEnabled.isSelected();
		if (fxBtnDel != null)
			fxBtnDel.setDisable(false);
		fxBtnStart.setDisable(!enabled);
		fxBtnEnd.setDisable(!enabled);
		if (fxTbCustomFilters != null)
			fxTbCustomFilters.setDisable(!enabled);
		rangeSlide.setDisable(!enabled);
	}

	/**
	 * Also requires fxHboxRoot to be injected already, since the new slider is added to it.
	 */
	public void setVideoEditor(VideoEditor vidEditor) {
		this.vidEditor = vidEditor;
		rangeSlide = initRangeSlider(vidEditor.getJob().getFramesCount());
		addRangeSlider();
		HBox.setHgrow(rangeSlide, Priority.ALWAYS);
	}
	@FXML public void fxHandleChkEnabled() {
		PopOverCreator.closeAllPops();
	}
	
	/**
	 * The selection listener has already committed the flag by the time this action handler runs.
	 * When turned on, this opens the filters popup, pauses playback and, if the current frame lies
	 * outside the section, jumps to start + 2 so the preview shows a frame inside it.
	 */
	@FXML public void fxHandleTbCustomFilters() {
		PopOverCreator.closeAllPops();
		final boolean selected = fxTbCustomFilters.isSelected();
		cutSectModel.setMergeOwnJobPartsWithJob(selected);
		if (selected) {
			FiltersPanelPopup.show(cutSectModel, vidEditor);
			if (vidEditor != null) {
				final VideoPlayerV player = (VideoPlayerV) vidEditor.getPlayer();
				if (player != null && cutSectModel != null) {
					player.setIsPlaying(false, true);
					final int currentFrame = player.getShowingFrameIndex();
					final int ourStart = cutSectModel.getStartFrame();
					final int ourEnd = cutSectModel.getEndFrame();
					if (currentFrame<ourStart || currentFrame>ourEnd)
						player.goToFrame(ourStart+2, false);
				}
			}
		}
	}
	@FXML public void fxHandleKeyPressed(KeyEvent event) {
	}
	@FXML public void fxHandleBtnStart() {
		// Uses the showing frame minus one, never below 0. Showing 51 sets start 50, and showing 0
		// sets 0. The model write then redraws the slider through modelListener.
		final int frame = Math.max(0, ((VideoPlayerV) vidEditor.getPlayer()).getShowingFrameIndex()-1);
		cutSectModel.startFrameProperty().set(frame);
	}
	@FXML public void fxHandleBtnEnd() {
		// Same rule as the start button, but applied to the end frame.
		final int frame = Math.max(0, ((VideoPlayerV) vidEditor.getPlayer()).getShowingFrameIndex()-1);
		cutSectModel.endFrameProperty().set(frame);
	}
	@FXML public void fxHandleBtnDel() {
		// Delegates removal of this section to the editor.
		vidEditor.removeCutSection(cutSectModel);
	}
	/**
	 * Unhooks every listener from the previous model and from the controls before swapping models.
	 * The slider is refreshed before the view listeners are re-added, so that refresh cannot fire
	 * them. With a null model all listeners stay detached.
	 */
	public void showDetails(CutSection model) {
		if (this.cutSectModel != null) {
			this.cutSectModel.enabledProperty().removeListener(modelListener);
			this.cutSectModel.endFrameProperty().removeListener(modelListener);
			this.cutSectModel.startFrameProperty().removeListener(modelListener);
		}
		rangeSlide.lowValueProperty().removeListener(viewListenerLowVal);
		rangeSlide.highValueProperty().removeListener(viewListenerHighVal);
		if (fxChkEnabled != null)
			fxChkEnabled.selectedProperty().removeListener(selectionListener);
		if (fxTbCustomFilters != null)
			fxTbCustomFilters.selectedProperty().removeListener(selectionListener);
		this.cutSectModel = model;
		refreshSliders();
		if (fxTbCustomFilters != null)
			fxTbCustomFilters.setVisible(ALLOW_CUSTOM_FILTERS);
		// Without this feature the toggle is removed from the layout entirely, not just hidden.
		if (!FxApp.getApp().getFace().getFeatures().hasFeature("filterspersection"))
			FxTools.removeControlFromParent(fxTbCustomFilters);
		if (this.cutSectModel != null) {
			cutSectModel.enabledProperty().addListener(modelListener);
			cutSectModel.endFrameProperty().addListener(modelListener);
			cutSectModel.startFrameProperty().addListener(modelListener);
			rangeSlide.lowValueProperty().addListener(viewListenerLowVal);
			rangeSlide.highValueProperty().addListener(viewListenerHighVal);
			// Overwrites the tooltip-refresh enter handlers set in initRangeSlider, so from here
			// on thumb hovering only sets thumbHovered.
			rangeSlide.getLowThumb().setOnMouseEntered(thumbEnterHandler);
			rangeSlide.getHighThumb().setOnMouseEntered(thumbEnterHandler);
			rangeSlide.getLowThumb().setOnMouseExited(thumbExitHandler);
			rangeSlide.getHighThumb().setOnMouseExited(thumbExitHandler);
			if (fxChkEnabled != null)
				fxChkEnabled.selectedProperty().addListener(selectionListener);
			if (fxTbCustomFilters != null)
				fxTbCustomFilters.selectedProperty().addListener(selectionListener);
		}
	}

	final void updateExpectedSizeUi() {
		vidEditor.getFiltersPanel().getListOutHelper().updateExpectedSize();
	}

	/**
	 * Jumps to the frame before the end, so end 120 shows 119. An end of 0 stays at 0.
	 */
	protected void setPlayerToEndFrame() {
		int frm = cutSectModel.endFrameProperty().get();
		if (frm > 0)
			--frm;
		((VideoPlayerV)vidEditor.getPlayer()).goToFrame(frm, true);
	}

	final void updateTooltipFromModel(boolean isHighThumb) {
		if (cutSectModel != null)
			updateTooltip(isHighThumb, cutSectModel.startFrameProperty().get(), cutSectModel.endFrameProperty().get());
	}
	/**
	 * Builds the popover text from the player's labels for both frames and a duration divided by
	 * playback speed. For example, 10000 ms at speed 2 reads as 5000 ms with the speed appended.
	 * Any exception is swallowed and the popover keeps its earlier content.
	 */
	final void updateTooltip(boolean isHighThumb, int startFrm, int endFrm) {
		/* Set tooltip with start and end times, duration and a thumbnail. */
		try {
			String startValLabel, endValLabel;
			final int endFrame = endFrm;
			final int startFrame = startFrm;
			final VideoPlayerV pl = (VideoPlayerV) vidEditor.getPlayer();
			startValLabel = pl.getTooltipText(startFrame);
			endValLabel = pl.getTooltipText(endFrame);

			double speed = 1d;
			// The merged speed is used only when the section is enabled and that speed is on.
			// Otherwise the section's own speed applies if on, else 1.
			if (cutSectModel.isEnabled() && cutSectModel.getMergedJobParts().getSpeed().isEnabled())
				speed = cutSectModel.getMergedJobParts().getSpeed().getSpeed();
			else if (cutSectModel.getJobParts().getSpeed().isEnabled())
				speed = cutSectModel.getJobParts().getSpeed().getSpeed();
			final Job job = cutSectModel.getJob();
			final long startMS = QpVideoFramesReaderBase.getMsTimeStamp(startFrame, job);
			final long endMS = QpVideoFramesReaderBase.getMsTimeStamp(endFrame, job);
			String durStr = StringTools.getMsToTimeStringReadable((int) (((int)(endMS - startMS))/ speed));
			if (speed != 1d)
				durStr += " @ " + "x" + StringTools.toString(speed, 2);
			String tooltipText = startValLabel + " - " + endValLabel
				+ "\n" + JavaApplication.getLabel("duration") + ": " +
				durStr;
			popTooltip.setText(tooltipText);

			final VideoPlayerV player = (VideoPlayerV)vidEditor.getPlayer();
			// Thumbnail extraction is started before lookup. A position with no thumbnail yet
			// returns null, which clears the image.
			vidEditor.startThumbnailExtraction();
			final Job j = vidEditor.getJob();
			Mat mat;
			long mlsPos;
			// Frame to milliseconds by the player fps: frame 50 at 25 fps gives 2000 ms.
			if (isHighThumb) mlsPos = (long)((endFrame / player.getFps(false)) * 1000d);
			else mlsPos = (long)((startFrame / player.getFps(false)) * 1000d);
			mat = j.getVideoThumbnails().getTn(mlsPos);
			if (mat == null)
				popTooltip.setImage(null);
			else {
				final Image imgFx = FxCvTools.getImage(mat);
				popTooltip.setImage(imgFx);
			}
		}
		catch (final Exception exc) { }
	}


}
