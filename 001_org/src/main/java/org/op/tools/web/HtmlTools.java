package org.op.tools.web;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * HTML text helpers.
 */
public class HtmlTools {

	/**
	 * Plain text from HTML: tags removed, entities such as "&amp;amp;" decoded.
	 */
	@SuppressWarnings("deprecation")
	public static String fixHtml(String html) {
		// Tags are removed first, so an encoded "&lt;b&gt;" survives as the text "<b>".
		return StringEscapeUtils.unescapeHtml4(html.replaceAll("<[^>]*>", ""));
	}
}
