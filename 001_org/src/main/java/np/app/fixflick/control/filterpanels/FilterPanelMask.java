/*
 * Panel controller for painting a mask over the video: toggle buttons choose whether the brush
 * paints video or static areas and whether it is round or square, and three sliders set size,
 * hardness and opacity. Every change funnels into setDrawMode, which on the FX thread registers
 * this panel with the editor's CanvasController, builds a brush image and hands the brush settings
 * and a paint mode to it. Fill and invert buttons forward directly to the canvas controller. The
 * panel writes nothing to or from its job part and reports no filter controls.
 */
package np.app.fixflick.control.filterpanels;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import np.app.fixflick.control.FiltersPanelBase;

import org.op.tools.app.AppFace;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.animate.FxAnimations;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.fx.controls.ValueRestore;
import org.op.tools.numbers.MathTools;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartMaskedOverlay;

public class FilterPanelMask extends FilterPanelBase {

    @Override
    protected JobPartMaskedOverlay getJobPart() {
        return jobParts.getMaskedOverlay();
    }

    @FXML
    public ToggleButton fxTbPaintVideo;
    @FXML
    public ToggleButton fxTbPaintStatic;
    @FXML
    public ToggleButton fxTbRound;
    @FXML
    public ToggleButton fxTbSquare;

    @FXML
    public HBox fxHbSldHardness;
    @FXML
    public HBox fxHbSldSize;
    @FXML
    public HBox fxHbSldOpacity;

    private SliderWithTextField sldTxtHardness;
    private SliderWithTextField sldTxtSize;
    private SliderWithTextField sldTxtOpacity;

    @FXML
    public HBox fxHbShape;

    @FXML
    public HBox fxHbStaticFrame;

    /**
     * Vertical movement changes brush size and horizontal movement changes hardness, each clamped
     * to its slider's range; with size 5 below the maximum and dy of 10, size is set to the
     * maximum.
     */
    public void adjustBrush(double dx, double dy) {
        double value = MathTools.clamp(sldTxtSize.fxSlider.getValue() + dy, sldTxtSize.fxSlider.getMin(),
                sldTxtSize.fxSlider.getMax());
        sldTxtSize.fxSlider.setValue(value);
        value = MathTools.clamp(sldTxtHardness.fxSlider.getValue() + dx, sldTxtHardness.fxSlider.getMin(),
                sldTxtHardness.fxSlider.getMax());
        sldTxtHardness.fxSlider.setValue(value);
    }

    protected void animatePaintBox() {
        boolean show = (fxTbPaintStatic.isSelected() || fxTbPaintVideo.isSelected());
        // Height is animated only when the shape box carries the fadeheight style class, to 100
        // when a paint toggle is on and to 0 otherwise; opacity is animated to 1 or 0 in every
        // case.
        if (fxHbShape.getStyleClass().contains("fadeheight")) {
            double h = 0;
            if (show) {
                h = 100;
            }
            FxAnimations.animateAllHeights(fxHbShape, h);
        }
        double o = 0;
        if (show) {
            o = 1.0;
        }
        FxAnimations.animateOpacity(new Node[] { fxHbShape }, new double[] { o }, null);
    }

    @Override
    protected void enableSubControls() {
    }

    @FXML
    public void fxHandleBtnFillStatic() {
        // If the editor or its canvas controller is null, the resulting exception is swallowed and
        // the click does nothing; the two handlers below behave the same way.
        try {
            CanvasController cc = getEditor().getCanvasController();
            cc.fillStatic();
        } catch (Exception e) {
        }
    }

    @FXML
    public void fxHandleBtnFillVideo() {
        try {
            CanvasController cc = getEditor().getCanvasController();
            cc.fillVideo();
        } catch (Exception e) {
        }
    }

    @FXML
    public void fxHandleBtnInvert() {
        try {
            CanvasController cc = getEditor().getCanvasController();
            cc.invert();
        } catch (Exception e) {

        }
    }

    @FXML
    @Override
    public void fxHandleChkFix() {
        // After the base handling both paint toggles are cleared, so the following setDrawMode run
        // sets mode 0 and painting stops.
        super.fxHandleChkFix();
        fxTbPaintStatic.setSelected(false);
        fxTbPaintVideo.setSelected(false);
        setDrawMode();
    }

    @FXML
    public void fxHandleTbPaint() {
        setDrawMode();
    }

    @FXML
    public void fxHandleTbRound() {
        // If this click left neither shape selected, the round button is selected again, so a
        // click here cannot leave the brush without a shape; the square handler below does the
        // same for its button.
        if ((!fxTbRound.isSelected()) && (!fxTbSquare.isSelected())) {
            fxTbRound.setSelected(true);
        }
        setDrawMode();
    }

    @FXML
    public void fxHandleTbSquare() {
        if ((!fxTbRound.isSelected()) && (!fxTbSquare.isSelected())) {
            fxTbSquare.setSelected(true);
        }
        setDrawMode();
    }

    @Override
    public NpPropertyBoolean getEnabledBooleanProperty(Job job) {
        return job.getJobParts().getMaskedOverlay().enabledProperty();
    }

    @Override
    protected Control[] getFilterControls() {
        return new Control[] {};
    }

    @Override
    protected String getTpUiBindId() {
        return "FiltersPanel.fxTpMask";
    }

    @Override
    protected void initControls() {
        sldTxtSize = SliderWithTextField.create(1, 1, 1, 200, 100, 0, true, false, true, 0);
        sldTxtSize.setDoubleClickDefaultValue(100.0);
        sldTxtSize.setTextOffsetValue(0.0);
        fxHbSldSize.getChildren().add(sldTxtSize.fxRoot);
        HBox.setHgrow(sldTxtSize.fxRoot, Priority.ALWAYS);
        sldTxtHardness = SliderWithTextField.create(0.01, .01, 0, 1, 0.8, 0, true, false, false, 2);
        sldTxtHardness.setDoubleClickDefaultValue(0.8);
        sldTxtHardness.setTextOffsetValue(0.0);
        fxHbSldHardness.getChildren().add(sldTxtHardness.fxRoot);
        HBox.setHgrow(sldTxtHardness.fxRoot, Priority.ALWAYS);
        sldTxtOpacity = SliderWithTextField.create(0.01, .01, 0, 1, 1, 0, true, false, false, 2);
        sldTxtOpacity.setDoubleClickDefaultValue(1.0);
        sldTxtOpacity.setTextOffsetValue(0.0);
        fxHbSldOpacity.getChildren().add(sldTxtOpacity.fxRoot);
        HBox.setHgrow(sldTxtOpacity.fxRoot, Priority.ALWAYS);
        // Any change to one of the three sliders rebuilds the brush through setDrawMode.
        ChangeListener<Number> chgListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> arg0, Number oldValue, Number newVal) {
                setDrawMode();
            }
        };
        sldTxtHardness.fxSlider.valueProperty().addListener(chgListener);
        sldTxtSize.fxSlider.valueProperty().addListener(chgListener);
        sldTxtOpacity.fxSlider.valueProperty().addListener(chgListener);
        ValueRestore.bind(sldTxtHardness.fxSlider, "maskpanesldhardness");
        ValueRestore.bind(sldTxtSize.fxSlider, "maskpanesldsize");
        ValueRestore.bind(sldTxtOpacity.fxSlider, "maskpanesldopacity");
    }

    /**
     * Loads the static-frame chooser from the filterpanels FXML location, gives it the current
     * editor and appends its root to fxHbStaticFrame; the loaded root must be an HBox or the cast
     * fails.
     */
    public void initStaticFrameChooser() {
        AppFace appFace = AppFace.get();
        FxRootControl<VideoEditorStaticFrame> panel = FxTools
                .load(appFace.getFxml("VideoEditorStaticFrame", "filterpanels"));
        VideoEditorStaticFrame controller = panel.controller;
        controller.setEditor(getEditor());
        HBox root = (HBox) panel.root;
        fxHbStaticFrame.getChildren().add(root);
    }

    public void setDrawMode() {
        // Returns without scheduling anything when there is no editor or canvas controller;
        // otherwise the work runs later on the FX application thread and reads the toggles and
        // sliders as they are at that moment.
        if (getEditor() == null)
            return;
        if (getEditor().getCanvasController() == null)
            return;
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // The canvas controller is fetched again inside the task, so it is the one present
                // when the task runs.
                CanvasController cc = getEditor().getCanvasController();
                cc.setMaskPanel(FilterPanelMask.this);
                animatePaintBox();
                BrushCreator brushCreator = new BrushCreator();
                // shape: 0 = round, 1 = square
                int shape = (fxTbRound.isSelected() ? 0 : 1);
                double opacity = sldTxtOpacity.fxSlider.getValue();
                double hardness = sldTxtHardness.fxSlider.getValue();
                double size = sldTxtSize.fxSlider.getValue();
                // The brush is built with the video colour and rebuilt with the static colour when
                // static painting is selected.
                Image imgBrushMask = brushCreator.createBrush(shape, hardness, size, BrushCreator.COLOR_VIDEO);
                if (fxTbPaintStatic.isSelected()) {
                    imgBrushMask = brushCreator.createBrush(shape, hardness, size, BrushCreator.COLOR_STATIC);
                }
                cc.setBrushes(imgBrushMask, shape, opacity, hardness, size);
                // mode: 1 = paint video, 2 = paint static, 0 = no painting
                if (fxTbPaintVideo.isSelected()) {
                    // Video painting takes precedence when both paint toggles are selected.
                    cc.setMode(1);
                } else if (fxTbPaintStatic.isSelected()) {
                    cc.setMode(2);
                } else {
                    cc.setMode(0);
                }
            }
        });
    }

    @Override
    public void setParent(FiltersPanelBase fp) {
        // Once attached to a parent the draw mode is pushed again, so an existing canvas
        // controller receives this panel and the current brush.
        super.setParent(fp);
        setDrawMode();
    }

    /**
     * Flips the paint target: selects the video toggle when static is on, otherwise selects the
     * static toggle, then rebuilds the brush.
     */
    public void switchBrush() {
        if (fxTbPaintStatic.isSelected()) {
            fxTbPaintVideo.setSelected(true);
        } else {
            fxTbPaintStatic.setSelected(true);
        }
        setDrawMode();
    }

    @Override
    protected void updateJobFromUi() {
    }

    @Override
    protected void updateUiFromJob() {
    }

}
