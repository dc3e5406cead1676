package org.op.video.processor.ffmpeg.execute;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.op.tools.files.Path;
import org.op.tools.os.OsTools;
import org.op.tools.threading.SemaphoreTools;

public class FfPlayExecutor extends FfBaseExecutor {
	
	public static FfPlayExecutor create() {
		FfPlayExecutor ff = null;
		try {
			SemaphoreTools.acquire(createSema);
			ff = new FfPlayExecutor();
			// This registry is separate from the one in FfMpegExecutor, so each class's
			// destroyAll() only reaches its own instances.
			created.add(ff);
		} finally {
			createSema.release();
		}
		return ff;
	}
	/**
	 *	Call this method to destroy all instances created
	 *  with create() even if the references to them were lost.
	 */
	public static void destroyAll() {
		try {
			SemaphoreTools.acquire(createSema);
			for (FfPlayExecutor ff : created) {
				try {
					ff.destroy(false);
				} catch (Exception e) { }
			}
			created.clear();
		} finally {
			createSema.release();
		}
	}
	
	protected static final List<FfPlayExecutor> created = new CopyOnWriteArrayList<>();
	
	public FfPlayExecutor() {
		
		// Resolves the ffplay path first. If ffplay is not found, getFfMpegExecutablePath()
		// returns null, and the path is kept as null.
		ffExecutablePath = getFfMpegExecutablePath();
		if (ffExecutablePath == null) {
			return;
		}
		
		File file = new File(ffExecutablePath);
		// If the file is missing, the resolved path is kept as it is.
		if (!file.exists() || !file.isFile()) {
			return;
		}

		// Re-applies the name for this OS in the same folder as the resolved file. On other OSes
		// the path is left unchanged.
		if (OsTools.isOsWindows()) {
			ffExecutablePath = Path.combine(
				file.getParent(), getExecutableNameWin());
		} else if (OsTools.isOsMac()) {
			ffExecutablePath = Path.combine(
				file.getParent(), getExecutableNameMac());
		}
	}

	@Override
	protected String getExecutableNameMac() {
		return "ffplay";
	}

	@Override
	protected String getExecutableNameWin() {
		return "ffplay.exe";
	}
}
