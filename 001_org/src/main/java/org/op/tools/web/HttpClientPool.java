package org.op.tools.web;

/**
 * Room for as many HTTP clients as a processor has worker threads.
 */
public class HttpClientPool {

	private final int size;

	public HttpClientPool(int size) {
		// size is only stored; no client is created here.
		this.size = size;
	}
}
