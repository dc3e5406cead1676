/*
 * Asks a URL for a status text and reports it to listeners as one of the STATE_ constants.
 * beginCheckVersion builds a GET request with HttpRequestHelper, registers a response callback and
 * passes the request to beginExecuteRequest. The callback classifies the trimmed response by its
 * leading word and calls notifyStateChecked, which invokes the observers in stateCheckedObservers
 * in list order. Observers receive the key given to beginCheckVersion in the parameter named url,
 * not the URL itself.
 */
package org.op.tools.misc;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.op.tools.observers.Delegs;
import org.op.tools.web.HttpRequestHelper;

public class VersionCheck {

	/***  EVENTS  ***/
	
	// STATES
	public interface VersionCheckedObserver {
		void invoke(String url, int state, String msg);
	}
	
	public static final int STATE_UNKNOWN = 0;
	public static final int STATE_VALID = 1;
	public static final int STATE_DEPRECATED = 2;
	public static final int STATE_EXPIRED = 3;

	public ArrayList<VersionCheckedObserver> stateCheckedObservers = new ArrayList<>();
	
	private void notifyStateChecked(String url, int state, String msg) {
		for (VersionCheckedObserver v : stateCheckedObservers) {
			v.invoke(url, state, msg);
		}
	}

	/***  CODE  ***/
	
	public void beginCheckVersion(final String url, final String key) {
		
		final HttpRequestHelper httpRequest = new HttpRequestHelper();
		DefaultHttpClient client = httpRequest.getClient();
		HttpRequestBase requestDeprecated = httpRequest.GetRequest(url, false);
		
		httpRequest.responseReceivedObservers.add(new Delegs.HttpResponseReceivedObserver() {
				
			@Override
			public void invoke(DefaultHttpClient arg1, HttpRequestBase arg2,
					String content) {
				
				// Trimming first means whitespace or line breaks before the keyword do not affect
				// the match.
				String s = content.trim();
				
				if ((s == null) || (s.length() == 0)) {
					notifyStateChecked(key, STATE_UNKNOWN, "");
				}
				else if (s.startsWith("DEPRECATED")) {
					// Skips the 10-letter keyword and passes the rest as the message: "DEPRECATED
					// please update" gives " please update", leading space kept.
					notifyStateChecked(key, STATE_DEPRECATED, s.substring(10));
				}
				else if (s.startsWith("EXPIRED")) {
					// Same for the 7-letter EXPIRED keyword.
					notifyStateChecked(key, STATE_EXPIRED, s.substring(7));
				}
				else if (s.startsWith("VALID")) {
					notifyStateChecked(key, STATE_VALID, "");
				}
				else {
					// Any other text, such as an error page, is reported as unknown with an empty
					// message.
					notifyStateChecked(key, STATE_UNKNOWN, "");
				}
				
			}
		});
		
		httpRequest.beginExecuteRequest(client, requestDeprecated);
	}


}
