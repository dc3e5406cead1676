package org.op.tools.fx;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.op.tools.db.options.AppOptionsStore;

/**
 * Labels in the stored language, falling back to the default bundle of the test face.
 */
public class FxBundleLabelProviderTest {

	@BeforeClass
	public static void startApp() throws Exception {
		FxTestApp.start();
	}

	/**
	 * The language option is shared by all tests, so it is reset to empty after each one.
	 */
	@After
	public void resetLanguage() {
		AppOptionsStore.getInstance().setOption(AppOptionsStore.OPT_LANG, "");
	}

	@Test
	public void labelMissingInLanguageComesFromDefaultBundle() {
		AppOptionsStore.getInstance().setOption(AppOptionsStore.OPT_LANG, "de");
		FxBundleLabelProvider labels = new FxBundleLabelProvider();
		// greeting exists in the de bundle and onlydefault only in the default bundle. An unknown
		// key gives an empty string, not an exception.
		assertEquals("Hallo", labels.getLabel("greeting"));
		assertEquals("Only in the default bundle", labels.getLabel("onlydefault"));
		assertEquals("", labels.getLabel("nowhere"));
	}

	/** a language without bundle gets the default bundle, not the one of the system language */
	@Test
	public void languageWithoutBundleGetsDefaultBundle() {
		Locale system = Locale.getDefault();
		// With German as the system locale, a fallback to it would give Hallo instead of Hello.
		// finally restores the locale for other tests.
		Locale.setDefault(Locale.GERMAN);
		try {
			AppOptionsStore.getInstance().setOption(AppOptionsStore.OPT_LANG, "fr");
			assertEquals("Hello", new FxBundleLabelProvider().getLabel("greeting"));
		} finally {
			Locale.setDefault(system);
		}
	}
}
