/*
 * Connects the JavaFX application to the native library bound in AshInetWrap. init sends product
 * data, language, registry locations and key values to the library. check runs the library's
 * startup checks against the main window handle and turns the answer into a small return code. The
 * menu method builds JavaFX items from the library's menu lists, and shutDown passes the window
 * handle back on exit. check stores that handle in checkedHwnd, which menu actions and
 * AshCrashHandler read later, so a command run before check gets a null parent handle.
 */
package np.app.videoimprove.face.ash.wrap;

import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import np.app.videoimprove.face.ash.AppViFaceash;

import org.op.tools.app.AppFace;
import org.op.tools.app.IAppWrap;
import org.op.tools.app.ICrashHandler;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.AppWrapMenuFx;
import org.op.tools.logging.Logger;

public class AshAppWrap implements IAppWrap {
    
    
    /**
     * Adds the online help entry only when the current face is an AppViFaceash that enables it;
     * any other face leaves the list unchanged. The menu method calls this last, so the entry ends
     * the menu.
     */
    private void addCustomMenuEntries(List<MenuItem> items) {
        if (AppFace.get() instanceof AppViFaceash) {
            AppViFaceash ashf = (AppViFaceash) AppFace.get();
            if (ashf.isShowMenuOnlineHelp()) {
                MenuItem miOnlineHelp = new MenuItem();
                miOnlineHelp.setText( JavaApplication.getLabel("onlinehelp") );
                ImageView iv = new ImageView(new Image(ashf.getImageResource("onlinehelp.png").toExternalForm()));
                iv.setFitHeight(16);
                iv.setFitWidth(16);
                miOnlineHelp.setGraphic(iv);
                miOnlineHelp.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        AshInetWrap.theInstance.ainet_OpenWebTargetInBrowser(new WString("tutorials"));
                    }
                });
                items.add(miOnlineHelp);
            }
        }
    }

    /**
     * Returns 1 for AINET_CloseApp, 2 for AINET_RestartApplication, 0 for any other answer, and -1
     * when an exception is caught. For example, a native result of 7 comes back as 2.
     */
    public int check() {
        try {
            WinDef.HWND hw = WindowHandleTools.getNativeWindowHandle();
            Logger.getLogger().log("AshInet check: " + hw);
            // The handle is stored before the native call, so menu actions and crash reports still
            // have it if the checks throw.
            checkedHwnd = hw;

            // Maps the ash_inet check result to the application's check code
            int res = AshInetWrap.theInstance.ainet_StartAllChecks(hw);
            switch (res) {
                case AshInetWrap.AINET_CloseApp:
                    return 1;
                case AshInetWrap.AINET_RestartApplication:
                    return 2;
                default: return 0;
            }

        } catch (Exception ex) {
            Logger.getLogger().log(ex);
        }
        return -1;
    }

    /**
     * Builds one item for each entry of the given native menu type, in index order. Id
     * AINET_MID_SEPERATOR becomes a separator. Every other entry gets the native text, the id as
     * user data, and an action that runs the preparation step and then ainet_ProcessMenuItem. A
     * failure stops the loop, and the items built so far are returned.
     */
    private List<MenuItem> getAinetMenuItems(int menuType) {
        List<MenuItem> items = new ArrayList<MenuItem>();

        try {
            // The count is requested from the library again on each pass.
            for (int i = 0; i < AshInetWrap.theInstance.ainet_GetMenuItemsCount(menuType); i++) {
                final int cmdid = AshInetWrap.theInstance.ainet_GetMenuItemsID(menuType, i);

                if (cmdid == AshInetWrap.AINET_MID_SEPERATOR) {
                    items.add(new SeparatorMenuItem());
                }
                else {
                    MenuItem mi = new MenuItem();
                    WString ptr = AshInetWrap.theInstance.ainet_GetMenuItemsText(menuType, i);
                    String text = ptr.toString();
                    mi.setText(text);
                    mi.setUserData(new Integer(cmdid));
                    mi.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            prepareAshampooMenuHandling(cmdid);
                            AshInetWrap.theInstance.ainet_ProcessMenuItem(checkedHwnd, cmdid);
                        }
                    });
                    // The item is added before its icon loads, so a missing or unreadable PNG
                    // loses only the graphic and the item still appears.
                    items.add(mi);
                    try {
                        WString png = AshInetWrap.theInstance.ainet_GetMenuItemsImagePNGByID(cmdid);
                        // The library's answer is used as a file path and turned into a file URI
                        // for the JavaFX Image.
                        Image img = new Image(new File(png.toString()).toURI().toString());
                        ImageView iv = new ImageView(img);
                        mi.setGraphic(iv);
                    } catch (Throwable pnger) {
                        Logger.getLogger().log(pnger);
                    }
                }

            }
        } catch (Throwable ex) {
            Logger.getLogger().log(ex);
        }
        return items;
    }

    public WinDef.HWND getCheckedHwnd() {
        return checkedHwnd;
    }

    @Override
    public ICrashHandler getCustomCrashHandler() {
        return new AshCrashHandler();
    }    

    /**
     * Result order is the type 1 items, then the type 0 settings items, then the optional online
     * help entry. All of them sit flat in one list, and the size of each native list is logged.
     */
    public AppWrapMenuFx getMenuMyAshampoo() {
        List<MenuItem> itemsMyAsh = new ArrayList<MenuItem>();
        List<MenuItem> miMyAsh = getAinetMenuItems(AshInetWrap.AINET_MT_MYASHAMPOO);
        JavaApplication.log("Ash Menu MT_MYASHAMPOO " + miMyAsh.size());
        itemsMyAsh.addAll(miMyAsh);

        List<MenuItem> miSett = getAinetMenuItems(AshInetWrap.AINET_MT_SETTINGS);
        JavaApplication.log("Ash Menu MT_SETTINGS " + miSett.size());
        itemsMyAsh.addAll(miSett);
        
        addCustomMenuEntries(itemsMyAsh);

        return new AppWrapMenuFx(itemsMyAsh);
    }

    public void init(String baseFolder, String prodId, String prodVersion, String prodName, 
            String lang, 
            String keySecret, String keyVersion, String keyId) {
        initAshInet(baseFolder, prodId, prodVersion, prodName, lang, keySecret, keyVersion, keyId);
    }
	
    /**
     * Calls ainet_Init with AINET_API_VERSION first, then the setters, and sets up the
     * registration manager last. The registration result is only logged, so a failed setup does
     * not stop start-up.
     */
    protected void initAshInet(String baseFolder, String prodId, String prodVersion, String prodName, 
            String lang, 
            String keySecret, String keyVersion, String keyId) {
        
        lang = makeAshiLang(lang); 
        
        Logger.getLogger().log("AshInet init: " + baseFolder + ", " + prodId + ", " + prodVersion + ", " + prodName + ", " + lang);
        AshInetWrap.theInstance.ainet_Init(AshInetWrap.AINET_API_VERSION);
        AshInetWrap.theInstance.ainet_SetBaseFolder(new WString(baseFolder));
        AshInetWrap.theInstance.ainet_SetProductID(new WString(prodId));
        AshInetWrap.theInstance.ainet_SetProductVersion(new WString(prodVersion));
        AshInetWrap.theInstance.ainet_SetProductName(new WString(prodName));
        AshInetWrap.theInstance.ainet_SetProductLang(new WString(lang));
        // For publisher P and product name N the key is Software\P\N\ash_inet. It is set under
        // HKEY_LOCAL_MACHINE for the main key and under HKEY_CURRENT_USER for the user and system
        // keys.
        String key = "Software\\"+AppFace.get().getPublisher()+"\\" + prodName + "\\ash_inet";
        AshInetWrap.theInstance.ainet_SetRegistryKey(WinReg.HKEY_LOCAL_MACHINE, new WString(key));
        AshInetWrap.theInstance.ainet_SetUserRegistryKey(WinReg.HKEY_CURRENT_USER, new WString(key));
        AshInetWrap.theInstance.ainet_SetSystemRegistryKey(WinReg.HKEY_CURRENT_USER, new WString(key));
        AshInetWrap.theInstance.ainet_SetRegisterRegistryKey(WinReg.HKEY_CURRENT_USER, new WString("Software\\Microsoft"));

        // Passes key secret, key version and key id, then three names built from the product name:
        // for N these are N_FIRST_START, N_EXT_TRIAL and N_RESERVED_.
        int res = AshInetWrap.theInstance.ainet_InitRegistrationManager(new WString(keySecret), new WString(keyVersion), new WString(keyId),
                new WString(prodName + "_FIRST_START"), new WString(prodName + "_EXT_TRIAL"), new WString(prodName + "_RESERVED_"));
        Logger.getLogger().log("AshInet init result: " + res);

    }

    /**
     * Turns a Java-style locale into the form sent to the library; for example, "de_DE" becomes
     * "de-de". A null lang throws NullPointerException.
     */
    private String makeAshiLang(String lang)
    {
        return lang.toLowerCase().replace("_", "-");
    }
    
    /**
     * Only the support item needs preparation: the application log is attached to the problem
     * report before the library handles the command.
     */
    private void prepareAshampooMenuHandling(int cmdid) {
        if (cmdid == AshInetWrap.AINET_MID_ASHAMPOO_SUPPORT) {
            new AshCrashHandler().addAppLogToProblemReport();
        }
    }

    /**
     * Uses the same cached handle lookup as check. Exceptions are logged and not passed on.
     */
    public void shutDown() {
        try {
            WinDef.HWND hw = WindowHandleTools.getNativeWindowHandle();
            Logger.getLogger().log("AshInet shutDown: " + hw);
            AshInetWrap.theInstance.ainet_Shutdown(hw);            
        } catch (Exception ex) {
            Logger.getLogger().log(ex);
        }
    }

        /**
         * Parent window for native menu commands and problem reports; it stays null until check
         * has run.
         */
        private WinDef.HWND checkedHwnd = null;

}
