/*
 * Defines the integer keys of application-wide settings and binds them to the OPT_APPOPTIONS table
 * through the table and column hooks that OptionsStore uses to build its SQL. Callers fetch the
 * single shared instance with getInstance and then read or write by key, for example
 * getOption(OPT_LANG) or setOption(OPT_FIRSTRUN, true). Creating that instance runs the
 * OptionsStore constructor, so loading this class also submits the store's background writer loop.
 * Values are kept as text in the AO_VALUE column, and the typed getters parse them on the way out.
 */
package org.op.tools.db.options;

import org.op.tools.db.OptDbC;

public class AppOptionsStore extends OptionsStore 
{

	/**
	 * Each constant is the row key for the AO_ID column: getOption looks rows up with WHERE AO_ID
	 * = id, the writer stores them with INSERT OR REPLACE by that id, and the cache and
	 * pending-write maps are keyed by it as well. Two constants that share a number would
	 * therefore read and overwrite one and the same value. When adding an option, choose a number
	 * not used by any constant here.
	 */
	public static final int OPT_LICENSE_KEY          = 0;
	public static final int OPT_DB_VERSION           = 1;
	public static final int OPT_FLASH_INSTALLED      = 2;
	public static final int OPT_KEYWORD_OPTI_DA      = 3;
	public static final int OPT_KEYWORD_OPTI_PHRASE  = 4;

	public static final int OPT_USER_NAME            = 5;
	public static final int OPT_USER_PW              = 6;
	public static final int OPT_MAX_DB_SIZE_MB       = 7;
	public static final int OPT_SEARCH_LANGUAGE      = 8;

	public static final int OPT_LAST_UPDATE          = 9;
	public static final int OPT_UPDATE_STARTED       = 11;
	public static final int OPT_LAST_CLEANFETCH      = 12;
	public static final int OPT_SHOWSALES_IS         = 13;
	public static final int OPT_SHOWSALES_EL         = 14;
	public static final int OPT_SHOWSALES_GI         = 15;
	public static final int OPT_SHOWSALES_PP         = 16;
	public static final int OPT_SHOWSALES_FREE       = 17;

	public static final int OPT_AUTO_LOGIN           = 19;
	public static final int OPT_RELEASENOTESSHOWNFORVERSION = 20;
	public static final int OPT_CHECK_FOR_DEACTIVATED  = 21;
	public static final int OPT_PAYG_PW                = 30;
	public static final int OPT_LASTCHECK_COLLECTIONS  = 31;
	public static final int OPT_PAYG_BALANCE           = 32;
	public static final int OPT_LAST_RC_PRICE_UPDATE   = 33;
	public static final int OPT_REFETCH_ALL_COLLECTIONS = 34;
	public static final int OPT_SHOWSALES_WEEKEND       = 35;
	public static final int OPT_SHOWSALES_PHOTO         = 36;
	public static final int OPT_SHOWSALES_VIDEO         = 37;
	public static final int OPT_SHOWSALES_ILLUSTRATION  = 38;
	public static final int OPT_SHOWSALES_FLASH         = 39;
	public static final int OPT_SHOWSALES_AUDIO         = 40;
	public static final int OPT_GIPP_INDEPTHCHECK_LASTMONTH = 41;
	public static final int OPT_GIPP_INDEPTHCHECK_PERFORM   = 42;
	public static final int OPT_SHOWSALES_SUBS          = 43;
	public static final int OPT_CPUNOISEMODE            = 44;
	public static final int OPT_SHOWNOHINTS             = 46;
	public static final int OPT_HAS_LICENSE             = 47;
	public static final int OPT_TRIAL_START_RC2         = 48;
	public static final int OPT_OCL_INIT_UNFINISHED     = 51;
	public static final int OPT_OCL_DISABLE             = 52;
	public static final int OPT_APP_STARTED_NOT_CLOSED  = 53;
	public static final int OPT_NOISEWARNING_SHOWN      = 54;
	public static final int OPT_LANG                    = 55;

	public static final int OPT_LAST_OPEN_PATH          = 56;
	public static final int OPT_EXEC_COUNT              = 570;
	public static final int OPT_JOBS_COUNT_V            = 58;
	public static final int OPT_JOBS_COUNT_P            = 59;
	public static final int OPT_REVIEW_REQUESTED        = 60;
	public static final int OPT_HAS_LICENSE_PROMO_VERSION = 62;
	public static final int OPT_LAST_SAVE_PATH1         = 63;
	public static final int OPT_DBLOG                   = 64;
	public static final int OPT_DISABLEDCAMS            = 65;
	public static final int OPT_OUT_FOLDER              = 67;
	public static final int OPT_TRIAL_START_LOCAL       = 68;
	public static final int OPT_CONTACT_NAME            = 69;
	public static final int OPT_CONTACT_MAIL            = 70;
	public static final int OPT_TUTORIAL_SHOWN          = 71;
	public static final int OPT_TUTORIAL_SHOWN_VER      = 72;
	public static final int OPT_FIRSTRUN                = 73;
	public static final int OPT_FILTWRAP_SELECTION_BASE = 74;
	public static final int OPT_FILTWRAP_SELECTION_SECTION = 75;
	public static final int OPT_LAST_OPEN_PATH_2 = 76;
	public static final int OPT_CUSTOM_COLOR_HIST = 77;
	public static final int OPT_LAST_OPEN_PATH_3 = 78;
	public static final int OPT_HARDWARE_DECODE = 79;
	public static final int OPT_VIDEO_ZOOM = 80;
	//-----------------------------------------------------------------------
	public static AppOptionsStore getInstance(){
		return instance;
	}
	/**
	 * Created eagerly during class initialization, which runs the OptionsStore constructor and
	 * hands its writer loop to the executor obtained under this class's name.
	 */
	private static AppOptionsStore instance = new AppOptionsStore();
	/**
	 * Private so that no second store, with its own cache and writer, can exist for this table; a
	 * second store's cache would not see values written through the first.
	 */
	private AppOptionsStore(){
	}
	
	/**
	 * These three overrides supply identifiers that OptionsStore concatenates directly into its
	 * SELECT and INSERT OR REPLACE statements, so they must name real columns of one table.
	 */
	@Override
	public String getIdColName() {
		return OptDbC.C_AO_ID;
	}

	@Override
	public String getTableName() {
		return OptDbC.T_APPOPTIONS_AO;
	}

	@Override
	public String getValColName() {
		return OptDbC.C_AO_VALUE;
	}
}
