/*
 * Base pane for image previews: it runs filter recalculation off the FX thread and passes pixels
 * near the pointer to observers. updateFilters marks a recalculation as required and, unless one
 * is already running, hands filterUpdateTask to a worker through updateImage. The task clears the
 * flag before calling the subclass's applyFilters, so a request that arrives mid-pass leaves the
 * flag set and triggers another run. The constructor starts a thread that calls
 * doUpdateFiltersQuick every 100 ms until dispose is called. Subclasses call
 * initImageDataProviding once their main image view exists, to wire mouse moves and clicks to the
 * observers.
 */
package np.app.fixflick.control;

import java.util.ArrayList;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import org.op.tools.fx.FxTools;
import org.op.tools.threading.ThreadTools;
import org.op.video.job.Job;
import org.op.video.player.VideoPlayerC;
import org.op.video.processor.Image2Process;
import org.op.video.tools.FxCvTools;
import org.opencv.core.Mat;
import javafx.application.Platform;

import org.op.tools.app.JavaApplication;

public abstract class PlayerAnchorPane extends AnchorPane implements IImageDataProvider {
  protected Job job;
  @FXML
  public CheckBox fxChkPreview;

  @FXML
  public Node fxImgLoad;

  protected VideoPlayerC vpc = VideoPlayerC.getInstance();

  protected boolean isPreviewFilters = true;

  /**
   * Set by each request and cleared when a pass starts. It is volatile because the FX thread
   * writes it and worker threads read it.
   */
  protected volatile boolean isFiltersRecalcRequired = true;

  /**
   * True while applyFilters runs, so updateFilters does not start a second worker.
   */
  protected volatile boolean isRecalculatingFilters = false;

  private final Runnable filterUpdateTask = new Runnable() {

    @Override
    public void run() {

      try {
        if (isFiltersRecalcRequired) {
          // Clearing the flag before the pass lets requests made during the pass be noticed
          // afterwards.
          isFiltersRecalcRequired = false;
          isRecalculatingFilters = true;
          applyFilters();
          isRecalculatingFilters = false;
        }
        // another request was made while this job was running
        if (isFiltersRecalcRequired) {
          // A request made during the pass starts a fresh worker run instead of looping here.
          updateImage();
        }

      } catch (Exception e) {
        JavaApplication.log(e);
        // Setting the flag again makes the next updateFilters call retry the failed pass.
        isFiltersRecalcRequired = true;

        Platform.runLater(new Runnable() {
          @Override
          public void run() {
          }
        });
      } finally {
        isRecalculatingFilters = false;
      }
    }
  };

  private ArrayList<IImageDataProvider.ImageObserver> imageObservers = new ArrayList<IImageDataProvider.ImageObserver>();

  protected volatile boolean isUpdateFiltersQuickNeeded = false;

  /**
   * Set by dispose; it ends the polling loop started in the constructor.
   */
  private boolean disposed = false;

  /**
   * Each instance starts its own polling thread, which keeps running until dispose is called.
   */
  public PlayerAnchorPane() {
    // poll for quick filter updates until disposed
    new Thread(new Runnable() {
      @Override
      public void run() {
        while (!disposed) {
          doUpdateFiltersQuick();
          ThreadTools.sleep(100);
        }
      }
    }).start();
  }

  @Override
  public void addImageDataObserver(ImageObserver io) {
    imageObservers.add(io);
  }

  protected abstract void applyFilters();

  public void dispose() {
    disposed = true;
  }

  protected abstract void doUpdateFiltersQuick();

  @FXML
  public void fxHandleChkPreview() {
    setPreviewFilters(fxChkPreview.isSelected());
  }

  abstract public Image2Process getCurrentImage();

  @Override
  public int getImageDataProvideRadius() {
    // Radius, in image pixels, of the patch that cropImageAroundPointer cuts around the pointer.
    return 3;
  }

  /**
   * Maps the pointer from view coordinates to image pixels, using the displayed size implied by
   * the two aspect ratios. For example, a 4000x3000 image in a 1000x1000 fit box fills the width,
   * shows at 1000x750, and a pointer at (500,375) maps to pixel (2000,1500). offsets receives the
   * patch's top-left corner.
   */
  private Image cropImageAroundPointer(ImageView iv, MouseEvent event, int[] offsets) {
    try {
      int radius = getImageDataProvideRadius();

      Image image = iv.getImage();
      double imgAspect = image.getWidth() / image.getHeight();
      double ivAspect = iv.getFitWidth() / iv.getFitHeight();

      double w = image.getWidth();
      double h = image.getHeight();

      double actualW = 0;
      double actualH = 0;
      if (imgAspect < ivAspect) {
        actualH = iv.getFitHeight();
        actualW = actualH * imgAspect;
      } else {
        actualW = iv.getFitWidth();
        actualH = actualW / imgAspect;
      }

      int x = (int) (event.getX() / actualW * image.getWidth());
      int y = (int) (event.getY() / actualH * image.getHeight());

      Mat mat = FxCvTools.getMat(image);

      // The patch is clamped to the image bounds, so near an edge it shrinks instead of failing.
      int yTop = Math.max(0, y - radius);
      int yBotton = Math.min(y + radius, mat.rows() - 1);
      int xLeft = Math.max(0, x - radius);
      int xRight = Math.min(x + radius, mat.cols() - 1);

      Mat details = mat.submat(yTop, yBotton, xLeft, xRight);

      offsets[0] = xLeft;
      offsets[1] = yTop;

      return FxCvTools.getImage(details);
    } catch (Exception e) {
      // On any error the whole image is returned and offsets stay at 0,0.
      return iv.getImage();
    }
  }

  abstract public ImageView getImageView();

  abstract protected ImageView getMainImageView();

  protected void initImageDataProviding() {
    getMainImageView().setOnMouseMoved(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        // Skips the crop and conversion when no non-null observer is registered.
        boolean hasObserver = false;
        for (ImageObserver io : imageObservers) {
          if (null != io) {
            hasObserver = true;
            break;
          }
        }
        if (!hasObserver) {
          return;
        }

        ImageView iv = getMainImageView();
        int[] offsets = new int[2];
        Image img = cropImageAroundPointer(iv, event, offsets);

        for (ImageObserver io : imageObservers) {
          if (null != io) {
            io.setImage(img, offsets[0], offsets[1]);
          }
        }
      }
    });
    // A click asks each registered observer to confirm its current sample.
    getMainImageView().setOnMouseClicked(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        for (int i = 0; i < imageObservers.size(); i++) {
          ImageObserver io = imageObservers.get(i);
          if (null != io) {
            io.confirm();
          }
        }
      }
    });
  }

  public boolean isPreviewFilters() {
    return isPreviewFilters;
  }

  @Override
  public void removeImageDataObserver(ImageObserver io) {
    imageObservers.remove(io);
  }

  abstract public void setJob(Job job);

  public void setPreviewFilters(boolean isPreviewFilters) {
    this.isPreviewFilters = isPreviewFilters;
  }

  public void updateFilters() {
    // try later, when finished with pending job
    isFiltersRecalcRequired = true;
    // While a pass is running, the set flag is left for the running task to pick up.
    if (isRecalculatingFilters) {
      return;
    } else {
      updateImage();
    }
  }

  protected void updateFiltersQuick() {
    // schedule job. if still pending not executing new, just wait for
    // current to finish and then schedule again
    isUpdateFiltersQuickNeeded = true;
  }

  protected void updateImage() {
    // Shows the loading indicator. PhotoPreview hides it again when it refreshes the image.
    if (null != fxImgLoad)
      fxImgLoad.setVisible(true);

    FxTools.runInWorker(filterUpdateTask);
  }

}
