/*
 * Stand-in for the native ash_inet2 library (licence, registration, update and problem-report
 * service), which can't be had. It holds only the functions the program calls through JNA
 * (np.app.videoimprove.face.ash.wrap.AshInetWrap) and stands in for a licence server, so it always
 * refuses: never a full version, its all-checks call answers AINET_CloseApp (the program ends, as
 * an unlicensed copy does), no menu items, and problem reports and web targets fail.
 * Built by 003_ash's Maven build into target/native/libash_inet2.so.
 */
#include <wchar.h>

#define AINET_API_VERSION 2
#define AINET_OK 0
#define AINET_CloseApp 1
#define AINET_Error 3
#define AINET_InvalidConfiguration 5
#define AINET_MID_SEPERATOR 0

static int initialized = 0;

int ainet_Init(int apiVersion) {
	initialized = apiVersion == AINET_API_VERSION;
	return initialized ? AINET_OK : AINET_InvalidConfiguration;
}

void ainet_SetBaseFolder(const wchar_t *folderPath) { (void) folderPath; }
void ainet_SetProductID(const wchar_t *id) { (void) id; }
void ainet_SetProductName(const wchar_t *name) { (void) name; }
void ainet_SetProductVersion(const wchar_t *version) { (void) version; }
void ainet_SetProductLang(const wchar_t *lang) { (void) lang; }
void ainet_SetRegistryKey(void *root, const wchar_t *configFolder) { (void) root; (void) configFolder; }
void ainet_SetUserRegistryKey(void *root, const wchar_t *configFolder) { (void) root; (void) configFolder; }
void ainet_SetSystemRegistryKey(void *root, const wchar_t *configFolder) { (void) root; (void) configFolder; }
void ainet_SetRegisterRegistryKey(void *root, const wchar_t *configFolder) { (void) root; (void) configFolder; }

int ainet_InitRegistrationManager(const wchar_t *key, const wchar_t *keyProds, const wchar_t *firstStartKey,
		const wchar_t *resetFirstStartKey, const wchar_t *resetExtTrialKey, const wchar_t *unused) {
	(void) key; (void) keyProds; (void) firstStartKey; (void) resetFirstStartKey; (void) resetExtTrialKey; (void) unused;
	return initialized ? AINET_OK : AINET_InvalidConfiguration;
}

/* No key is ever valid and the trial has expired: every start is told to close. */
int ainet_StartAllChecks(void *hParentWnd) { (void) hParentWnd; return AINET_CloseApp; }
int ainet_RegistrationManagerIsFullVersion(void) { return 0; }

void ainet_Shutdown(void *parent) { (void) parent; initialized = 0; }

int ainet_GetMenuItemsCount(int menuType) { (void) menuType; return 0; }
int ainet_GetMenuItemsID(int menuType, int menuIndex) { (void) menuType; (void) menuIndex; return AINET_MID_SEPERATOR; }
const wchar_t *ainet_GetMenuItemsText(int menuType, int menuIndex) { (void) menuType; (void) menuIndex; return L""; }
const wchar_t *ainet_GetMenuItemsImagePNGByID(int menuId) { (void) menuId; return L""; }
int ainet_ProcessMenuItem(void *hParentWnd, int menuItemID) { (void) hParentWnd; (void) menuItemID; return AINET_Error; }
int ainet_OpenWebTargetInBrowser(const wchar_t *target) { (void) target; return 0; }

int ainet_ProblemReportClearFiles(void) { return AINET_Error; }
int ainet_ProblemReportAddFileWithAlias(const wchar_t *filePath, const wchar_t *messageToUser) {
	(void) filePath; (void) messageToUser;
	return AINET_Error;
}
int ainet_ProblemReportSend(void *hParentWnd) { (void) hParentWnd; return AINET_Error; }
