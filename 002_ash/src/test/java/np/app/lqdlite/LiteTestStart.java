package np.app.lqdlite;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.Stage;

import np.app.fixflick.FxApp;

import org.op.tools.fx.JavaFxApplication;

/**
 * Starts a lite tool for a test as LqdLiteAppLaunch.start starts it, in a temporary user home,
 * behind the licence check: only the launcher's initAppWrap is left out.
 */
public class LiteTestStart {

	/** the launcher without the licence check that ends an unlicensed copy */
	public static class LaunchBehindLicenceCheck extends LqdLiteAppLaunch {
		@Override
		public void initAppWrap(FxApp app) {
		}
	}

	/**
	 * @param variant a folder of 002_ash/variants whose app properties the tool reads, as run.sh puts
	 *            it before the jars; null for the tool of 002_ash's resources
	 */
	public static Stage start(String variant) throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("litehome").toString());
		Platform.startup(() -> { });
		return onFx(() -> {
			if (variant != null) {
				Properties props = new Properties();
				File file = new File("variants/" + variant + "/np/app/lqdlite/face/ash/appoptions_win.properties");
				try (InputStream in = new FileInputStream(file)) {
					props.load(in);
				}
				Field field = JavaFxApplication.class.getDeclaredField("properties");
				field.setAccessible(true);
				field.set(LqdLiteApp.getApp(), props);
			}
			Stage stage = new Stage();
			new LaunchBehindLicenceCheck().start(stage);
			return stage;
		});
	}

	public static <T> T onFx(Callable<T> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(120, TimeUnit.SECONDS);
	}

	/** a clip made by ffmpeg's lavfi sources: test picture and, with audio, a sine tone */
	public static File makeVideo(String name, String size, double seconds, boolean audio) throws Exception {
		File video = new File(Files.createTempDirectory("litevideo").toFile(), name);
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
