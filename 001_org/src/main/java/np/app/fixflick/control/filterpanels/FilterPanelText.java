/*
 * Lists a job's text overlays and edits the selected one in an embedded PopOverTextOverlayEdit
 * that initControls loads. The list is backed by textOverlays, which updateUiFromJob rebuilds from
 * the job part. The add, delete, change and delete-all handlers each change the job part first,
 * then refresh the list and ask the editor to redraw the current frame with filters applied. The
 * editor pane stays disabled until editText hands it an overlay, and deleting an overlay disables
 * it again.
 */
package np.app.fixflick.control.filterpanels;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import np.app.fixflick.control.PopOverTextOverlayEdit;
import np.app.fixflick.control.VideoPlayerBase;
import np.app.fixflick.view.ListCellTextOverlay;

import org.op.tools.app.AppFace;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.filter.TextOverlay;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartText;

public class FilterPanelText extends FilterPanelBase {

	@Override
	protected String getTpUiBindId() {
		return "FiltersPanel.fxTpText";
	}

	// List of Text Overlays
	private ObservableList<TextOverlay> textOverlays = FXCollections.observableArrayList();
	
	@Override
	public NpPropertyBoolean getEnabledBooleanProperty(Job jobModel) {
		return jobModel.getJobParts().getText().enabledProperty();
	}

	@Override
	protected JobPartText getJobPart() {
		return jobParts.getText();
	}

	public void deleteText(TextOverlay textOverlay) {
		getJobPart().remove(textOverlay);
		updateUiFromJob();
		getEditor().updateFilterCacheAndShowCurrentFrameDelayed();
		// The overlay the editor was showing is gone, so its pane is disabled until another
		// overlay is edited.
		popOverEditor.fxVbRoot.setDisable(true);
	}
	
	public void editText(TextOverlay textOverlay, boolean newText) {
		popOverEditor.setData(getJobPart(), textOverlay, newText);
		popOverEditor.fxVbRoot.setDisable(false);
		popOverEditor.fxTxtText.requestFocus();
		popOverEditor.fxTxtText.selectAll();
		fxLstText.getSelectionModel().select(textOverlay);
	}

	public void handleTextOverlayChange() {
		updateUiFromJob();
		getEditor().updateFilterCacheAndShowCurrentFrameDelayed();
	}
	
	@Override
	protected void updateJobFromUi() {

	}

	@Override
	protected void updateUiFromJob() {
		// The selection is saved before clearing, because clearing the backing list empties the
		// selection.
		TextOverlay tto = fxLstText.getSelectionModel().getSelectedItem();
		textOverlays.clear();
		textOverlays.addAll(getJobPart().getTextList());
		fxLstText.getSelectionModel().select(tto);
	}
	
	//------------------------------------------------------------------------------------
	//
	// FXML Components

	@FXML
	public Button fxBtnTextAdd;
	@FXML
	public VBox fxVbTextRoot;
	
	@FXML public ListView<TextOverlay> fxLstText;
	@FXML 
	public void fxHandleBtnTextAdd() {
		TextOverlay text = new TextOverlay(jobModel);
		text.getText().setText("...");
		getJobPart().add(text);
		
		if(!jobModel.getInputFile().isImage()) {
			// On video, the overlay starts one frame before the frame on screen (never below 0)
			// and lasts about five seconds; at 30 fps with frame 100 showing, start is 99 and end
			// is (int)(99 + 150.0) + 1 = 250. Images keep the overlay's default frames.
			text.setStartFrame(Math.max(0, ((VideoPlayerBase)getEditor().getPlayer()).getShowingFrameIndex() - 1));
			text.setEndFrame((int)(text.getStartFrame() + 5.0 * jobModel.getFps()) + 1);
		}
		
		editText(text, false);
	}
	
	@FXML
	public void fxHandleBtnDelAllTexts() {
		// Unlike the single-overlay paths, this redraws right away rather than through the delayed
		// update.
		getJobPart().clear();
		updateUiFromJob();
		getEditor().updateFilterCacheAndShowCurrentFrame();
	}
	
	private PopOverTextOverlayEdit popOverEditor = null;
	
	//
	// FXML Components
	//------------------------------------------------------------------------------------
	
	@Override
	protected void enableSubControls() {

	}
	
	@Override
	protected void initControls() {
	    fxLstText.setCellFactory(new Callback<ListView<TextOverlay>, ListCell<TextOverlay>>() {
	            @Override
	            public final ListCell<TextOverlay> call(ListView<TextOverlay> listView) {
	                // Each cell is given this panel.
	                return new ListCellTextOverlay(FilterPanelText.this);
	            }
	        });
	    
	    fxLstText.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
	    
	    fxLstText.setItems(textOverlays);
		

		// The editor's FXML is loaded here; its root goes below the list, growing sideways but not
		// vertically.
		FxRootControl root = FxTools.load(AppFace.get().getFxml("PopOverTextOverlayEdit"));
	
		popOverEditor = (PopOverTextOverlayEdit)root.controller;
		fxVbTextRoot.getChildren().add((Node)root.root);
		VBox.setVgrow((Node)root.root, Priority.NEVER);
		HBox.setHgrow((Node)root.root, Priority.ALWAYS);

		// The parent is set before the editor's initControls is called.
		popOverEditor.setParent(this);
		popOverEditor.initControls();
				
		// Disabled until editText gives it an overlay.
		popOverEditor.fxVbRoot.setDisable(true);
	}

	@Override
	protected Control[] getFilterControls() {
		return new Control[0];
	}
}
