/*
 * Hosts the stack of filter sub-panels that edit a Job and keeps them in step with it. initialize
 * builds the sub-panels once, in a fixed order, into fxVboxFilters. setJob later hands each
 * sub-panel the job and the JobParts the subclass supplies through getJobParts, and
 * updateUiFromJob refreshes them all. analyzeVideo and applyPreset change the job through the
 * editor and then push the results back into the panels. Each time isAdjusting is raised around
 * such programmatic changes, it is lowered again in a finally block.
 */
package np.app.fixflick.control;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import np.app.fixflick.FxApp;
import np.app.fixflick.control.filterpanels.FilterPanelBase;
import np.app.fixflick.control.filterpanels.FilterPanelBasicColor;
import np.app.fixflick.control.filterpanels.FilterPanelEffect;
import np.app.fixflick.control.filterpanels.FilterPanelFishEye;
import np.app.fixflick.control.filterpanels.FilterPanelFlicker;
import np.app.fixflick.control.filterpanels.FilterPanelMeta;
import np.app.fixflick.control.filterpanels.FilterPanelNoise;
import np.app.fixflick.control.filterpanels.FilterPanelRotateCrop;
import np.app.fixflick.control.filterpanels.FilterPanelRoundedCorner;
import np.app.fixflick.control.filterpanels.FilterPanelShake;
import np.app.fixflick.control.filterpanels.FilterPanelSharpness;
import np.app.fixflick.control.filterpanels.FilterPanelSpeed;
import np.app.fixflick.control.filterpanels.FilterPanelText;
import np.app.fixflick.control.filterpanels.FilterPanelTiltShift;
import np.app.fixflick.control.filterpanels.FilterPanelWatermark;
import np.app.fixflick.control.filterpanels.OutPanelBase;
import np.app.fixflick.control.filterpanels.OutPanelOutput;
import np.app.fixflick.control.filterpanels.OutPanelVideoPreview;
import np.app.fixflick.control.filterpanels.SubPanel;

import org.controlsfx.control.PopOver;
import org.op.tools.app.AppFace;
import org.op.tools.app.IAppFeatures;
import org.op.tools.fx.FxTools;
import org.op.tools.observers.Delegs;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobParts;
import org.op.video.job.presets.Preset;

public abstract class FiltersPanelBase extends AnchorPane implements IFilterImagePreview
 {
	
	/**
	 * Name passed to getFxml for the color panel. Because it is a non-final static, a change made
	 * before initSubPanels runs affects every instance created afterwards.
	 */
	public static String COLORPANEL_FXML = "FilterPanelColor";
	
	/**
	 * A panel field stays null when its panel is not created. For noise, flicker, rounded corner,
	 * text, watermark, meta and both out panels, creation depends on feature flags or subclass
	 * hooks.
	 */
	public FilterPanelBasicColor fpColor = null;
	public FilterPanelSharpness fpSharpness = null;
	public FilterPanelEffect fpEffect = null;
	public FilterPanelFishEye fpFisheye = null;
	public FilterPanelTiltShift fpTiltShift = null;
	public FilterPanelRotateCrop fpRotate = null;
	public FilterPanelRoundedCorner fpRounded = null;
	public FilterPanelNoise fpNoise = null;
	public FilterPanelShake fpShake = null;
	public FilterPanelFlicker fpFlicker = null;
	public FilterPanelSpeed fpSpeed = null;
	public FilterPanelText fpText = null;
	public FilterPanelMeta fpMeta = null;
	public FilterPanelWatermark fpWatermark = null;
	
	public OutPanelVideoPreview opVideoPreview = null;
	public OutPanelOutput opOutput = null;
	
	/**
	 * Holds every created panel in creation order. That order is also the on-screen order and the
	 * order used for updates, unbinding and model assignment.
	 */
	private List<SubPanel> subPanels = new ArrayList<SubPanel>();
	
	
	public abstract CutSection getCutSection();
	public abstract void closeOpenPops();
	protected abstract JobParts getJobParts();
	protected abstract boolean isMultiFrameDenoiseAvailable();
	protected abstract PopOver.ArrowLocation getRotatePopupArrowLocation();
	protected abstract void handleCbPresetSelected(String presetName);
	/**
	 * The has... hooks let a subclass drop optional panels; noise, flicker, watermark and meta
	 * also need the matching app feature.
	 */
	protected abstract boolean hasFilterPanelNoise();
	protected abstract boolean hasFilterPanelFlicker();
	protected abstract boolean hasFilterPanelText();
	protected abstract boolean hasFilterPanelMeta();
	protected abstract boolean hasFilterPanelWatermark();
	protected abstract boolean hasOutPanels();
	
	/**
	 * Defaults to false; the value is passed to the rotate/crop control when initSubPanels creates
	 * it.
	 */
	protected boolean isSetRotCropSizeToOutputSettings()
	 {
		return(false);
	 }
	
	
	
	@FXML public Label xShakeLbOrigSize1;
	@FXML public Label fxShakeLbOrigSize1;
	
	
    @FXML public AnchorPane fxApContainer;
    @FXML public VBox fxVboxFilters;
    @FXML public VBox fxVbMain;
	
	
	IEditor editor = null;
	protected Job job = null;
	protected boolean isAdjusting = false;
	
	VideoPlayerKeyHandler keyHandler = null;
	
	
	protected List<Preset> presets = new ArrayList<Preset>();
	
	
	/**
	 * Invoked in list order after each setJob, once the new job is stored and the UI refreshed;
	 * null entries are skipped.
	 */
	public List<Delegs.VoidObserver> obsJobSet = new ArrayList<Delegs.VoidObserver>();
	
	
	
	
    @FXML public void initialize()
     {
		
    	updateUiFromJob();
		initSubPanels();
    	
     }
	
	
	protected void initSubPanels()
	 {
		IAppFeatures af = FxApp.getApp().getFace().getFeatures();
		
		
		fpColor = (FilterPanelBasicColor)FilterPanelBase.create(AppFace.get().getFxml(COLORPANEL_FXML, "filterpanels"));
		subPanels.add(fpColor);
		
		
		
		fpFisheye = (FilterPanelFishEye)FilterPanelBase.create(AppFace.get().getFxml("FilterPanelFishEye", "filterpanels"));
		subPanels.add(fpFisheye);
		
		fpEffect = (FilterPanelEffect)FilterPanelBase.create(AppFace.get().getFxml("FilterPanelEffect", "filterpanels"));
		subPanels.add(fpEffect);
		
		fpTiltShift = (FilterPanelTiltShift)FilterPanelBase.create(AppFace.get().getFxml("FilterPanelTiltShift", "filterpanels"));
		subPanels.add(fpTiltShift);
		
		
		fpSharpness = (FilterPanelSharpness)FilterPanelBase.create(AppFace.get().getFxml("FilterPanelSharpness", "filterpanels"));
		subPanels.add(fpSharpness);
		
		
		
		if(af.hasFeature("denoise") && hasFilterPanelNoise())
		 {
			fpNoise = (FilterPanelNoise)FilterPanelBase.create(AppFace.get().getFxml("FilterPanelNoise", "filterpanels"));
			subPanels.add(fpNoise);
		 }
		
		
		
		fpRotate = (FilterPanelRotateCrop)FilterPanelBase.create(AppFace.get().getFxml("FilterPanelRotateCrop", "filterpanels"));
		fpRotate.getRotCropControl().setSetSizeToOutputSettings(isSetRotCropSizeToOutputSettings());
		subPanels.add(fpRotate);
		

		
		fpShake = (FilterPanelShake)FilterPanelBase.create(AppFace.get().getFxml("FilterPanelShake", "filterpanels"));
		subPanels.add(fpShake);
		
		
		if(af.hasFeature("deflicker") && hasFilterPanelFlicker())
		 {
			fpFlicker = (FilterPanelFlicker)FilterPanelBase.create(AppFace.get().getFxml("FilterPanelFlicker", "filterpanels"));
			subPanels.add(fpFlicker);
		 }
		
		
		
		fpSpeed = (FilterPanelSpeed)FilterPanelBase.create(AppFace.get().getFxml("FilterPanelSpeed", "filterpanels"));
		subPanels.add(fpSpeed);
		


		
		// Unlike the panels above, the rounded-corner panel depends only on the feature flag, and
		// the text panel below depends only on the subclass hook.
		if(af.hasFeature("rc"))
		 {
			fpRounded = (FilterPanelRoundedCorner)FilterPanelBase.create(AppFace.get().getFxml("FilterPanelRoundedCorner", "filterpanels"));
			subPanels.add(fpRounded);
		 }
		
		
		
		if(hasFilterPanelText())
		 {
			fpText = (FilterPanelText)FilterPanelBase.create(AppFace.get().getFxml("FilterPanelText", "filterpanels"));
			subPanels.add(fpText);
		 }
		
		
		
		if(af.hasFeature("watermark") && hasFilterPanelWatermark())
		 {
			fpWatermark = (FilterPanelWatermark)FilterPanelBase.create(AppFace.get().getFxml("FilterPanelWatermark", "filterpanels"));
			subPanels.add(fpWatermark);
		 }
		
		
		
		if(af.hasFeature("metadata") && hasFilterPanelMeta())
		 {
			fpMeta = (FilterPanelMeta)FilterPanelBase.create(AppFace.get().getFxml("FilterPanelMeta", "filterpanels"));
			subPanels.add(fpMeta);
		 }
		
		
		
		if(hasOutPanels())
		 {
			opOutput = (OutPanelOutput)OutPanelBase.create(AppFace.get().getFxml("OutPanelOutput", "filterpanels"));
			subPanels.add(opOutput);
			
			
			
			opVideoPreview = (OutPanelVideoPreview)OutPanelBase.create(AppFace.get().getFxml("OutPanelVideoPreview", "filterpanels"));
			subPanels.add(opVideoPreview);
		 }
		
		
		
		// Adding the roots in list order makes the creation order above the display order.
		for(SubPanel p : subPanels)
		 {
			fxVboxFilters.getChildren().add(p.fxTpRoot);
		 }
		
	 }
	
	
	public void analyzeVideo(final boolean skipReset, final boolean needsAdjust)
	 {
		// Returns at once while an analysis is pending. Otherwise, with needsAdjust false,
		// analysis runs only when the job parts report that they need it.
		if(analysisRunning || (!needsAdjust && !job.getJobParts().needsAnalysis()))
			return;
		
		analysisRunning = true;
		
		// The observer runs when the editor finishes, and successful tells whether the analysis
		// succeeded. analysisRunning stays true until then, so repeated calls are ignored.
		editor.analyzeVideo(new Delegs.BooleanObserver()
		 {
			public void invoke(boolean successful)
			 {
				// maybe now we got camera shake info, so update the ui fields with it.
				VideoAnalysisRunner runner = new VideoAnalysisRunner(job);
				boolean fixShake = fpShake.fxChkFix.isSelected();
				boolean fixColor = fpColor.fxChkFix.isSelected();

				// Compares the new analysis data with the current shake and color fix choices;
				// only a reported change triggers a full UI refresh.
				boolean somethingChanged = runner.checkAnalysisResult(fixShake, fixColor);
				
				if(somethingChanged)
					updateUiFromJob();
				
				
				try
				 {
					isAdjusting = true;
					
					
					// The auto checkbox may be absent from the color panel. When present, it is
					// checked only if histogram min/max data exists and auto levels are on.
					if(null != fpColor.fxColorChkAuto)
						fpColor.fxColorChkAuto.setSelected(null != job.getAnalysisData().getHistogramMinMax() && getJobParts().getColor().isAutoLevels());
					// Shake fixing stays checked only when the analysis produced a frame transform
					// list.
					fpShake.fxChkFix.setSelected(fpShake.fxChkFix.isSelected() && null != job.getAnalysisData().getFrameTransList());
					
					
					fpColor.createHistogram();
					
					
					// Auto levels are recomputed only after a successful run that the caller did
					// not ask to skip, and only if they were requested. applyPreset passes
					// skipReset true, so a preset's color levels are not overwritten here.
					if(successful && !skipReset && getJobParts().getColor().isAutoLevelsRequested())
						fpColor.setColorLevelsValuesAuto();
					
				 }
				finally
				 {
					// Both flags are cleared even if the UI update throws, so a later analyzeVideo
					// call is not blocked.
					isAdjusting = false;
					analysisRunning = false;
				 }
			 }
		 });
		
	 }
	/**
	 * Guards analyzeVideo against overlapping runs: it is set before the editor call and cleared
	 * in its callback.
	 */
	private boolean analysisRunning = false;
	
	
	
	/**
	 * Sets a fixed 400 by 400 pixel fit box for filter preview images; subclasses may override it.
	 */
	public int getFilterPreviewImageFitWidth()
	 {
		return(400);
	 }
	
	
	public int getFilterPreviewImageFitHeight()
	 {
		return(400);
	 }
	
	
	
	
	protected void unbind()
	 {
		for(SubPanel p : subPanels)
		 {
			p.unbind();
		 }
	 }
	
	
	
	
	
	
	/**
	 * Key presses are ignored until keyHandler is set.
	 */
	@FXML public void fxHandleKeyPressed(KeyEvent event)
	 {
		if(null != keyHandler)
			keyHandler.handle(event);
	 }
	
	
	public void applyPreset(final Preset preset)
	 {
		// Applies the preset to the whole job, then rechecks the analysis and redraws the preview.
		// updateUiFromJob sits in finally, so the panels reflect the job even when applying fails
		// midway.
		Job job = getJob();
		
		try
		 {
			isAdjusting = true;
			
			preset.apply(job);
			
			analyzeVideo(true, false);
			
			editor.updateFilterCacheAndShowCurrentFrame();
		 }
		finally
		 {
			isAdjusting = false;
			updateUiFromJob();
		 }
	 }
	
	
	
	
	
	/**
	 * Valid only when hasOutPanels returned true during initSubPanels, since opOutput is otherwise
	 * null.
	 */
	public ListOutputHelper getListOutHelper()
	 {
		return(opOutput.getListOutHelper());
	 }
	
	
	public IEditor getEditor()
	 {
		return(editor);
	 }
	
	
	public void setEditor(IEditor editor)
	 {
		this.editor = editor;
	 }
	
	
	
	
	
	
	
	
	public Job getJob()
	 {
		return(job);
	 }
	
	
	public void setJob(Job job)
	 {
		this.job = job;
		
		
		
		// For an image input, the output video section and the shake, speed, flicker and video
		// preview panels are detached from their parents. Each null check covers a panel that was
		// not created.
		if(null != this.job && this.job.getInputFile().isImage())
		 {
			if(null != opOutput)
				FxTools.removeControlFromParent(opOutput.fxVbOutputVideoStuff);
			
			
			if(null != fpShake)
				FxTools.removeControlFromParent(fpShake.fxTpRoot);
			
			
			if(null != fpSpeed)
				FxTools.removeControlFromParent(fpSpeed.fxTpRoot);
			
			
			if(null != fpFlicker)
				FxTools.removeControlFromParent(fpFlicker.fxTpRoot);
			
			
			if(null != opVideoPreview)
				FxTools.removeControlFromParent(opVideoPreview.fxTpRoot);
		 }
		
		
		updateUiFromJob();
		
		// Undo and redo replace the job's data; the panels and the preview then show the restored
		// values.
		if(null != job)
			job.observersDataReset.add(() -> {
				updateUiFromJob();
				if(null != editor)
					editor.updateFilterCacheAndShowCurrentFrame();
			});
		
		for(Delegs.VoidObserver o : obsJobSet)
		 {
			if(null != o)
				o.invoke();
		 }
		
		// Every sub-panel gets this panel as its parent even when the job is null, but gets a
		// model only for a non-null job. getJobParts comes from the subclass and may itself return
		// null.
		for(SubPanel p : subPanels)
		 {
			p.setParent(this);
			
			if(null != job)
				p.setModel(job, getJobParts());
		 }
		
	 }
	
	
	
	
	
	
	
	
	
	
	/**
	 * Refreshes every created sub-panel from its current model; when no panels have been created
	 * yet, it does nothing.
	 */
	public void updateUiFromJob()
	 {
		for(SubPanel p : subPanels)
		 {
			p.updateUi();
		 }
	 }
	
	
	
	
	
	
	
	
 }
