/*
 * Drives the rotate-and-crop filter panel: it binds flip, aspect-ratio and angle controls to the
 * rotate job part and sizes a preview stack that an ImageRotateCrop helper draws crop handles on.
 * The helper is built with this panel and reads the injected controls through the
 * ICropControllable getters. Model changes flow in through setModel and updateUiFromJob, and user
 * edits flow out through updateJobFromUi, which also refreshes the crop overlay and the suggested
 * output size. While updateUiFromJob runs, adjustingUi is true, so listeners can tell model-driven
 * control changes apart from user input.
 */
package np.app.fixflick.control.filterpanels;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Control;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import np.app.fixflick.control.ImageRotateCrop;

import org.op.opencv.CvTools;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxTools;
import org.op.tools.misc.StringTools;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.job.jobparts.JobPartRotate;
import org.op.video.job.jobparts.JobParts;
import org.op.video.processor.Image2Process;
import org.opencv.core.Size;

public class FilterPanelRotateCrop extends FilterPanelBase implements ICropControllable
{
	@FXML public CheckBox fxChkLockAspectRatio;
	@FXML public CheckBox fxRotChkFlipV;
	@FXML public CheckBox fxRotChkFlipH;
	@FXML public TextField fxTxtAspectW;
	@FXML public TextField fxTxtAspectH;
	@FXML public ChoiceBox<String> fxCbAspect;
	@FXML public StackPane fxSpRotCrop;
	@FXML public HBox fxHbRotCropImg;
	@FXML public HBox fxHboxSldRotAngle;
	@FXML public HBox fxHboxRotCropLinesOverlay;
	@FXML public HBox fxHbRecSizeRot;
	@FXML public HBox fxHboxRotCropGpInner;
	@FXML public HBox fxHboxRotCropPaneCover;
	@FXML public Hyperlink fxHypRecSizeRot;
	@FXML public Hyperlink fxHypOrigSizeRot;

	@FXML public Button fxBtnRotCropDrag;
	@FXML public Button fxBtnCropT;
	@FXML public Button fxBtnCropTR;
	@FXML public Button fxBtnCropR;
	@FXML public Button fxBtnCropBR;
	@FXML public Button fxBtnCropB;
	@FXML public Button fxBtnCropBL;
	@FXML public Button fxBtnCropL;
	@FXML public Button fxBtnCropTL;
	@FXML public Button fxBtnUpdateToCurrentFrame;
	@FXML public Button fxBtnCrop;

	@FXML public Label fxLblRotCropActualSize;
	@FXML public Pane fxRotCropPaneCover;
	@FXML public ImageView fxRotCropImg;

	@FXML public GridPane fxRotCropGpInner;
	@FXML public GridPane fxRotCropGpOuter;

	/**
	 * Created together with the panel and given this panel so it can reach the crop buttons, image
	 * view and grids through the interface getters.
	 */
	protected final ImageRotateCrop rotCropControl = new ImageRotateCrop(this);
	/**
	 * True only inside updateUiFromJob; the finally block there resets it even when an update
	 * throws.
	 */
	private boolean adjustingUi = false;

	@Override
	protected void enableSubControls()
	{
		// The aspect width and height fields and the preset choice only take input while the lock
		// box is checked.
		boolean t = fxChkLockAspectRatio.isSelected();
		fxTxtAspectH.setDisable(!t);
		fxTxtAspectW.setDisable(!t);
		fxCbAspect.setDisable(!t);
	}

	@FXML
	public void fxHandleBtnCropInDialog()
	{
		FilterPanelDialogContainer.show(this, "FilterPanelRotateCropInDialog");
	}

	@FXML
	public void fxHandleBtnNoCrop()
	{
		rotCropControl.fxHandleBtnNoCrop();
	}

	@FXML
	public void fxHandleBtnRot0()
	{
		rotCropControl.sldtxtRotAngle.fxSlider.setValue(0);
	}

	@FXML
	public void fxHandleBtnRot180()
	{
		rotCropControl.sldtxtRotAngle.fxSlider.setValue(180);
	}

	@FXML
	public void fxHandleBtnRot270()
	{
		// A 270 degree turn is set as -90 on the slider.
		rotCropControl.sldtxtRotAngle.fxSlider.setValue(-90);
	}

	@FXML
	public void fxHandleBtnRot90()
	{
		rotCropControl.sldtxtRotAngle.fxSlider.setValue(90);
	}

	@FXML
	public void fxHandleBtnUpdateRotCrop()
	{
		updatePreviewWithCurrentFrame();
	}

	@FXML
	public void fxHandleHypOrigSize()
	{
		try
		{
			Job job = jobModel;
			OutputSettings outputSettings = job.getOutputSettings();
			// Makes the output exactly the source size, whatever the rotation or crop.
			outputSettings.setOutSize(job.getOriginalSize());
		}
		catch(Exception e)
		{
			return;
		}
	}

	@FXML
	public void fxHandleHypRecSizeRot()
	{
		try
		{
			// Uses the rotate part's adjusted size, which takes rotation and crop into account, as
			// the output size.
			org.opencv.core.Size rec = getJobPart().getAdjustedSize();
			jobModel.getOutputSettings().setOutSize(rec);
		}
		catch(Exception e)
		{
			return;
		}
	}

	@Override
	public Button getBtnCropB()
	{
		return fxBtnCropB;
	}

	@Override
	public Button getBtnCropBL()
	{
		return fxBtnCropBL;
	}

	@Override
	public Button getBtnCropBR()
	{
		return fxBtnCropBR;
	}

	@Override
	public Button getBtnCropL()
	{
		return fxBtnCropL;
	}

	@Override
	public Button getBtnCropR()
	{
		return fxBtnCropR;
	}

	@Override
	public Button getBtnCropT()
	{
		return fxBtnCropT;
	}

	@Override
	public Button getBtnCropTL()
	{
		return fxBtnCropTL;
	}

	@Override
	public Button getBtnCropTR()
	{
		return fxBtnCropTR;
	}

	@Override
	public Button getBtnRotCropDrag()
	{
		return fxBtnRotCropDrag;
	}

	@Override
	public ChoiceBox<String> getCbAspect()
	{
		return fxCbAspect;
	}

	@Override
	public CheckBox getChkLockAspectRatio()
	{
		return fxChkLockAspectRatio;
	}

	@Override
	public NpPropertyBoolean getEnabledBooleanProperty(Job model)
	{
		return model.getJobParts().getRotateCrop().enabledProperty();
	}

	@Override
	protected Control[] getFilterControls()
	{
		return new Control[] { fxRotChkFlipH, fxRotChkFlipV, fxChkLockAspectRatio, fxTxtAspectH, fxTxtAspectW };
	}

	@Override
	public Pane getHboxSldRotAngle()
	{
		return fxHboxSldRotAngle;
	}

	@Override
	public JobPartRotate getIccJobPart()
	{
		return getJobPart();
	}

	protected Image2Process getImageForPreview()
	{
		// The main player's current frame; the dialog subclass replaces this with a frame it
		// fetches itself.
		return getEditor().getPlayer().getCurrentImage();
	}

	@Override
	public JobPartRotate getJobPart()
	{
		// Reads from the panel's jobParts field, not from jobModel.getJobParts(), so it follows
		// whichever part set the panel was given.
		return jobParts.getRotateCrop();
	}

	@Override
	public Labeled getLblRotCropActualSize()
	{
		return fxLblRotCropActualSize;
	}

	@Override
	public CheckBox getRotChkFlipH()
	{
		return fxRotChkFlipH;
	}

	@Override
	public CheckBox getRotChkFlipV()
	{
		return fxRotChkFlipV;
	}
	
	public ImageRotateCrop getRotCropControl()
	{
		return rotCropControl;
	}

	@Override
	public GridPane getRotCropGpInner()
	{
		return fxRotCropGpInner;
	}

	@Override
	public GridPane getRotCropGpOuter()
	{
		return fxRotCropGpOuter;
	}

	@Override
	public ImageView getRotCropImg()
	{
		return fxRotCropImg;
	}

	@Override
	public Pane getRotCropPaneCover()
	{
		return fxRotCropPaneCover;
	}

	@Override
	protected String getTpUiBindId()
	{
		return "FiltersPanel.fxTpRotCrop";
	}

	@Override
	public TextField getTxtAspectH()
	{
		return fxTxtAspectH;
	}

	@Override
	public TextField getTxtAspectW()
	{
		return fxTxtAspectW;
	}

	@Override
	protected void initControls()
	{
	}

	private void updatePreviewSize()
	{
		// Fits the source size into the preview's maximum fit box, with width and height swapped
		// when the preview will show the picture turned by 90 degrees.
		int destMaxHeight = filtPreviewGetter.getFilterPreviewImageFitHeight();
		int destMaxWidth = filtPreviewGetter.getFilterPreviewImageFitWidth();
		org.opencv.core.Size outSize;
		{
			Job job = jobModel;
			outSize = job.getOriginalSize();
		}
		org.opencv.core.Size fitSize = CvTools.fitIn(outSize.width, outSize.height, destMaxWidth, destMaxHeight);
		boolean switchWidthHeight = false;
		// With a cut section, the swap follows the output settings' photo or video switch flags.
		// Without one, it needs an enabled 90 degree rotation on a still image or a vertical job.
		if(getCutSection() != null)
		{
			OutputSettings outputSettings = jobModel.getOutputSettings();
			if(outputSettings.isPhotoSwitchWidthAndHeight() || outputSettings.isVideoSwitchWidthAndHeight())
			{
				switchWidthHeight = true;
			}
		}
		else
		{
			JobPartRotate rotPart = getJobPart();
			Job model = jobModel;
			if(rotPart.isEnabled() && rotPart.is90())
			{
				if(model.getInputFile().isImage() || model.isVertical())
				{
					switchWidthHeight = true;
				}
			}
		}
		// fit the preview with width and height swapped
		if(switchWidthHeight)
		{
			// Example: a 1920x1080 source is fitted as 1080x1920, so the preview box comes out
			// taller than it is wide.
			fitSize = CvTools.fitIn(outSize.height, outSize.width, destMaxWidth, destMaxHeight);
		}
		// The size is computed first, but nothing is applied when the image view was not injected.
		if(fxRotCropImg == null) return;
		int height = (int) fitSize.height;
		int width = (int) fitSize.width;
		fxRotCropImg.setFitWidth(width);
		fxRotCropImg.setFitHeight(height);
		// Each of these layered regions gets min, max and preferred size equal to the image size,
		// so the lines overlay, crop grids and cover pane line up pixel for pixel with the image.
		Region[] regions = new Region[] {
				fxHbRotCropImg,
						fxHboxRotCropLinesOverlay,
						fxRotCropGpOuter,
						fxRotCropPaneCover,
						fxHboxRotCropGpInner,
						fxSpRotCrop };
		for(Region r : regions)
		{
			r.setMinHeight(height);
			r.setMaxWidth(width);
			r.setMaxHeight(height);
			r.setMinWidth(width);
			r.setPrefHeight(height);
			r.setPrefWidth(width);
		}
	}

	@Override
	public boolean isAdjustingUiFromModel()
	{
		return adjustingUi;
	}

	@Override
	public void setModel(Job model, JobParts jobParts)
	{
		super.setModel(model, jobParts);
		if(model == null || model == null) return;
		try
		{
			// Order matters: the preview box is sized before the crop helper initializes, and the
			// first preview is drawn only after both.
			updatePreviewSize();
			rotCropControl.initialize();
			// Builds the first preview from a deep copy of the job thumbnail's matrix (OpenCV
			// clone), at frame index 0, so preview work never touches the thumbnail itself.
			Image2Process iccai = new Image2Process(0, 0, jobModel.getThumbnail().mat.clone(), jobModel);
			rotCropControl.updatePreview(iccai);
			if(jobModel.getInputFile().isImage())
			{
				// Still images have no other frame, so the update-to-current-frame button is taken
				// out of its parent.
				FxTools.removeControlFromParent(fxBtnUpdateToCurrentFrame);
			}
		}
		catch(Exception e)
		{
		}
		// Runs outside the try, so the original-size link gets its text even if preview setup
		// failed.
		org.opencv.core.Size size = model.getOriginalSize();
		fxHypOrigSizeRot.setText(StringTools.toSizeString(size.width, size.height));
	}

	@Override
	protected void updateJobFromUi()
	{
		// Both branches copy the two flip boxes. Without a cut section they write to jobModel's
		// own rotate part; with one, they write to the part set held by the panel.
		if(getCutSection() == null)
		{
			JobParts jobParts = jobModel.getJobParts();
			JobPartRotate jobPart = jobParts.getRotateCrop();
			jobPart.setFlipV(fxRotChkFlipV.isSelected());
			jobPart.setFlipH(fxRotChkFlipH.isSelected());
		}
		else
		{
			JobPartRotate jobPart = getJobPart();
			jobPart.setFlipV(fxRotChkFlipV.isSelected());
			jobPart.setFlipH(fxRotChkFlipH.isSelected());
		}
		{
			JobPartRotate jobPart = getJobPart();
			jobPart.setAspectRatioLocked(fxChkLockAspectRatio.isSelected());
			// Aspect numbers are parsed from the two text fields and stored even while the lock is
			// off; the crop overlay is then redrawn to match.
			jobPart.setAspect(StringTools.parseInt(fxTxtAspectW.getText()), StringTools.parseInt(fxTxtAspectH.getText()));
			rotCropControl.updateUiCrop();
		}
		updateRecSizeHyperlink();
	}

	@Override
	public void updatePreviewWithCurrentFrame()
	{
		try
		{
			rotCropControl.updatePreview(getImageForPreview());
		}
		catch(Exception e)
		{
			// A failed frame grab is logged and the old preview stays.
			JavaApplication.log(e);
		}
	}

	private void updateRecSizeHyperlink()
	{
		try
		{
			// The suggested-size row is shown only for video; for a still image it is hidden and
			// left unchanged.
			fxHbRecSizeRot.setVisible(!jobModel.getInputFile().isImage());
			if(jobModel.getInputFile().isImage()) return;
			org.opencv.core.Size rec = jobModel.getJobParts().getRotateCrop().getAdjustedSize();
			fxHypRecSizeRot.setText(StringTools.toSizeString(rec.width, rec.height));
		}
		catch(Exception e)
		{
		}
	}

	@Override
	protected void updateUiFromJob()
	{
		try
		{
			adjustingUi = true;
			if(getCutSection() == null)
			{
				JobParts jobParts = jobModel.getJobParts();
				JobPartRotate jobPart = jobParts.getRotateCrop();
				fxRotChkFlipH.setSelected(jobPart.isFlipH());
				fxRotChkFlipV.setSelected(jobPart.isFlipV());
			}
			else
			{
				JobPartRotate jobPart = getJobPart();
				fxRotChkFlipH.setSelected(jobPart.isFlipH());
				fxRotChkFlipV.setSelected(jobPart.isFlipV());
			}
			if(jobModel != null)
			{
				updatePreviewSize();

				rotCropControl.initLinesOverlay();
				// -1 means the field was not focused. setText replaces the content, so a focused
				// field's caret is saved first and restored afterwards, which keeps the caret in
				// place while the user types an aspect value.
				int posH = -1;
				int posF = -1;
				if(fxTxtAspectH.isFocused()) posH = fxTxtAspectH.getCaretPosition();
				fxTxtAspectH.setText(StringTools.toString(getJobPart().getAspectH()));
				if(posH >= 0) fxTxtAspectH.positionCaret(posH);

				if(fxTxtAspectW.isFocused()) posF = fxTxtAspectW.getCaretPosition();
				fxTxtAspectW.setText(StringTools.toString(getJobPart().getAspectW()));
				if(posF >= 0) fxTxtAspectW.positionCaret(posF);
				boolean aspectRatioLocked = getJobPart().isAspectRatioLocked();
				fxChkLockAspectRatio.setSelected(aspectRatioLocked);
				try
				{
					// Aspect ratio is applied before the crop rectangle and the angle, after the
					// text fields and lock box already hold the model's values.
					rotCropControl.updateAspectRatio();
					rotCropControl.updateUiCrop();
					rotCropControl.updateUiAngle();
				}
				catch(Exception e)
				{
				}

			}
			updateRecSizeHyperlink();
		}
		finally
		{
			adjustingUi = false;
		}

	}

}
