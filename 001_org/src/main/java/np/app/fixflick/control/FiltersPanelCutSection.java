/*
 * Filter panel for one cut section of a job: every edit, preset, paste and reset works on the
 * section's own JobParts rather than on the whole job. The hooks switch off the noise, flicker,
 * text, watermark, meta and output panels. setCutSection must be called after initialize, because
 * it reaches into the speed panel. It must also come before setJob, which passes getJobParts to
 * the sub-panels.
 */
package np.app.fixflick.control;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.HBox;

import np.app.fixflick.db.PresetReader;

import org.controlsfx.control.PopOver;
import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.video.job.CutSection;
import org.op.video.job.copypaste.SettingsClipboard;
import org.op.video.job.jobparts.JobParts;
import org.op.video.job.presets.Preset;

public class FiltersPanelCutSection extends FiltersPanelBase
 {
	
	@FXML public HBox fxHbCopyPaste;
	
	
	@FXML public ChoiceBox<String> fxCbPresets;
	
	
	
	private CutSection cutSection = null;
	
	
	
	public void setCutSection(CutSection cutSection)
	 {
		this.cutSection = cutSection;
		
		
		// frame rate settings do not apply to a single cut section
		fpSpeed.fxSpeedLbl2.setVisible(false);
		fpSpeed.fxSpeedLbl3.setVisible(false);
		fpSpeed.fxHboxFps.setVisible(false);
		fpSpeed.fxSpeedLblResetFps.setVisible(false);
		
	 }
	
	public CutSection getCutSection()
	 {
		return(cutSection);
	 }
	
	
	/**
	 * Returns null until setCutSection runs, so sub-panels get real parts only once a section is
	 * set.
	 */
	protected JobParts getJobParts()
	 {
		if(null != cutSection)
			return(cutSection.getJobParts());
		else
			return(null);
	 }
	
	protected boolean hasFilterPanelFlicker()
	 {
		return(false);
	 }

	protected boolean hasFilterPanelNoise()
	 {
		return(false);
	 }

	protected boolean hasFilterPanelMeta()
	 {
		return(false);
	 }

	protected boolean hasFilterPanelText()
	 {
		return(false);
	 }

	protected boolean hasFilterPanelWatermark()
	 {
		return(false);
	 }

	protected boolean hasOutPanels()
	 {
		return(false);
	 }
	
	
	
	protected PopOver.ArrowLocation getRotatePopupArrowLocation()
	 {
		return(PopOver.ArrowLocation.LEFT_CENTER);
	 }
	
	protected boolean isMultiFrameDenoiseAvailable()
	 {
		return(false);
	 }

	@Override
	public void closeOpenPops()
	 {
		
	 }
	
	
	
	
	
	
	
	protected void handleCbPresetSelected(String presetName)
	 {
		// When Preset.get returns null, nothing is applied. Otherwise the preset changes only this
		// section's parts, and then the panels and the preview are refreshed.
		Preset preset = Preset.get(presets, presetName);
		
		if(null != preset)
		 {
			preset.apply(cutSection.getJobParts());
			
			updateUiFromJob();
			editor.updateFilterCacheAndShowCurrentFrame();
		 }
	 }
	
	
	
	
	
	
    @Override
    @FXML public void initialize()
    {
        super.initialize();
        
        initCopyPasteHb();
    }
    
    
    @FXML public void fxHandleBtnCopy()
	 {
		final FxRootControl fxr = FxTools.load(AppFace.get().getFxml("FiltersCopy"));
		FiltersCopy filtersCopy = (FiltersCopy)fxr.controller;
		
		// Offers only this section's parts for copying; the job arguments are null and the image
		// flag comes from the job's input file.
		filtersCopy.setJob(null, getJobParts(), null, getJob().getInputFile().isImage());
		filtersCopy.show(fxr, JavaApplication.getLabel("copy"), true);
 	 }
	
	
	@FXML public void fxHandleBtnPaste()
	 {
    	try
		 {
			isAdjusting = true;
			
			// Pastes from the shared UI clipboard into this section's parts. The preview is
			// redrawn inside the try, and the panels are refreshed in finally.
			final SettingsClipboard clip = SettingsClipboard.getInstance(SettingsClipboard.ID_UI);
			
			clip.pasteSettings(getJobParts(), null, null);
			
			
			editor.updateFilterCacheAndShowCurrentFrame();
		 }
		finally
		 {
			isAdjusting = false;
			updateUiFromJob();
		 }
 	 }
	
	
	
	@FXML public void fxHandleBtnReset()
	 {
    	try
		 {
			isAdjusting = true;
			
			getJobParts().reset();
			
			// Clears the preset selection so the choice box no longer shows a preset after the
			// reset; the change also reaches the selection listener.
			fxCbPresets.getSelectionModel().select(-1);
			
			editor.updateFilterCacheAndShowCurrentFrame();
		 }
		finally
		 {
			isAdjusting = false;
			updateUiFromJob();
		 }
    	
    	
 	 }
	
	
	
	
    protected void initCopyPasteHb()
	 {
		
		
    	// Last-libs presets come first and the other preset files follow, each group sorted on its
    	// own. File presets that equal one already in the last-libs list are dropped. Example:
    	// last-libs [Z] and files [A, Z] give [Z, A].
    	List<Preset> presetsLastLibs = new PresetReader().readLplPresets();
		List<Preset> presetsFilesOnly = new PresetReader().readPresets();
		presetsFilesOnly.removeAll(presetsLastLibs);
		
		Preset.sort(presetsLastLibs);
		Preset.sort(presetsFilesOnly);
		
		presets.addAll(presetsLastLibs);
		
		presets.addAll(presetsFilesOnly);
		
		fxCbPresets.getItems().clear();
		fxCbPresets.getItems().addAll(Preset.getNames(presets));
		
		
		
		// Registered after the items are filled, so filling the list cannot apply a preset.
		fxCbPresets.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>()
		 {
			public void changed(ObservableValue<? extends String> ov, String oldName, String newName)
			 {
				handleCbPresetSelected(newName);
			 }
		 });
	 }
	
	
	
	
	
	
 }
