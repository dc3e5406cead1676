/*
 * Edits a job's watermark part through alpha and size sliders, a choice box of stored watermark
 * images, and nine toggle buttons for placement. Choice-box rows are linked to stored-image ids by
 * two hash maps that refreshWatermarkList rebuilds together with the items. Both update methods go
 * through these maps to turn a row index into an id and back. The toggle buttons encode placement
 * as a vertical and horizontal alignment pair, written and read by matching if-chains. fxHandleTb
 * writes the UI into the job, reads it back so the toggles show the stored pair, and refreshes the
 * editor preview.
 */
package np.app.fixflick.control.filterpanels;

import java.io.File;
import java.util.HashMap;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Control;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import np.app.fixflick.FileChooserManager;
import np.app.fixflick.FxApp;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartWatermark;
import org.op.video.job.jobparts.JobParts;
import org.op.video.storedimages.StoredImage;
import org.op.video.storedimages.StoredImageLibrary;

public class FilterPanelWatermark extends FilterPanelBase {
	@Override
	protected String getTpUiBindId() {
		return "FiltersPanel.fxTpWatermark";
	}
	
	@Override
	public NpPropertyBoolean getEnabledBooleanProperty(Job jobModel) {
		return jobModel.getJobParts().getWatermark().enabledProperty();
	}

	@Override
	protected JobPartWatermark getJobPart() {
		return jobParts.getWatermark();
	}

	@Override
	public void setModel(Job jobModel, JobParts jobParts) {
		super.setModel(jobModel, jobParts);

	}
	
	@Override
	protected void updateJobFromUi() {
		// Wm Alpha & Size:
		getJobPart().setAlpha(alphaSlider.fxSlider.getValue());
		getJobPart().setSize(sizeSlider.fxSlider.getValue());
		
		// Wm Id:
		try {
			int selIndex = fxCbWatermark.getSelectionModel().getSelectedIndex();
			// With nothing selected the index is -1, which is never a key, so the id falls back to
			// -1.
			Integer watermarkId = indexToIdMap.get(selIndex);
			if(watermarkId != null) {
				getJobPart().setWatermarkId(watermarkId);
			} else {
				getJobPart().setWatermarkId(-1);
			}
		} catch (Exception e) {
			JavaApplication.log(e);
		}
		
		// Wm ToggleButton:
	    //	   TL, T, TR,  R, BR,  B, BL,  L, C
		// HPOS:  0, 1,  2, 2,  2, 1,  0, 0, 1
		// VPOS:  3, 3,  3, 1,  4, 4,  4, 1, 1
		JobPartWatermark wm = getJobPart();
		// Only the first selected toggle in this order is used, for example fxTbTR gives vAlign 3
		// and hAlign 2. If no toggle is selected, the stored pair is left unchanged.
		if(fxTbB.isSelected()) {
			wm.setvAlign(4);
			wm.sethAlign(1);
		} else if(fxTbBL.isSelected()) {
			wm.setvAlign(4);
			wm.sethAlign(0);
		} else if(fxTbL.isSelected()) {
			wm.setvAlign(1);
			wm.sethAlign(0);
		} else if(fxTbTL.isSelected()) {
			wm.setvAlign(3);
			wm.sethAlign(0);
		} else if(fxTbT.isSelected()) {
			wm.setvAlign(3);
			wm.sethAlign(1);
		} else if(fxTbTR.isSelected()) {
			wm.setvAlign(3);
			wm.sethAlign(2);
		} else if(fxTbR.isSelected()) {
			wm.setvAlign(1);
			wm.sethAlign(2);
		} else if(fxTbBR.isSelected()) {
			wm.setvAlign(4);
			wm.sethAlign(2);
		}  else if(fxTbC.isSelected()) {
			wm.setvAlign(1);
			wm.sethAlign(1);
		}  
	
	}

	@Override
	protected void updateUiFromJob() {
		alphaSlider.fxSlider.setValue(getJobPart().getAlpha());
		sizeSlider.fxSlider.setValue(getJobPart().getSize());
		
		try {
			int watermarkId = getJobPart().getWatermarkId();
			// A negative id, or one whose image is not in the current list, clears the selection
			// with select(-1).
			if(watermarkId >= 0 && idToIndexMap.containsKey(watermarkId)) {
				int idx = idToIndexMap.get(watermarkId);
				fxCbWatermark.getSelectionModel().select(idx);
			} else {
				fxCbWatermark.getSelectionModel().select(-1);
			}
		} catch (Exception e) {
			JavaApplication.log(e);
		}
		
		JobPartWatermark wm = getJobPart();
		// A pair that matches none of the nine cases leaves the toggles as they were.
		if(wm.getvAlign() == 4 && wm.gethAlign() == 1) {
			fxTbB.setSelected(true);
		} else if(wm.getvAlign() == 4 && wm.gethAlign() == 0) {
			fxTbBL.setSelected(true);
		} else if(wm.getvAlign() == 1 && wm.gethAlign() == 0) {
			fxTbL.setSelected(true);
		} else if(wm.getvAlign() == 3 && wm.gethAlign() == 0) {
			fxTbTL.setSelected(true);
		} else if(wm.getvAlign() == 3 && wm.gethAlign() == 1) {
			fxTbT.setSelected(true);
		} else if(wm.getvAlign() == 3 && wm.gethAlign() == 2) {
			fxTbTR.setSelected(true);
		} else if(wm.getvAlign() == 1 && wm.gethAlign() == 2) {
			fxTbR.setSelected(true);
		} else if(wm.getvAlign() == 4 && wm.gethAlign() == 2) {
			fxTbBR.setSelected(true);
		} else if(wm.getvAlign() == 1 && wm.gethAlign() == 1) {
			fxTbC.setSelected(true);
		} 
	}
	
	//------------------------------------------------------------------------------------
	//
	// FXML Components

	@FXML public ToggleButton fxTbTL;
	@FXML public ToggleButton fxTbT;
	@FXML public ToggleButton fxTbTR;
	@FXML public ToggleButton fxTbR;
	@FXML public ToggleButton fxTbBR;
	@FXML public ToggleButton fxTbB;
	@FXML public ToggleButton fxTbBL;
	@FXML public ToggleButton fxTbL;
	@FXML public ToggleButton fxTbC;
	
	@FXML public VBox fxVbRoot;
	
	@FXML public HBox fxHbAlpha;
	private SliderWithTextField alphaSlider;
	@FXML public HBox fxHbSize;
	private SliderWithTextField sizeSlider;
	@FXML public ChoiceBox<String> fxCbWatermark;
	@FXML public Button fxBtnBrowse;
	@FXML public void fxHandleBtnBrowse() {
		File file = FileChooserManager.createFileChooser(true, false).showOpenDialog(FxApp.getApp().getMainStage());
		if(file != null) {
			FileChooserManager.saveOpenedDir(file, 56);
			// The chosen file is added to the library as a watermark, and the list is rebuilt so
			// it shows up.
			StoredImageLibrary.getInstance().addNew(file, StoredImage.TYPE_WATERMARK);
			refreshWatermarkList();
			fxCbWatermark.getSelectionModel().selectLast();
		}
	}
	
	/**
	 * indexToIdMap maps a choice-box row to a stored-image id, and idToIndexMap maps it back; both
	 * are only valid for the items refreshWatermarkList last built.
	 */
	private final HashMap<Integer,Integer> indexToIdMap = new HashMap<Integer,Integer>(); 
	private final HashMap<Integer,Integer> idToIndexMap = new HashMap<Integer,Integer>(); 
	
	@FXML
	public void fxHandleTb() {
		updateJobFromUi();
		updateUiFromJob();
		updateEditorPreview();
	}
	
	//
	// FXML Components
	//------------------------------------------------------------------------------------
	
	@Override
	protected void enableSubControls() {

	}
	
	@Override
	protected void initControls() {
		// Double-clicking resets alpha to 1.0; the size slider below resets to 0.1.
		alphaSlider = SliderWithTextField.create(0.01, 0.01, 0.0, 1.0, 1.0, 0, true, false, false, 2);
	    alphaSlider.setDoubleClickDefaultValue(1.0);
	    alphaSlider.setTextOffsetValue(0.0);
	    fxHbAlpha.getChildren().add(alphaSlider.fxRoot);
		HBox.setHgrow(alphaSlider.fxRoot, Priority.ALWAYS);
		
		sizeSlider = SliderWithTextField.create(0.01, 0.01, 0.0, 1.0, 1.0, 0, true, false, false, 2);
	    sizeSlider.setDoubleClickDefaultValue(0.1);
	    sizeSlider.setTextOffsetValue(0.0);
	    fxHbSize.getChildren().add(sizeSlider.fxRoot);
		HBox.setHgrow(sizeSlider.fxRoot, Priority.ALWAYS);
		
		// The list is filled once here; afterwards it is only rebuilt by browsing.
		refreshWatermarkList();
	}
	
	private void refreshWatermarkList() {
		// Items and both maps are cleared together so row indexes and ids stay in step.
		fxCbWatermark.getItems().clear();
		indexToIdMap.clear();
		idToIndexMap.clear();
		
		for(StoredImage si : StoredImageLibrary.getInstance().getImages(StoredImage.TYPE_WATERMARK)) {
			String name = si.getName();
			
			// Repeated names get a numbered suffix so rows stay distinct. For three images named
			// "logo", the third tries "logo", then "logo (1)", and ends up as "logo (2)".
			int index = 1;
			while(fxCbWatermark.getItems().contains(name)) {
				name = si.getName() + " (" + index + ")";
				++index;
			}
			fxCbWatermark.getItems().add(name);
			
			// The row index is the position of the name just added.
			int rowIdx = fxCbWatermark.getItems().size() - 1;
			indexToIdMap.put(rowIdx, si.getId());
			idToIndexMap.put(si.getId(), rowIdx);
		}
	}

	@Override
	protected Control[] getFilterControls() {
		// The sliders are null until initControls runs, so this must not be called before it.
		return new Control[] { alphaSlider.fxSlider, sizeSlider.fxSlider, fxCbWatermark  };
	}
}
