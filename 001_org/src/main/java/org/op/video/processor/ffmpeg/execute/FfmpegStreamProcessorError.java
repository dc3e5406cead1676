package org.op.video.processor.ffmpeg.execute;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.op.tools.app.JavaApplication;
import org.op.tools.general.StreamProcessorError;
import org.op.tools.observers.Delegs;

/**
 * Continuously consumes ffMpeg's console error output
 * and analyses it for permission errors, seek errors
 * and showinfo frame information.
 */
public class FfmpegStreamProcessorError extends StreamProcessorError {

	/**
	 * {@link #observerErrors} is notified with this if permission is denied
	 * for the stream identified as "W".
	 */
	public static final String PERMDENW = "perm_denied_write";
	/**
	 * {@link #observerErrors} is notified with this if permission is denied
	 * for any other stream.
	 */
	public static final String PERMDEN = "perm_denied_misc";


	public final ArrayList<Delegs.StringObserver> observerErrors = new ArrayList<Delegs.StringObserver>();

	/**
	 * whenever showinfo prints output, these observers are notified
	 * with the frame number and the frame time in seconds.
	 */
	public final ArrayList<Delegs.IntDoubleObserver> observerShowInfo = new ArrayList<Delegs.IntDoubleObserver>();

	/**
	 * May be null. It is used if a line read from console contains "could not seek to position".
	 */
	private final IFfMpegStreamErrorHandler errorHandler;

	/**
	 *
	 * @param inputStream
	 * @param streamIdentifier identifies the stream in the log output
	 * @param processorArgs
	 * @param errHandler
	 */
	public FfmpegStreamProcessorError(
			InputStream inputStream, 
			String streamIdentifier,
			ArrayList<String> processorArgs,
			IFfMpegStreamErrorHandler errHandler) {
		
		super(inputStream, streamIdentifier);
		
		errorHandler = errHandler;
	}


	private void checkErrorLine(final String line) {
		
		// Lines are lowercased and trimmed, so the matching is case-insensitive and ignores
		// surrounding whitespace.
		final String sline = line.toLowerCase().trim();

		if (sline.endsWith("permission denied")) {
			// Only a stream identified exactly as "W" reports PERMDENW. Every other identifier
			// reports PERMDEN.
			if (processId.equals("W")) {
				notifyErrorObservers(PERMDENW);
			} else {
				notifyErrorObservers(PERMDEN);
			}
		} else if (sline.indexOf("could not seek to position") >= 0 && errorHandler != null) {
			errorHandler.handleFfErr(IFfMpegStreamErrorHandler.ERR_NOSEEK);
		}
	}


	private void notifyErrorObservers(final String errorId) {
		for (final Delegs.StringObserver observer: observerErrors) {
			observer.invoke(errorId);
		}
	}


	/**
	 * Takes the integer after " n:" and the decimal after " pts_time:", each ending at the next
	 * space. For example "... n:12 pts: 480 pts_time:0.48 ..." gives 12 and 0.48. Observers are
	 * called on the reader thread.
	 */
	private void parseShowInfo(final String line) {
		try {
			if (line != null && line.indexOf("[Parsed_showinfo_") >= 0) {
				String parsefrag = " n:";
				String sframnr = line.substring(line.indexOf(parsefrag) + parsefrag.length()).trim();
				int frnr = Integer.parseInt(sframnr.substring(0, sframnr.indexOf(" ")));

				parsefrag = " pts_time:";
				String sframtimesec = line.substring(line.indexOf(parsefrag) + parsefrag.length()).trim();
				double frtime = Double.parseDouble(sframtimesec.substring(0, sframtimesec.indexOf(" ")));

				for (Delegs.IntDoubleObserver obs : observerShowInfo) {
					obs.invoke(frnr, frtime);
				}
			}
		} catch (Exception e) {
			// lines that can't be parsed are ignored
		}
	}

	
	@Override
	protected void process() {
		
		final InputStreamReader reader = new InputStreamReader(is);
		final BufferedReader bReader = new BufferedReader(reader);
		
		String line = null;

		try {
			while ((line = bReader.readLine()) != null) {

				// Output from the "R" stream and the "wav" stream is not logged, but it is still
				// checked for errors and showinfo.
				if (!processId.equals("R") && !processId.equalsIgnoreCase("wav")) {
					JavaApplication.log("ffMpeg " + processId + ": " + line);
				}

				// Both checks run on every line because one line can carry either kind of
				// information.
				checkErrorLine(line);
				
				parseShowInfo(line);
				
			}

		} catch (IOException e) {

		} catch (Exception e) {
			// IOException ends reading silently, which happens when the stream closes. Any other
			// exception is logged.
			JavaApplication.log(e);
		}
	}


	// not needed
	protected void stopReading() {}
}
