/*
 * Editor for still images. It holds a job, a filters panel placed in the right anchor pane, and a
 * PhotoPreview loaded from FXML and inserted at the top of the photo VBox. initialize() builds the
 * filters panel and starts the delayed update thread; setJob() stores the job, passes it to the
 * panel and builds the preview, so every call loads a fresh preview. Preview refreshes run only
 * while no jobs view is set or that view is showing.
 */
package np.app.fixflick.control;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import np.app.fixflick.FxApp;

import org.op.tools.app.AppFace;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.observers.Delegs;
import org.op.video.job.Job;

public class PhotoEditor extends EditorBase {
	@FXML public VBox fxVboxPhoto;
	@FXML public SplitPane fxSplitPlayer;
	@FXML public AnchorPane fxAnchorRight;
	protected Job job=null;
	public PhotoPreview pPreview;
	private FiltersPanel filtersPanel;
	private AnchorPane previewPane;
	private JobsViewAdvanced jobsView = null;
	@Override
	public void analyzeVideo(Delegs.BooleanObserver vci) {}
	@Override
	public void dispose() {
		// pPreview is created in setJob(), so dispose() needs setJob() to have run first.
		disposed=true;
		pPreview.dispose();
	}
	@Override
	public Stage getEditorDialogStage() {return FxApp.getApp().getMainStage();	}
	@Override
	public FiltersPanel getFiltersPanel() {	return filtersPanel;}
	@Override
	public Job getJob() {return job;}
	@Override
	public PlayerAnchorPane getPlayer() {return pPreview;}
	protected String getPreviewFxmlId(){return "PhotoPreview";}
	@Override
	public void initFilterPanel() {
		FxRootControl fpControl = FiltersPanel.getNewFiltersPanel();
		filtersPanel = (FiltersPanel) fpControl.controller;
		// At initialize time the job may still be null; setJob() hands the panel the real job
		// later.
		filtersPanel.setJob(job);
		filtersPanel.setEditor(this);
		if(fxAnchorRight!=null)fxAnchorRight.getChildren().add((AnchorPane) fpControl.root);
		}
	@FXML public void initialize(){
		initFilterPanel();
		startDelayedUpdateThread();
	}
	protected void initPreview(){
		FxRootControl control = FxTools.load(AppFace.get().getFxml(getPreviewFxmlId()));
		pPreview = (PhotoPreview) control.controller;
		pPreview.setJob(job);
		previewPane = (AnchorPane) control.root;
		previewPane.setMaxHeight(Double.MAX_VALUE);
		previewPane.setMaxWidth(Double.MAX_VALUE);
		VBox.setVgrow(previewPane, Priority.ALWAYS);
		// Index 0 places the preview above the other children of the VBox.
		fxVboxPhoto.getChildren().add(0, previewPane);
		// resize listener; currently does nothing
		ChangeListener<? super Number> stageStateListener = new ChangeListener<Number>() {
			@Override
			public final void changed(ObservableValue<? extends Number> observable,
					Number oldValue, Number newValue) {
			}};
		previewPane.widthProperty().addListener(stageStateListener);
		previewPane.heightProperty().addListener(stageStateListener);
	}
	@Override
	public boolean isInitFinished() {
		return true;
	}
	@Override
	protected void quickUpdatePreview(){
		// Uses the quick filter update; updateFilterCacheAndShowCurrentFrame below runs the full
		// one under the same guard.
		if((jobsView==null||jobsView.isShowing())&&pPreview!=null)pPreview.updateFiltersQuick();}
	@Override
	public boolean setJob(Job job) {
		this.job=job;
		if(filtersPanel!=null)filtersPanel.setJob(this.job);
		initPreview();
		// The preview is built before this check, so a non-image input still gets a preview and
		// the caller only learns the result afterwards.
		return job.getInputFile().isImage();
	}
	@Override
	public void setJobsView(JobsViewAdvanced jobsView) {this.jobsView=jobsView;}
	@Override
	public void updateFilterCacheAndShowCurrentFrame() {
		if((jobsView==null||jobsView.isShowing())&&pPreview!=null)pPreview.updateFilters();	
	}

}
