package org.op.video.processor.ffmpeg.execute;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.files.Path;
import org.op.tools.observers.Delegs;
import org.op.tools.os.OsTools;
import org.op.tools.threading.ProcessTools;
import org.op.tools.threading.SemaphoreTools;
import org.op.tools.threading.ThreadTools;

public abstract class FfBaseExecutor {
	
	//=========================================================================
	// STATIC VARIABLES AND METHODS
	//=========================================================================

	/** Exclusive access to the creation of instances of the derived classes. */
	protected final static Semaphore createSema = new Semaphore(1);

	public final static int APPOPT_FFMPEGPATH = 54967435;
	
	
	/**
	 * explicit path definition but lower priority than the "embedded" fallback path; on other systems
	 * than Windows and macOS the system's ffmpeg.
	 */
	public static String EXPLICIT_FALLBACK_PATH = OsTools.isOsWindows() || OsTools.isOsMac() ? null : "/usr/bin/";

	//=========================================================================
	// MEMBER VARIABLES AND METHODS
	//=========================================================================

	public final ArrayList<Delegs.StringObserver> observerErrors = new ArrayList<Delegs.StringObserver>();
	
	protected final ArrayList<String> args = new ArrayList<String>();
	protected Process ffProcess = null;
	protected InputStream inputStream = null;
	protected OutputStream outputStream = null;
	protected InputStream errorStream = null;

	protected String ffExecutablePath;

	private boolean logArguments = false;


	protected final int MAX_EXEC_RETRIES = 3;
	protected int execRetries = MAX_EXEC_RETRIES;

	private FfmpegStreamProcessorError streamProcessor = null;

	/** Exclusive access to execute() */
	private final Semaphore execSema = new Semaphore(1);


	/**
	 * Name of the executable file on macOS and on Windows respectively.
	 */
	protected abstract String getExecutableNameMac();
	protected abstract String getExecutableNameWin();


	/**
	 *
	 * @param arg
	 */
	public void addArgument(String arg) {
		if (logArguments) {
			JavaApplication.log(arg);
		}
		args.add(arg);
	}


	/**
	 *
	 * @param mayTerminate
	 */
	public void destroy(boolean mayTerminate) {

		// Gives a process started with mayTerminate 120 seconds to end, otherwise 5 seconds,
		// before the streams and process are handed to terminateSafely.
		final int TIMEOUT = mayTerminate ? 120000 : 5000;

		ProcessTools.terminateSafely(
				inputStream, outputStream, errorStream, ffProcess,
				TIMEOUT);

		// The fields are cleared afterwards, so isAlive() returns false and the getters return
		// null until execute() runs again.
		inputStream = null;
		outputStream = null;
		errorStream = null;
		ffProcess = null;
	}


	/**
	 * Executes the process by issuing the {@link ProcessBuilder#start()} method.
	 * If errors are processed, a dedicated thread reads and logs the
	 * console error output while normal output is redirected into
	 * a separate stream.
	 *
	 * Retries if exception.
	 *
	 * @param processErrors
	 * @param streamId is used for the log outputs to identify the calling instance
	 * @throws java.io.IOException
	 */
	public void execute(boolean processErrors, String streamId) throws java.io.IOException {
		execute(processErrors, streamId, null, null);
	}

	/**
	 *
	 * @param process the stream for error analysis
	 * @param streamIdentifier see FfmpegStreamProcessorError
	 * @param observer may be null, adds itself to the FfmpegStreamProcessorError
	 * @param errorHandler only used if process is true and the outcoming error is
	 *    handled there
	 * @throws IOException
	 */
	public void execute(
		boolean process, String streamIdentifier,
		Delegs.IntDoubleObserver observer,
		IFfMpegStreamErrorHandler errorHandler) throws IOException {

		// If the semaphore can't be acquired, the method returns without starting a process and
		// without throwing. The caller should check isAlive().
		if (!SemaphoreTools.acquire(execSema)) {
			return;
		}

		boolean retry = false;
		try {
			//execute
			final ArrayList<String> builderArgs = new ArrayList<String>();
			// The executable comes first and each queued argument follows it in order. args is
			// never cleared here, so the same arguments are used on each call.
			builderArgs.add(ffExecutablePath);
			builderArgs.addAll(args); // args should have no null elements
			ProcessBuilder builder = new ProcessBuilder(builderArgs);
			builder.redirectOutput(ProcessBuilder.Redirect.PIPE);
			ffProcess = ProcessTools.start(builder);

			if (process) {
				streamProcessor = new FfmpegStreamProcessorError(
						ffProcess.getErrorStream(), streamIdentifier, args, errorHandler);

				if (observer != null) {
					streamProcessor.observerShowInfo.add(observer);
				}

				streamProcessor.start();
			}

			inputStream = ffProcess.getInputStream();
			outputStream = ffProcess.getOutputStream();
			errorStream = ffProcess.getErrorStream();

			// A successful start resets the retry budget, so a later failure gets a full
			// MAX_EXEC_RETRIES attempts again.
			execRetries = MAX_EXEC_RETRIES;

		} catch (final Exception e) {
			// With MAX_EXEC_RETRIES = 3 there are at most three attempts, one second apart, before
			// the last exception is logged and rethrown. The retry runs after the semaphore is
			// released and goes through the two-argument overload, so the observer and
			// errorHandler are passed as null.
			execRetries--;
			if (execRetries > 0) {
				retry = true;
			} else {
				JavaApplication.log(e);
				throw e;
			}
		} finally {
			execSema.release();
		}
		if (retry) {
			ThreadTools.sleep(1000);
			execute(process, streamIdentifier);
		}
	}


	/**
	 *
	 * @return absolute path or null
	 */
	protected String getEmbeddedFfMpegExecutablePath() {

		String abspath = "";
		String path4app = "";

		String jarPath = "";
		try {
			// The executable is looked for next to the code source of FfMpegExecutor, whichever
			// subclass is running.
			URI uri = FfMpegExecutor.class.getProtectionDomain().getCodeSource().getLocation().toURI();
			jarPath = new File(uri.getPath()).getAbsolutePath();
		} catch (URISyntaxException e) {
			JavaApplication.log(e);
		}

		if (OsTools.isOsMac()) {
			// On macOS the executable is looked up in the MacOS folder reached by going one level
			// up from the jar's folder.
			String pathInRessources = "../MacOS/" + getExecutableNameMac();
			path4app = pathInRessources;
			abspath = Path.combine(FileTools.getPath(jarPath), path4app);
		} else if (OsTools.isOsWindows()) {
			abspath = Path.combine(FileTools.getPath(jarPath), getExecutableNameWin());
		}

		// On any OS other than macOS and Windows, abspath stays empty. That case ends here with
		// null.
		return new File(abspath).exists() ? abspath : null;
	}

	public FfmpegStreamProcessorError getErrorProcessor() {
		return streamProcessor;
	}

	public InputStream getErrorStream() {
		return errorStream;
	}

	/**
	 * Returns the path to the embedded executable if it exists,
	 * else the executable within {@link #EXPLICIT_FALLBACK_PATH} if that is set,
	 * else null.
	 *
	 * This method may be used externally to retrieve the path to ffmpeg.
	 *
	 * @return
	 */
	public String getFfMpegExecutablePath() {

		String executablePath = getEmbeddedFfMpegExecutablePath();

		// if the embedded ffmpeg is available, return it
		if (executablePath != null) {
			return executablePath;
		}

		// EXPLICIT_FALLBACK_PATH is joined to the name by plain concatenation, so it must end with
		// a separator. This path is returned without checking that the file exists.
		if (EXPLICIT_FALLBACK_PATH != null) {
			if (OsTools.isOsWindows()) {
				return EXPLICIT_FALLBACK_PATH + getExecutableNameWin();
			} else {
				return EXPLICIT_FALLBACK_PATH + getExecutableNameMac();
			}
		}

		return executablePath; // might be null
	}


	public InputStream getInputStream() {
		return inputStream;
	}


	public OutputStream getOutputStream() {
		return outputStream;
	}


	public boolean isAlive() {
		boolean value = false;
		try {
			// If no process has been started, or it was destroyed, ffProcess is null; that
			// exception is caught and the method reports false.
			value = ffProcess.isAlive();
		} catch (final Exception e) {
			value = false;
		}

		return value;
	}


	/**
	 *
	 * @return
	 */
	public boolean isFfMpegInstalled() {
		//the file should exist (if embedded, that will be tested as well)
		final String path = getFfMpegExecutablePath();
		// new File(null) throws a NullPointerException, so a null path, where neither the embedded
		// path nor the fallback is available, reports false.
		if (path == null) {
			return false;
		}
		final File exe = new File(path);

		if (!exe.exists()) {
			return false;
		} else {
			return true;
		}
	}


	public void setLogArguments(boolean logArguments) {
		this.logArguments = logArguments;
	}


	public boolean waitFor(long timeout, TimeUnit unit) {

		boolean didFinish = false;

		try {
			// Returns false if the wait is interrupted, just as on a timeout.
			didFinish = ffProcess.waitFor(timeout, unit);
		} catch (final InterruptedException e) {
			JavaApplication.log(e);
		}

		return didFinish;
	}

}
