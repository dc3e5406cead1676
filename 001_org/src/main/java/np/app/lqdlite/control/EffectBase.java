package np.app.lqdlite.control;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.layout.VBox;

import np.app.fixflick.control.filterpanels.FilterPanelBase;
import np.app.fixflick.control.filterpanels.SubPanel;

import org.op.tools.observers.Delegs;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.job.Job;
import org.op.video.meta.FileMetaReader;

/**
 * Base for one editing mode: fills the filter panel list, hides unused editor parts and turns on
 * the first filter.
 */
abstract class EffectBase {

	/** delegate for controlling current job */
	protected Job job = null;
	protected RootPane rp;
	protected boolean isSettingJob = false;
	
	public EffectBase() {
		// Static flag set on each construction, so the last effect built decides whether videos
		// are accepted.
		FileMetaReader.ALLOWVIDEO = isHandleVideo();
	}

	public void analyzeIfNeeded() {
		// Requires show to have set job and rp first; both are null until then.
		if (job.getJobParts().needsAnalysis())
		{
			rp.editor.analyzeVideo(new Delegs.BooleanObserver()
			{
				@Override
				public void invoke(boolean value)
				{
					handleAnalysisFinished(value);
				}
			});
		}
	}

	protected void additionalUiInit() {	}

	/**
	 * only used by stabilize effect yet
	 * @param success
	 */
	protected void handleAnalysisFinished(boolean success) {	}
	
	/**
	 * Configuration handler for export specific dialog properties
	 * 
	 * @param dlg
	 */
	public void customizeExportProgressDialog(ExportProgressDialogLite dlg) {
		
	}

	/**
	 * Called when it is final confirmed that export starts.
	 */
	public abstract boolean beforeExport();
	
	/**
	 * True if this video effect can be processed to a single output file.
	 * This is not necessarily the case for export effects like HTML5. 
	 */
	public abstract boolean isSaveSingleFile();
	
	/**
	 * HTML5 has no export preview
	 */
	public abstract boolean isExportPreviewAllowed();
	
	protected abstract SubPanel[] getSubPanelsToShow();

	public void show(RootPane pane, Job job)
	{
		this.rp = pane;
		this.job = job;
		
		additionalUiInit();
		
		// Panels from a previous effect are removed before this effect's panels are added.
		rp.editor.getFiltersPanel().fxVboxFilters.getChildren().clear();
		SubPanel fps[] = getSubPanelsToShow();
		
		for (int i = 0; i < fps.length; i++)
		{
			SubPanel child = fps[i];
			if (i == 0)
			{
				// first is always expanded
				child.fxTpRoot.expandedProperty().set(true);
			}
			rp.editor.getFiltersPanel().fxVboxFilters.getChildren().add(child.fxTpRoot);
		}

		// With no panels the whole filter area is hidden instead of left empty.
		if (fps.length == 0)
		{
			rp.hideFiltersPanel();
		}
		
		if (! isSupportsVideoSections())
		{
			rp.hideEditorVideoSections();
		}
		
		// Only the first filter panel's enabled property is switched on; images rely on it being
		// active during redraw.
		if (getFixProperties().size() > 0)
		{
			// activate first fix property
			getFixProperties().get(0).set(true);
			rp.editor.getFiltersPanel().updateUiFromJob();
		}
	}
	
	public String getColorPanelFxml() {
		return "FilterPanelBasicColor";
	}	
	
	/**
	 * Sets the expected size
	 * 
	 * @param size
	 */
	public void setExpectedSize(String size) {
	}
	
	/**
	 * collects the enabled properties of the shown filter panels
	 */
	protected final List<NpPropertyBoolean> getFixProperties()
	{
		List<NpPropertyBoolean> ret = new ArrayList<NpPropertyBoolean>();
		// Calls getSubPanelsToShow again, so subclasses must return the same panels each time;
		// only FilterPanelBase panels count.
		for (SubPanel child : getSubPanelsToShow())
		{
			if (child instanceof FilterPanelBase)
			{
				ret.add(((FilterPanelBase) child).getEnabledBooleanProperty(job));
			}
		}
		
		return ret;
	}	
	
	public boolean isHandleImage() {
		return false;
	}	
	
	public boolean isHandleVideo() {
		return true;
	}
	
	/**
	 * Video sections not supported for HTML5
	 */
	protected boolean isSupportsVideoSections() {
		return true;
	}
	
}
