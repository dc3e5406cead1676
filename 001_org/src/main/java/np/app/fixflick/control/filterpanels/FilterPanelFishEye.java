/*
 * Panel controller for the fisheye correction: a camera choice box and a strength slider mapped
 * onto the fisheye job part. setModel fills the camera list from the job before the base setModel
 * runs. updateUiFromJob selects the job's camera and strength, and updateJobFromUi writes the
 * chosen camera both to the job's metadata and to the job part. A button opens the camera
 * calibration dialog.
 */
package np.app.fixflick.control.filterpanels;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;
import np.app.fixflick.control.CameraCalib;
import np.app.fixflick.control.ListCamerasHelper;

import org.op.opencv.profile.Camera;
import org.op.opencv.profile.CameraLibrary;
import org.op.opencv.profile.ICamNameValidChecker;
import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartFisheye;
import org.op.video.job.jobparts.JobParts;

public class FilterPanelFishEye extends FilterPanelBase {

    @Override
    protected JobPartFisheye getJobPart() {
        return jobParts.getFisheye();
    }

    @FXML
    public Label fxFisheyeLbStrength;

    @FXML
    public HBox fxHbCamStrength;

    @FXML
    public Button fxBtnCamera;

    @FXML
    public ChoiceBox<String> fxFisheyeCbCamera;

    private SliderWithTextField sldTxtFisheyeStrength;

    @Override
    protected void enableSubControls() {
        boolean disable = false;
        // The strength controls stay enabled when there is no choice box, selection model or
        // selected item; they are disabled only when the selected entry equals the localized label
        // for key cunkcam.
        if (fxFisheyeCbCamera != null && fxFisheyeCbCamera.getSelectionModel() != null) {
            if (fxFisheyeCbCamera.getSelectionModel().getSelectedItem() != null) {
                String lblCunkcam = JavaApplication.getLabel("cunkcam");
                disable = fxFisheyeCbCamera.getSelectionModel().getSelectedItem().equals(lblCunkcam);
            }
        }
        fxHbCamStrength.setDisable(disable);
        fxFisheyeLbStrength.setDisable(disable);
    }

    @Override
    protected String getTpUiBindId() {
        return "FiltersPanel.fxTpFisheye";
    }

    @Override
    protected void initControls() {
        sldTxtFisheyeStrength = SliderWithTextField.create(.01, .01, 0, 2, 1, 0, true, false, false, 2);
        sldTxtFisheyeStrength.setDoubleClickDefaultValue(1.0);
        sldTxtFisheyeStrength.setTextOffsetValue(0.0);
        fxHbCamStrength.getChildren().add(sldTxtFisheyeStrength.fxRoot);
        HBox.setHgrow(sldTxtFisheyeStrength.fxRoot, Priority.ALWAYS);
    }

    /**
     * Static and shared by every instance; it is null unless assigned from outside, and whatever
     * it holds is passed to the camera list helper on each setModel call with a non-null job.
     */
    public static ICamNameValidChecker DEFAULT_CAM_VALIED_CHECKER = null;

    @Override
    public void setModel(Job jobModel, JobParts jobParts) {
        if (jobModel != null) {
            new ListCamerasHelper().initCamerasList(fxFisheyeCbCamera, jobModel, null, DEFAULT_CAM_VALIED_CHECKER);
        }
        super.setModel(jobModel, jobParts);
    }

    @Override
    protected void updateUiFromJob() {
        ListCamerasHelper helper = new ListCamerasHelper();
        // The camera selection is taken from the job model, while the strength comes from the job
        // part.
        helper.selectCamFromJob(fxFisheyeCbCamera, jobModel);
        JobPartFisheye jp = getJobPart();
        sldTxtFisheyeStrength.fxSlider.setValue(jp.getStrength());
    }

    @Override
    protected void updateJobFromUi() {
        CameraLibrary library = CameraLibrary.getInstance();
        String camName = (String) fxFisheyeCbCamera.getSelectionModel().getSelectedItem();
        Camera camera = library.getCameraByDisplayName(camName);
        // A name with no matching camera leaves camera null: the metadata then records
        // Camera.UNKNOWN and the job part receives null.
        if (camera != null) {
            jobModel.metaProps.camera.set(camera.getDisplayName());
        } else {
            jobModel.metaProps.camera.set(Camera.UNKNOWN);
        }
        JobPartFisheye jp = getJobPart();
        jp.setStrength(sldTxtFisheyeStrength.fxSlider.getValue());
        jp.setCamera(camera);
    }

    @Override
    protected Control[] getFilterControls() {
        return new Control[] { sldTxtFisheyeStrength.fxSlider, fxFisheyeCbCamera };
    }

    @Override
    public NpPropertyBoolean getEnabledBooleanProperty(Job job) {
        return job.getJobParts().getFisheye().enabledProperty();
    }

    @FXML
    public void fxHandleBtnCamera() {
        try {
            AppFace appFace = AppFace.get();
            FxRootControl<CameraCalib> fxCalibdialog = FxTools.load(appFace.getFxml("CameraCalib"));
            CameraCalib controller = fxCalibdialog.controller;
            // The dialog's parent is the main stage's scene cast to RootScene, so that scene has
            // to be a RootScene or the cast fails.
            controller.setParent((RootScene) FxApp.getApp().getMainStage().getScene());
            controller.show(fxCalibdialog, JavaApplication.getLabel("ccreatecamprof"), true);
        } catch (Exception e1) {
            return;
        }
    }

}
