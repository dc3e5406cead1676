/*
 * Points the database layer at a new file in a numbered folder and checks that initialization
 * succeeds. It then installs the database readers and writers into the static hooks of the job
 * factory, video thumbnails, stored image library and preset loader, so later job code reads and
 * writes through this database. waitFor lets tests poll for background writes.
 */
package np.app.fixflick.db;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.op.opencv.CvLib;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.DbTools;
import org.op.tools.os.OsTools;
import org.op.video.VideoTestApp;
import org.op.video.job.JobFactory;
import org.op.video.job.JobMetaProperties;
import org.op.video.job.VideoThumbnails;
import org.op.video.storedimages.StoredImageLibrary;

/**
 * A database in a new data folder under a temporary user home, created and registered as
 * FxApp.initDatabase and FxApp.initDbReadersWriters do.
 */
public class TestDatabase {

	/**
	 * Counts calls to open, so each call gets its own folder.
	 */
	private static int folders = 0;

	public static String open(String folderName) throws Exception {
		// The video test app is started only if no application exists yet.
		if (JavaApplication.getApp() == null) VideoTestApp.start();
		CvLib.loadLibrary();
		// folders++ == 0 holds only on the first call, so user.home is moved to a temporary folder
		// once. Every later folder lies under that same home; the first call, for example, opens
		// "jobs1".
		if (folders++ == 0) System.setProperty("user.home", Files.createTempDirectory("dbhome").toString());
		String path = OsTools.getWritableDir(folderName + folders) + "test.db3";
		DbTools.setDbFilePath(path);
		// The test fails at once if the schema cannot be created.
		assertTrue(new DataBaseInitializer().initializeDatabase());
		JobFactory.getInstance().setFileMetaCachedReader(new JobCachedMetaReader());
		JobFactory.getInstance().setFileMetaCachedWriter(new JobCachedMetaWriter());
		VideoThumbnails.VT_CACHE_READER = new VideoThumbReader();
		VideoThumbnails.VT_CACHE_WRITER = new VideoThumbWriter();
		StoredImageLibrary.getInstance().setReader(new StoredImageReader());
		StoredImageLibrary.getInstance().setWriter(new StoredImageWriter());
		JobMetaProperties.JOBPRESETLOADER = new PresetReader();
		return path;
	}

	/** waits for the background writers, at most five seconds */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 100 polls of 50 ms each, five seconds in all; the loop ends early once done
		// returns true.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
		// The condition is checked once more after the loop, so the last poll also counts.
		assertTrue("not written in time", done.getAsBoolean());
	}
}
