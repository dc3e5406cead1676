/*
 * A concrete filters panel that fixes the choices left open by FiltersPanelBase. It has no cut
 * section, shows the rotate popup arrow at the right centre, enables the output, flicker, text,
 * noise, meta and watermark panels, and turns multi-frame denoise off. Two static factories load
 * the panel, one from the FXML file and one from an FXML string. Both keep the latest controller
 * in a single static field and unbind the previous one first.
 */
package np.app.fixflick.control;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.controlsfx.control.PopOver;
import org.op.tools.app.AppFace;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.popover.PopOverCreator;
import org.op.video.job.CutSection;
import org.op.video.job.jobparts.JobParts;

public class FiltersPanel extends FiltersPanelBase {

@Override
	public CutSection getCutSection() {
		return null;
	}
	
	@Override
	protected PopOver.ArrowLocation getRotatePopupArrowLocation() {
		return PopOver.ArrowLocation.RIGHT_CENTER;
	}
	
	@Override 
    public void closeOpenPops() {
		PopOverCreator.closeAllPops();
	}
	
	@Override
	protected JobParts getJobParts() {
		// Reads the inherited job field, so a job must already be set.
		return job.getJobParts();
	}
	
	@Override
	protected boolean hasOutPanels() {
		return true;
	}
	
	@Override
	protected void handleCbPresetSelected(String videoQualityPresName) {
		
	}
	
	@Override
	protected boolean hasFilterPanelFlicker() {
		return true;
	}
	
	@Override
	protected boolean hasFilterPanelText() {
		return true;
	}
	
	@Override
	protected boolean hasFilterPanelNoise() {
		return true;
	}
	
	protected boolean isUpdateVideoPreview() {
		return true;
	}
	
	@Override
	protected boolean hasFilterPanelMeta() {
		return true;
	}
	
	@Override
	protected boolean hasFilterPanelWatermark() {
		return true;
	}
	
	@Override
	protected boolean isMultiFrameDenoiseAvailable() {
		return false;
	}
	
	/**
	 * The controller of the last panel loaded by either factory.
	 */
	private static FiltersPanel current=null;

	public static FxRootControl getNewFiltersPanel() {
		if(current!=null) {
			// The previous panel is unbound before a new one takes its place as current.
			current.unbind();
		}
		FxRootControl fxc=FxTools.load( AppFace.get().getFxml("FiltersPanel"));
		// The cast requires the loaded FXML to declare FiltersPanel as its controller.
		current=(FiltersPanel) fxc.controller;
		return fxc;
	}
	
	public void setVideoPlayerKeyHandler(VideoPlayerKeyHandler keyHandler) {
		this.keyHandler=keyHandler;
	}
	
	public static FxRootControl getNewFiltersPanelFromString(String panelFullString) {
		if(current!=null) {
			current.unbind();
		}
		URL cssUrl=null;
		try {
			// The FiltersPanel FXML path is turned into a file URL and passed along with the
			// string; if that conversion throws, null is passed instead.
			cssUrl=new File(AppFace.get().getFxml("FiltersPanel")).toURI().toURL();
		} catch (MalformedURLException e) {	}
		FxRootControl fxc=FxTools.loadFromString(panelFullString,cssUrl);
		current=(FiltersPanel) fxc.controller;
		return fxc;
	}
}
