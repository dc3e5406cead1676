/*
 * Lists the string keys that callers test with hasFeature, plus accessors for lists of photo and
 * video codec names. These keys act as constants because interface fields are implicitly final.
 */
package org.op.tools.app;

import java.util.List;

public interface IAppFeatures
{
	public static String FEATURE_METADATA = "metadata";
	
	public static String FEATURE_FILTERSPERSECTION = "filterspersection";
	public static String FEATURE_WATERMARK = "watermark";
	public static String FEATURE_LPL = "lpl";
	public static String FEATURE_USERPRESETS = "userpresets";

	public static String FEATURE_DENOISE = "denoise";
	public static String FEATURE_DEFLICKER = "deflicker";

	public static String FEATURE_ROUNDEDCORNERS = "rc";
	
	public static String UI_JFX_COLORPICKERS = "localizedjfxcolorpicker";

	boolean hasFeature(String string);

	List<String> getPhotoCodecs();

	List<String> getVideoCodecs();
}
