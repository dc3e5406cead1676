package org.op.video.processor.ffmpeg.execute;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * A BufferedReader that allows lines to be pushed back so that
 * they are returned again by the following calls of readLine().
 */
public class RBufferedReader extends BufferedReader {

	private final ArrayList<String> pendingLines = new ArrayList<String>();

	/**
	 *
	 * @param reader
	 */
	public RBufferedReader(Reader reader) {
		super(reader);
	}

	/**
	 *
	 * @return
	 * @throws java.io.IOException
	 */
	@Override
	public String readLine() throws IOException {
		// Pushed-back lines are returned before any new input, newest first.
		if (pendingLines.size() > 0) {
			return pendingLines.remove(0);
		} else {
			return super.readLine();
		}
	}

	/**
	 * Pushes the line back so that it is returned by the next readLine()
	 * @param line 
	 */
	public void reinsertLine(final String line) {
		// Inserting at the front means the last line pushed back is read first, like a stack.
		pendingLines.add(0, line);
	}
}
