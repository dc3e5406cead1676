/*
 * Declares the JNA binding to the native library ash_inet2. Each method calls the exported
 * function of the same name, and theInstance is the one loaded proxy that the package calls. The
 * constants hold the API version for ainet_Init, the int result codes, update-check flag bits,
 * menu types and item ids, and value sets for shareware type, update type, license state and key
 * access.
 */
package np.app.videoimprove.face.ash.wrap;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinReg;

public interface AshInetWrap extends Library {
    /**
     * Loaded once, when the interface is initialised; if the library cannot be found, that
     * initialisation fails.
     */
    AshInetWrap theInstance = (AshInetWrap)Native.loadLibrary("ash_inet2", AshInetWrap.class);

    void ainet_SetBaseFolder (WString folderPath);
    void ainet_SetProductID (WString id);
    void ainet_SetProductName (WString name);
    void ainet_SetProductVersion (WString version);
    void ainet_SetProductLang (WString lang);
    void ainet_SetProductLangLCID (int lcid);
    void ainet_SetProductEdition (WString edition);
    void ainet_SetOption (int option, boolean onTrueOffFalse);
    void ainet_SetProductFile (WString filePath);
    void ainet_SetOnCloseApplicationCallback (Pointer fncCallback, Pointer pUserData);
    void ainet_SetRegistryKey (WinReg.HKEY root, WString configFolder);
    void ainet_SetUserRegistryKey (WinReg.HKEY root, WString configFolder);
    void ainet_SetSystemRegistryKey (WinReg.HKEY root, WString configFolder);
    void ainet_SetRegisterRegistryKey (WinReg.HKEY root, WString configFolder);
    void ainet_SetFile (WString filePath);
    void ainet_SetUserFile (WString filePath);
    void ainet_SetSystemFile (WString filePath);
    void ainet_SetRegisterFile (WString filePath);
    /**
     * AshAppWrap calls this with AINET_API_VERSION before any setter.
     */
    int ainet_Init (int apiVersion);
    void ainet_Destroy ();
    void ainet_Shutdown (WinDef.HWND parent);
    int ainet_GetProductRevision ();
    WString ainet_GetProductDisplayVersion (WString version);
    /**
     * Menu entries are addressed by a menu type and a zero-based index below
     * ainet_GetMenuItemsCount for that type. The id returned here is what ainet_ProcessMenuItem
     * and ainet_GetMenuItemsImagePNGByID take.
     */
    int ainet_GetMenuItemsID (int menuType, int menuIndex);
    int ainet_GetMenuItemsCount (int menuType);
    WString ainet_GetMenuItemsText (int menuType, int menuIndex);
    void ainet_FreeWString (WString str);
    void ainet_FreeWideWString (WString str);
    void ainet_StartInfoChannelsConfig (WinDef.HWND hParentWnd);
    int ainet_StartManualUpdateCheck (WinDef.HWND hParentWnd);
    int ainet_StartManualUpdateCheckFlags (WinDef.HWND hParentWnd, int checkFlags);
    int ainet_StartManualUpgradeCheck (WinDef.HWND hParentWnd);
    int ainet_StartManualUpgradeCheckFlags (WinDef.HWND hParentWnd, int checkFlags);
    int ainet_ProcessMenuItem (WinDef.HWND hParentWnd, int menuItemID);
    WString ainet_GetMenuItemsImagePNG (int menuType, int menuIndex);
    WString ainet_GetMenuItemsImagePNGByID (int menuId);
    
    
    /**
     * AshAppWrap compares the result with AINET_CloseApp and AINET_RestartApplication.
     */
    int ainet_StartAllChecks (WinDef.HWND hParentWnd);

    int ainet_ProblemReportClearFiles ();
    int ainet_ProblemReportAddFileWithAlias (WString filePath, WString messageToUser);
    int ainet_ProblemReportAddFile (WString filePath);
    int ainet_ProblemReportAddTextInMemory (WString text, WString messageToUser);
    /**
     * Under JNA's default name mapping both overloads call the same exported function, one with
     * and one without a parent window; AshCrashHandler uses the handle form.
     */
    int ainet_ProblemReportSend ();
    int ainet_ProblemReportSend (WinDef.HWND hParentWnd);
    
    int ainet_CrashReportSend (WinDef.HWND hParentWnd);
    
    int ainet_CanContactSupport (WinDef.HWND hParentWnd);

    boolean ainet_OpenLinkTargetInBrowser(WString target, WString extrainfo1, WString extrainfo2, WString extrainfo3, WString extrainfo4, WString extrainfo5);
    
    /**
     * The online help menu entry passes the fixed target "tutorials" here.
     */
    boolean ainet_OpenWebTargetInBrowser(WString target);

    WString ainet_MakeLinkTargetURLFromTarget(WString target, WString lang);

    WString ainet_MakeLinkTargetURL(WString target, WString lang, WString extrainfo1, WString extrainfo2, WString extrainfo3, WString extrainfo4);

    int ainet_RegistrationManagerStartAllChecks(WinDef.HWND hParentWnd);

    boolean ainet_RegistrationManagerDoStartupCheck(boolean firstStart);

    void ainet_RegistrationManagerUpdate();

    boolean ainet_RegistrationManagerIsFullVersion();

    boolean ainet_RegistrationManagerHasExpired();

    boolean ainet_RegistrationManagerIsFirstStart();

    int ainet_RegistrationManagerGetTrialDaysLeft();

    int ainet_RegistrationManagerGetFullDaysLeft();

    WString ainet_RegistrationManagerGetKey();

    boolean ainet_RegistrationManagerProcessKey(WString keyCandidate);

    boolean ainet_RegistrationManagerIsTrialPeriodExtended();

    int ainet_RegistrationManagerGetLicenseState();

    int ainet_RegistrationManagerGetSharewareType();

    int ainet_RegistrationManagerGetUpdateType();

    boolean ainet_RegistrationManagerIsUpgradeAvailable();
 
    WString ainet_RegistrationManagerGetUpgradeName();

    int ainet_RegistrationManagerGetUpgradeType();

    WString ainet_RegistrationManagerGetUpgradeCommandText();

    void ainet_RegistrationManagerSetUpgradeName(WString upgradeName);

    WString ainet_RegistrationManagerGetEdition();

    boolean ainet_RegistrationManagerIsKeyValid(WString keyCandidate);

    /**
     * AshAppWrap fills these six positions with key secret, key version and key id, then with
     * names built from the product name plus _FIRST_START, _EXT_TRIAL and _RESERVED_.
     */
    int ainet_InitRegistrationManager(WString key, WString keyProds, WString firstStartKey, WString resetFirstStartKey,
                                              WString resetExtTrialKey, WString unused);

    void ainet_RegistrationManagerSetLicenseCheck(boolean enabled);    
    
            
    final static int AINET_API_VERSION = 2;

    // result codes
    final static int AINET_OK = 0;

    /**
     * AshAppWrap.check returns 1 when ainet_StartAllChecks gives this code.
     */
    final static int AINET_CloseApp = 1;

    final static int AINET_NothingToDo = 2;

    final static int AINET_Error = 3;

    final static int AINET_Aborted = 4;

    final static int AINET_InvalidConfiguration = 5;

    final static int AINET_NoLangPack = 6;

    /**
     * AshAppWrap.check maps this to 2; any other result that is not AINET_CloseApp maps to 0.
     */
    final static int AINET_RestartApplication = 7;

    /**
     * AINET_TRUE and AINET_FALSE continue the result numbering at 8 and 9, so they differ from
     * every other result code.
     */
    final static int AINET_TRUE = 8;

    final static int AINET_FALSE = 9;

    /**
     * Each update flag is a single bit, so several can be combined with | in the checkFlags
     * argument of the StartManual...Flags functions.
     */
    final static int AINET_UM_IncludeBlockedUpdates = 1;

    final static int AINET_UM_GiveCheckFeedback = 2;

    final static int AINET_UM_AutoInstallByDefault = 8;

    final static int AINET_UM_WaitForInstallByDefault = 16;

    final static int AINET_UM_ExcludeInfoChannelConfig = 32;

    final static int AINET_UM_NoRemindLater = 64;

    final static int AINET_UM_NoUpdateBlocking = 128;

    final static int AINET_UM_IgnoreUpdates = 256;

    final static int AINET_UM_IgnoreSuccessors = 512;

    final static int AINET_UM_IgnoreDelay = 1024;

    final static int AINET_UM_Silent = 2048;

    /**
     * As bits, 1217 is 1024 + 128 + 64 + 1, the values of AINET_UM_IgnoreDelay,
     * AINET_UM_NoUpdateBlocking, AINET_UM_NoRemindLater and AINET_UM_IncludeBlockedUpdates.
     */
    final static int AINET_UM_ManualProgramUpdateCheck = 1217;

    final static int AINET_OP_USE_SETTINGS_DIALOG = 1;

    // menu types
     final static int AINET_MT_SETTINGS = 0;
     /**
      * AshAppWrap requests type 1 and then type 0 for its menu.
      */
     final static int AINET_MT_MYASHAMPOO = 1;
     final static int AINET_MT_HELP = 2;

    // menu item ids
     final static int AINET_MID_SEPERATOR = 0;
     /**
      * AshAppWrap turns id 0 into a separator, and before processing id 9 it attaches the
      * application log.
      */
     final static int AINET_MID_SETTINGS_SERVICE_CHANNEL = 1;
     final static int AINET_MID_INET_BUY = 2;
     final static int AINET_MID_INET_TELLAFRIEND = 3;
     final static int AINET_MID_INET_MYASHAMPOO = 4;
     final static int AINET_MID_TODAYS_OFFERS = 5;
     final static int AINET_MID_NEWSLETTER = 6;
     final static int AINET_MID_ASHAMPOO_HOMEPAGE = 7;
     final static int AINET_MID_ASHAMPOO_PRODUCTS = 8;
     final static int AINET_MID_ASHAMPOO_SUPPORT = 9;
     final static int AINET_MID_ASHAMPOO_ONLINE_UPGRADES = 10;
     final static int AINET_MID_ASHAMPOO_ONLINE_UPDATES = 11;
     final static int AINET_MID_INET_REGISTER = 12;

    // shareware types
     final static int AINET_SW_10Plus20 = 0;
     final static int AINET_SW_10PlusVNR = 1;
     final static int AINET_SW_10Plus30 = 2;
     final static int AINET_SW_Free = 3;

    // update types
     final static int AINET_UT_Disabled = 0;
     final static int AINET_UT_Link = 1;
     final static int AINET_UT_AshInet = 2;
     final static int AINET_UT_UpdateAuto = 3;

    // license states
     final static int AINET_LS_Unknown = 0;
     final static int AINET_LS_Valid = 1;
     final static int AINET_LS_Invalid = 2;
     final static int AINET_LS_Error = 3;

    // custom key access options
     final static int AINET_AC_AccessRead = 1;
     /**
      * Read and write are separate bits, so 3, which is 1 | 2, is AccessReadWrite.
      */
     final static int AINET_AC_AccessWrite = 2;
     final static int AINET_AC_AccessReadWrite = 3;

    
}
