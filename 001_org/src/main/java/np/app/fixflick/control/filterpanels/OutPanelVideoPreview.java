/*
 * Output panel whose two buttons render a short preview video. The preview starts at the frame the
 * player is currently showing. It runs for 3 or 10 seconds, scaled by the speed factor when the
 * speed part is enabled. The panel holds no job values, so its sync methods do nothing.
 */
package np.app.fixflick.control.filterpanels;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Control;

import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;
import np.app.fixflick.control.PreviewRenderer;

import org.op.video.job.Job;
import org.op.video.player.VideoPlayerC;

public class OutPanelVideoPreview extends OutPanelBase {

	@FXML public Button fxBtnPrerender3; 
	@FXML public Button fxBtnPrerender10; 

	
	@Override
	protected Control[] getFilterControls() {
		return new Control[] {};
	}

	@Override
	protected void initControls() {
		// do nothing
	}

	@Override
	protected void enableControls() {
		// do nothing
	}
	
	@FXML
	public void fxHandleBtnPrerender3() {
		renderPreview(3000); // 3second
	}
	@FXML
	public void fxHandleBtnPrerender10() {
		renderPreview(10000); // 10second
	}
	
	
	@Override
	protected void updateUiFromJob() {
		// do nothing
	}

	@Override
	protected void updateJobFromUi() {
		// do nothing
	}


	@Override
	protected String getTpUiBindId() {
		return "FiltersPanel.fxTpVideoPreview";
	}


	/**
	 * maxDuration is in milliseconds. With speed enabled at 2.0, the 3000 ms button asks for 6000.
	 */
	private void renderPreview(int maxDuration) {
		PreviewRenderer previewRenderer;
		Job job;
		int dur;
		int frame;
		
		previewRenderer = new PreviewRenderer();
		
		job = getJobModel();

		dur = maxDuration;
		// scale the preview length by the playback speed
		if(job.getJobParts().getSpeed().isEnabled()) {
			// Casting to int truncates the scaled duration, so 0.333 times 3000 gives 999.
			dur = (int) (job.getJobParts().getSpeed().getSpeed() * dur);
		}
		
		frame = VideoPlayerC.getInstance().getShowFrameIndex();
		// Renders into the main stage's scene, which must be a RootScene, or the cast fails.
		previewRenderer.renderPreviewVideo(getJobModel(), (RootScene)FxApp.getApp().getMainStage().getScene(), frame, dur);
	}

	

}
