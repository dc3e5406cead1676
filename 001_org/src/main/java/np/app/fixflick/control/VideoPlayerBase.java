/*
 * Shared base for the JavaFX video player views: it holds the FXML image view and slider and
 * forwards playback, seeking and frame stepping to the controller vpc, which calls back through
 * VideoPlayerUi methods such as showImage, setIsLoading and updateSlider. Frames arrive as
 * PlayerShowingImageSet objects; setImage keeps the current set, releases the previous set's
 * original Mat and shows the original or the filtered image depending on filter preview. Slider
 * positions are in pixels mapped to the frame range, and while the slider is dragged playback
 * pauses and updateSlider leaves it alone. Subclasses supply play switching, audio seeking, editor
 * access and label updates.
 */
package np.app.fixflick.control;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.SliderSkinSafeDrag;
import org.op.tools.misc.StringTools;
import org.op.tools.numbers.MathTools;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartRotate;
import org.op.video.player.PlayerShowingImage;
import org.op.video.player.PlayerShowingImageSet;
import org.op.video.player.VideoPlayerC;
import org.op.video.player.VideoPlayerUi;
import org.op.video.processor.Image2Process;
import org.op.video.processor.Preview;
import org.op.video.tools.FxCvTools;
import org.opencv.core.Mat;

public abstract class VideoPlayerBase extends PlayerAnchorPane implements VideoPlayerUi {

    @FXML
    public ImageView fxImgVideo;
    @FXML
    public Slider fxSlider;
    @FXML
    public VBox fxVbox;
    @FXML
    public ScrollPane fxScrollPane;
    @FXML
    public AnchorPane fxRootPane;

    /**
     * Volatile so a write from one thread is seen by any other thread reading the flag.
     */
    protected volatile boolean isPlaying = false;
    protected float aspectRatio = 1f;
    /**
     * Set currently displayed; it keeps its original Mat until setImage replaces it with a
     * different set and releases it.
     */
    PlayerShowingImageSet imageSet = null;
    /**
     * When true and filter preview is on, shown images get crop padding from the editor's
     * rotate/crop part.
     */
    private boolean padCropArea = false;

    /**
     * Volatile so updateSlider sees the drag state from whichever thread calls it.
     */
    private volatile boolean sliderDragging = false;
    private boolean wasPlayingBeforeDrag = false;

    @Override
    protected void applyFilters() {
        vpc.applyFilters();
    }

    protected void attachSafeSliderSkin() {
        SliderSkinSafeDrag.attach(fxSlider);
    }

    @Override
    protected void doUpdateFiltersQuick() {
        // The request flag is cleared before the work, so each request produces at most one
        // preview and a later one must set it again.
        if (!isUpdateFiltersQuickNeeded) {
            return;
        }
        isUpdateFiltersQuickNeeded = false;
        Image2Process i2p = null;
        Mat mPreview = null;

        try {
            i2p = getCurrentImage();
            mPreview = new Preview().getPreview(job, i2p, 200, 200);
            // Only the JavaFX image built here is used by the UI runnable, so both Mats can be
            // released before it is posted.
            final PlayerShowingImage previewImage = new PlayerShowingImage(FxCvTools.getImage(mPreview));
            CvTools.release(i2p.getMat());
            CvTools.release(mPreview);
            FxTools.runInUiThread(new Runnable() {
                private int m = 200;

                @Override
                public void run() {
                    if (imageSet != null && imageSet.getOriginal() != null) {
                        applyPadCrop(previewImage, m);
                    }
                    fxImgVideo.setImage(previewImage.getImg());
                }

            });
        } catch (NullPointerException e) {
            // it is not a problem
        } catch (Exception e) {
            JavaApplication.log(e);
        } finally {
            CvTools.release(mPreview);
            if (i2p != null)
                CvTools.release(i2p.getMat());
        }

    }

    @FXML
    public void fxHandleBtnPlayPause() {
        // The subclass decides the new state; the mini player, for example, returns false instead
        // of starting when analysis must run first.
        isPlaying = switchIsPlaying();
        vpc.setUi(this);
        vpc.setPlaying(this, isPlaying, true, true);
    }

    /*
     * Handle slider drag
     */

    @FXML
    public void fxHandleSliderMousePressed() {
        // Raised before pausing so slider updates caused by the pause do not move the thumb under
        // the mouse.
        sliderDragging = true;
        wasPlayingBeforeDrag = vpc.isPlaying();
        // stop while dragging, seek on release
        vpc.setPlaying(this, false, true, true);
    }

    @FXML
    public void fxHandleSliderMouseReleased() {
        // The value is in pixels up to max, so value over max is the fraction of the video; for
        // example 150 of 300 with 1000 frames gives frame 500, then clamped to 0 through 998.
        int targetFrame = MathTools.clamp((int) Math.round(fxSlider.getValue() / fxSlider.getMax() * job.getFramesCount()), 0, job.getFramesCount() - 2);
        vpc.setUi(this);
        vpc.setFirstFrameShown(this, false);
        vpc.setShowFrameIndex(this, targetFrame, true);
        vpc.showNextFrame(this, true);
        // Restores the play state recorded when the press began.
        vpc.setPlaying(this, wasPlayingBeforeDrag, true);
        sliderDragging = false;
    }


    public float getAspectRatio() {
        return aspectRatio;
    }

    public VideoPlayerC getController() {
        return vpc;
    }

    /**
     * only original image
     */
    @Override
    public Image2Process getCurrentImage() {
        JMat m = null;
        try {
            // The set's own Mat is cloned so the caller can release its copy; any failure, such as
            // a null set, releases the clone and returns null.
            m = CvTools.clone(imageSet.getOriginalMat());
            return new Image2Process(0, vpc.getShowFrameIndex() - 1, m, job);
        } catch (Exception e) {
            CvTools.release(m);
            return null;
        }
    }

    public double getFps(boolean withHack) {
        return vpc.getFps(withHack);
    }

    @Override
    public ImageView getImageView() {
        return fxImgVideo;
    }

    @Override
    public Job getJob() {
        if (this.job != null)
            return this.job;
        return null;
    }

    public int getJobFramesCount() {
        return vpc.getJobFramesCount();
    }

    @Override
    protected ImageView getMainImageView() {
        return fxImgVideo;
    }

    public int getShowingFrameIndex() {
        return vpc.getShowFrameIndex();
    }


    private Image computeDisplayImage() {
        if (imageSet == null) {
            return null;
        }
        PlayerShowingImage result = imageSet.getOriginal();
        // The filtered image is used only while filter preview is on; padding is sized to the
        // original image width in both cases.
        if (isPreviewFilters) {
            result = imageSet.getFiltered();
        }
        applyPadCrop(result, (int) imageSet.getOriginal().getImg().getWidth());
        return (result.getImg());
    }

    /**
     * 
     * @return Image, which should be shown directly without filters.
     */
    public Image getShowingImageOriginal() {
        if (imageSet == null) {
            return null;
        }
        return imageSet.getOriginal().getImg();
    }

    public Slider getSlider() {
        return fxSlider;
    }

    public String getTooltipText(int frame) {
        // Frame over fps gives seconds, times 1000 gives milliseconds; for example frame 45 at 30
        // fps gives 1500 ms, followed by (#45).
        String tooltipText = StringTools.getMsToTimeStringReadable((int) (frame / getFps(false) * 1000));
        tooltipText = tooltipText + " (#" + frame + ")";
        return tooltipText;
    }

    public abstract VideoEditor getVideoEditor();

    public void goToFrame(int frame, boolean doByPlayer) {
        // Same bound as the slider release: an index at or past count minus 1 counts as the end
        // of the video, so count minus 2 is the last frame that showNextFrame shows.
        frame = MathTools.clamp(frame, 0, getJobFramesCount() - 2);
        vpc.setShowFrameIndex(this, frame, false);
        vpc.setFirstFrameShown(this, false);
        vpc.showNextFrame(this, doByPlayer);
    }

    @Override
    public abstract void handlePlayerResized();

    protected abstract void hideEditorLoaderImage();

    @FXML
    public void initialize() {
        initImageDataProviding();
        attachSafeSliderSkin();
    }


    public boolean isPadCropArea() {
        return padCropArea;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    private void applyPadCrop(PlayerShowingImage result, int targetSize) {
        try {
            // Padding is added at most once per image and only when the rotate/crop part is
            // enabled and filter preview is on; a null editor or filters panel, as in the mini
            // player, ends in an ignored NullPointerException.
            if (result != null && padCropArea && !result.isPaddedCrop()) {
                JobPartRotate jobPart = getVideoEditor().getFiltersPanel().getJobParts().getRotateCrop();
                if (jobPart.isEnabled()) {
                    if (isPreviewFilters) {
                        result.addCropPadding(jobPart, targetSize);
                    }
                }
            }
        } catch (NullPointerException e) {
            // it is not a problem
        } catch (Exception e) {
            JavaApplication.log(e);
        }
    }

    public void resume() {
        vpc.startBuffering();
    }

    public abstract void seekAudio();

    protected void setImage(PlayerShowingImageSet imagesToShow) {
        // The old Mat is released only when a different set replaces it; passing the same set, as
        // setPreviewFilters does, keeps it.
        if (this.imageSet != null && this.imageSet != imagesToShow) {
            this.imageSet.releaseOrigMat();
        }
        this.imageSet = imagesToShow;
        Image img = computeDisplayImage();
        fxImgVideo.setImage(img);

    }

    @Override
    public final void setIsLoading(final boolean isLoading) {
        // Posted to the FX thread so the controller may call this from any thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (fxImgLoad != null) {
                    fxImgLoad.setVisible(isLoading);
                }
            }
        });
    }

    @Override
    public abstract void setIsPlaying(boolean isPlaying, boolean checkNeedRecalcsBeforePlay);

    @Override
    public void setJob(Job job) {
        this.job = job;
    }

    public void setPadCropArea(boolean padCropArea) {
        this.padCropArea = padCropArea;
    }

    @Override
    public void setPreviewFilters(boolean isPreviewFilters) {
        super.setPreviewFilters(isPreviewFilters);
        vpc.setPreviewFilters(isPreviewFilters);
        // Re-applies the current set so the view switches between original and filtered image at
        // once.
        setImage(imageSet);
    }

    protected abstract void setVolumeLater();

    @Override
    public final void showImage(final PlayerShowingImageSet usePaddedIfExists) {
        // Hides the loader, shows the set and moves the slider in one FX-thread step, so the
        // controller may call this from any thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                hideEditorLoaderImage();
                setImage(usePaddedIfExists);
                updateSlider();
            }
        });

    }

    public void showNextFrame(boolean updateUi) {
        // Pauses playback and clears the first-frame-shown flag before stepping; showPrevFrame
        // does the same.
        vpc.setPlaying(this, false, true);
        vpc.setFirstFrameShown(this, false);
        vpc.showNextFrame(this, updateUi);
    }

    public void showPrevFrame() {
        vpc.setPlaying(this, false, true);
        vpc.setFirstFrameShown(this, false);
        vpc.showPrevFrame(this);
    }

    public void stop() {
        // Updates the view's play state first, then stops the controller.
        setIsPlaying(false, false);
        vpc.stop();
    }

    protected abstract boolean switchIsPlaying();

    @Override
    public final void updateSlider() {
        if (sliderDragging) {
            // do not touch slider while the mouse dragging it.
            return;
        }
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Max tracks the slider's pixel width, so the value is a pixel offset; for example
                // frame 250 of 1000 on a 400 px slider gives 100.
                fxSlider.setMax(fxSlider.getWidth());

                int framesTotalCount = vpc.getJobFramesCount();
                int playerFrame = vpc.getShowFrameIndex();

                int newSliderPos = (int) Math.round((double) playerFrame / (double) framesTotalCount * fxSlider.getMax());
                fxSlider.setValue(newSliderPos);
                updateTooltipAndLabel();
            }

        });
    }

    protected abstract void updateTooltipAndLabel();

}
