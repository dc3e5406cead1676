/*
 * Edits a color map that replaces each color of the job's palette with a chosen output color. A
 * grid holds a header row, then one row per palette color, with a disabled swatch of the input
 * color in column 1 and an output picker in column 2. The pickers map links each input color to
 * its output picker. updateJobFromUi turns that map into a new color map, and updateUiFromJob sets
 * each picker from the stored map. setModel rebuilds the grid, which must happen before either
 * transfer can find any pickers. A separate popup lets the user click a pixel of the player image
 * to set the background pixel coordinate.
 */
package np.app.fixflick.control.filterpanels;

import java.util.HashMap;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;
import np.app.fixflick.control.ColorPickPopup;
import np.app.fixflick.control.IColorPickerPopupCallback;

import org.op.opencv.palette.ColorMap;
import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.ValueRestore;
import org.op.tools.fx.controls.popover.PopOverCreator;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartColorMap;
import org.op.video.job.jobparts.JobParts;

public class FilterPanelPalette extends FilterPanelBase {
  //<editor-fold defaultstate="collapsed" desc="FXML Controls">  
	@FXML
	public VBox fxVbRoot;
  //</editor-fold>  

  //<editor-fold defaultstate="collapsed" desc="Private fields">  
	private GridPane grid = null;
	
	/**
	 * Keyed by input color. Equal palette colors share one key, so only the last row's picker
	 * stays in the map.
	 */
	private final HashMap<Color, ColorPicker> pickers = new HashMap<>();
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Local methods">  
	private void addToGrid(Node node, int row, int col) {
		grid.getChildren().add(node);
		GridPane.setRowIndex(node, row);
		GridPane.setColumnIndex(node, col);
	}
	
	@FXML
	public void fxHandleBtnBgPicker() {
		// Any popup already open is closed before the new one is shown.
		if (parent != null)
			parent.closeOpenPops();

		try {
			FxRootControl fxRoot = FxTools.load(AppFace.get().getFxml("ColorPickPopup"));

			@SuppressWarnings("unchecked")
			final ColorPickPopup popup = ((ColorPickPopup) (fxRoot.controller));
			popup.setImageDataProvider(parent.getEditor().getPlayer());
			popup.setCallback(new IColorPickerPopupCallback() {
				public void handleColorPicked(Color color, final int relX, final int relY) {
					// Only the click position relative to the image is stored; the picked color is
					// not used.
					getJobPart().setBgPixelCoord(relX, relY);
				}
			});
			
			PopOverCreator popCreator = new PopOverCreator();
			FxApp.getApp().setCursor(Cursor.HAND);
			// On close, the cursor is restored and the image source is released. The panel is then
			// re-read from the job, and the editor refreshes its filter cache and current frame so
			// the new background pixel takes effect.
			popCreator.createPopOverFollowingMouse((RootScene) FxApp.getApp().getMainStage().getScene(), (Node) fxRoot.root, popup, new Runnable() {
				public void run() {
					FxApp.getApp().setCursor(Cursor.DEFAULT);
					popup.unsetImageDataProvider();
					
					PopOverCreator.closeAllPops(); 
					updateUiFromJob();
					parent.getEditor().updateFilterCacheAndShowCurrentFrame();
				};
			});

		} catch (Exception ex) {
			// popup could not be shown; ignored
		}
		
		
	}
	
	private void rebuildGridConstraints() {
		// Clearing the children and the pickers map first keeps pickers from an earlier palette
		// out of the color map.
		grid.getChildren().clear();
		pickers.clear();

		// 3 columns
		ObservableList<ColumnConstraints> gridCols = grid.getColumnConstraints();
		gridCols.clear();
		gridCols.add(new ColumnConstraints());
		gridCols.add(new ColumnConstraints());
		gridCols.add(new ColumnConstraints());
		
		ObservableList<RowConstraints> gridRows = grid.getRowConstraints();
		gridRows.clear();
		// Two base rows plus one per color. A palette of 3 colors gives 5 row constraints, while
		// populateGrid fills rows 0 to 3.
		gridRows.add(new RowConstraints());
		gridRows.add(new RowConstraints());
		
		// one more row per palette color
		JobPartColorMap jobPartMap = getJobPart();
		if (null != jobPartMap.getMatPalette() && null != jobPartMap.getMatPalette().getPalette()) {
			for (int idx = 0; idx < jobPartMap.getMatPalette().getPalette().size(); idx++) {
				RowConstraints rcs = new RowConstraints();
				gridRows.add(rcs);
			}
		}
		populateGrid();
	}
	
	private void populateGrid() {
		addToGrid(new Label(JavaApplication.getLabel("incol")), 0, 1);
		addToGrid(new Label(JavaApplication.getLabel("outcol")), 0, 2);

		JobPartColorMap jobPartMap = getJobPart();
		// Without a palette, only the header row is shown and the pickers map stays empty.
		if (null == jobPartMap.getMatPalette())
			return;

		if (null == jobPartMap.getMatPalette().getPalette())
			return;

		for (int idx = 0; idx < jobPartMap.getMatPalette().getPalette().size(); idx++) {
			Color inColor = (Color) jobPartMap.getMatPalette().getPalette().get(idx);
			
			// Row 0 holds the headers, so palette entry 0 goes to row 1.
			final int fIdx = idx + 1;
			final Color fInColor = inColor;
			final FilterPanelPalette self = this;
			
			final ColorPicker picker = FxTools.createColorPicker(null, true);
			// The output picker starts at the input color and is replaced by the mapped color when
			// the current map has one.
			picker.setValue(fInColor);
			picker.setUserData(fInColor);
			ColorMap colorMap = self.getJobPart().getColorMap();
			
			if (null != colorMap) {
				Color outColor = null;
				if (null != (outColor = colorMap.getMappedColor(fInColor)))
					picker.setValue(outColor);
			}
			// The listener is attached after the initial value is set, so building the grid does
			// not report a change.
			picker.valueProperty().addListener(new ChangeListener<Color>() {
				public void changed(ObservableValue ov, Color t, Color t1) {
					self.handleUiChangeEvent();
					PopOverCreator.closeAllPops();
				}
			});
			
			addToGrid(picker, fIdx, 2);

			final ColorPicker pseudoPicker = FxTools.createColorPicker();
			ValueRestore.bindCustomColors(pseudoPicker, true);
			pseudoPicker.setValue(fInColor);
			pseudoPicker.getStyleClass().add("pseudocolorpick");
			// The swatch is disabled and takes no clicks itself; the enclosing box picks on its
			// bounds and receives them instead.
			pseudoPicker.setDisable(true);
			
			// clicking the disabled input color copies it to the output picker
			final HBox pseudoBox = new HBox();
			pseudoBox.setAlignment(Pos.CENTER_LEFT);
			pseudoBox.getChildren().add(pseudoPicker);
			pseudoBox.pickOnBoundsProperty().set(true);
			pseudoBox.setOnMouseClicked(new EventHandler<Event>() {
				public void handle(Event evt) {
					// Copying the input color into the output picker fires the picker's listener,
					// so a click resets the row to an unchanged color and reports the change.
					picker.setValue(pseudoPicker.getValue());
				}
			});
			
			addToGrid(pseudoBox, fIdx, 1);
			
			pickers.put(inColor, picker);
		}
	}
  //</editor-fold>
	
  //<editor-fold defaultstate="collapsed" desc="Implementation FilterPanelBase">  
	@Override
	protected String getTpUiBindId() {
		return "filterpanel.fxtppalette";
	}

	@Override
	protected void enableSubControls() {}

	@Override
	protected Control[] getFilterControls() {
		// Empty array, so the pickers are not reported as filter controls.
		return new Control[0];
	}

	@Override
	public NpPropertyBoolean getEnabledBooleanProperty(Job job) {
		return job.getJobParts().getColorMap().enabledProperty();
	}

	@Override
	public void setModel(Job prjModel, JobParts prjParts) {
		super.setModel(prjModel, prjParts);
		// The grid is rebuilt on each model change because its rows depend on the new job's
		// palette.
		initGrid();
	}

	@Override
	protected void initControls() {}

	public void initGrid() {
    grid = new GridPane();
    grid.setVgap(5);
    grid.setHgap(5);
    rebuildGridConstraints();
		fxVbRoot.getChildren().clear();
		fxVbRoot.getChildren().add(grid);
	}	
	

	@Override
	protected JobPartColorMap getJobPart() {
		return jobModel.getJobParts().getColorMap();
	}

	@Override
	protected void updateJobFromUi() {
		JobPartColorMap jobPart = getJobPart();
		// A new map is built each time, so it holds exactly the current pickers. Unchanged rows
		// map a color to itself.
		ColorMap newMap = new ColorMap();
		for (Color inColor : pickers.keySet()) {
			if (null == inColor)
				continue;
			
			Color outColor = pickers.get(inColor).getValue();
			newMap.put(inColor, outColor);
		}
		jobPart.setColorMap(newMap);
	}
	
	@Override
	protected void updateUiFromJob() {
		// Calls from other threads return with no change, since JavaFX controls may only be
		// touched on the FX application thread.
		if (!Platform.isFxApplicationThread())
			return;
		
    ColorMap colorMap = getJobPart().getColorMap();
    
    // With no stored map, the pickers keep their current values.
    if (null != colorMap) {
    	Color outColor = null;
    	for (Color inColor : pickers.keySet()) {
    		ColorPicker picker = pickers.get(inColor); 
    		outColor = null;
    		if (null != inColor) {
    			// A null key is not looked up, and its picker is set to null.
    			outColor = colorMap.getMappedColor(inColor);
    		}
   			picker.setValue(outColor);
    	}
    }
	}
 //</editor-fold>
}
