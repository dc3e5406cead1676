/*
 * Output panel for the icon animator. It shows one of two export panels, chosen by whether the
 * job's animate part is enabled. load builds the panel from FXML, lets it grow vertically and
 * keeps the icon editor. The editor is needed later to load the export panels. setModel registers
 * a listener on the animate part and shows the right panel. Both sync directions simply rebuild
 * the panel's content, because the panel has no job fields of its own.
 */
package np.app.fixflick.control.filterpanels;

import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import np.app.fixflick.control.IconEditor;

import org.op.tools.fx.FxTools;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobParts;

public class OutPanelIconAnimator extends OutPanelBase {

	/**
	 * Container that holds whichever export panel is currently shown.
	 */
	@FXML 		public VBox fxVbRoot;
	
	private IconEditor iconEditor = null;
	/**
	 * Both export panels are created on the first refresh and then reused, so switching between
	 * them keeps their state.
	 */
	private ExportPanelSingle singlePanel = null;
	private ExportPanelAnimation animationPanel = null;
	

	
	/**
	 * Must be used instead of create, because the export panels need iconEditor, which only this
	 * method sets.
	 */
	public static OutPanelIconAnimator load(IconEditor iconEditor, String fxmlFile) {
		OutPanelIconAnimator subPanel;
		
		subPanel = (OutPanelIconAnimator) FxTools.load(fxmlFile).controller;
		VBox.setVgrow(subPanel.fxVbRoot, Priority.ALWAYS);
		subPanel.fxVbRoot.setMaxHeight(Double.MAX_VALUE);
		subPanel.iconEditor = iconEditor;
		return subPanel;
	}

	
	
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

	
	@Override
	protected String getTpUiBindId() {
		return "filterpanel.iconanimatorexport";
	}
	
	
	@Override
	public void setModel(Job jobModel, JobParts jobParts) {
		super.setModel(jobModel, jobParts);
		// the animate checkbox switches the codec, and with it the export panel
		jobModel.getJobParts().getAnimate().obsEnabledChanged.add(() -> updateUi());
		refreshPanel();
	}

	private void refreshPanel() {
		// Runs on the JavaFX thread, because the refresh can also be triggered by a model change
		// that happens elsewhere.
		FxTools.runInUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Clears first so that only one export panel is shown at a time.
				fxVbRoot.getChildren().clear();
				Pane pnl;
				if(animationPanel == null || singlePanel == null) {
					singlePanel = (ExportPanelSingle)ExportPanelBase.load(iconEditor, "ExportPanelSingle");
					animationPanel = (ExportPanelAnimation)ExportPanelBase.load(iconEditor, "ExportPanelAnimation");
				}
				if(jobModel.getJobParts().getAnimate().isEnabled()) {
					pnl = animationPanel.fxRoot;
					// Refreshes the chosen panel from the job before it is added, so it does not
					// show stale values.
					animationPanel.updateUi();
				} else {
					pnl = singlePanel.fxRoot;
					singlePanel.updateUi();
				}
				fxVbRoot.getChildren().add(pnl);
			}
		});
	}
	
	
	@Override
	protected void updateJobFromUi() {
		refreshPanel();
	}
	@Override
	protected void updateUiFromJob() {
		refreshPanel();
	}
	

	
}
