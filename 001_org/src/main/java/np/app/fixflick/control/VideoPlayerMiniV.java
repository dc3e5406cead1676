/*
 * Small thumbnail player built on VideoPlayerBase, 200 pixels wide and at most 140 high, with a
 * play/pause button overlay shown only while the mouse is over it. setJob sizes the view, takes
 * the aspect ratio from the job's original size and jumps to the job's stored player frame. Each
 * image set shown through setImage also becomes the job's thumbnail. Starting playback first
 * checks whether the job's parts need analysis and, if so, runs it instead of playing. Editor,
 * audio and label hooks are empty here, and getVideoEditor returns null.
 */
package np.app.fixflick.control;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

import org.op.opencv.JMat;
import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.misc.StringTools;
import org.op.tools.observers.Delegs;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobParts;
import org.op.video.player.PlayerShowingImageSet;
import org.op.video.tools.FxCvTools;
import org.opencv.core.Size;

public class VideoPlayerMiniV extends VideoPlayerBase {

    @FXML
    public VBox fxVboxContainer;

    @FXML
    public ImageView fxImgButton;

    private final Image playIcon = new Image(AppFace.get().getImageResource("icon-miniplay.png").toExternalForm());
    private final Image pauseIcon = new Image(AppFace.get().getImageResource("icon-minipause.png").toExternalForm());

    // Tracks whether aspect-ratio size has been applied to the container
    private boolean sizeApplied = false;

    @FXML
    public void fxHandleMouseEnter() {
        if (fxVboxContainer != null) {
            fxVboxContainer.setVisible(true);
        }

    }

    @FXML
    public void fxHandleMouseExit() {
        if (fxVboxContainer != null) {
            fxVboxContainer.setVisible(false);
        }
    }

    @Override
    public int getJobFramesCount() {
        try {
            // Reads the count from the job rather than the controller; if the job is null or the
            // call throws, it reports 1.
            return this.job.getFramesCount();
        } catch (Exception e) {
        }
        return 1;
    }

    public float getMaxPlayerHeight() {
        return 140f;
    }

    @Override
    public int getNrFrameToFetchBeforeCurrent() {
        return 2;
    }

    @Override
    public int getPrefVideoWidth() {
        return 200;
    }

    @Override
    public String getTooltipText(int frame) {
        String tooltipText = StringTools.getMsToTimeStringReadable((int) (frame / getFps(false) * 1000));
        tooltipText = tooltipText + " (#" + frame + ")";
        return tooltipText;
    }

    @Override
    public VideoEditor getVideoEditor() {
        return null;
    }

    @Override
    public void handlePlayerResized() {
    }

    @Override
    public void handlePlayingInRealtime(boolean isPlaying) {

    }

    @Override
    protected void hideEditorLoaderImage() {
    }

    @Override
    public void hideLoadingImage() {
    }

    @FXML
    public void initialize() {
        // The loading image is hidden and the overlay starts hidden until the mouse enters, before
        // the base setup runs.
        super.setIsLoading(false);
        fxVboxContainer.setVisible(false);
        super.initialize();
    }

    @Override
    public boolean isAudioPlay() {
        return false;
    }

    @Override
    public void seekAudio() {
    }

    public void setImage(Image image) {
        fxImgVideo.setImage(image);
        updateContainerLayout();
    }

    @Override
    public void setImage(PlayerShowingImageSet set) {
        super.setImage(set);
        // The original image of every set shown is copied into a Mat and stored as the job's
        // thumbnail; a failing setThumbnail is logged and the layout still updates.
        JMat originalMat = FxCvTools.getMat(set.getOriginal().getImg());
        try {
            this.job.setThumbnail(originalMat);
        } catch (Exception e) {
            JavaApplication.log(e);
        }
        updateContainerLayout();
    }

    @Override
    public void setIsPlaying(final boolean playing, boolean checkNeedRecalcs) {
        // The flag and the icon change together on the FX thread; the button shows pause while
        // playing and play otherwise.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                VideoPlayerMiniV.this.isPlaying = playing;
                if (VideoPlayerMiniV.this.isPlaying) {
                    fxImgButton.setImage(pauseIcon);
                } else {
                    fxImgButton.setImage(playIcon);
                }
            }
        });

    }

    @Override
    public void setIsPlayingSound(boolean isPlaying) {
    }

    @Override
    public void setJob(Job job) {
        // Passes the new job to the superclass; the field is then also set directly to the new
        // one.
        super.setJob(job);
        this.job = job;
        Size jobSize = this.job.getOriginalSize();
        // Width over height; for example a 1920x1080 job gives about 1.78.
        this.aspectRatio = (float) (jobSize.width / jobSize.height);

        {
            VideoPlayerMiniV videoPlayerMiniView = this;
            videoPlayerMiniView.fxRootPane.setMaxWidth(200);
            videoPlayerMiniView.fxRootPane.setMaxHeight(getMaxPlayerHeight());
            videoPlayerMiniView.fxImgVideo.setFitWidth(200);
            videoPlayerMiniView.fxImgVideo.setFitHeight(getMaxPlayerHeight());
        }
        // The slider starts at 0 of 1 until the base updateSlider resets max to its pixel width.
        this.fxSlider.setMax(1);
        this.fxSlider.setValue(0);
        int playerCurrFrame = job.getPlayerCurrentFrame();
        // Goes to the frame the job last recorded, clamped by goToFrame.
        goToFrame(playerCurrFrame, false);
    }

    @Override
    protected void setVolumeLater() {

    }

    /**
     * Plays or stops it.<br>
     */
    @Override
    protected boolean switchIsPlaying() {
        // A press while playing always stops without any analysis check.
        if (isPlaying) {
            return false;
        }
        JobParts jobParts;
        // When analysis is needed playback does not start; when it ends, the runner's result check
        // gets whether shake is enabled and whether color with auto levels is enabled.
        if ((jobParts = job.getJobParts()).needsAnalysis()) {
            final VideoAnalysisRunner runner;
            (runner = new VideoAnalysisRunner(job))//
                    .analyzeVideo(new Delegs.BooleanObserver() {
                        @Override
                        public void invoke(boolean okPressedToStop) {
                            runner.checkAnalysisResult(jobParts.getShake().isEnabled(), //
                                    jobParts.getColor().isEnabled() && jobParts.getColor().isAutoLevels());
                        }
                    });

            return false;
        }

        return true;
    }

    private void updateContainerLayout() {
        // Applied once, on the first call with a positive ratio; for example 16:9 gives rawH 112,
        // under the 140 max, so scale 1, size 200x112, x offset 0 and y offset 14.
        if (this.aspectRatio > 0 && !sizeApplied) {
            sizeApplied = true;
            float maxH = getMaxPlayerHeight();
            int pw = 200;
            int rawH = (int) (pw / this.aspectRatio);
            float scale = 1f;
            if (rawH > maxH) {
                scale = maxH / rawH;
            }
            int newW = (int) (pw * scale);
            int newH = (int) (rawH * scale);
            // Size vbox to match exactly the scaled image
            fxVboxContainer.setPrefWidth(newW);
            fxVboxContainer.setLayoutX((pw - newW) / 2);
            fxVboxContainer.setPrefHeight(newH);
            fxVboxContainer.setLayoutY((maxH - newH) / 2f);
        }
    }

    public void updateSliderFromJob() {
        // Same mapping as the base updateSlider, but frame and count come from the job, and it
        // runs on the calling thread without the drag check.
        int playerCurrentFrame = this.job.getPlayerCurrentFrame();
        int framesTotalCount = this.job.getFramesCount();
        int newSliderPos = (int) Math.round((double) playerCurrentFrame / (double) framesTotalCount * fxSlider.getMax());
        fxSlider.setValue(newSliderPos);
        this.updateTooltipAndLabel();
    }

    @Override
    protected void updateTooltipAndLabel() {
    }

}
