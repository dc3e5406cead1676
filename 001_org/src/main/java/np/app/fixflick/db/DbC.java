/*
 * Holds the names of the application's database tables and columns as public static fields; every
 * table name is built from TABLENAMEPREFIX, and each column name starts with its table's letter
 * code.
 */
package np.app.fixflick.db;

/**
 * Table and column names of the application database; DB_VERSION is the schema version that
 * DataBaseInitializer upgrades to.
 */
public class DbC 
{
	/**
	 * These fields are static but not final, so any code can reassign them at run time.
	 */
	public static int DB_VERSION = 15;
	
	/**
	 * Declared before the table names because static fields initialise in order: "T_" + "CALIBS"
	 * gives "T_CALIBS", while a later declaration would make every table name start with "null".
	 */
	public static String TABLENAMEPREFIX = "T_";
	
	//Camera Calibrations
	public static String T_CALIBS_C = TABLENAMEPREFIX + "CALIBS";
	/**
	 * Column names carry their table's code (C_, S_, P_, I_, VT_), so no two tables here share a
	 * column name.
	 */
	public static String C_C_ID = "C_ID";
	public static String C_C_NAME = "C_NAME";
	public static String C_C_XML = "C_XML";
	
	//Job Settings
	public static String T_SETTINGS_S = TABLENAMEPREFIX + "SETTINGS";
	public static String C_S_ID = "S_ID";
	public static String C_S_FILENAME = "S_FILENAME";
	public static String C_S_FILESIZE = "S_FILESIZE";
	public static String C_S_XML = "S_XML";
	public static String C_S_DATA = "S_DATA";
	public static String C_S_THUMB = "S_THUMB";
	public static String C_S_FILEPATH = "S_FILEPATH";
	public static String C_S_TYPE = "S_TYPE";
	public static String C_S_LASTSAVE = "S_LASTSAVE";
	public static String C_S_DATA_ADDITIONAL = "S_DATA_ADDITIONAL";
	public static String C_S_META_TXT = "S_META_TXT";
	public static String C_S_META_THUMB = "S_META_THUMB";
	public static String C_S_META_THUMB_ORIGW = "S_META_THUMB_ORIGW";
	public static String C_S_META_THUMB_ORIGH = "S_META_THUMB_ORIGH";
	
	//Presets
	public static String T_PRESETS_P = TABLENAMEPREFIX + "PRESETS";
	public static String C_P_ID = "P_ID";
	public static String C_P_NAME = "P_NAME";
	public static String C_P_XML_CHOICE = "P_XML_CHOICE";
	public static String C_P_XML_JOB = "P_XML_JOB";
	public static String C_P_GROUP = "P_GROUP";
	
	//Stored Images
	public static String T_IMAGES_I = TABLENAMEPREFIX + "IMAGES";
	public static String C_I_ID = "I_ID";
	public static String C_I_NAME = "I_NAME";
	public static String C_I_TYPE = "I_TYPE";
	public static String C_I_FORMAT = "I_FORMAT";
	public static String C_I_DATA = "I_DATA";
	
	//Video Thumbnails
	public static String T_VIDEOTNS_VT = TABLENAMEPREFIX + "VIDEOTNS";
	public static String C_VT_ID = "VT_ID";
	public static String C_VT_INDEX = "VT_INDEX";
	public static String C_VT_S_ID = "VT_S_ID";
	public static String C_VT_DATA = "VT_DATA";
}
