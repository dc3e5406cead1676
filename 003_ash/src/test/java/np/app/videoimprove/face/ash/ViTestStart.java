package np.app.videoimprove.face.ash;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.Stage;

import np.app.fixflick.FxApp;
import np.app.lqdlite.LqdLiteAppLaunch;

/**
 * Starts the full program (face AppViFaceash, named by the build) or another face for a test as LqdLiteAppLaunch.start
 * starts it, in a temporary user home, behind the licence check: only the launcher's initAppWrap is
 * left out.
 */
public class ViTestStart {

	/** the launcher without the licence check that ends an unlicensed copy */
	public static class LaunchBehindLicenceCheck extends LqdLiteAppLaunch {
		@Override
		public void initAppWrap(FxApp app) {
		}
	}

	/** starts the program of another face of this module, such as the icon animator's AppIaFaceash */
	public static Stage start(String face) throws Exception {
		// Set before start, so the launcher runs with this face.
		System.setProperty("lqd.opt.face", face);
		return start();
	}

	public static Stage start() throws Exception {
		// A new empty home per start, so no options from an earlier run carry over.
		System.setProperty("user.home", Files.createTempDirectory("vihome").toString());
		// Platform.startup throws IllegalStateException once the toolkit runs, so start works once
		// per JVM.
		Platform.startup(() -> { });
		return onFx(() -> {
			Stage stage = new Stage();
			new LaunchBehindLicenceCheck().start(stage);
			return stage;
		});
	}

	public static <T> T onFx(Callable<T> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				// Exceptions and assertion errors are passed through the future, so get rethrows
				// them to the test thread wrapped in an ExecutionException.
				result.complete(call.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		// A TimeoutException after 120 s ends the test instead of hanging it.
		return result.get(120, TimeUnit.SECONDS);
	}

	/** a clip made by ffmpeg's lavfi sources: test picture and, with audio, a sine tone */
	public static File makeVideo(String name, String size, double seconds, boolean audio) throws Exception {
		File video = new File(Files.createTempDirectory("vivideo").toFile(), name);
		// 25 frames a second, so 1 s gives 25 frames and 3 s gives 75.
		ProcessBuilder pb = audio
				? new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=25:duration=" + seconds,
						"-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac",
						video.getAbsolutePath())
				: new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=25:duration=" + seconds,
						"-c:v", "libx264", "-pix_fmt", "yuv420p", video.getAbsolutePath());
		if (pb.inheritIO().start().waitFor() != 0) throw new IllegalStateException("ffmpeg failed for " + video);
		return video;
	}
}
