package np.app.videoimprove.face.ash;

import java.util.List;

import javafx.scene.Parent;

import np.app.fixflick.apps.ia.RootSceneIa;

import org.op.tools.app.IAppFeatures;
import org.op.video.job.JobFactory;
import org.op.video.meta.FileMetaReader;

/**
 * The icon animator: photos become projects that are recoloured, animated and exported. It shares
 * the full program's resources, licence wrapper and bundle; its own fxml folder comes first.
 */
public class AppIaFaceash extends AppViFaceash
{

	protected static final String BASE_IA = BASE_VI + "ia/";



	/**
	 * Photos only: a clip is refused on import. Animated photos may take motion codecs.
	 */
	@Override
	protected void customize()
	{
		// The parent's settings come first; the two static flags below then override them for the
		// whole program.
		super.customize();

		FileMetaReader.ALLOWVIDEO = false;
		JobFactory.IS_ALLOW_IMAGE_TO_VIDEO = true;
	}



	@Override
	public String getCssFileApp()
	{
		return BASE_IA + "css/app_base_ia.css";
	}



	/**
	 * The full program's features with rounded corners on, as the icon editor's filters panel needs
	 * them.
	 */
	@Override
	public IAppFeatures getFeatures()
	{
		// Read once. The wrapper delegates everything but the rounded corners feature to it.
		final IAppFeatures ash = super.getFeatures();
		return new IAppFeatures()
		{
			@Override
			public boolean hasFeature( String feature )
			{
				// Rounded corners are on whatever the full program's features say.
				return FEATURE_ROUNDEDCORNERS.equals( feature ) || ash.hasFeature( feature );
			}

			@Override
			public List<String> getPhotoCodecs()
			{
				return ash.getPhotoCodecs();
			}

			@Override
			public List<String> getVideoCodecs()
			{
				return ash.getVideoCodecs();
			}
		};
	}



	@Override
	protected String[] getPathsFxml()
	{
		return new String[] { BASE_IA + "fxml/", BASE_VI + "fxml/" };
	}



	@Override
	public String getPropFileMac()
	{
		return BASE_IA + "appoptions_mac.properties";
	}



	@Override
	public String getPropFileWin()
	{
		return BASE_IA + "appoptions_win.properties";
	}



	@Override
	public Object getRootScene( Object stage, Object parent )
	{
		// The stage is not used; parent must be a Parent.
		return new RootSceneIa( (Parent) parent );
	}

}
