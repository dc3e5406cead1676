package org.op.tools.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.ThreadTools;

/**
 * Downloads a URL to a file in its own thread, reporting progress (0..1) and the outcome: the
 * finished observers get null on success, an InterruptedException after {@link #cancel()},
 * a {@link DownloadMd5MismatchException} or the error that stopped the download.
 */
@SuppressWarnings("deprecation")
public class FileDownloader {

	/**
	 * Plain lists iterated on the download thread: add observers before beginDownload.
	 */
	public final List<Delegs.ExceptionObserver> observerFinished = new ArrayList<>();
	public final List<Delegs.DoubleObserver> observerProgress = new ArrayList<>();

	/**
	 * volatile, so a cancel from another thread is seen by the read loop.
	 */
	private volatile boolean cancelled = false;

	/**
	 * @param md5 expected MD5 hex of the file, or null to skip the check
	 * @param expectedBytes size used for the progress when the server sends none
	 * @param attempts how often the download is tried before its error is reported
	 */
	public void beginDownload(final String url, final String target, final String md5, final int expectedBytes, final int attempts) {
		// Reset here, so a cancel made before this call is forgotten.
		cancelled = false;
		ThreadTools.runInThread(new Runnable() {
			@Override
			public void run() {
				Exception result = null;
				// Runs at least once, even for attempts of 0 or less.
				for (int i = 0; i < Math.max(1, attempts); i++) {
					result = download(url, new File(target), md5, expectedBytes);
					// A cancel ends the attempts; an HTTP error or MD5 mismatch is retried like
					// any other error.
					if (result == null || result instanceof InterruptedException) {
						break;
					}
				}
				if (result != null) {
					// A failed or cancelled download has its partial file deleted.
					new File(target).delete();
				}
				for (Delegs.ExceptionObserver observer : observerFinished) {
					// Observers run on the download thread, not the caller's.
					observer.invoke(result);
				}
			}
		});
	}

	public void cancel() {
		cancelled = true;
	}

	private Exception download(String url, File target, String md5, int expectedBytes) {
		// A new client per attempt, shut down in the finally.
		DefaultHttpClient client = new HttpRequestHelper().getClient();
		try {
			HttpGet get = new HttpGet(url);
			HttpResponse response = client.execute(get);
			int status = response.getStatusLine().getStatusCode();
			// Any status other than 200, 204 and 206 included, fails before the target is opened.
			if (status != 200) {
				return new IOException("HTTP " + status + " for " + url);
			}
			HttpEntity entity = response.getEntity();
			// An unknown length (-1) or 0 falls back to expectedBytes; when that is 0 too, no
			// progress is reported.
			long total = entity.getContentLength() > 0 ? entity.getContentLength() : expectedBytes;
			long done = 0;
			try (InputStream in = entity.getContent(); OutputStream out = new FileOutputStream(target)) {
				byte[] buffer = new byte[64 * 1024];
				int n;
				while ((n = in.read(buffer)) >= 0) {
					// Checked after each read, so a cancel takes effect within one 64 KB buffer or
					// one blocking read.
					if (cancelled) {
						get.abort();
						return new InterruptedException("download cancelled");
					}
					out.write(buffer, 0, n);
					done += n;
					if (total > 0) {
						for (Delegs.DoubleObserver observer : observerProgress) {
							// Capped at 1.0 when the body outgrows the given size; e.g. 32768 of
							// 65536 bytes reports 0.5.
							observer.invoke(Math.min(1.0, (double) done / total));
						}
					}
				}
			}
			if (md5 != null) {
				// Hashes the file after the streams above are closed, so every written byte is
				// included.
				try (InputStream in = new FileInputStream(target)) {
					String actual = DigestUtils.md5Hex(in);
					// Case and surrounding spaces of the expected hash are ignored.
					if (!actual.equalsIgnoreCase(md5.trim())) {
						return new DownloadMd5MismatchException("MD5 " + actual + " instead of " + md5);
					}
				}
			}
			return null;
		} catch (Exception e) {
			// Errors are returned rather than thrown, so the retry loop can decide.
			return e;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
