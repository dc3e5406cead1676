package org.op.tools.web;

/**
 * The downloaded file's MD5 differs from the expected one.
 */
public class DownloadMd5MismatchException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message holds the computed and the expected MD5.
	 */
	public DownloadMd5MismatchException(String message) {
		super(message);
	}
}
