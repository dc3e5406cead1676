/*
 * Builds a FilterPanelFlicker by hand and binds it to a job whose flicker part has known values.
 * The tests check three things: binding fills the controls without changing the job, control
 * changes write into the job, and after unbind they no longer do. Setup starts the FX toolkit and
 * loads the OpenCV native library.
 */
package np.app.fixflick.control.filterpanels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javafx.scene.control.CheckBox;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import np.app.fixflick.control.FiltersPanel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.opencv.CvLib;
import org.op.tools.fx.FxTestApp;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.job.jobparts.JobPartFlicker;

/**
 * The job-to-UI sync of a filter panel, on the flicker panel with its two sliders.
 */
public class SubPanelTest {

	@BeforeClass
	public static void start() throws Exception {
		FxTestApp.start();
		CvLib.loadLibrary();
	}

	/** The panel as its FXML builds it, attached to a filters panel as FiltersPanelBase.setJob does. */
	private static FilterPanelFlicker panelFor(Job job) {
		// The controls the FXML loader would inject are assigned before initialize, so initialize
		// finds them present.
		FilterPanelFlicker p = new FilterPanelFlicker();
		p.fxTpRoot = new TitledPane();
		p.fxApRoot = new AnchorPane();
		p.fxChkFix = new CheckBox();
		p.fxHbFlickerThresh = new HBox();
		p.fxHbFlickerWindow = new HBox();
		p.initialize();
		p.setParent(new FiltersPanel());
		// setModel fills the controls from the job's parts.
		p.setModel(job, job.getJobParts());
		return p;
	}

	/**
	 * Threshold 50 and window 7 are the reference values the assertions compare against.
	 */
	private static Job flickerJob() {
		Job job = JobFactory.getInstance().getJobDummy();
		JobPartFlicker f = job.getJobParts().getFlicker();
		f.setEnabled(true);
		f.setThreshold(50);
		f.setWindow(7);
		return job;
	}

	@Test
	public void fillingTheControlsWritesNothingBackToTheJob() throws Exception {
		FxTestApp.onFx(() -> {
			Job job = flickerJob();
			FilterPanelFlicker p = panelFor(job);
			JobPartFlicker f = job.getJobParts().getFlicker();
			// The job still holds 50 and 7 after the controls were filled, so filling them fed no
			// other values back.
			assertEquals(50, f.getThreshold());
			assertEquals(7, f.getWindow());
			assertEquals(7, p.sldTxtFlickerWindow.fxSlider.getValue(), 0);
			assertTrue(p.fxChkFix.isSelected());
			return null;
		});
	}

	@Test
	public void controlChangesReachTheJobUntilThePanelIsUnbound() throws Exception {
		FxTestApp.onFx(() -> {
			Job job = flickerJob();
			FilterPanelFlicker p = panelFor(job);
			JobPartFlicker f = job.getJobParts().getFlicker();
			// Moving the window slider to 4 reaches the job, while the threshold stays 50: only
			// the bound field changes.
			p.sldTxtFlickerWindow.fxSlider.setValue(4);
			assertEquals(4, f.getWindow());
			assertEquals(50, f.getThreshold());
			p.fxChkFix.setSelected(false);
			assertFalse(f.isEnabled());

			// After unbind, the slider at 9 leaves the job's window at 4.
			p.unbind();
			p.sldTxtFlickerWindow.fxSlider.setValue(9);
			assertEquals(4, f.getWindow());
			return null;
		});
	}
}
