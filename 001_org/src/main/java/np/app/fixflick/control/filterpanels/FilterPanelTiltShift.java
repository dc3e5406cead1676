/*
 * Drives the tilt-shift section: it sizes a preview area to the job's frame and hands the image
 * view, rows and direction buttons to a TiltShiftControl through the ITiltShiftControllable
 * getters. setModel fits the original frame size into the preview box from filtPreviewGetter and
 * applies that size to the image view, stack pane, scroll pane and rows. It then initializes the
 * control and renders a preview from a copy of the job thumbnail. The strength slider and the two
 * check boxes map one-to-one onto the job part's strength, high-quality and zoom fields in both
 * update methods.
 */
package np.app.fixflick.control.filterpanels;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import np.app.fixflick.control.TiltShiftControl;

import org.op.opencv.CvTools;
import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartTiltShift;
import org.op.video.job.jobparts.JobParts;
import org.op.video.processor.Image2Process;
import org.opencv.core.Size;

public class FilterPanelTiltShift extends FilterPanelBase implements ITiltShiftControllable {
	@Override
	protected String getTpUiBindId() {
		return "FiltersPanel.fxTpTiltShift";
	}
	
	@Override
	public NpPropertyBoolean getEnabledBooleanProperty(Job jobModel) {
		return jobModel.getJobParts().getTiltShift().enabledProperty();
	}

	@Override
	protected JobPartTiltShift getJobPart() {
		return jobParts.getTiltShift();
	}

	@Override
	public void setModel(Job jobModel, JobParts jobParts) {
		super.setModel(jobModel, jobParts);
		
	    // Any failure while sizing or rendering the preview is logged, not thrown, so the model is
	    // still set even if the preview is missing.
	    try {
	      int height = filtPreviewGetter.getFilterPreviewImageFitHeight();
	      int width = filtPreviewGetter.getFilterPreviewImageFitWidth();
	      
	      // The preview size is whatever CvTools.fitIn returns for the original frame size within
	      // the available preview width and height.
	      Size csz = CvTools.fitIn(this.jobModel.getOriginalSize().width, this.jobModel.getOriginalSize().height, width, height);
	      
	      // Fractional sizes are cut to whole pixels.
	      final int nWidth = (int)csz.width;
	      final int nHeight = (int)csz.height;
	    
	      fxTiltShiftImg.setFitWidth(nWidth);
	      fxTiltShiftImg.setFitHeight(nHeight);
	      
	      // Min, max and preferred width are all pinned for these four regions so layout can
	      // neither stretch nor shrink them past the preview width.
	      for(Region node : new Region[] {fxSpTiltShift, fxHboxTiltShift2, fxHboxTiltShift3, fxScrTiltShift}) {
	    	  node.setMaxWidth(nWidth);
	    	  node.setMinWidth(nWidth);
	    	  node.setPrefWidth(nWidth);
	      }
	      
	      // Only the stack pane and scroll pane get the fixed height; the row boxes keep their own
	      // heights.
	      for(Region node : new Region[] {fxSpTiltShift, fxScrTiltShift}) {
	    	  node.setMinHeight(nHeight);
	    	  node.setMaxHeight(nHeight);
	    	  node.setPrefHeight(nHeight);
	      }
	      
	      fxScrTiltShift.setPrefViewportWidth(nWidth);
	      fxScrTiltShift.setPrefViewportHeight(nHeight);
	      
	      // The control is initialized only after the image view and panes have their final sizes,
	      // and before the first preview is drawn.
	      tiltShiftControl.initialize();
	      
	      // The thumbnail Mat is cloned so processing the preview works on its own copy instead of
	      // the job's thumbnail.
	      Image2Process image2Process = new Image2Process(0, 0, this.jobModel.getThumbnail().mat.clone(), this.jobModel);
	      
	      tiltShiftControl.updatePreview(image2Process);
	    } catch(Exception e) {
	    	JavaApplication.log(e);
	    }
		
	
	}
	
	@Override
	protected void updateJobFromUi() {
		JobPartTiltShift jp = getJobPart();
		// The slider value is a double; it is truncated to an int strength.
		jp.setStrength((int)strengthSlider.fxSlider.getValue());
		jp.setHiQuality(fxChkTsHiQ.isSelected());
		jp.setZoom(fxChkTsZoom.isSelected());
	}

	@Override
	protected void updateUiFromJob() {
		JobPartTiltShift jp = getJobPart();
		strengthSlider.fxSlider.setValue(jp.getStrength());
		fxChkTsHiQ.setSelected(jp.isHiQuality());
		fxChkTsZoom.setSelected(jp.isZoom());
	}
	
	//------------------------------------------------------------------------------------
	//
	// FXML Components

	@FXML public ScrollPane fxScrTiltShift;
	@FXML public StackPane fxSpTiltShift;
	@FXML public ImageView fxTiltShiftImg;
	
	@FXML public HBox fxHbTiltShiftStrength;
	private SliderWithTextField strengthSlider;
	
	@FXML public HBox fxHboxTiltShift1; 
	@FXML public HBox fxHboxTiltShift2;
	@FXML public HBox fxHboxTiltShift3;
	
	@FXML public Button fxBtnTsCenter;
	@FXML public Button fxBtnTsTop;
	@FXML public Button fxBtnTsLeft;
	@FXML public Button fxBtnTsBottom;
	@FXML public Button fxBtnTsRight;
	@FXML public CheckBox fxChkTsHiQ;
	@FXML public CheckBox fxChkTsZoom;
	
	/**
	 * Re-renders the preview from the player's current frame instead of the thumbnail.
	 */
	@FXML public void fxHandleBtnUpdateTiltShift() {
		try {
			tiltShiftControl.updatePreview(getEditor().getPlayer().getCurrentImage());
		} catch (Exception e) {
			JavaApplication.log(e);
		}
	}
	
	@Override
	public ImageView getTiltShiftImg() {
		return fxTiltShiftImg;
	}

	@Override
	public HBox getHboxTiltShift1() {
		return fxHboxTiltShift1;
	}

	@Override
	public HBox getHboxTiltShift2() {
		return fxHboxTiltShift2;
	}

	@Override
	public HBox getHboxTiltShift3() {
		return fxHboxTiltShift3;
	}

	@Override
	public Button getBtnTsTop() {
		return fxBtnTsTop;
	}

	@Override
	public Button getBtnTsLeft() {
		return fxBtnTsLeft;
	}

	@Override
	public Button getBtnTsBottom() {
		return fxBtnTsBottom;
	}

	@Override
	public Button getBtnTsCenter() {
		return fxBtnTsCenter;
	}

	@Override
	public Button getBtnTsRight() {
		return fxBtnTsRight;
	}
	
	/**
	 * The up-rotation icon goes on the left button and the down-rotation icon on the right one in
	 * initControls.
	 */
	private final Image rotateUpIcon = new Image(AppFace.get().getImageResource("icon-rotup.png").toExternalForm());
	private final Image rotateDownIcon = new Image(AppFace.get().getImageResource("icon-rotdn.png").toExternalForm());
	
	private TiltShiftControl tiltShiftControl = new TiltShiftControl(this);
	
	@Override
	public boolean isSetImage() {
		// Always true for this panel.
		return true;
	}
	
	@Override
	protected void enableSubControls() {

	}
	
	@Override
	protected void initControls() {
	    FxTools.setButtonImage(fxBtnTsLeft, rotateUpIcon);
	    FxTools.setButtonImage(fxBtnTsRight, rotateDownIcon);
	    
	    // Double-clicking the slider restores 30.
	    strengthSlider = SliderWithTextField.create(1.0, 1.0, 1.0, 100.0, 30.0, 0, true, false, true, 0);
	    strengthSlider.setDoubleClickDefaultValue(30.0);
	    strengthSlider.setTextOffsetValue(0.0);
	    
	    fxHbTiltShiftStrength.getChildren().add(strengthSlider.fxRoot);
		HBox.setHgrow(strengthSlider.fxRoot, Priority.ALWAYS);
	}

	/**
	 * strengthSlider is null until initControls runs, so this must not be called before it.
	 */
	@Override
	protected Control[] getFilterControls() {
		return new Control[] { strengthSlider.fxSlider, fxChkTsHiQ, fxChkTsZoom };
	}
}
