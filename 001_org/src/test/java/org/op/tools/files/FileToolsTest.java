/*
 * Checks how FileTools builds free file names, reads and replaces extensions, and handles temp
 * files. Before each test, user.home is pointed at a fresh temporary folder, so the app folder and
 * temp files are created there. After each test the real home is put back and the folder is
 * deleted.
 */
package org.op.tools.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FileToolsTest {

	private String home;
	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("filetools").toFile();
		// The real home is saved so that tearDown can restore it for later tests in the same JVM.
		home = System.getProperty("user.home");
		System.setProperty("user.home", dir.getAbsolutePath());
	}

	@After
	public void tearDown() {
		System.setProperty("user.home", home);
		FileUtils.deleteQuietly(dir);
	}

	@Test
	public void testMakeSureDoesNotExistCountsUpToAFreeName() throws Exception {
		File clip = new File(dir, "clip.mp4");
		// A name that is free comes back unchanged.
		assertEquals(clip.getAbsolutePath(), FileTools.makeSureDoesNotExist(clip.getAbsolutePath()));

		FileTools.writeStringToFile(clip, "x");
		FileTools.writeStringToFile(new File(dir, "clip_1.mp4"), "x");
		// clip.mp4 and clip_1.mp4 both exist, so the counter moves on to _2, which goes before the
		// extension.
		assertEquals(new File(dir, "clip_2.mp4").getAbsolutePath(), FileTools.makeSureDoesNotExist(clip.getAbsolutePath()));
	}

	@Test
	public void testExtensionRulesUseTheFileNameOnly() {
		// The dot in the folder name a.dir must not count. Only the last dot of the file name
		// does, so clip.final.MOV gives MOV with its case kept, and clip gives an empty extension.
		String path = "a.dir" + File.separator + "clip.final.MOV";
		assertEquals("MOV", FileTools.getExtension(path));
		assertEquals("", FileTools.getExtension("a.dir" + File.separator + "clip"));
		assertEquals("a.dir" + File.separator + "clip.final.mp4", FileTools.replaceExtension(path, "mp4"));
		assertEquals("a.dir" + File.separator + "clip.mp4", FileTools.replaceExtension("a.dir" + File.separator + "clip", "mp4"));
		// The appended text goes before the last extension, not at the very end of the path.
		assertEquals("a.dir" + File.separator + "clip.final x.MOV", FileTools.appendToName(path, " x"));
	}

	@Test
	public void testTempFilesLiveInTheAppFolderAndOnlySessionOnesAreDeleted() throws Exception {
		File temp = FileTools.createTempFile("npapp", "txt");
		// The false flag marks a file that deleteTempFiles leaves in place, as the last assertions
		// show.
		File kept = FileTools.createTempFile("npapp", "setup", "exe", false);
		// Temp files go under a folder named after the app with a leading dot, then temp, inside
		// the redirected home.
		assertEquals(new File(dir, ".npapp" + File.separator + "temp"), temp.getParentFile());
		// Two calls with the same arguments give two different files.
		assertFalse(temp.equals(FileTools.createTempFile("npapp", "txt")));
		FileTools.writeStringToFile(temp, "x");
		FileTools.writeStringToFile(kept, "x");

		FileTools.deleteTempFiles();

		assertFalse(temp.exists());
		assertTrue(kept.exists());
	}
}
