package org.op.video.filter;

// NOTE: Use this method when you add a new video card.
//		 By default, new architecture is allowed (multi frames denoise)
public class DenoiseLwjglSupport {


	
	/**
	 * A null renderer becomes the text "null" through String.valueOf, so a missing renderer string
	 * is reported as unsupported; any other value is accepted.
	 */
	public static boolean isSupported(final String renderer) {
		final String myRenderer = String.valueOf(renderer).toLowerCase().trim();

		if (myRenderer.equals("null")) return false;
		

		return true;
	}

	/**
	 * Multi-frame denoise needs basic support first, then rejects renderers whose lowercased name
	 * contains "intel" or "iris".
	 */
	public static boolean isSupportedMultiFrames(final String renderer) {

		if (!isSupported(renderer)) return false;
		
		final String myRenderer = String.valueOf(renderer).toLowerCase().trim();
		
		if (myRenderer.equals("null")) return false;
		
		// Intel / Iris renderers are excluded
		if (myRenderer.contains("intel") || myRenderer.contains("iris")) return false;
		
		return true;
	}
	
}
