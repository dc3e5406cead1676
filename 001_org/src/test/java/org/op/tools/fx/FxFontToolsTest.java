/*
 * Checks that a font list taken before fonts load is filled in later. The test polls on the FX
 * thread for up to 100 × 50 ms, about five seconds.
 */
package org.op.tools.fx;

import static org.junit.Assert.assertFalse;

import javafx.collections.ObservableList;

import org.junit.Test;

public class FxFontToolsTest {

	@Test
	public void aListTakenBeforeTheFontsAreLoadedIsFilled() throws Exception {
		FxTestApp.start();
		ObservableList<String> fonts = FxFontTools.getFonts();
		FxFontTools.beginLoadFonts();
		for (int i = 0; i < 100 && FxTestApp.onFx(fonts::isEmpty); i++)
			Thread.sleep(50);
		assertFalse(FxTestApp.onFx(fonts::isEmpty));
	}
}
