package org.op.tools.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.op.tools.app.JavaApplication;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.ThreadTools;

/**
 * Builds and runs HTTP GET and POST requests and returns the response body as text.
 */
@SuppressWarnings("deprecation")
public class HttpRequestHelper {

	/**
	 * Called with the response of {@link #beginExecuteRequest}.
	 */
	public final List<Delegs.HttpResponseReceivedObserver> responseReceivedObservers = new ArrayList<>();

	public DefaultHttpClient getClient() {
		// A new client on every call; executeRequest shuts its connection manager down, so each
		// client serves one request.
		return new DefaultHttpClient();
	}

	/**
	 * @return an HttpPost when post is true, otherwise an HttpGet
	 */
	public HttpRequestBase GetRequest(String url, boolean post) {
		return post ? new HttpPost(url) : new HttpGet(url);
	}

	/**
	 * Sets the parameters as the URL-encoded form body of the request.
	 */
	public void setPostParams(HttpPost post, HashMap<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		// Keys and values are encoded as UTF-8; an empty map gives an empty body.
		post.setEntity(new UrlEncodedFormEntity(pairs, java.nio.charset.StandardCharsets.UTF_8));
	}

	/**
	 * @return the response body, whatever the status, or null when the request failed
	 */
	public String executeRequest(DefaultHttpClient client, HttpRequestBase request) {
		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			// No entity gives "" rather than null, so null means failure; UTF-8 applies only when
			// the response names no charset.
			return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
		} catch (Exception e) {
			JavaApplication.log("HTTP request failed: " + request.getURI() + ": " + e);
			return null;
		} finally {
			// Runs on success and failure; the client can't be used for another request
			// afterwards.
			client.getConnectionManager().shutdown();
		}
	}

	public String executeGetRequest(String url) {
		return executeRequest(getClient(), GetRequest(url, false));
	}

	/**
	 * Runs the request in its own thread and hands the response to the responseReceivedObservers.
	 */
	public void beginExecuteRequest(final DefaultHttpClient client, final HttpRequestBase request) {
		// Observers are called on the new thread; add them before this call, as the list is a
		// plain ArrayList.
		ThreadTools.runInThread(new Runnable() {
			@Override
			public void run() {
				String content = executeRequest(client, request);
				for (Delegs.HttpResponseReceivedObserver observer : responseReceivedObservers) {
					observer.invoke(client, request, content);
				}
			}
		});
	}
}
