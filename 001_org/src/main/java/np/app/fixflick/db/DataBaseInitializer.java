/*
 * Brings the database file into a usable state at startup. initializeDatabase drives it: each
 * attempt picks a file path, then createNewDatabase builds the file with its option tables and
 * version "1" if the file is missing or empty. After that, upgradeOrRecreate runs migrateSchema,
 * which replays numbered steps from the stored version up to DbC.DB_VERSION and stores each
 * reached version in option 1 of AppOptionsStore. If migration throws a runtime exception, the
 * file is deleted and rebuilt once. If it cannot be deleted, the attempt fails and the next one
 * moves to a numbered sibling directory.
 */
package np.app.fixflick.db;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;

import org.LockHolder;
import org.SchemaUpdater;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.DbTools;
import org.op.tools.db.OptDbC;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.files.FileTools;
import org.op.tools.logging.Logger;

/**
 * Initializes and updates the database.
 * 
 */
public class DataBaseInitializer {

	/**
	 * Update database schema to the currently required version.
	 * By executing the incremental schema update steps one after the other for each version starting at the current version.
	 * Update steps don't have to exist for every version.
	 * The actual version is held in option 1 of the {@link AppOptionsStore}. 
	 */
	private static void migrateSchema() {

		// Get current schema version
		String version = AppOptionsStore.getInstance().getOption(1);		
		
		// If stored version does not match DB_VERSION we need to upgrade
		if(!version.equals(Integer.toString(DbC.DB_VERSION)))
		{
			new SchemaUpdater();
			// A stored value that is not a number makes parseInt throw NumberFormatException. As a
			// RuntimeException it reaches upgradeOrRecreate, which then rebuilds the file.
			int versionCurrent = Integer.parseInt(version);			
			
			// Upgrade schema to current version
			for(int i=versionCurrent;i<DbC.DB_VERSION;i++ )
			{
				// Each pass runs the step that leads to the next version: stored "5" with
				// DB_VERSION 7 runs steps 6 and 7 and stores "6", then "7". A stored version above
				// DB_VERSION makes the loop run zero times.
				int versionStep = i+1;

				// Cases are matched by value, so their order in the source does not matter.
				switch(versionStep)
				{
				//////////////////////////////////////////////////////////////////////////////////////////
				case 3:
					JavaApplication.getApp().getLogger().log("updateFromV2ToV3 - T_SETTINGS_S");
					// Settings
					Connection conn3;
					// A missing connection ends the whole migration without raising the stored
					// version, so the number stays at the last completed step.
					if((conn3 = DbTools.getConnection()) == null)
					{
						Logger.getLogger().log("updateFromV1ToV2() -> connection==NULL");
						return;
					}
					else
					{
						Statement st = null;
						try {
							st = conn3.createStatement();
							// The file name and size pair is unique with ON CONFLICT REPLACE, so a
							// second insert for the same file replaces the earlier row instead of
							// failing. JobCachedMetaReader looks rows up by this same pair.
							st.execute("CREATE TABLE " + DbC.T_SETTINGS_S +  " ( " 
									+ DbC.C_S_ID + " integer not null primary key autoincrement, "
									+ DbC.C_S_FILENAME + " text not null, "
									+ DbC.C_S_FILESIZE + " integer not null, " 
									+ DbC.C_S_XML + " text not null, "
									+ DbC.C_S_DATA + " blob not null, "
									+ "UNIQUE (" + DbC.C_S_FILENAME + "," + DbC.C_S_FILESIZE + ") " 
									+ "ON CONFLICT REPLACE" + ")"
									);
							
						} catch (Exception e) {
							JavaApplication.log(e);
							// A failed step ends the migration before the version is
							// raised, so the next start tries it again.
							return;
						} finally {
							// Only the statement is closed; the connection from DbTools is left as
							// it is for later steps.
							DbTools.close(st);
						}
					}
					break;
				case 2:
					JavaApplication.getApp().getLogger().log("updateFromV1ToV2 - T_CALIBS_C");
					// Calibrations
					Connection conn2;
					if ((conn2 = DbTools.getConnection()) == null) {
						Logger.getLogger().log("updateFromV1ToV2() -> connection==NULL");
						return;
					} else {
						Statement st2 = null;
						try {
							st2 = conn2.createStatement();
							// Calibrations are unique by name; saving an existing name replaces
							// its row.
							st2.execute("CREATE TABLE " + DbC.T_CALIBS_C + " ( " + DbC.C_C_ID
									+ " integer not null primary key autoincrement, "
									+ DbC.C_C_NAME + " varchar(255) not null, "
									+ DbC.C_C_XML + " varchar(2000) not null, "
									+ "UNIQUE (" + DbC.C_C_NAME + ") "
									+ "ON CONFLICT REPLACE" 
									+ ")");
						} catch (Exception e) {
							JavaApplication.log(e);
							return;
						} finally {
							DbTools.close(st2);
						}
					}
					break;
				case 4:
					JavaApplication.getApp().getLogger().log("updateFromV3ToV4 - T_DES");
					// Default Export Options
					Connection conn4;
					if ((conn4 = DbTools.getConnection()) == null) {
						Logger.getLogger().log("updateFromV1ToV2() -> connection==NULL");
						return;
					} else {
						Statement st4 = null;
						try {
							st4 = conn4.createStatement();
							// This table has no autoincrement, so each row's id is given by
							// whoever inserts it.
							st4.execute("CREATE TABLE " + OptDbC.T_DEFAULTEXPORTSETTINGS_DES + " ( "
									+ OptDbC.C_DES_ID + " integer not null primary key, "
									+ OptDbC.C_DES_VALUE + " varchar(2000))");
						} catch (Exception e) {
							JavaApplication.log(e);
							return;
						} finally {
							DbTools.close(st4);
						}
					}
					break;					
				case 5:
					JavaApplication.getApp().getLogger().log("updateFromV4ToV5 - T_PRESETS");
					// Presets
					Connection conn5;
					if ((conn5 = DbTools.getConnection()) == null) {
						Logger.getLogger().log("updateFromV4ToV5() -> connection==NULL");
						return;
					} else {
						Statement st5 = null;
						try {
							st5 = conn5.createStatement();
							// Presets are unique by name, and a repeated name replaces the earlier
							// row.
							st5.execute("CREATE TABLE " + DbC.T_PRESETS_P +  " ( " 
									+ DbC.C_P_ID + " integer not null primary key autoincrement, "
									+ DbC.C_P_NAME + " text not null, "
									+ DbC.C_P_XML_CHOICE + " text not null, " 
									+ DbC.C_P_XML_JOB + " text not null, "
									+ "UNIQUE (" + DbC.C_P_NAME + ") " 
									+ "ON CONFLICT REPLACE);"
									);
							
						} catch (Exception e) {
							JavaApplication.log(e);
							return;
						} finally {
							DbTools.close(st5);
						}
					}
					break;	
				case 6:
					JavaApplication.getApp().getLogger().log("updateFromV5ToV6");
					// The outcome of addColumn is not checked here, so the loop goes on and raises
					// the stored version after it.
					SchemaUpdater.addColumn(DbC.T_SETTINGS_S, DbC.C_S_THUMB, "blob");
					break;	
				case 7:
					JavaApplication.getApp().getLogger().log("updateFromV6ToV7");
					SchemaUpdater.addColumn(DbC.T_SETTINGS_S, DbC.C_S_FILEPATH, "text");
					break;	
				case 8:
					JavaApplication.getApp().getLogger().log("updateFromV7ToV8");
					SchemaUpdater.addColumn(DbC.T_SETTINGS_S, DbC.C_S_TYPE, "text");
					break;
				case 9:
					JavaApplication.getApp().getLogger().log("updateFromV8ToV9");
					SchemaUpdater.addColumn(DbC.T_SETTINGS_S, DbC.C_S_LASTSAVE, "integer");
					break;
				case 10:
					JavaApplication.getApp().getLogger().log("updateFromV9ToV10");
					SchemaUpdater.addColumn(DbC.T_SETTINGS_S, DbC.C_S_DATA_ADDITIONAL, "blob");
					break;
				case 11:
					JavaApplication.getApp().getLogger().log("updateFromV10ToV11 - T_PRESETS_P -> add additionaldata");
					SchemaUpdater.addColumn(DbC.T_PRESETS_P, DbC.C_P_GROUP, "text");
					break;
				case 12:
					JavaApplication.getApp().getLogger().log("updateFromV11ToV12 - T_IMAGES_I -> create");
					// Create Table
					Connection conn12;
					if((conn12 = DbTools.getConnection()) == null)
					{
						Logger.getLogger().log("updateFromV11ToV12() -> connection==NULL");
						return;
					}
					else
					{
						Statement st = null;
						try {
							st = conn12.createStatement();
							// No unique constraint here, so several images may share a name.
							st.execute("CREATE TABLE " + DbC.T_IMAGES_I + " (" 
									+ DbC.C_I_ID + " integer not null primary key autoincrement, "
									+ DbC.C_I_NAME + " text not null, " 
									+ DbC.C_I_TYPE + " integer not null, "
									+ DbC.C_I_FORMAT + " text not null, "
									+ DbC.C_I_DATA + " blob not null" 
									+ ");"
									);
							
						} catch (Exception e) {
							JavaApplication.log(e);
							return;
						} finally {
							DbTools.close(st);
						}
					}	
					break;
				case 13:
					JavaApplication.getApp().getLogger().log("updateFromV12ToV13");
					SchemaUpdater.addColumn(DbC.T_SETTINGS_S, DbC.C_S_META_TXT, "text");
					SchemaUpdater.addColumn(DbC.T_SETTINGS_S, DbC.C_S_META_THUMB, "blob");
					break;	
				case 14:
					JavaApplication.getApp().getLogger().log("updateFromV13ToV14");
					SchemaUpdater.addColumn(DbC.T_SETTINGS_S, DbC.C_S_META_THUMB_ORIGW, "integer");
					SchemaUpdater.addColumn(DbC.T_SETTINGS_S, DbC.C_S_META_THUMB_ORIGH, "integer");
					break;	
				case 15:
					JavaApplication.getApp().getLogger().log("updateFromV14ToV15 - T_VIDEOTNS_VT");
					// Video-Thumbnails
					Connection conn15;
					if ((conn15 = DbTools.getConnection()) == null) {
						Logger.getLogger().log("updateFromV14ToV15() -> connection==NULL");
						return;
					} else {
						Statement st15 = null;
						try {
							st15 = conn15.createStatement();
							// At most one thumbnail per settings row id and index; storing the
							// same pair again replaces it.
							st15.execute("CREATE TABLE " + DbC.T_VIDEOTNS_VT +  " ( " 
									+ DbC.C_VT_ID + " integer not null primary key autoincrement, "
									+ DbC.C_VT_INDEX + " integer not null, "
									+ DbC.C_VT_S_ID + " integer not null, " 
									+ DbC.C_VT_DATA + " blob not null, "
									+ "UNIQUE (" + DbC.C_VT_S_ID + "," + DbC.C_VT_INDEX + ") " 
									+ "ON CONFLICT REPLACE" 
									+ ");"
									);
							
						} catch (Exception e) {
							JavaApplication.log(e);
							return;
						} finally {
							DbTools.close(st15);
						}
					}
					break;
	            // A version with no step of its own, such as 1, only has its number stored.
	            default:
		            break;

				}
				// Update Db version nbr
				AppOptionsStore.getInstance().setOption(1, Integer.toString(versionStep));
			}
		} 
	}
	
	/**
	 * Held by createNewDatabase so that two threads using the same instance cannot build the file
	 * at the same time.
	 */
	private final Object dbFileLock = new Object();
	
	/**
	 * Creates the database file with its base tables if it is missing or empty.
	 */
	private void createNewDatabase() {

		synchronized (dbFileLock) {
			      	
			String dbPath = DbTools.getDbFilePath();
			
			// The file is rebuilt when it is not readable and writable, or when it exists with a
			// length of 0. An existing non-empty file is left alone.
			boolean dbFileRW = DbTools.dbFileExistsReadWrite();
			boolean dbFileCreate = !dbFileRW;
			
			if(dbFileRW)
			{
				// zero length => re-create
				dbFileCreate = (new File(dbPath).length()==0);				
			}
			
			// Create file and DB if either one of both is missing
			if(!dbFileRW || dbFileCreate)
			{
				JavaApplication.log("create db file: " + dbPath);			
				
				File dbFile = new File(dbPath);			
				// The file name is cut from the absolute path to get the directory:
				// /home/u/data/app.db gives /home/u/data/.
				String pathOnly = dbFile.getAbsolutePath().replace(dbFile.getName(), "");
				try
				{
					File dir = new File(pathOnly);
					// Failures to create the directory are ignored; a later connection failure
					// shows them instead.
					if(!dir.exists()) dir.mkdirs();
				}
				catch(Exception exc)
				{}
				
				synchronized(new LockHolder().lock) 
				{
					try			    	 
		    		{
						// Any old file, such as a zero-length one, is removed first; a failure is
						// logged and creation goes on.
						DbTools.deleteDbFile();
		    		}
		    		catch(Exception exc)
		    		{
		    			JavaApplication.log(exc);
		    		}
					
		    		// Create tables for db
					Connection conn;
					// After this block, option 1 is set to "1", so migrateSchema then runs every
					// step from 2 up to DB_VERSION on the fresh file.
					try {
						// The single writer permit from DbSync is held while tables are built; the
						// finally block gives it back even if a statement fails.
						DbSync.acquireWriter();
						if ((conn = DbTools.getConnection()) != null) {
							/*************************************************************************************
							 * General Optimization
							 *************************************************************************************/
							JavaApplication.log("setPragmaOptions");
							Statement st = null;
							try {
								st = conn.createStatement();
								// temp_store 2 keeps temporary data in memory. The page size is
								// set before any table exists because SQLite applies a new
								// page_size only to a database that is still empty.
								st.execute("PRAGMA temp_store = 2;");
								st.close();
								st = conn.createStatement();
								st.execute("PRAGMA page_size = 2048;");
							} catch (Exception e) {
								JavaApplication.log(e);
							} finally {
								DbTools.close(st);
							}

							/*************************************************************************************
							 * AppOptions
							 *************************************************************************************/
							JavaApplication.log("createTableAppOptions");
							// Create Table
							Statement ust = null;
							try {
								ust = conn.createStatement();
								// Each table has its own try block, so one failed CREATE does not
								// stop the others.
								ust.execute("CREATE TABLE " + OptDbC.T_APPOPTIONS_AO
										+ " ( " + OptDbC.C_AO_ID
										+ " integer not null primary key, "
										+ OptDbC.C_AO_VALUE
										+ " varchar(255)" + ")");
							} catch (Exception e) {
								JavaApplication.log(e);
							} finally {
								DbTools.close(ust);
							}

							/*************************************************************************************
							 * UiOptions
							 *************************************************************************************/
							JavaApplication.log("createTableUiOptions");
							// Create Table
							Statement st3 = null;
							try {
								st3 = conn.createStatement();
								st3.execute("CREATE TABLE " + OptDbC.T_UIOPTIONS_UO
										+ " ( " + OptDbC.C_UO_ID
										+ " integer not null primary key, "
										+ OptDbC.C_UO_VALUE + " varchar(255)"
										+ ")");
							} catch (Exception e) {
								JavaApplication.log(e);
							} finally {
								DbTools.close(st3);
							}

							/*************************************************************************************
							 * MiscData
							 *************************************************************************************/
							JavaApplication.log("createTableUiOptions");
							// Create Table
							Statement st6 = null;
							try {
								st6 = conn.createStatement();
								st6.execute("CREATE TABLE " + OptDbC.T_MISCDATA_MD
										+ " ( " + OptDbC.C_MD_ID
										+ " integer not null primary key, "
										+ OptDbC.C_MD_VALUE + " varchar(2000)"
										+ ")");
							} catch (Exception e) {
								JavaApplication.log(e);
							} finally {
								DbTools.close(st6);
							}
						} else {
							JavaApplication.log("createTables() -> connection==NULL");
						}
					} catch (Exception exc) 
					{
						JavaApplication.log(exc);
					}
					finally
					{
						DbSync.releaseWriter();
					}
					
					// Set version
					AppOptionsStore.getInstance().setOption(1, "1");
				}
				
				DbTools.dbFileExistsReadWrite();		
			}
		}

	}

	/**
	 * Update the schema; if that fails, delete the db file and create it anew.
	 */
	private void upgradeOrRecreate() throws Exception {
		try {
			// Only RuntimeException is caught. A migration that stops early through a missing
			// connection or a failed step returns normally and does not lead to a rebuild.
			migrateSchema();

		} catch (RuntimeException ex) {
			JavaApplication.log(ex);
			// create new db file from scratch
			JavaApplication.log("deleting and creating new db file");			
			File oldDbFile = new File(DbTools.getDbFilePath());
			// If the file cannot be deleted, the method throws and initializeDatabase goes
			// on with another path.
			boolean deleted = oldDbFile.delete();
			if(deleted)
			{
				try {
					// Errors during the rebuild are only logged. The method then returns normally,
					// and initializeDatabase judges the result by whether a connection can be had.
					this.createNewDatabase();
					migrateSchema();
				}
				catch(Exception exc)
				{
					JavaApplication.log(exc);
				}
			}
			else
			{
				// This makes initializeDatabase count the attempt and switch to a new path.
				throw new Exception("Database file is corrupt or cannot be created");
			}
		}
	}
	
	/**
	 * 
	 * Create or upgrade database and if database file not usable
	 * another one is created with different name.
	 *
	 */
	public boolean initializeDatabase()
	{
		boolean created = false;
		int attemps = 0;
		
		do
		{
			try
			{
				// if not first create call, find new empty file to write
				if(attemps > 0)
				{
					// Attempt n uses a directory next to the configured one. If the path part is
					// /home/u/data/, attempt 2 uses /home/u/data_2/ with the configured file name.
					int fileNbr = attemps; 
					
					String pathCur = FileTools.getPath(JavaApplication.getApp().getDataBasePath());
					if( pathCur.length()>0 && pathCur.endsWith(File.separator))
					{
						pathCur = pathCur.substring(0,  pathCur.length()-File.separator.length());
					}
					
					String name = pathCur+"_" +fileNbr+ File.separator +JavaApplication.getApp().getDbFileName();
					
					// The new path is set in DbTools before creation, so all later DbTools calls
					// work on this file.
					DbTools.setDbFilePath(name);					
				}
				
				//First create empty if not existing
				this.createNewDatabase();
				
				//Later also create if file damaged
				this.upgradeOrRecreate();				
								
				// The counter rises after each pass, so at most five files are tried,
				// the first one being the configured path.
				attemps++;
				Connection conn = DbTools.getConnection();
				// Success here means only that a connection could be obtained after creation and
				// migration.
				created = conn!=null;
				
				JavaApplication.log("Initializing DB file: " + DbTools.getDbFilePath() + ", success = " + created + ", attempt="+attemps);
			}
			catch(Exception exc)
			{
				JavaApplication.log(exc);
				// An exception ends this attempt; the next one tries a further file.
				attemps++;
			}
		}
		while(attemps < 5 && !created );
		
		// False after five attempts without a connection.
		return created;
	}
}
