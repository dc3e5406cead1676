/*
 * JavaFX controller for a video editing view that ties a Job's cut sections to a list, an embedded
 * player and a filters panel. FXML calls initialize first, which binds the export radio buttons
 * and the list and builds the filters panel; setJob must come afterwards, because it uses that
 * panel while it loads the player, inserts it and wires the key handler, cell factory and reset
 * observer. Cut section edits go to both the job's collection and the local observable list so the
 * two stay aligned. stop and resume pause and restart the player and thumbnail extraction, which
 * share a flag guarded by thumbnailLock.
 */
package np.app.fixflick.control;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SplitPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Callback;

import np.app.fixflick.FxApp;
import np.app.fixflick.view.ListCellCutSection;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.popover.PopOverCreator;
import org.op.tools.observers.Delegs;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.VideoThumbnailExtractor;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class VideoEditor extends EditorBase {
    /**
     * Observable mirror of the job's cut sections shown by fxListCutSections; every add or remove
     * here is paired with the same change on job.getCutSections().
     */
    protected final ObservableList<CutSection> cutSections = FXCollections.observableArrayList();

    protected VideoPlayerV player;
    public @FXML Button fxBtnAddCutSect;
    public @FXML AnchorPane playerRoot;
    public @FXML AnchorPane fxPlayerPane;
    public @FXML AnchorPane fxAnchorRight;
    public @FXML AnchorPane fxRoot;
    public @FXML Node fxImgLoader;
    public @FXML ImageView fxImgExportOor;
    public @FXML ListView<CutSection> fxListCutSections;
    public @FXML VBox fxVboxPlayer;
    public @FXML VBox fxVbCutSections;
    public @FXML HBox fxHboxAddSect;
    public @FXML SplitPane fxSplitPlayer;
    public @FXML ToggleGroup fxGroupSectionExport = new ToggleGroup();
    public @FXML RadioButton fxRbSectIndividual, fxRbSectMerged;
    protected Job job = null;

    private VideoPlayerKeyHandler keyHandler;

    /**
     * Last computed divider fraction for fxSplitPlayer, kept in a field so the deferred runLater
     * task reads the value computed in handlePlayerResized.
     */
    private float splitPosition = 0.5f;

    protected FiltersPanel fp;
    private JobsViewAdvanced jobsView = null;
    /**
     * Marks whether thumbnail extraction has been started; read and written only inside
     * thumbnailLock so start and stop each act once per cycle.
     */
    private volatile boolean thumbnailsRunning = false ;
    private final Object thumbnailLock = new Object();

    /**
     * The job is marked changed before the list update, and the toggles are re-evaluated because
     * the count may now exceed one.
     */
    protected void addSection() {
        final CutSection cutSect = new CutSection(job);
        job.getCutSections().add(cutSect);
        job.changed(false);
        cutSections.add(cutSect);
        updateSectionExportToggles();
    }


    @Override
    public void analyzeVideo(Delegs.BooleanObserver observer) {
        // Playback and thumbnails are stopped before analysis and resumed in its callback; if
        // stopping or starting the runner throws, the exception is swallowed and the observer is
        // never invoked.
        try {
            stop();
            VideoAnalysisRunner var = new VideoAnalysisRunner(job);
            var.analyzeVideo((result) -> {
                resume();
                if(observer != null) observer.invoke(result);
            });
        } catch (Exception e) {
        }
    }



    /**
     * Appends without clearing, so a refill needs a clear first, as handleJobDataReset does; the
     * first row is selected so setCutSectionStart and setCutSectionEnd have a target.
     */
    protected void createCutSections() {
        for (CutSection cs : job.getCutSections().getList()) {
            cutSections.add(cs);
        }
        if (cutSections.size() > 0) {
            fxListCutSections.getSelectionModel().select(0);
        }
        updateSectionExportToggles();
    }

    @Override
    public void dispose() {
        disposed = true;
        player.dispose();
        PopOverCreator.closeAllPops();
    }

    /**
     * Export mode only matters with two or more sections, so with zero or one both radio buttons
     * are disabled; the null checks let this run when the buttons are not injected.
     */
    private void updateSectionExportToggles() {
        try {
            boolean multiple = cutSections.size() > 1;
            if(fxRbSectIndividual != null) fxRbSectIndividual.setDisable(!multiple);
            if(fxRbSectMerged != null) fxRbSectMerged.setDisable(!multiple);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /////////////////////////////////////////////////////////////////
    /////////////// FXML Handlers
    @FXML public void fxHandleBtnAddSection() {
        addSection();
    }
    @FXML public void fxHandleKeyPressed(KeyEvent event) {
        keyHandler.handle(event);
    }
    /**
     * If either button is selected the choice is stored; if the group ends with neither selected,
     * both are restored from the output settings so exactly one stays selected.
     */
    @FXML public void fxHandleToggleSectionExport() {
        if(fxRbSectIndividual.isSelected() || fxRbSectMerged.isSelected()) {
            job.getOutputSettings().setCutSectionsExportIndividually(fxRbSectIndividual.isSelected());
        } else {
            fxRbSectIndividual.setSelected(job.getOutputSettings().isExportSectionsIndividually());
            fxRbSectMerged.setSelected(!fxRbSectIndividual.isSelected());
        }
    }

    public ObservableList<CutSection> getCutSections() {
        return cutSections;
    }
    @Override
    public Stage getEditorDialogStage() {
        return FxApp.getApp().getMainStage();
    }

    @Override
    public FiltersPanel getFiltersPanel() {
        return fp;
    }

    @Override
    public Job getJob() {
        return job;
    }

    @Override
    public PlayerAnchorPane getPlayer() {
        return player;
    }
    protected void handleJobDataReset() {
        cutSections.clear();
        createCutSections();
    }
    public void handlePlayerResized() {
        // Divider fraction = (width / aspect ratio + 40 margin) / split height, capped at 0.95;
        // e.g. width 800, ratio 1.6 gives 500 + 40 = 540, and height 900 gives 0.6. The ratio is
        // floored at 1, so tall video is sized as square; a zero split height gives Infinity,
        // which the cap turns into 0.95.
        if(fxSplitPlayer == null || player == null || playerRoot == null) return;
        try {
            float ar = Math.max(1, player.getAspectRatio());
            double boundsWidth = playerRoot.getWidth();
            double playerHeight = boundsWidth / ar;
            int margin = 40;
            playerHeight += margin;
            float canvasHeight = (float) fxSplitPlayer.getHeight();
            splitPosition = (float) Math.min(0.95, (float) playerHeight / canvasHeight);
            // The divider is set later on the FX thread rather than inside the width-change
            // callback that triggers this method.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    fxSplitPlayer.setDividerPosition(0, splitPosition);
                }
            });
		} catch (Exception e) {
		}
    }

    public void hideLoaderImage() {
        if(fxImgLoader.isVisible()) fxImgLoader.setVisible(false);
    }

    @Override
    public void initFilterPanel() {
        // A fresh panel is created on every call and its controller is pointed back at this
        // editor; its root is added only if the right anchor pane was injected.
        var root = FiltersPanel.getNewFiltersPanel();
        fp = (FiltersPanel) root.controller;
        fp.setEditor(this);
        fp.setJob(job);
        if(fxAnchorRight != null) fxAnchorRight.getChildren().add((AnchorPane) root.root);
    }


    /////////////////////////////////////////////////////////////////
    /////////////// Initializers
    @FXML
    public void initialize() {
        FfMpegExecutor.destroyAll();
        fxRbSectIndividual.setToggleGroup(fxGroupSectionExport);
        fxRbSectMerged.setToggleGroup(fxGroupSectionExport);
        fxListCutSections.setItems(cutSections);
        // Must precede any setJob call, since setJob calls fp.setJob and would fail on a null
        // panel.
        initFilterPanel();
        startDelayedUpdateThread();
        updateSectionExportToggles();
    }

    @Override
    public boolean isInitFinished() {
        return true;
    }

    /////////////////////////////////////////////////////////////////
    /////////////// Helper methods

    @Override
    protected void quickUpdatePreview() {
        // Preview refreshes only when no jobs view is attached or it is showing, and returns early
        // before setJob has created the player.
        if(jobsView == null || jobsView.isShowing()) {
            if(player == null) return;
          player.updateFiltersQuick();
        }
    }

    public void removeCutSection(final CutSection cutSect) {
        // The last section is never removed; instead it is reset to span the whole video, from
        // frame 0 to the job's frame count.
        if (cutSections.size() > 1) {
            job.getCutSections().remove(cutSect);
            cutSections.remove(cutSect);
            job.changed(false);
        } else {
            cutSect.setStartFrame(0);
            cutSect.setEndFrame(player.getJobFramesCount());
        }
        updateSectionExportToggles();
    }

    @Override
    public void resume() {
        // If the player does not exist yet, the resulting exception is caught and thumbnail
        // extraction is not started.
        super.resume();
        try {
            player.resume();
            startThumbnailExtraction();
        } catch (Exception e) {
        }
    }

    public void setCutSectionEnd(int end) {
        // Acts on the list's selected section; with nothing selected getSelectedItem returns null
        // and the exception is swallowed, so the call does nothing.
        try {
            final CutSection cutSect = fxListCutSections.getSelectionModel().getSelectedItem();
            cutSect.setEndFrame(end);
        } catch (Exception e) {
        }
    }

    public void setCutSectionStart(int start) {
        try {
            final CutSection cutSect = fxListCutSections.getSelectionModel().getSelectedItem();
            cutSect.setStartFrame(start);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean setJob(final Job job) {

        // isInitJob stays true for the whole setup so updateFilterCacheAndShowCurrentFrame returns
        // early while the job and panels change; finally clears it even if setup throws.
        isInitJob = true;
        try {
            this.job = job;
            createCutSections();
            fp.setJob(this.job);
            boolean indiv = this.job.getOutputSettings().isExportSectionsIndividually();
            // Exactly one export button is selected from the job's stored setting.
            fxRbSectIndividual.setSelected(indiv);
            fxRbSectMerged.setSelected(!indiv);
            // A new player is loaded from FXML and inserted at index 0 of the player box, above
            // the box's other children.
            FxRootControl rootCtrl = FxTools.load(AppFace.get().getFxml("VideoPlayerV"));
            player = (VideoPlayerV) rootCtrl.controller;
            player.setJob(job);
            player.setVideoEditor(this);
            playerRoot = (AnchorPane) rootCtrl.root;
            fxVboxPlayer.getChildren().add(0, playerRoot);
            // Every width change of the player recomputes the split divider.
            playerRoot.widthProperty().addListener(new ChangeListener<Number>()
            {
                @Override
                public void changed(ObservableValue<? extends Number> observable, Number old_val, Number new_val) {
                    handlePlayerResized();
                }
            });
            keyHandler = new VideoPlayerKeyHandler(player);
            fp.setVideoPlayerKeyHandler(keyHandler);
            keyHandler.setControlEventFilters(new Control[]{fxRbSectIndividual, fxRbSectMerged});
            fxListCutSections.setCellFactory(new Callback<ListView<CutSection>, ListCell<CutSection>>() {
                @Override
                public ListCell<CutSection> call(ListView<CutSection> param) {
                    return new ListCellCutSection(VideoEditor.this);
                }
            });
            // When the job reports a data reset, the list is cleared and rebuilt from the job's
            // sections.
            this.job.observersDataReset.add(new Delegs.VoidObserver () {
                @Override
                public void invoke() {
                    handleJobDataReset();
                }
            });

        } finally {
            isInitJob = false;
        }
        return true;
    }

    @Override
    public void setJobsView(JobsViewAdvanced parent) {
        this.jobsView = parent;
    }

    final void startThumbnailExtraction() {
        // The flag is set before beginExtractThumbnails, so if that call throws, later calls still
        // return early until stopThumbnailExtraction clears the flag.
        synchronized(thumbnailLock) {
            if(thumbnailsRunning) return;
            try {
                thumbnailsRunning  = true ;
                VideoThumbnailExtractor.getExtractor().beginExtractThumbnails(job);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        try {
            player.stop();
            stopThumbnailExtraction();
        } catch (Exception e) {
        }
    }

    final void stopThumbnailExtraction() {
        // Cancels only if extraction was started, clearing the flag under the same lock used by
        // startThumbnailExtraction.
        synchronized(thumbnailLock) {
            try {
                if(!thumbnailsRunning) return;
                thumbnailsRunning = false;
                VideoThumbnailExtractor.getExtractor().cancel();
            } catch (Exception e) {
            }
        }
    }

    public void updateExportOor() {
        try {
            int frameIndex = player.getShowingFrameIndex();
            // A frame outside every active cut section is dimmed to half opacity and the
            // out-of-range marker is shown; a frame inside one restores both. Errors are logged,
            // not thrown.
            boolean outOfRange = !job.getCutSections().isFrameInActiveCutSection(frameIndex);
            if(outOfRange) {
                if(fxImgExportOor != null) fxImgExportOor.setVisible(true);
                player.fxImgVideo.setOpacity(0.5);
            } else {
                if(fxImgExportOor != null) fxImgExportOor.setVisible(false);
                player.fxImgVideo.setOpacity(1);
            }
        } catch (Exception e) {
            JavaApplication.log(e);
        }
    }
    @Override
    public void updateFilterCacheAndShowCurrentFrame() {
        // Skipped during setJob; otherwise follows the same visibility rule as quickUpdatePreview
        // but runs the full filter update.
        if(isInitJob) return;
        if(jobsView == null || jobsView.isShowing()) {
            if(player == null) return;
            player.updateFilters();
        }
    }
}
