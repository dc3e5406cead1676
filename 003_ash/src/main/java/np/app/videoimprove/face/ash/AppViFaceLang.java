/*
 * Registers the languages the interface can show, each with a locale code, a display name and a
 * flag image from the classpath. A caller passes its AppLanguages collection to initLanguages,
 * which appends the entries in a fixed order.
 */
package np.app.videoimprove.face.ash;

import javafx.scene.image.Image;

import org.op.tools.app.AppLanguage;
import org.op.tools.app.AppLanguages;

public class AppViFaceLang //NO_UCD use it
{
	/**
	 * Resolves the path against this class's resources. A missing resource makes getResource
	 * return null and the dereference throw, and the catch turns that into a null image, so a
	 * missing flag never stops language registration.
	 */
	private Image getImage( String path )
	{
		try
		{
			return new Image( getClass().getResource( path ).toExternalForm() );
		}
		catch( Exception ex )
		{
			return null;
		}
	}

	public void initLanguages( AppLanguages knownLanguages )
	{
		// This is the classpath folder shared by every flag file name below; it must end with a
		// slash because the names are joined to it by plain concatenation.
		String fl="/np/app/videoimprove/face/ash/img/flags/";
		knownLanguages.add( new AppLanguage( "ca_ES", "Catalan; Valencian - Spain", getImage( fl+"catalonia.png" ) ) );
		knownLanguages.add( new AppLanguage( "zh_TW", "Chinese - Taiwan", getImage( fl+"TW.png" ) ) );
		knownLanguages.add( new AppLanguage( "cs_CZ", "Czech - Czech Republic", getImage( fl+"CZ.png" ) ) );
		knownLanguages.add( new AppLanguage( "en", "English", getImage( fl+"US.png" ) ) );
		knownLanguages.add( new AppLanguage( "fi", "Finnish - Finland", getImage( fl+"FI.png" ) ) );
		knownLanguages.add( new AppLanguage( "fr", "French - France", getImage( fl+"FR.png" ) ) );
		knownLanguages.add( new AppLanguage( "de", "German - Germany", getImage( fl+"DE.png" ) ) );
		knownLanguages.add( new AppLanguage( "hu", "Hungarian - Hungary", getImage( fl+"HU.png" ) ) );
		knownLanguages.add( new AppLanguage( "it", "Italian - Italy", getImage( fl+"IT.png" ) ) );
		knownLanguages.add( new AppLanguage( "nl", "Dutch; Flemisch - Netherlands", getImage( fl+"NL.png" ) ) );
		knownLanguages.add( new AppLanguage( "pt_BR", "Portuguese - Brazil", getImage( fl+"BR.png" ) ) );
		knownLanguages.add( new AppLanguage( "ro", "Romanian - Romania", getImage( fl+"RO.png" ) ) );
		knownLanguages.add( new AppLanguage( "ru", "Russian - Russian Federation", getImage( fl+"RU.png" ) ) );
		knownLanguages.add( new AppLanguage( "sk", "Slovak - Slovakia", getImage( fl+"SK.png" ) ) );
		knownLanguages.add( new AppLanguage( "es_AR", "Spanish - Argentina", getImage( fl+"AR.png" ) ) );
		knownLanguages.add( new AppLanguage( "es", "Spanish; Castilian - Spain", getImage( fl+"ES.png" ) ) );
		knownLanguages.add( new AppLanguage( "sv", "Swedish - Sweden", getImage( fl+"SE.png" ) ) );
		knownLanguages.add( new AppLanguage( "tr", "Turkish - Turkey", getImage( fl+"TR.png" ) ) );
	}

}
