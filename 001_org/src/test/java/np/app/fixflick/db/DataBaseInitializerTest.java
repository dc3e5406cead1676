/*
 * Checks that database setup builds the full schema for a new file and upgrades an older one step
 * by step to the same schema while keeping stored rows. The schema helper snapshots table and
 * column names straight from SQLite. Each test opens its own database through TestDatabase and
 * sets DbC.DB_VERSION to 2 for that open only, so the file starts at version 2. Calling
 * DataBaseInitializer.initializeDatabase then plays the part of a later program start.
 */
package np.app.fixflick.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

import np.app.fixflick.usercalib.UserCameras;

import org.junit.Test;
import org.op.opencv.calibration.CalibData;
import org.op.tools.db.DbTools;
import org.op.tools.db.OptDbC;
import org.op.tools.db.options.AppOptionsStore;
import org.opencv.core.Size;

public class DataBaseInitializerTest {

	/**
	 * Maps each table name to its set of column names, read from the database that
	 * DbTools.getConnection returns. Internal sqlite_ tables are left out.
	 */
	private static TreeMap<String, Set<String>> schema() throws Exception {
		TreeMap<String, Set<String>> tables = new TreeMap<>();
		try (Statement st = DbTools.getConnection().createStatement()) {
			// All table names are gathered first because each later executeQuery on the same
			// Statement closes the previous ResultSet.
			ResultSet rs = st.executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'");
			while (rs.next()) tables.put(rs.getString(1), new HashSet<>());
			for (String table : tables.keySet()) {
				rs = st.executeQuery("PRAGMA table_info(" + table + ")");
				while (rs.next()) tables.get(table).add(rs.getString("name"));
			}
		}
		return tables;
	}

	@Test
	public void newDatabaseGetsTheFullSchemaAndOneAtVersion2IsUpgradedStepByStep() throws Exception {
		TestDatabase.open("new");
		// Option 1 holds the stored schema version as text.
		assertEquals(Integer.toString(DbC.DB_VERSION), AppOptionsStore.getInstance().getOption(1));
		TreeMap<String, Set<String>> created = schema();
		assertEquals(9, created.size());
		assertEquals(new HashSet<>(Arrays.asList(DbC.C_S_ID, DbC.C_S_FILENAME, DbC.C_S_FILESIZE, DbC.C_S_XML, DbC.C_S_DATA, DbC.C_S_THUMB,
				DbC.C_S_FILEPATH, DbC.C_S_TYPE, DbC.C_S_LASTSAVE, DbC.C_S_DATA_ADDITIONAL, DbC.C_S_META_TXT, DbC.C_S_META_THUMB,
				DbC.C_S_META_THUMB_ORIGW, DbC.C_S_META_THUMB_ORIGH)), created.get(DbC.T_SETTINGS_S));
		assertTrue(created.get(DbC.T_PRESETS_P).contains(DbC.C_P_GROUP));
		assertTrue(created.containsKey(DbC.T_VIDEOTNS_VT));

		// DbC.DB_VERSION is a static shared by every test, so the finally block restores it even
		// if opening fails.
		int dbVersion = DbC.DB_VERSION;
		DbC.DB_VERSION = 2;
		try {
			TestDatabase.open("old");
		} finally {
			DbC.DB_VERSION = dbVersion;
		}
		// At version 2 only the four option and calibration tables exist. The camera saved next is
		// the row that must survive the upgrade.
		assertEquals("2", AppOptionsStore.getInstance().getOption(1));
		assertEquals(new HashSet<>(Arrays.asList(OptDbC.T_APPOPTIONS_AO, OptDbC.T_UIOPTIONS_UO, OptDbC.T_MISCDATA_MD, DbC.T_CALIBS_C)), schema().keySet());
		new UserCameras().saveCamera("old cam", CalibData.getMockupCalibration(new Size(640, 480)));

		// the next start of a newer version
		assertTrue(new DataBaseInitializer().initializeDatabase());
		assertEquals(Integer.toString(DbC.DB_VERSION), AppOptionsStore.getInstance().getOption(1));
		// The upgraded schema must equal the freshly created one, table for table and column for
		// column.
		assertEquals(created, schema());
		assertEquals(Arrays.asList("old cam"), new UserCameras().loadCameraNames());
	}

	@Test
	public void aFailedStepKeepsTheVersionBelowItAndTheNextStartTakesItAgain() throws Exception {
		int dbVersion = DbC.DB_VERSION;
		DbC.DB_VERSION = 2;
		try {
			TestDatabase.open("failed");
		} finally {
			DbC.DB_VERSION = dbVersion;
		}
		try (Statement st = DbTools.getConnection().createStatement()) {
			// A view with the settings table's name holds that name in SQLite's namespace, so
			// creating the table under it fails.
			st.execute("CREATE VIEW " + DbC.T_SETTINGS_S + " AS SELECT 1");
		}
		// The run still returns true, but the stored version stays at 2, below the failed step.
		assertTrue(new DataBaseInitializer().initializeDatabase());
		assertEquals("2", AppOptionsStore.getInstance().getOption(1));

		try (Statement st = DbTools.getConnection().createStatement()) {
			st.execute("DROP VIEW " + DbC.T_SETTINGS_S);
		}
		// With the view gone, the same start takes the failed step again and reaches the current
		// version.
		assertTrue(new DataBaseInitializer().initializeDatabase());
		assertEquals(Integer.toString(DbC.DB_VERSION), AppOptionsStore.getInstance().getOption(1));
		assertTrue(schema().containsKey(DbC.T_VIDEOTNS_VT));
	}
}
