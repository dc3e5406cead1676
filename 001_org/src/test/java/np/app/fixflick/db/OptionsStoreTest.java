/*
 * Writes values into four option stores, then reads them back through anonymous OptionsStore
 * instances. These point at the same table and columns but start with an empty cache, so the
 * values have to come from the database. Writes happen in the background, so waitFor polls until
 * each reopened store sees one of its keys before the values are compared.
 */
package np.app.fixflick.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.db.options.MiscDataStore;
import org.op.tools.db.options.OptionsStore;
import org.op.tools.db.options.UiOptionsStore;
import org.op.video.job.DefaultExportSettingsStore;

public class OptionsStoreTest {

	/** the same table read by a store with an empty cache, as at the next start */
	private static OptionsStore reopened(OptionsStore store) {
		// Only the three name getters are delegated; everything else, including the cache, is the
		// new instance's own.
		return new OptionsStore() {
			@Override
			public String getIdColName() {
				return store.getIdColName();
			}

			@Override
			public String getTableName() {
				return store.getTableName();
			}

			@Override
			public String getValColName() {
				return store.getValColName();
			}
		};
	}

	@Test
	public void optionsOfAllStoresSurviveAReopen() throws Exception {
		TestDatabase.open("options");
		// The row id for the main stage bounds is derived from the stage name and VAL_BOUNDS.
		int bounds = UiOptionsStore.getId("ffmainstage", UiOptionsStore.VAL_BOUNDS);
		AppOptionsStore.getInstance().setOption(AppOptionsStore.OPT_LAST_OPEN_PATH, "/home/it's mine");
		AppOptionsStore.getInstance().setOption(AppOptionsStore.OPT_FIRSTRUN, true);
		UiOptionsStore.getInstance().setOption(bounds, "10;20;900;600");
		// An array with an apostrophe in one path, stored under key 12300 and read back element by
		// element with getOptionAsArray.
		MiscDataStore.getInstance().setOption(12300, new String[] { "/a/one.mp4", "/b/two's.mp4" });
		DefaultExportSettingsStore.getInstance().setOption(103, "Bob's studio");

		OptionsStore app = reopened(AppOptionsStore.getInstance());
		OptionsStore ui = reopened(UiOptionsStore.getInstance());
		OptionsStore misc = reopened(MiscDataStore.getInstance());
		OptionsStore export = reopened(DefaultExportSettingsStore.getInstance());
		// The wait covers one key in each of the four stores.
		TestDatabase.waitFor(() -> app.getOption(AppOptionsStore.OPT_FIRSTRUN) != null && ui.getOption(bounds) != null
				&& misc.getOption(12300) != null && export.getOption(103) != null);
		assertEquals("/home/it's mine", app.getOption(AppOptionsStore.OPT_LAST_OPEN_PATH));
		// The stored true value is read back through getOptionBool.
		assertEquals(true, app.getOptionBool(AppOptionsStore.OPT_FIRSTRUN));
		assertEquals("10;20;900;600", ui.getOption(bounds));
		assertArrayEquals(new String[] { "/a/one.mp4", "/b/two's.mp4" }, misc.getOptionAsArray(12300));
		assertEquals("Bob's studio", export.getOption(103));
	}
}
