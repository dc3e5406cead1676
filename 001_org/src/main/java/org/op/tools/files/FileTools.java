package org.op.tools.files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.op.tools.os.OsTools;

/**
 * File name, folder and content helpers; temp files live in the "temp" folder of the application's
 * writable folder.
 */
public class FileTools {

	/**
	 * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	private static final long OLD_TEMP_FILE_MS = 24 * 60 * 60 * 1000L;

	/**
	 * Temp files of this session that {@link #deleteTempFiles()} removes.
	 */
	private static final List<File> tempFiles = new CopyOnWriteArrayList<>();

	/**
	 * Only changed inside the synchronized createTempFile; it tells apart names made in the same
	 * millisecond.
	 */
	private static int tempCounter = 0;

	/**
	 * Inserts text before the extension: ("a/clip.mp4", " x") gives "a/clip x.mp4".
	 */
	public static String appendToName(String fileName, String append) {
		// The extension comes from the file name alone, so "a.b/clip" has none and gives "a.b/clip
		// x".
		String ext = getExtension(fileName);
		if (ext.length() == 0) {
			return fileName + append;
		}
		// Cuts the extension and its dot off the end, then puts them back after the text.
		return fileName.substring(0, fileName.length() - ext.length() - 1) + append + "." + ext;
	}

	/**
	 * Tests by creating and deleting a real probe file; any failure, or a probe that cannot be
	 * deleted, gives false.
	 */
	public static boolean canWriteToFolder(String folder) {
		try {
			// an empty name is no folder: the probe would be made in the root folder instead
			if (!new File(folder).isDirectory()) return false;
			File probe = File.createTempFile("write", ".tmp", new File(folder));
			return probe.delete();
		} catch (Exception e) {
			return false;
		}
	}

	public static void copyFile(File source, File target) throws IOException {
		// An existing target is overwritten.
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static void copyFile(String source, String target) throws IOException {
		copyFile(new File(source), new File(target));
	}

	/**
	 * A new, not yet existing file with a unique name in the application's temp folder, deleted by
	 * {@link #deleteTempFiles()}.
	 */
	public static synchronized File createTempFile(String appFolder, String ext) {
		File file;
		// Names look like "tmp<millis>_<n>.<ext>"; the loop skips names left from earlier
		// sessions. The file itself is not created here.
		do {
			file = new File(getTempFolder(appFolder), "tmp" + System.currentTimeMillis() + "_" + (tempCounter++) + "." + ext);
		} while (file.exists());
		tempFiles.add(file);
		return file;
	}

	/**
	 * The file name.ext in the application's temp folder.
	 * @param deleteWithTempFiles false keeps the file when {@link #deleteTempFiles()} runs
	 */
	public static File createTempFile(String appFolder, String name, String ext, boolean deleteWithTempFiles) {
		// The same name gives the same file on every call; whether it exists is not checked.
		File file = new File(getTempFolder(appFolder), name + "." + ext);
		if (deleteWithTempFiles) {
			tempFiles.add(file);
		}
		return file;
	}

	/**
	 * Deletes the files in the application's temp folder that are older than a day, so that a
	 * running instance keeps its own.
	 */
	public static void deleteOldTempFiles(String appFolder) {
		File[] files = new File(getTempFolder(appFolder)).listFiles();
		if (files != null) {
			for (File f : files) {
				// Only plain files go; sub folders are kept.
				if (f.isFile() && System.currentTimeMillis() - f.lastModified() > OLD_TEMP_FILE_MS) {
					// A file that cannot be deleted stays, with no error.
					f.delete();
				}
			}
		}
	}

	/**
	 * Deletes the temp files created in this session.
	 */
	public static void deleteTempFiles() {
		// The loop runs over a snapshot, so adds from other threads do not break it; delete
		// quietly fails for files never written.
		for (File f : tempFiles) {
			f.delete();
		}
		tempFiles.clear();
	}

	/**
	 * The given files with every folder replaced by the files in it and its sub folders.
	 */
	public static List<File> getAllFiles(List<File> filesAndFolders) {
		List<File> result = new ArrayList<>();
		for (File f : filesAndFolders) {
			// Recursive; a folder that cannot be listed adds nothing.
			if (f.isDirectory()) {
				File[] content = f.listFiles();
				if (content != null) {
					result.addAll(getAllFiles(Arrays.asList(content)));
				}
			} else {
				result.add(f);
			}
		}
		return result;
	}

	/**
	 * The extension without the dot, "" when the file name has none.
	 */
	public static String getExtension(String fileName) {
		String name = getFileName(fileName);
		// Only the last dot counts: "a.tar.gz" gives "gz", and ".hidden" gives "hidden".
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * The name of the file with its extension, without the folder.
	 */
	public static String getFileName(String path) {
		return new File(path).getName();
	}

	/**
	 * The size as megabytes with one decimal, e.g. "12.5 MB".
	 */
	public static String getFileSizeMb(String path) {
		// Binary megabytes: 13,107,200 bytes gives "12.5 MB"; a missing file gives "0.0 MB". The
		// decimal mark follows the default locale.
		return String.format("%.1f MB", new File(path).length() / (1024.0 * 1024.0));
	}

	public static List<File> getFilesFromFolderSortedByNewest(File folder) {
		List<File> files = new ArrayList<>();
		File[] content = folder.listFiles();
		if (content != null) {
			files.addAll(Arrays.asList(content));
		}
		// Newest first; a folder that cannot be listed gives an empty list.
		files.sort(Comparator.comparingLong(File::lastModified).reversed());
		return files;
	}

	/**
	 * The folder of the file, ending in a separator.
	 */
	public static String getPath(String path) {
		// Made absolute first, so a bare name gets the working folder; only a root has no parent
		// and gives "".
		String parent = new File(path).getAbsoluteFile().getParent();
		if (parent == null) {
			return "";
		}
		// A root parent such as "C:\" already ends in the separator.
		return parent.endsWith(File.separator) ? parent : parent + File.separator;
	}

	private static String getTempFolder(String appFolder) {
		String folder = OsTools.getWritableDir(appFolder) + "temp" + File.separator;
		// Made on every call; an existing folder is left as it is.
		new File(folder).mkdirs();
		return folder;
	}

	/**
	 * The path itself when no file exists there, otherwise the first free "name_n.ext" beside it.
	 */
	public static String makeSureDoesNotExist(String path) {
		String free = path;
		// Each try appends to the original path: "clip.mp4", then "clip_1.mp4", then "clip_2.mp4",
		// not "clip_1_2.mp4".
		for (int n = 1; new File(free).exists(); n++) {
			free = appendToName(path, "_" + n);
		}
		return free;
	}

	public static String readFileAsString(String path) throws IOException {
		return readFileToString(new File(path));
	}

	public static String readFileToString(File file) throws IOException {
		// Always UTF-8, as writeStringToFile writes.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Replaces the extension, or adds one: ("clip.mov", "mp4") gives "clip.mp4".
	 */
	public static String replaceExtension(String fileName, String ext) {
		String oldExt = getExtension(fileName);
		// As in appendToName, a dot in a folder name is no extension.
		String base = oldExt.length() == 0 ? fileName : fileName.substring(0, fileName.length() - oldExt.length() - 1);
		return base + "." + ext;
	}

	public static void saveStringToFile(File file, String content) throws IOException {
		writeStringToFile(file, content);
	}

	public static void sortByName(List<File> files) {
		// Case is ignored: "b.txt" sorts after "A.txt".
		files.sort(Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
	}

	public static void writeStringToFile(File file, String content) throws IOException {
		// Creates the file or truncates an existing one.
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}
}
