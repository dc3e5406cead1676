/*
 * Shows a still photo with the job's filters applied and offers four zoom modes. setJob loads the
 * original Mat, records its aspect ratio and starts a recalculation. The base class's worker then
 * calls applyFilters, which makes a working copy in calcScaledMat, filters it, and queues
 * refreshPreviewImage and doUpdateResize on the FX thread. The zoom field (0 fit, 1 fill, 2 1:1, 3
 * 2:1) is read both by calcScaledMat and by doUpdateResize, so modes 2 and 3 filter the
 * full-resolution image instead of a downsized one. Scroll-pane size changes and the zoom toggles
 * both rerun sizing and filtering.
 */
package np.app.fixflick.control;

import java.util.List;
import java.util.concurrent.Semaphore;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import np.app.fixflick.FxApp;

import org.op.opencv.CvTools;
import org.op.tools.app.JavaApplication;
import org.op.tools.threading.SemaphoreTools;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartRotate;
import org.op.video.processor.Image2Process;
import org.op.video.processor.image.ImageFilterer;
import org.op.video.processor.image.ImageReader;
import org.op.video.tools.FxCvTools;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class PhotoPreview extends PlayerAnchorPane {
  /**
   * Zoom mode index. A value outside 0 to 3 makes doUpdateResize keep the raw image size as the
   * fit size.
   */
  protected int zoom = 0;
  @FXML
  public RadioButton fxRbFit;

  @FXML
  public RadioButton fxRbFill;

  @FXML
  public RadioButton fxRb100;

  @FXML
  public RadioButton fxRb200;

  @FXML
  public ImageView fxImgPhoto;

  @FXML
  public ScrollPane fxScrollPane;

  @FXML
  public HBox fxHbZoom;

  /**
   * Width over height of the loaded image, set in setJob. It stays 1 until a job is loaded.
   */
  protected double originalImageAspect = 1;

  private Mat originalMat = null;

  private Mat filteredMat = null;

  /**
   * Input for each filter pass. calcScaledMat releases and replaces it while holding scaleLock.
   */
  protected Mat originalMatScaled = null;

  /**
   * One permit, so only one thread at a time swaps originalMatScaled.
   */
  Semaphore scaleLock = new Semaphore(1);

  @Override
  protected void applyFilters() {
    if (getOriginalMat() != null) {

      List lif = job.getFilters(true);

      // generate smaller image for filtering in preview mode
      calcScaledMat();

      // If scaling produced no pixels, an unfiltered clone of the original is shown instead.
      if (originalMatScaled == null || originalMatScaled.total() <= 0) {
        filteredMat = CvTools.clone(getOriginalMat());
      } else {
        // The filter chain gets a clone, so originalMatScaled stays untouched and can be reused.
        Image2Process i2p = new ImageReader().createI2p(job, CvTools.clone(originalMatScaled));
        new ImageFilterer(lif).filter(i2p);
        filteredMat = i2p.getMat();
      }
    }

    // Runs even with no image loaded. Both calls only queue work on the FX thread.
    refreshPreviewImage();
    scheduleResizeUpdate();
  }

  protected void calcScaledMat() {
    if (getOriginalMat() == null || getOriginalMat().total() == 0)
      return;

    try {
      if (SemaphoreTools.acquire(scaleLock)) {

        // The superseded copy is released before being replaced, so its native memory is not kept.
        if (originalMatScaled != null) {
          CvTools.release(originalMatScaled);
        }

        // check if need to apply optimization
        if (isDownsizeForPreviewAllowed() && zoom != 2 && zoom != 3) {
          // downsize image for faster processing
          double originalScrollWidth = fxImgPhoto.getFitWidth();
          double originalScrollHeight = fxImgPhoto.getFitHeight();
          // The target size comes from the image view's current fit width and height, which
          // doUpdateResize sets from the scroll pane. Filtering cost therefore follows the
          // on-screen size, not the file's resolution.
          Size newsize = CvTools.fitIn(getOriginalMat().width(), getOriginalMat().height(), originalScrollWidth,
              originalScrollHeight);
          originalMatScaled = CvTools.resize(getOriginalMat(), newsize);
        } else {
          // In 1:1 and 2:1 modes a full-size clone is filtered, because those modes show every
          // source pixel.
          originalMatScaled = CvTools.clone(getOriginalMat());
        }
      }
    } finally {
      scaleLock.release();
    }

  }

  @Override
  protected void doUpdateFiltersQuick() {
    // Polled about every 100 ms by the base class thread. Clearing the flag makes each
    // updateFiltersQuick request run once.
    if (!isUpdateFiltersQuickNeeded) {
      return;
    }
    isUpdateFiltersQuickNeeded = false;
    try {
      // Shows the job's filtered thumbnail rather than running the full filter chain.
      fxImgPhoto.setImage(job.getThumbnailFiltered().getImage());
    } catch (Exception e) {
    }
  }

  protected void doUpdateResize() {
    try {
      JobPartRotate jobRotate = job.getJobParts().getRotateCrop();

      // Starts from the source pixel size, swapped below for quarter-turn rotations.
      double w = getOriginalMat().width(), h = getOriginalMat().height();
      double aspect = originalImageAspect;

      double angle = jobRotate.getAngle();
      // Only 90, -90 and 270 degrees swap the sides. For example, a 4000x3000 photo turned 90
      // degrees gives w=3000, h=4000 and aspect 0.75. 180 degrees keeps the orientation.
      if (jobRotate.isEnabled() && (angle == 90 || angle == -90 || angle == 270)) {
        aspect = 1 / originalImageAspect;
        w = getOriginalMat().height();
        h = getOriginalMat().width();
      }

      double originalScrollWidth = fxScrollPane.widthProperty().get();
      double originalScrollHeight = fxScrollPane.heightProperty().get();

      double neww = w;
      double newh = h;

      if (zoom == 0) { // fit to contain image
        // Fit mode: a 1000x700 scroll pane gives a 995x695 fit box.
        neww = originalScrollWidth - 5;
        newh = originalScrollHeight - 5;
      } else if (zoom == 1) { // fit to fill window

        // Fill mode: with aspect 1.5 and a pane 700 high, the fit is 1050x700, so the image
        // overflows sideways and the pane scrolls.
        if (aspect > 1) { // wide
          newh = originalScrollHeight;
          neww = newh * aspect;
        } else { // tall
          neww = originalScrollWidth;
          newh = neww / aspect;
        }
      } else if (zoom == 2) { // 1:1
        // Dividing by the UI scale means that at scale 2 a 4000-pixel-wide image gets a fit width
        // of 2000.
        neww = w / FxApp.getApp().getUiScale();
        newh = h / FxApp.getApp().getUiScale();
      } else if (zoom == 3) { // 2:1
        neww = w * 2 / FxApp.getApp().getUiScale();
        newh = h * 2 / FxApp.getApp().getUiScale();
      }

      // calcScaledMat also reads these fit sizes to pick its downsized resolution.
      fxImgPhoto.setFitHeight(newh);
      fxImgPhoto.setFitWidth(neww);

    } catch (Exception e1) {
      JavaApplication.log(e1);
    }
  }

  @FXML
  public void fxHandleTbZoom() {
    if (fxRbFit.isSelected()) {
      zoom = 0;
    } else if (fxRbFill.isSelected()) {
      zoom = 1;
    } else if (fxRb100.isSelected()) {
      zoom = 2;
    } else if (fxRb200.isSelected()) {
      zoom = 3;
    } else {
      // If no button is selected, Fit is reselected, so zoom always matches a visible toggle.
      fxRbFit.setSelected(true);
      zoom = 0;
    }

    scheduleResizeUpdate();

    // Filters are rerun because the zoom mode decides whether calcScaledMat downsizes.
    updateFilters();
  }

  @Override
  public Image2Process getCurrentImage() {
    // Always wraps the full-resolution original, never the filtered preview.
    return new Image2Process(0, 0, getOriginalMat(), job);
  }

  private Image getImage() {

    Image img = null;
    try {

      Mat rez = getMatForPreviewNoFilters();

      // Chooses between the filtered Mat and the unfiltered original, based on the preview
      // checkbox.
      if (isPreviewFilters) {
        rez = filteredMat;
      }

      img = FxCvTools.getImage(rez);

    } catch (Exception e) {
      JavaApplication.log(e);
    }

    return img;
  }

  @Override
  public ImageView getImageView() {
    return fxImgPhoto;
  }

  @Override
  protected ImageView getMainImageView() {
    return fxImgPhoto;
  }

  /**
   * Hook that subclasses can override to show a different unfiltered source.
   */
  protected Mat getMatForPreviewNoFilters() {
    return originalMat;
  }

  protected Mat getOriginalMat() {
    return originalMat;
  }

  @FXML
  public void initialize() {

    ToggleGroup group = new ToggleGroup();
    // The group makes the four zoom buttons exclusive. This is skipped when fxRbFit was not
    // injected.
    if (fxRbFit != null) {
      fxRbFit.setSelected(true);
      fxRbFit.setToggleGroup(group);
      fxRbFill.setToggleGroup(group);
      fxRb100.setToggleGroup(group);
      fxRb200.setToggleGroup(group);
    }
    ChangeListener<Number> stageSizeListener = new ChangeListener<Number>() {
      @Override
      public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
        // A size change resizes at once and refilters, because the downsized copy depends on the
        // view size.
        doUpdateResize();
        updateFilters();
      }
    };
    if (fxScrollPane != null) {
      fxScrollPane.widthProperty().addListener(stageSizeListener);
      fxScrollPane.heightProperty().addListener(stageSizeListener);
    }

    initImageDataProviding();
  }

  /**
   * Subclasses can return false so that filtering always uses the full-resolution image.
   */
  protected boolean isDownsizeForPreviewAllowed() {
    return true;
  }

  protected Mat loadOriginalMat() {
    return CvTools.loadImage(job.getInputFile().getFileName());
  }

  @Override
  public void setJob(Job job) {
    this.job = job;
    originalMat = loadOriginalMat();
    // The float casts avoid integer division: 4000/3000 gives 1.333 rather than 1.
    originalImageAspect = (float) getOriginalMat().width() / (float) getOriginalMat().height();

    // create i2p to read the image meta
    Image2Process preview = new ImageReader().createI2p(job, getOriginalMat());
    preview.getMeta();

    // Hands filtering to the base class's worker.
    updateImage();
  }

  @Override
  public void setPreviewFilters(boolean isPreviewFilters) {
    super.setPreviewFilters(isPreviewFilters);
    // Only redraws: it switches between filteredMat and the original without filtering again.
    refreshPreviewImage();
  }

  public void setZoom(int zoom) {
    // Takes effect only on the next resize or filter pass.
    this.zoom = zoom;
  }

  private void refreshPreviewImage() {
    // applyFilters calls this from a worker thread, so changes to the scene graph are posted to
    // the FX thread.
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        if (null != fxImgLoad)
          fxImgLoad.setVisible(false);
        Image img = getImage();
        fxImgPhoto.setImage(img);
      }
    });
  }

  final void scheduleResizeUpdate() {
    // Does nothing until a job has loaded an image, because doUpdateResize reads its dimensions.
    if (null == getOriginalMat())
      return;

    // resize on the FX application thread
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        doUpdateResize();
      }
    });

  }

}
