/*
 * Base for panels that switch one filter on and off. A fix checkbox enables the filter and the
 * panel root and expands fxTpRoot, while subclasses supply the enabled property and the job part.
 * Where the enabled flag lives depends on the parent's cut section: without one, the job-wide
 * property from getEnabledBooleanProperty is used; with one, the job part's own flag is used.
 * setModel refreshes the whole UI, and preview refreshes go through the editor only when one is
 * reachable.
 */
package np.app.fixflick.control.filterpanels;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

import np.app.fixflick.control.FilterImagePreviewDefault;
import np.app.fixflick.control.IEditor;
import np.app.fixflick.control.IFilterImagePreview;

import org.op.tools.fx.FxTools;
import org.op.tools.fx.misc.StandardEventsListener;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPart;
import org.op.video.job.jobparts.JobParts;

/**
 * Base panel for a filter panel
 */
public abstract class FilterPanelBase extends SubPanel {

  /**
   * Default preview getter, which setFiltPreviewGetter can replace.
   */
  protected IFilterImagePreview filtPreviewGetter = new FilterImagePreviewDefault();
	@FXML public AnchorPane fxApRoot;
  @FXML public Label fxLblFilterName;
  @FXML public Label fxLblFilterIcon;
  @FXML public CheckBox fxChkFix;

  public static String CSS_SELECTED_LBL = "";
  
  /**
   * The root is enabled from the checkbox first, then the subclass applies its own sub-control
   * rules.
   */
  @Override protected void enableControls() {
    enableRootFromChk();
    enableSubControls();
  }
  
  // set property of job or jobpart that enables this panel
  @Override protected void enableFilter() {
		setFilterEnabled(fxChkFix.isSelected());
	}  
  
  @Override public void enableRootFromChk() {
		fxApRoot.setDisable(!fxChkFix.isSelected());		
	}
	
	protected abstract void enableSubControls();  
	
  @FXML public void fxHandleChkFix() {
    // Only the expanded state follows the checkbox here. The stored enabled flag is written by
    // enableFilter.
    fxTpRoot.setExpanded(fxChkFix.isSelected());
  }
      
  public static FilterPanelBase create(String fxml) {
    FilterPanelBase panel = (FilterPanelBase) FxTools.load(fxml).controller;
    return panel;
  }

  public CutSection getCutSection() {
    return parent.getCutSection();
  }

  public IEditor getEditor() {
    // Returns null while the panel has no parent, which is why updateEditorPreview checks before
    // using it.
    if(parent != null) return parent.getEditor();
    else return null;
  }

	public abstract NpPropertyBoolean getEnabledBooleanProperty(Job job); // which property to use by this panel
	
	protected abstract JobPart getJobPart();
	
  @Override
  public void handleUiChangeEvent() {
    super.handleUiChangeEvent();
    // Each UI change refreshes the selected style after the base handling.
    setSelectedStyle();
  }
  
  @Override protected void initListeners() {
    super.initListeners();
    // The fix checkbox is wired to runs.callbackUi on top of the listeners the base registers.
    StandardEventsListener.initStandardEvents(new Control[] { fxChkFix }, runs.callbackUi);
  }

  // check whether cutpart is set, and use jobpart only if set
  protected boolean isFilterEnabled() {
    // Needs a parent to be set. For example, a filter that is on in the job but off in the part
    // reads as off once a cut section is set.
    if(parent.getCutSection() == null) {
      return getEnabledBooleanProperty(jobModel).get();
    } else {
      return getJobPart().isEnabled();
    }
  }
  
  @Override protected boolean isPanelSelected() {
		// Returns false before FXML injection, while the checkbox is still null.
		if(fxChkFix == null) return false;
		else return fxChkFix.isSelected();
	}  
  
  protected void setFilterEnabled(boolean enabled) {
		// check whether cutpart is set, and use jobpart only if set
    if(parent.getCutSection() == null) {
			getEnabledBooleanProperty(jobModel).set(enabled);
		} else {
			getJobPart().setEnabled(enabled);
		}
	}

	public void setFiltPreviewGetter(IFilterImagePreview filtPreviewGetter) {
    this.filtPreviewGetter = filtPreviewGetter;
  }  
  
  @Override public void setModel(Job job, JobParts parts) {
    super.setModel(job, parts);
    updateUi();
  }
  
  @Override protected void setRootCheckBox() {
		// Mirrors the stored enabled state into the checkbox, using the same cut-section rule.
		fxChkFix.setSelected(isFilterEnabled());
	}

	@Override protected void updateEditorPreview() {
    if(null == getEditor()) {
    	return;
    }
    // The editor refreshes its filter cache and shows the current frame through its delayed call.
    getEditor().updateFilterCacheAndShowCurrentFrameDelayed();
  }  
    
  public void updatePreviewWithCurrentFrame() {  }
  
}
