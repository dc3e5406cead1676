/*
 * Popover that shows each image pushed by an IImageDataProvider enlarged thirty times, with its
 * mean red, green and blue as percentages. On confirm it sets a JobPartColor's temperature and
 * tint from the latest image. The observer stores that image as sampleMat, which confirm reads, so
 * setJobPart and setImageDataProvider must both be called before confirm can change anything.
 * unsetImageDataProvider detaches the observer.
 */
package np.app.fixflick.control;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import org.controlsfx.control.PopOver;
import org.op.opencv.wb.WhiteBalanceCalculator;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.controls.popover.IPopOverCloseable;
import org.op.tools.misc.StringTools;
import org.op.video.job.jobparts.JobPartColor;
import org.op.video.tools.FxCvTools;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class WhiteBalancePickPopup extends AnchorPane implements
IPopOverCloseable {

	@FXML
	public HBox fxContainer;
	@FXML
	public Button fxBtnClose;
	@FXML
	public Label fxLblRgb;
	@FXML
	public ImageView fxImage;

	private final IImageDataProvider.ImageObserver imageObserver = new IImageDataProvider.ImageObserver() {

		@Override
		public void confirm() {
		    // Skipped unless a job part is set and at least one image has arrived; the popup
		    // closes either way.
		    if (jobPart != null && sampleMat != null){
		        try {
                    int[] temps = WhiteBalanceCalculator.calcAutoWhiteBalance(sampleMat);
                    jobPart.setTemp(temps[0]);
                    jobPart.setTint(temps[1]);
                } catch (Exception e) {
                   JavaApplication.log(e);
                }
		        
            }
			fxBtnClose.fire();
		}

		@Override
		public void setImage(Image img, int frmNumb, int frmCount) {
			try {
				updateRgbLabel(img);
				try {
					Mat temporary = FxCvTools.getMat(img);
					Mat workingCopy = temporary;
					// Target size is computed from the original before the in-place resize, so a
					// 4x3 sample becomes 120x90; nearest-neighbour keeps each pixel as a flat
					// block.
					Imgproc.resize(temporary, temporary,
							new Size(30 * workingCopy.width(), 30
									* workingCopy.height()), 0, 0,
									Imgproc.INTER_NEAREST);
					fxImage.setImage(FxCvTools.getImage(workingCopy));
				} catch (Exception es) {
					// If conversion or scaling fails, the unscaled image is shown instead.
					fxImage.setImage(img);
				}
			} catch (Exception gg) {
			    gg.printStackTrace();
			}
		}
	};

	private IImageDataProvider imageDataProvider = null;
	private JobPartColor jobPart = null;
	private Mat sampleMat = null;

	@Override
	public void closePopOver() {

	}

	@Override
	public PopOver.ArrowLocation getArrowLocation() {
		return PopOver.ArrowLocation.BOTTOM_CENTER;
	}

	@Override
	public Button getCancelButton() {
		return null;
	}

	@Override
	public Button getCloseButton() {
		return fxBtnClose;
	}

	@Override
	public boolean isNoArrow() {
		return true;
	}

	public void setImageDataProvider(IImageDataProvider imgDataProvider) {
		try {
			this.imageDataProvider = imgDataProvider;
			imageDataProvider.addImageDataObserver(imageObserver);
		} catch (Exception es) {
		}
	}

	public void setJobPart(JobPartColor item) {
		this.jobPart = item;
	}

	/**
	 * Also stores the converted image as sampleMat for confirm; synchronized on the popup.
	 */
	private synchronized void updateRgbLabel(Image img) {
		sampleMat = FxCvTools.getMat(img);
		Mat mat = sampleMat;

		Scalar sum = Core.mean(mat);

		// Channel 2 is read as red and channel 0 as blue, OpenCV's BGR order; means run from 0 to
		// 255, so a red mean of 127.5 shows as 50.00%.
		double r = (sum.val[2] / 255) * 100;
		double g = (sum.val[1] / 255) * 100;
		double b = (sum.val[0] / 255) * 100;

		fxLblRgb.setText("R: " + StringTools.toString(r, 2) + "%, " + "G: "
				+ StringTools.toString(g, 2) + "%, " + "B: "
				+ StringTools.toString(b, 2) + "%");
	}

	/**
	 * Any exception, including one from an unset provider, is ignored.
	 */
	public void unsetImageDataProvider() {
		try {
			imageDataProvider.removeImageDataObserver(imageObserver);
		} catch (Exception es) {
		}
	}

}
