/*
 * Opens two generated videos and a photo once for the whole class and drives the Basic view's row
 * widgets directly. It fires toggles and the controls of the popovers they open, plays a row's
 * mini player to set a cut range, and moves and removes rows. Helpers find a job by index or by
 * input file, and a row's widget through ListCellJobsViewBasic. UI actions run inside onFx, while
 * waitFor polls for effects that arrive later, such as a redrawn preview or a delayed removal. All
 * tests share one job list, so changes to a job stay for the tests that follow.
 */
package np.app.videoimprove.face.ash;

import static np.app.videoimprove.face.ash.ViJobs.popNode;
import static np.app.videoimprove.face.ash.ViJobs.scene;
import static np.app.videoimprove.face.ash.ViJobs.waitFor;
import static np.app.videoimprove.face.ash.ViTestStart.onFx;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import np.app.fixflick.control.ListWidgetJobsViewBasic;
import np.app.fixflick.view.ListCellJobsViewBasic;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.opencv.profile.Camera;
import org.op.tools.db.options.MiscDataStore;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobParts;
import org.op.video.player.VideoPlayerC;

/**
 * The rows of the Basic list: filter toggles and their popovers, the mini player with the cut
 * range, and the row buttons.
 */
public class BasicListTest {

	private static File video;
	private static File video2;
	private static File photo;

	@BeforeClass
	public static void start() throws Exception {
		ViTestStart.start();
		video = ViTestStart.makeVideo("a.mp4", "320x240", 4, true);
		video2 = ViTestStart.makeVideo("b.mp4", "320x240", 2, false);
		photo = ViJobs.makePhoto("c.jpg", "320x240");
		ViJobs.open(video, video2, photo);
	}

	/**
	 * The index follows the current list order, which the move test changes, so tests that need
	 * the first video use videoJob instead.
	 */
	private static Job job(int index) {
		return scene().getAllJobs().get(index);
	}

	private static Job videoJob() {
		// Matches each job's input file name against the video's path; get throws
		// NoSuchElementException if that file is not in the list.
		return scene().getAllJobs().stream().filter(j -> j.getInputFile().getFileName().equals(video.getPath())).findFirst().get();
	}

	private static ListWidgetJobsViewBasic row(Job job) {
		return (ListWidgetJobsViewBasic) ListCellJobsViewBasic.getWidget(job);
	}

	@Test
	public void togglesAndPopOversChangeTheirRowsJob() throws Exception {
		// The job is looked up on the FX thread first and then captured by the lambdas that
		// follow.
		Job job = onFx(() -> videoJob());
		onFx(() -> {
			ListWidgetJobsViewBasic row = row(job);
			JobParts parts = job.getJobParts();
			row.fxTbSharpen.fire();
			assertTrue(parts.getSharpen().isEnabled());
			row.fxTbNoAudio.fire();
			assertTrue(job.getOutputSettings().isRemoveAudio());

			row.fxTbEffect.fire();
			// The effect popover lists its effects as labels; a synthetic primary-button click on
			// the label reading Jungle selects it before OK applies it to the job.
			Node jungle = popNode("fxApContainer").lookupAll(".label").stream().filter(l -> "Jungle".equals(((Label) l).getText())).findFirst().get();
			jungle.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false,
					false, false, false, false, null));
			((Button) popNode("fxBtnOk")).fire();
			assertTrue(parts.getEffect().isEnabled());
			assertEquals("Jungle", parts.getEffect().getEffectName());

			// The rotate popover takes a 90 degree turn and a horizontal flip, and only OK commits
			// them to the rotate-crop part.
			row.fxTbRot.fire();
			((ButtonBase) popNode("fxRbRot90")).fire();
			((ButtonBase) popNode("fxChkFlipH")).fire();
			((Button) popNode("fxBtnOk")).fire();
			assertTrue(parts.getRotateCrop().isEnabled());
			assertEquals(90, parts.getRotateCrop().getAngle(), 0);
			assertTrue(parts.getRotateCrop().isFlipH());

			row.fxTbSpeed.fire();
			// The speed and frame rate choices are buttons inside their boxes, found through the
			// button helper by their text.
			button(popNode("fxHboxSpeed"), "2").fire();
			button(popNode("fxHboxFps"), "30").fire();
			((Button) popNode("fxBtnOk")).fire();
			assertTrue(parts.getSpeed().isEnabled());
			assertEquals(2, parts.getSpeed().getSpeed(), 0);
			assertEquals(30, job.getOutputSettings().getOutFps(), 0);

			row.fxTbFisheye.fire();
			@SuppressWarnings("unchecked")
			ChoiceBox<String> cameras = (ChoiceBox<String>) popNode("fxCbCamera");
			// Any camera other than Camera.UNKNOWN is taken, so the test does not depend on which
			// profiles are listed.
			String camera = cameras.getItems().stream().filter(c -> !c.equals(Camera.UNKNOWN)).findFirst().get();
			cameras.setValue(camera);
			((Button) popNode("fxBtnOk")).fire();
			assertEquals(camera, job.metaProps.camera.get());
			assertTrue(parts.getFisheye().isEnabled());

			row.fxBtnOutput.fire();
			Label expected = (Label) popNode("fxLbExpectedSize");
			String sizeBefore = expected.getText();
			((TextField) popNode("fxTxtWidth")).setText("160");
			assertEquals(160, (int) job.metaProps.outWidth.get());
			assertEquals(120, (int) job.metaProps.outHeight.get());
			assertNotEquals(sizeBefore, expected.getText());
			((Button) popNode("fxBtnOk")).fire();
			return null;
		});
	}

	@Test
	public void exposurePopOverSetsTheJobsExposureAndTheRowsPreview() throws Exception {
		Job job = onFx(() -> videoJob());
		// The preview's brightness is measured before the change so the later wait has a value to
		// compare with.
		double before = onFx(() -> brightness(row(job).vPlayer.fxImgVideo.getImage()));
		onFx(() -> {
			row(job).fxTbExposure.fire();
			((Slider) popNode("fxHbExposure").lookup(".slider")).setValue(2);
			((Button) popNode("fxBtnOk")).fire();
			assertTrue(job.getJobParts().getColor().isEnabled());
			assertEquals(2, job.getJobParts().getColor().getExposure(), 0);
			return null;
		});
		// The row's preview is redrawn later, so the test polls until the summed brightness has
		// grown by more than 10 over the earlier value instead of asserting at once.
		waitFor("the brighter preview", () -> brightness(row(job).vPlayer.fxImgVideo.getImage()) > before + 10);
	}

	@Test
	public void miniPlayerPlaysAndGivesTheCutRange() throws Exception {
		Job job = onFx(() -> videoJob());
		onFx(() -> {
			row(job).vPlayer.goToFrame(0, true);
			return null;
		});
		// The check accepts index 0 or 1 as the first frame being shown.
		waitFor("the first frame", () -> row(job).vPlayer.getShowingFrameIndex() <= 1);
		onFx(() -> {
			row(job).vPlayer.fxHandleBtnPlayPause();
			return null;
		});
		// Playback must pass frame 20 before the pause, which is why the cut start checked at the
		// end is at least 20.
		waitFor("playing", () -> VideoPlayerC.getInstance().isPlaying() && VideoPlayerC.getInstance().getShowFrameIndex() > 20);
		onFx(() -> {
			row(job).vPlayer.fxHandleBtnPlayPause();
			return null;
		});
		waitFor("the pause", () -> !VideoPlayerC.getInstance().isPlaying());
		Thread.sleep(300);
		onFx(() -> {
			row(job).fxHandleHyFrom();
			// The cut start is expected one below the frame index the player shows, while the end
			// set by fxHandleHyTill further down equals the shown index.
			assertEquals(row(job).vPlayer.getShowingFrameIndex() - 1, job.getCutSections().get(0).getStartFrame());
			row(job).vPlayer.goToFrame(80, true);
			return null;
		});
		waitFor("frame 80", () -> row(job).vPlayer.getShowingFrameIndex() > 80);
		onFx(() -> {
			row(job).fxHandleHyTill();
			assertEquals(row(job).vPlayer.getShowingFrameIndex(), job.getCutSections().get(0).getEndFrame());
			assertTrue(job.getCutSections().get(0).getStartFrame() >= 20);
			assertTrue(row(job).fxLblDuration.getText().length() > 0);
			return null;
		});
	}

	@Test
	public void rowsMoveUpAndDownWithinTheListAndAreRemovedAfterTheAnimation() throws Exception {
		onFx(() -> {
			// Starting from a, b, c: moving the first row up and the last row down leave the order
			// as it is; then b up gives b, a, c, and a down gives b, c, a.
			Job a = job(0), b = job(1), c = job(2);
			row(a).fxHandleBtnUp();
			row(c).fxHandleBtnDown();
			assertEquals(List.of(a, b, c), scene().getAllJobs());
			row(b).fxHandleBtnUp();
			assertEquals(List.of(b, a, c), scene().getAllJobs());
			row(a).fxHandleBtnDown();
			assertEquals(List.of(b, c, a), scene().getAllJobs());
			// Removal waits for the row's animation, so right after the call the list still holds
			// all three jobs.
			row(c).fxHandleBtnRemove();
			assertEquals(3, scene().getAllJobs().size());
			return null;
		});
		// Polls until the animation has ended and the job has left the list.
		waitFor("the removed row", () -> scene().getAllJobs().size() == 2);
		onFx(() -> {
			// The option store's entry under that id is expected to list the two remaining input
			// files in their current list order.
			assertArrayEquals(new String[] { job(0).getInputFile().getFileName(), job(1).getInputFile().getFileName() },
					MiscDataStore.getInstance().getOptionAsArray(12300));
			return null;
		});
	}

	/**
	 * Sums the brightness of every fourth pixel in both directions; the sum is only meaningful
	 * when compared with another picture of the same size.
	 */
	private static double brightness(Image image) {
		double sum = 0;
		for (int y = 0; y < image.getHeight(); y += 4)
			for (int x = 0; x < image.getWidth(); x += 4)
				sum += image.getPixelReader().getColor(x, y).getBrightness();
		return sum;
	}

	private static ButtonBase button(Node box, String text) {
		// Returns the first node with the button style class whose label text equals the given
		// text; get fails if none matches.
		return (ButtonBase) box.lookupAll(".button").stream().filter(b -> text.equals(((Labeled) b).getText())).findFirst().get();
	}
}
