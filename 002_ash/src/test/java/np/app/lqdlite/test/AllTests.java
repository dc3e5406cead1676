/*
 * JUnit tests that check the language resource bundles and that an OpenCV Mat can be created and
 * released. A static block loads the OpenCV library and sets JavaFxApplication.TESTRUN before any
 * test runs. testLanguageBundles asserts that every key of each of six locales exists in all six
 * and prints the values side by side. testLanguageBundlesHoldEveryEnglishKey checks each
 * non-English file on its own against the base bundle.
 */
package np.app.lqdlite.test;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Assert;
import org.junit.Test;
import org.op.opencv.CvLib;
import org.op.opencv.CvTools;
import org.op.tools.fx.JavaFxApplication;
import org.op.video.job.JobCreateException;
import org.opencv.core.Mat;

public class AllTests
{
	static
	{
		System.out.println("==  CvLib.loadLibrary() ==");
	    CvLib.loadLibrary();       
	    JavaFxApplication.TESTRUN = true;
	}

	@Test public void testLanguageBundles()
	{
		ResourceBundle[] rBundles = new ResourceBundle[6];
		// The default lookup falls back through the default locale and the base bundle, so a key
		// can be found in a parent rather than in the locale's own file.
		rBundles[0] = ResourceBundle.getBundle("np.app.lqdlite.face.ash.bundles.ttbundle", new Locale("de"));
		rBundles[1] = ResourceBundle.getBundle("np.app.lqdlite.face.ash.bundles.ttbundle", new Locale("en"));
		rBundles[2] = ResourceBundle.getBundle("np.app.lqdlite.face.ash.bundles.ttbundle", new Locale("fr"));
		rBundles[3] = ResourceBundle.getBundle("np.app.lqdlite.face.ash.bundles.ttbundle", new Locale("it"));
		rBundles[4] = ResourceBundle.getBundle("np.app.lqdlite.face.ash.bundles.ttbundle", new Locale("es"));
		rBundles[5] = ResourceBundle.getBundle("np.app.lqdlite.face.ash.bundles.ttbundle", new Locale("ru"));		
		
		for (int i=0; i<rBundles.length; i++)
		{
			List<String> keys = Collections.list(rBundles[i].getKeys());		
			int cnt = 1;
			for (String key : keys)
			{
				System.out.print(cnt + ". " + key + "=  ");
				// Checks the key against all six bundles, including the one it came from.
				for (int j=0; j<6; j++)
				{
					// Prints the missing key and the bundle index first, because the assert below
					// carries no message.
					if (!rBundles[j].containsKey(key)) System.out.println("DOES NOT CONTAIN: "+key+" in "+j);
					Assert.assertTrue(rBundles[j].containsKey(key));
					System.out.print(rBundles[j].getString(key)+"  |  ");
				}
				System.out.println("");
				cnt ++;
			}			
		}		
	}	
	
	/** each language's own file holds every key of the English bundles of both faces, which the lite tools read */
	@Test public void testLanguageBundlesHoldEveryEnglishKey()
	{
		// Restricts lookup to the exact locale's file, with no parent chain and no default-locale
		// fallback, so only that file's own keys count.
		ResourceBundle.Control ownFileOnly = new ResourceBundle.Control() {
			@Override public List<Locale> getCandidateLocales(String name, Locale locale) { return Collections.singletonList(locale); }
			@Override public Locale getFallbackLocale(String name, Locale locale) { return null; }
		};
		for (String name : new String[] { "np.app.videoimprove.face.ash.bundles.bundle", "np.app.lqdlite.face.ash.bundles.ttbundle" })
			for (String lang : new String[] { "de", "fr", "it", "es", "ru" })
			{
				// The base bundle for Locale.ROOT supplies the reference key set; if a language
				// file is missing, getBundle throws MissingResourceException.
				Set<String> missing = new TreeSet<>(ResourceBundle.getBundle(name, Locale.ROOT).keySet());
				// Only keys from the base file that the language file lacks are left; the assert
				// message lists them in sorted order.
				missing.removeAll(ResourceBundle.getBundle(name, new Locale(lang), ownFileOnly).keySet());
				Assert.assertTrue(name + "_" + lang + " lacks " + missing, missing.isEmpty());
			}
	}

	@Test public void testOpenCvLib() throws JobCreateException
	{
		System.out.println("== testOpenCvLib ==");
	    // This works only if the static block has loaded the native library.
	    Mat mat = CvTools.createMat();
	    CvTools.release(mat);
	}	
}
