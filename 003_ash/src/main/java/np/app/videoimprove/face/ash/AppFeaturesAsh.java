/*
 * Offers a fixed set of export formats, and treats every feature as on unless its name is in a
 * fixed deny list.
 */
package np.app.videoimprove.face.ash;

import java.util.Arrays;
import java.util.List;

import org.op.tools.app.IAppFeatures;
import org.op.tools.misc.ArrayTools;
import org.op.video.job.codec.OutputCodec;

public final class AppFeaturesAsh implements IAppFeatures
{
	private static final String[] DISABLED = new String[] { 
			"localizedjfxcolorpicker",
			"lpl",
			"rc"
	};

	@Override
	public List<String> getPhotoCodecs()
	{
		return Arrays.asList( "JPG", "PNG" );
	}


	@Override
	public List<String> getVideoCodecs()
	{
		return Arrays.asList( "MP4 (H.264)", "MOV (Motion JPEG)", "WebM", "GIF", "WMV", "OGG", OutputCodec.OUT_FORMAT_AVI );
	}


	@Override
	public boolean hasFeature( final String feature )
	{
		// Opt-out rule: an unknown feature name counts as available, so only the names in DISABLED
		// switch anything off.
		boolean disabled = ArrayTools.contains( DISABLED, feature );
		return !disabled;
	}

}
