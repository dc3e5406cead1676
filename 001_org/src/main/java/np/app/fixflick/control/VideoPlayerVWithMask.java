/*
 * Adds an overlay mask image that is kept the same size as the video image and rotated to match
 * the job's rotate/crop part. The mask is resized whenever the video image's fit width or height
 * changes. After each filter update it is rotated and resized again.
 */
package np.app.fixflick.control;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.image.ImageView;

import org.op.tools.numbers.MathTools;
import org.op.video.job.jobparts.JobPartRotate;

public class VideoPlayerVWithMask extends VideoPlayerV
{

	@FXML
	public ImageView fxImgMask;

	private JobPartRotate getRotatePart()
	{
		return job.getJobParts().getRotateCrop();
	}

	@Override
	public ImageView[] getZoomableImageViews()
	{
		return new ImageView[] {fxImgVideo};
	}

	private void updateMaskSize()
	{
		double h = fxImgVideo.getBoundsInParent().getHeight();
		double w = fxImgVideo.getBoundsInParent().getWidth();
		// With a 90-degree rotation, the fit width and height are swapped, so after rotating the
		// mask covers the same area as the video image.
		if (isRotated90())
		{
			fxImgMask.setFitHeight(w);
			fxImgMask.setFitWidth(h);
		}
		else
		{
			fxImgMask.setFitHeight(h);
			fxImgMask.setFitWidth(w);
		}
	}

	@Override
	public void initialize()
	{
		super.initialize();
		ChangeListener<Number> listener = new ChangeListener<Number>()
		{

			@Override
			public void changed(ObservableValue<? extends Number> ov,
					Number oldValue, Number newValue)
			{
				updateMaskSize();
			}

		};
		fxImgVideo.fitWidthProperty().addListener(listener);
		fxImgVideo.fitHeightProperty().addListener(listener);
	}

	/**
	 * Counts as 180 only when the part is enabled and its angle is nonzero. Any exception, such as
	 * having no job, yields false.
	 */
	private boolean isRotated180()
	{
		try
		{
			JobPartRotate rotatePart = getRotatePart();

			boolean rot180 = rotatePart.is180();
			if (rot180 && rotatePart.isEnabled() && !MathTools.equals(rotatePart.getAngle(), 0.0))
				return true;
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Unlike the 180 check, this one ignores the angle. Exceptions yield false.
	 */
	private boolean isRotated90()
	{
		try
		{
			JobPartRotate rotatePart = getRotatePart();

			boolean rot90 = rotatePart.is90();
			if (rot90 && rotatePart.isEnabled())
				return true;
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Override
	public void updateFilters()
	{
		super.updateFilters();
		if (isRotated90())
		{
			JobPartRotate rotatePart = getRotatePart();
			// In the 90 case the mask takes the part's own angle. Otherwise it is set to a fixed
			// 180 or reset to 0.
			fxImgMask.setRotate(rotatePart.getAngle());
		}
		else if (isRotated180())
			fxImgMask.setRotate(180);
		else
			fxImgMask.setRotate(0);
		updateMaskSize();
	}

}
