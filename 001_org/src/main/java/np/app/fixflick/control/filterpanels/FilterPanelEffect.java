/*
 * Panel controller that lets the user pick a named effect, a blend mode and a strength, and copies
 * them between its controls and the effect job part. The choices live in an EffectsGrid that is
 * built from the job when the model is set. Its effect and blend-mode properties report changes
 * through the shared UI callback, and updateJobFromUi reads them back together with the strength
 * slider.
 */
package np.app.fixflick.control.filterpanels;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Control;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import np.app.fixflick.control.EffectsGrid;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartEffect;
import org.op.video.job.jobparts.JobParts;

public class FilterPanelEffect extends FilterPanelBase {

    @Override
    protected JobPartEffect getJobPart() {
        // Reads the effect part from the jobParts field rather than from jobModel.getJobParts().
        return jobParts.getEffect();
    }

    @FXML
    public ScrollPane fxScrollEffects;    

    @Override
    protected void enableSubControls() {
    }

    @Override
    protected String getTpUiBindId() {
        return "FiltersPanel.fxTpEffect";
    }

    @Override
    public NpPropertyBoolean getEnabledBooleanProperty(Job job) {
        return job.getJobParts().getEffect().enabledProperty();
    }

    @FXML
    public HBox fxHbEffectStrength;

    @FXML
    public AnchorPane fxApContainerEffects;

    @FXML
    public ChoiceBox<String> fxCbBlendMode;

    private SliderWithTextField sldTxtEffectStrength;

    /**
     * Built during construction by calling the overridable factory below, so a subclass override
     * runs before that subclass's own fields are initialised and must not depend on them.
     */
    private EffectsGrid effectsGrid = createEffectsGrid();

    protected EffectsGrid createEffectsGrid() {
        return new EffectsGrid(null, -1, 3);
    }

    public EffectsGrid getEffectsGrid() {
        return effectsGrid;
    }

    @Override
    protected void initControls() {
        sldTxtEffectStrength = SliderWithTextField.create(0.01, 0.01, 0, 1, 1, 0, true, false, false, 2);
        sldTxtEffectStrength.setDoubleClickDefaultValue(1.0);
        sldTxtEffectStrength.setTextOffsetValue(0.0);
        fxHbEffectStrength.getChildren().add(sldTxtEffectStrength.fxRoot);
        HBox.setHgrow(sldTxtEffectStrength.fxRoot, Priority.ALWAYS);
        // Only a change of the selected effect or blend mode fires the UI callback; the strength
        // slider is not wired here.
        ChangeListener listener = new ChangeListener() {
            @Override
            public void changed(ObservableValue arg0, Object oldValue, Object newValue) {
                runs.callbackUi.run();
            }
        };
        effectsGrid.selectedEffectProperty().addListener(listener);
        effectsGrid.selectedBlendModeProperty().addListener(listener);
    }

    @Override
    public void setModel(Job model, JobParts jobParts) {
        // For an image input the manual preview-update button is taken out of the layout.
        if (model != null && model.getInputFile().isImage()) {
            FxTools.removeControlFromParent(fxBtnUpdateEffects);
        }
        // The grid and blend-mode choice box are rebuilt only for a non-null model with doUpdateUi
        // set, ahead of the base setModel call.
        if (model != null && doUpdateUi) {
            effectsGrid.createEffectsGrid(model, fxApContainerEffects);
            effectsGrid.initBlendChoiceBox(fxCbBlendMode);
        }
        super.setModel(model, jobParts);
    }

    @FXML
    public Button fxBtnUpdateEffects;

    @FXML
    public void fxHandleBtnUpdateEffects() {
        try {
            // Renders previews from the frame the player currently shows; any failure, such as a
            // null current image, is only logged.
            effectsGrid.updatePreview(jobModel, getEditor().getPlayer().getCurrentImage().getMat());
        } catch (Exception ex) {
            JavaApplication.log(ex);
        }
    }

    @Override
    protected void updateJobFromUi() {
        String selectedEffect = effectsGrid.selectedEffectProperty().get();
        // Without a cut section the job model's own effect part also receives the effect name and
        // strength, but not the blend mode; the part from getJobPart then gets all three values.
        if ((parent.getCutSection() == null)) {
            JobPartEffect jp = jobModel.getJobParts().getEffect();
            jp.setEffectName(selectedEffect);
            jp.setOpacity(sldTxtEffectStrength.fxSlider.getValue());
        }
        JobPartEffect jp = getJobPart();
        jp.setEffectName(selectedEffect);
        jp.setBlendMode(effectsGrid.selectedBlendModeProperty().get());
        jp.setOpacity(sldTxtEffectStrength.fxSlider.getValue());
    }

    @Override
    protected void updateUiFromJob() {
        JobPartEffect jp = getJobPart();
        String effectName = jp.getEffectName();
        effectsGrid.select(effectName);
        effectsGrid.selectedBlendMode.set(jp.getBlendMode());
        sldTxtEffectStrength.fxSlider.setValue(jp.getOpacity());
    }

    @Override
    protected Control[] getFilterControls() {
        // Only the strength slider is reported; the effect grid and blend choice box are not in
        // this list.
        return new Control[] { sldTxtEffectStrength.fxSlider };
    }

}
