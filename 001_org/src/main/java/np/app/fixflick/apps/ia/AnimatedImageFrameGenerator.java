package np.app.fixflick.apps.ia;

import javafx.application.Platform;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.op.opencv.CvTools;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.animate.IFrameHandler;
import org.op.tools.fx.animate.animatefx.AnimatorFactory;
import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartAnimate;
import org.op.video.processor.IFrameGenerator;
import org.op.video.processor.Image2Process;
import org.op.video.processor.VideoFrameResizer;
import org.op.video.processor.image.ImageFilterer;
import org.op.video.processor.image.ImageReader;
import org.op.video.tools.FxCvTools;
import org.opencv.core.Size;

/**
 * The frames of an animated photo: the job's preset plays on the filtered photo at output size, and
 * each frame of the job's output fps takes the snapshot shown at its time. As many frames as the
 * writer expects are queued: the animation's duration times the fps.
 */
public class AnimatedImageFrameGenerator implements IFrameGenerator, IFrameHandler {

	private final Job job;
	private final OrderedQueue queue = new OrderedQueue(-1);
	private final double fps;
	private final int frames;
	private int next = 0;
	/**
	 * -1 until the first snapshot arrives. Frame times count from that first pulse, not from when
	 * the generator was built.
	 */
	private long start = -1;
	/**
	 * Null until animate() takes the still snapshot. If animate() fails before then, finish()
	 * queues no frames and only ends the queue.
	 */
	private Image last = null;

	public AnimatedImageFrameGenerator(Job job) {
		this.job = job;
		fps = job.getOutputSettings().getEffectiveOutFps();
		// At least one frame, even for a zero duration: 25 fps over 2000 ms gives 50 frames.
		frames = Math.max(1, (int) Math.round(fps * job.getDurationMs(true, true) / 1000.0));
	}

	/**
	 * Starts the animation on the FX thread; the queue fills while it plays.
	 */
	@Override
	public OrderedQueue getQueue() {
		Platform.runLater(() -> {
			try {
				animate();
			} catch (Exception e) {
				JavaApplication.log(e);
				// Ends the queue so the writer does not wait for frames that will never come.
				finish();
			}
		});
		return queue;
	}

	private void animate() {
		Image2Process still = new ImageReader().createI2p(job, CvTools.loadImageBgra(job.getInputFile().getReadFileName()));
		new ImageFilterer(job.getFilters(false)).filter(still);
		Size size = new VideoFrameResizer().getActualSize(job);
		ImageView view = new ImageView(FxCvTools.getImage(still.getMat()));
		CvTools.release(still.getMat());
		view.setFitWidth(size.width);
		view.setFitHeight(size.height);
		// the still, filtered photo, until the animation's first pulse
		SnapshotParameters params = new SnapshotParameters();
		params.setFill(job.getJobParts().getColorMap().getBackgroundColor());
		last = view.snapshot(params, null);

		JobPartAnimate animate = job.getJobParts().getAnimate();
		AnimatorFactory.getAnimator(animate.getPresetName(), animate.isExtendCanvas(), animate.isForwardBackward(), view).animate(view, this, null, true,
				job.getJobParts().getColorMap().getBackgroundColor(), fps, job.getOutputSettings().getOutCodec().isSizeFixRequired(), animate.getSpeed());
	}

	/**
	 * Queues this snapshot for every frame whose time has come.
	 */
	@Override
	public void handle(Image image) {
		long now = System.nanoTime();
		if (start < 0) {
			start = now;
		}
		last = image;
		// Frame n is due once n/fps seconds have passed since the first pulse. At 25 fps, a pulse
		// 0.1 s after the first queues frames 0 to 2. A late pulse queues several frames with the
		// same image.
		while (next < frames && next <= (now - start) / 1e9 * fps) {
			add();
		}
	}

	/**
	 * Frames the animation's pulses did not reach take its last snapshot (the still photo when none
	 * came, as for no preset); then the queue ends.
	 */
	@Override
	public void finish() {
		while (last != null && next < frames) {
			add();
		}
		queue.finishedAdding();
	}

	private void add() {
		queue.addSilent(new Image2Process(next, next, FxCvTools.getMat(last), job));
		// next is both the count of queued frames and the position of the following one.
		next++;
	}
}
