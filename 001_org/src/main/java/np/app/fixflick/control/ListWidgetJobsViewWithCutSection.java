/*
 * Shows one job row with a range slider that edits the job's first cut section, a mini video
 * player or still image as its thumbnail, from, till and duration labels, and a warning when the
 * audio cannot be decoded. The slider runs from 0 to the job's frame count. Its two listeners turn
 * thumb positions into start and end frames on the cut section, and modelListener turns model
 * changes back into thumb positions through updateCutSectUiFromModel. The shared isAdjusting flag
 * stops each direction from re-triggering the other. initRangeSlider() needs the job set first and
 * can be called again, because it first detaches the listeners it attached before.
 */
package np.app.fixflick.control;

import java.io.File;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxBrowser;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.controlsfx.RangeSlider;
import org.op.tools.fx.controls.popover.PopOverCreator;
import org.op.tools.misc.StringTools;
import org.op.tools.properties.NpProperty;
import org.op.tools.properties.NpPropertyInteger;
import org.op.tools.properties.NpPropertyListener;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.job.JobTools;
import org.op.video.player.VideoPlayerC;
import org.op.video.processor.ffmpeg.QpVideoFramesReaderBase;
import org.op.video.processor.ffmpeg.meta.AudioStreamInfo;

public abstract class ListWidgetJobsViewWithCutSection extends ListWidgetJobsView {
    public @FXML HBox fxHBoxSlider;
    public @FXML HBox fxHboxTnContainer;
    public @FXML
    VBox fxVbCutSectContainer;

    public @FXML Label fxLbFrom;
    public @FXML Label fxLbTill;
    public @FXML Label fxLblUseFrom;
    public @FXML Label fxLblUseTill;
    public @FXML Label fxLblDuration;
    public @FXML Label fxLblMeta;
    public @FXML Label fxLblAudioWarn;

    protected RangeSlider rangeSlide;
    public @FXML Hyperlink fxHyPath;
    public @FXML Tooltip fxTtAudioWarn;
    /**
     * The cut section being edited, or null when the job has none; in that case the slider
     * listeners skip the model and the time labels are not touched.
     */
    public CutSection cutSectModel = null;

    /**
     * Attached to the start frame, the end frame, and the job's speed enabled flag and speed
     * value, so a change to any of them repositions the thumbs and refreshes the labels.
     */
    private final NpPropertyListener modelListener = new NpPropertyListener() {
        @Override
        public final void invoke(NpProperty property, Object newValue) {
            updateCutSectUiFromModel();
        }
    };

    /**
     * Fires when the low thumb moves. Unless a programmatic update is running or the user is still
     * dragging, both thumb positions are scaled to frames and written to the model, which also
     * enables the cut section. The time labels are refreshed in every case, so they follow the
     * thumb even during a drag.
     */
    private final ChangeListener<Number> viewListenerLowVal = new ChangeListener<Number>() {
        @Override
        public void changed(ObservableValue<? extends Number> arg0, Number oldV, Number newV) {
            ListWidgetJobsViewWithCutSection.this.highThumbActive = false;
            ListWidgetJobsViewWithCutSection sv = ListWidgetJobsViewWithCutSection.this;
            if (!sv.isAdjusting && sv.cutSectModel != null && !sv.rangeSlide.isAdjusting()) {
                PopOverCreator.closeAllPops();

                // The guard stays set while the model is written, so the model listener's call
                // into updateCutSectUiFromModel returns at once instead of moving the thumbs
                // again.
                sv.isAdjusting = true;

                double maxSlider = sv.rangeSlide.getMax();
                double framesCount = sv.job.getFramesCount();
                // Example: with slider max 300, 300 frames and a low value of 74.6, the result is
                // 74.6 / 300 * 300 = 74.6, which rounds to frame 75; the ratio only matters when
                // the slider max and the frame count differ.
                int start = (int)Math.round(sv.rangeSlide.getLowValue() / maxSlider * framesCount);
                int end = (int)Math.round(sv.rangeSlide.getHighValue() / maxSlider * framesCount);

                sv.cutSectModel.setStartFrame(start);
                sv.cutSectModel.setEndFrame(end);
                sv.cutSectModel.setEnabled(true);

                sv.isAdjusting = false;
                sv.updateExpectedSizeUi();
            }
            sv.updateTimeLabels();
        }
    };

    /**
     * Works like the low-thumb listener and differs only in marking the high thumb as the one that
     * moved last.
     */
    private final ChangeListener<Number> viewListenerHighVal = new ChangeListener<Number>() {
        @Override
        public void changed(ObservableValue<? extends Number> arg0, Number oldV, Number newV) {
            ListWidgetJobsViewWithCutSection.this.highThumbActive = true;
            ListWidgetJobsViewWithCutSection sv = ListWidgetJobsViewWithCutSection.this;
            if (!sv.isAdjusting && sv.cutSectModel != null && !sv.rangeSlide.isAdjusting()) {
                PopOverCreator.closeAllPops();
                sv.isAdjusting = true;

                double maxSlider = sv.rangeSlide.getMax();
                double framesCount = sv.job.getFramesCount();
                int start = (int)Math.round(sv.rangeSlide.getLowValue() / maxSlider * framesCount);
                int end = (int)Math.round(sv.rangeSlide.getHighValue() / maxSlider * framesCount);

                sv.cutSectModel.setStartFrame(start);
                sv.cutSectModel.setEndFrame(end);
                sv.cutSectModel.setEnabled(true);

                sv.isAdjusting = false;
                sv.updateExpectedSizeUi();
            }
            sv.updateTimeLabels();
        }
    };
    /**
     * Records which thumb changed last and is written by the two slider listeners.
     */
    boolean highThumbActive = false;
    public VideoPlayerMiniV vPlayer;
    /**
     * Re-entry guard shared by the slider listeners, the model path and slider creation. While it
     * is true, updateCutSectUiFromModel returns without work and the slider listeners do not write
     * to the model.
     */
    volatile boolean isAdjusting = false;

    public ListWidgetJobsViewWithCutSection() {
        super();
    }

    @Override
    protected void bind() {
        super.bind();
        // Returns when there is no job, the job has no metadata, or the layout has no meta label.
        if ((job == null) || (job.getMeta() == null) || (fxLblMeta == null)) {
            return;
        }

        fxLblMeta.setText(job.getMeta().getMetaInfo());
    }

    @FXML
    public void fxHandleHyFrom() {
        try {
            // The start is set one frame before the frame on screen and clamped, so showing frame
            // 10 gives start 9 and frame 0 gives 0 rather than -1. Any exception, such as a
            // missing player or cut section, is ignored and nothing changes.
            int f = Math.max(0, vPlayer.getShowingFrameIndex() - 1);
            setFrameAndUpdate(cutSectModel.startFrameProperty(), f);
        } catch (Exception ignore) {
        }
    }

    @FXML
    public void fxHandleHyPath() {
        // The hyperlink text is treated as a file path and opened as a file URI through the
        // browser helper.
        File f = new File(fxHyPath.getText());
        FxBrowser.navigate(f.toURI().toString());
    }

    @FXML
    public void fxHandleHyTill() {
        try {
            // The end takes the frame on screen itself, without the minus one used for the start.
            int f = vPlayer.getShowingFrameIndex();
            setFrameAndUpdate(cutSectModel.endFrameProperty(), f);
        } catch (Exception ignore) {
        }
    }

    /**
     * Loads the FXML, gives the controller this row's job and shows the filtered thumbnail; if the
     * thumbnail cannot be produced, the error is logged and the player is still returned.
     */
    protected VideoPlayerMiniV getNewMiniPlayer(String fxmlFile) {
        VideoPlayerMiniV playerController = (VideoPlayerMiniV)FxTools.load(fxmlFile).controller;
        playerController.setJob(job);

        try {
            playerController.setImage(job.getThumbnailFiltered().getImage());
        } catch (Exception ex) {
            JavaApplication.log(ex);
        }

        return playerController;
    }

    public abstract String getPlayerFxmlFile();

    /**
     * The listeners on the previous cut section and slider are removed before anything else, so a
     * row reused for another job does not keep updating the old model or pile up duplicate
     * listeners.
     */
    public void initRangeSlider() {
        if (this.cutSectModel != null) {
            this.cutSectModel.endFrameProperty().removeListener(this.modelListener);
            this.cutSectModel.startFrameProperty().removeListener(this.modelListener);
            this.cutSectModel.getJob().getJobParts().getSpeed().enabledProperty().removeListener(this.modelListener);
            this.cutSectModel.getJob().getJobParts().getSpeed().speedProperty().removeListener(this.modelListener);
        }

        if (this.rangeSlide != null) {
            this.rangeSlide.lowValueProperty().removeListener(this.viewListenerLowVal);
            this.rangeSlide.highValueProperty().removeListener(this.viewListenerHighVal);
        }

        if ((this.job == null) || (this.job == null)) {
            return;
        }

        // A new slider replaces the old one in fxHBoxSlider, with its listeners attached before it
        // is placed.
        this.rangeSlide = initRangeSlider(job.getFramesCount());
        this.rangeSlide.lowValueProperty().addListener(this.viewListenerLowVal);
        this.rangeSlide.highValueProperty().addListener(this.viewListenerHighVal);
        this.fxHBoxSlider.getChildren().clear();
        this.fxHBoxSlider.getChildren().add(this.rangeSlide);

        HBox.setHgrow(this.rangeSlide, Priority.ALWAYS);

        // With no cut sections, the section area is hidden and cutSectModel is cleared, but the
        // new slider stays in place.
        if ((this.job.getCutSections() == null) || (this.job.getCutSections().size() <= 0)) {
            this.cutSectModel = null;
            this.fxVbCutSectContainer.setVisible(false);
            return;
        }

        // Only the first cut section is edited; its start and end frames and the job's speed
        // settings are observed.
        this.cutSectModel = this.job.getCutSections().get(0);
        this.cutSectModel.endFrameProperty().addListener(this.modelListener);
        this.cutSectModel.startFrameProperty().addListener(this.modelListener);
        this.cutSectModel.getJob().getJobParts().getSpeed().enabledProperty().addListener(this.modelListener);
        this.cutSectModel.getJob().getJobParts().getSpeed().speedProperty().addListener(this.modelListener);

        updateCutSectUiFromModel();
        this.fxVbCutSectContainer.setVisible(true);
    }

    protected RangeSlider initRangeSlider(int frames) {
        // The guard is held while the slider is built, so no callback during construction writes
        // to the model.
        this.isAdjusting = true;
        final RangeSlider rangeSlide = new RangeSlider(0.0D, frames, 0.0D, frames);
        // double click on a thumb moves the player to that frame
        EventHandler<MouseEvent> mouseEvent = new EventHandler<MouseEvent>() {
            @Override
            public final void handle(MouseEvent event) {
                if (event.getButton().equals(MouseButton.PRIMARY)) {
                    if (event.getClickCount() == 2) {
                        ListWidgetJobsViewWithCutSection outer = ListWidgetJobsViewWithCutSection.this;
                        Object source = event.getSource();
                        if (source == outer.rangeSlide.getHighThumb()) {
                            outer.vPlayer.goToFrame(outer.cutSectModel.endFrameProperty().get(), true);
                        } else if (source == outer.rangeSlide.getLowThumb()) {
                            outer.vPlayer.goToFrame(outer.cutSectModel.startFrameProperty().get(), true);
                        }
                    }
                }
            }
        };

        rangeSlide.getHighThumb().setOnMouseClicked(mouseEvent);
        rangeSlide.getLowThumb().setOnMouseClicked(mouseEvent);
        this.isAdjusting = false;
        // A minimum width of 0 lets the HBox shrink the slider below its preferred width, together
        // with the ALWAYS horizontal grow set by the caller.
        rangeSlide.minWidthProperty().set(0.0D);
        return rangeSlide;
    }

    /**
     * Writes the frame, then pushes the model back to the thumbs and labels.
     */
    private void setFrameAndUpdate(NpPropertyInteger prop, int f) {
        prop.set(f);
        updateCutSectUiFromModel();
    }

    @Override
    public void show() {
        if (this.job == null) {
            return;
        }
        try {
            // The warning starts hidden and is shown only when the audio stream reports it cannot
            // be decoded, with #CODEC# in the label text replaced by the upper-cased decoder
            // format. If reading the stream info throws, the warning stays hidden.
            this.fxLblAudioWarn.setVisible(false);
            AudioStreamInfo audio = this.job.getVideoInfo().getAudio();
            if (!audio.isDecodable()) {
                String warn = JavaApplication.getLabel("audiowarn");
                warn = warn.replace("#CODEC#", audio.getDecoderFormat().toUpperCase());
                this.fxTtAudioWarn.setText(warn);
                this.fxLblAudioWarn.setVisible(true);
            }
        } catch (Exception ex) {
            return;
        }
    }

    public void updateCutSectUiFromModel() {
        if (this.isAdjusting) {
            return;
        }
        // A row emptied of its job still listens to the job's cut section until it shows another job.
        if (this.cutSectModel == null || this.job == null) {
            return;
        }

        // Set so that moving the thumbs below does not make the slider listeners write the scaled,
        // rounded values back to the model.
        this.isAdjusting = true;

        double sliderMax = this.rangeSlide.getMax();
        double framesCount = this.job.getFramesCount();

        double start = 0.0D;
        if (this.cutSectModel != null) {
            // Converts a frame to a slider position, the inverse of the listeners: start frame 150
            // of 300 frames with slider max 300 gives 150.0.
            start = this.cutSectModel.startFrameProperty().get() / framesCount * sliderMax;
        }
        double end = 0.0D;
        if (this.cutSectModel != null) {
            end = this.cutSectModel.endFrameProperty().get() / framesCount * sliderMax;
        }
        this.rangeSlide.setHighValue(end);
        this.rangeSlide.setLowValue(start);
        // The labels and expected size are refreshed here because the slider listeners, running
        // under the guard, skip the model write and refresh only the time labels.
        updateTimeLabels();
        updateExpectedSizeUi();
        this.isAdjusting = false;
    }

    public abstract void updateExpectedSizeUi();

    final void updateTimeLabels() {
        if (this.cutSectModel == null) {
            return;
        }
        Job job = this.job;
        {
            int frame = this.cutSectModel.startFrameProperty().get();
            // The from label shows the start time; the till label shows the end time followed by
            // the result of getTimeStringTMinusEnd inside "(T - ...)".
            String s = JobTools.getTimeString(frame, job, true);
            this.fxLbFrom.setText(s);
        }
        {
            int frame = this.cutSectModel.endFrameProperty().get();
            String sTill = JobTools.getTimeString(frame, job, true);
            String sTillMinus = JobTools.getTimeStringTMinusEnd(this.cutSectModel.endFrameProperty().get(), job, false);
            sTill += " (T - " + sTillMinus + ")";
            this.fxLbTill.setText(sTill);
        }
        // Layouts without a duration label stop here, after the from and till labels are updated.
        if (this.fxLblDuration == null) {
            return;
        }
        // Speed defaults to 1. The merged job parts speed is used when both the cut section and
        // that speed are enabled; otherwise the cut section's own speed is used if it is enabled.
        double spd = 1.0D;
        if (this.cutSectModel.isEnabled() && this.cutSectModel.getMergedJobParts().getSpeed().isEnabled()) {
            spd = this.cutSectModel.getMergedJobParts().getSpeed().getSpeed();
        } else if (this.cutSectModel.getJobParts().getSpeed().isEnabled()) {
            spd = this.cutSectModel.getJobParts().getSpeed().getSpeed();
        }
        int startFrame = this.cutSectModel.startFrameProperty().get();
        int endFrame = this.cutSectModel.endFrameProperty().get();
        job = this.cutSectModel.getJob();
        // Duration is the end timestamp minus the start timestamp, divided by the speed: end at
        // 10000 ms, start at 4000 ms and speed 2 give 6000 / 2 = 3000 ms, and since the speed is
        // not 1 it is appended after " @ x".
        long ms = QpVideoFramesReaderBase.getMsTimeStamp(endFrame, job) - QpVideoFramesReaderBase.getMsTimeStamp(startFrame, job);
        ms = (int)((int)ms / spd);
        String str = StringTools.getMsToTimeStringReadable((int)ms);
        if (spd != 1) {
            str += " @ ";
            str += "x" + StringTools.toString(spd, 2);
        }
        this.fxLblDuration.setText(str);
    }

    @Override
    public void updateThumbnail() {
        // Does nothing while the owning jobs view is not showing; otherwise the container is
        // cleared first, so each call leaves at most one thumbnail in it.
        if (!this.jobsView.isShowing) {
            return;
        }

        this.fxHboxTnContainer.getChildren().clear();

        if (this.job == null) {
            return;
        }

        // Image inputs get a still image sized 200 by 140 instead of a player.
        if (this.job.getInputFile().isImage()) {
            Image img = getImage();
            ImageView iv = FxTools.getImageView(img, 200.0D, 140.0D);
            this.fxHboxTnContainer.getChildren().add(iv);
            return;
        }

        // The shared player is checked before the new mini player is created. If it was showing
        // this same job in a mini player, its UI moves to the new player and the earlier playing
        // state is passed on, so playback carries over to the rebuilt row.
        VideoPlayerC player = VideoPlayerC.getInstance();
        boolean wasMini = (player.getUi() instanceof VideoPlayerMiniV) && (player.getJob() == this.job);
        boolean dontPlay = (player.isPlaying());

        this.vPlayer = getNewMiniPlayer(getPlayerFxmlFile());
        this.vPlayer.updateFilters();
        this.vPlayer.updateSliderFromJob();
        Image image = getImage();
        this.vPlayer.setImage(image);

        if (wasMini) {
            player.setUi(this.vPlayer);
            player.setPlaying(this.vPlayer, dontPlay, false);
        }
        this.fxHboxTnContainer.getChildren().add(this.vPlayer.fxRootPane);
    }
}
