/*
 * Creates ffmpeg executors through a factory that adds each new instance to a static list while
 * holding the createSema semaphore shared with the base class. destroyAll works through that list
 * under the same semaphore, so every process started by a factory-made executor can be stopped
 * even after callers drop their references. The constructor resolves the executable path once,
 * using the base class lookup.
 */
package org.op.video.processor.ffmpeg.execute;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.op.tools.logging.Logger;
import org.op.tools.threading.SemaphoreTools;

public class FfMpegExecutor extends FfBaseExecutor {

	protected static final List<FfMpegExecutor> created = new CopyOnWriteArrayList<>();

	/**
	 *
	 * @return instance
	 */
	public static FfMpegExecutor create() {
		FfMpegExecutor ff = null;
		try {
			SemaphoreTools.acquire(createSema);
			ff = new FfMpegExecutor();
			// Only instances made here are registered; executors built with the public constructor
			// are not reached by destroyAll.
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
			for (FfMpegExecutor ff : created) {
				try {
					// destroy(false) uses the base class's short 5000 ms timeout, and exceptions
					// are swallowed so that one failing instance does not stop the remaining ones
					// from being terminated.
					ff.destroy(false);
				} catch (Exception e) { }
			}
			created.clear();
		} finally {
			createSema.release();
		}
	}


	public FfMpegExecutor() {
		// This is null when neither the embedded binary nor the fallback directory is available.
		ffExecutablePath = getFfMpegExecutablePath();
		
		Logger.getLogger().log("FF: " + ffExecutablePath);
	}

	@Override
	protected String getExecutableNameMac() {
		return "ffmpeg";
	}

	@Override
	protected String getExecutableNameWin() {
		return "ffmpeg.exe";
	}
}
