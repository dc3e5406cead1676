/*
 * Base for JavaFX applications: the constructor prepares temp files, database, labels, exception
 * handling, logger and properties in a fixed order. The running app then gets CSS URLs, property
 * lookups, UI scale and screen-size checks from it. CSS selection depends on uiScale, which
 * initMisc measures per operating system. Before initMisc runs, uiScale is 0, so
 * isScreenResHdOrSmaller reports true. Close requests go through closeHandler once
 * installCloseEventHandler is called on a stage, and uncaught errors are posted to the FX thread
 * through UncaughtErrorRunnable.
 */
package org.op.tools.fx;

import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.op.tools.app.AppFace;
import org.op.tools.app.ILabelProvider;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.files.FileTools;
import org.op.tools.fx.dialogs.TutorialCarouselDialog;
import org.op.tools.misc.StringTools;
import org.op.tools.os.OsTools;

/** JavaFx application abstract base class. Contains helper methods which can be useful for all JavaFx applications.*/
public abstract class JavaFxApplication extends JavaApplication
{ public static boolean TESTRUN = false;

  protected FxBundleLabelProvider fxLabelProv=null;
  /**
   * Filled by loadProperties; if loading fails it stays an empty set, and every getProperty*
   * lookup then gives its fallback.
   */
  protected Properties properties;


  public abstract String getPropertiesFile();
  public abstract void initDatabase ();
  public abstract Application getLauncher();
  public abstract List<Image> getTutorialImages ();
  public abstract Pane getOverlayPane();
  public abstract String getLoggerPath();
  public abstract Image[] getAppIconsMultiSize();

  public abstract Stage getMainStage();
  protected void setCustomLookAndFeel() throws Exception { }
  public int getSettingInt(String settingKey) { return 0; }


  /**
   * Subclass overrides such as initDatabase, getLoggerPath and getPropertiesFile run inside this
   * constructor, before the subclass's own field initializers and constructor body, so they must
   * not rely on subclass instance fields. The logger is set up before loadProperties so that a
   * failed load can be logged.
   */
  public JavaFxApplication()
  { FileTools.deleteOldTempFiles(getAppDesc().folderName);
    initDatabase();
    fxLabelProv = new FxBundleLabelProvider();
    initUncaughtExceptionHandler();
    initLogger();
    loadProperties();
    logMachineDetails();
  }

    @Override
  public void initUncaughtExceptionHandler ()
  { super.initUncaughtExceptionHandler(); // Default handler
    // Sets the handler only on the thread running this constructor; UncaughtThreadHandler just
    // logs, so errors on this thread do not reach the error dialog path.
    Thread.currentThread().setUncaughtExceptionHandler(new UncaughtThreadHandler());
  }

    @Override
    public ILabelProvider getLabelProvider ()
    { return fxLabelProv; }

    /** Returns the URLs of the application's CSS files.*/
    public final List<String> getCssFiles()
    { List<String> props = new ArrayList<>();


      // Order of the result is base CSS, app CSS, the OS file, then any low-resolution files. Each
      // named resource must exist on the class path, since getResource returns null for a missing
      // one and toExternalForm then throws.
      for (String cssFileApp : getCssFilesApp()) {
        props.add(this.getClass().getResource(cssFileApp).toExternalForm());
      }

      props.add(this.getClass().getResource(getFace().getCssFileOs()).toExternalForm());

    String resoUrl = "";
      String[] cssReso;
      // Low-resolution extras are added only outside test runs and when usable width times uiScale
      // is at most 1920; loResCssLogged limits the log line to once per instance.
      if (!TESTRUN && isScreenResHdOrSmaller())
      { if (!loResCssLogged)
        { loResCssLogged = true;
          log("Adding LoRes CSS");
        }
        cssReso = getFace().getCssFileResolutionFileName();
      }
      else
      { cssReso = new String[] {};
      }
      for (String reso : cssReso)
      { if (reso != null && reso.length() > 0)
          resoUrl = this.getClass().getResource(reso).toExternalForm();

        props.add(resoUrl);
      }
      return props;
    }
        private boolean loResCssLogged = false;
        protected final List<String> getCssFilesApp()
        { List<String> props = new ArrayList<>();
          props.add(getFace().getCssFileBase());
          props.add(getFace().getCssFileApp());
          return props;
        }

      /**
       * Any failure gives the empty string, including a name absent from the file, where
       * getProperty returns null and trim throws.
       */
      public String  getPropertyString (String propertyName)
      { try {
              return properties.getProperty(propertyName).trim();
            }
        catch (Exception e) { /*ignore*/ return ""; }
      }

      /**
       * Only "true" in any letter case gives true; a missing name gives "" and thus false.
       */
      public boolean getPropertyBool  (String propertyName)
      { try {
              return Boolean.parseBoolean(getPropertyString(propertyName).toLowerCase());
            }
        catch (Exception e) { /*ignore*/ return false; }
      }

      /**
       * Substring test on the trimmed value; for a missing name the value is "", which matches
       * only an empty search text.
       */
      public boolean isPropertyContains (String propertyName, String contains)
      { try {
              if (getPropertyString(propertyName).indexOf (contains) >=0) return (true);
              return false;
            }
        catch (Exception e) { /*ignore*/ return false; }
      }


      /**
       * The name is resolved relative to this class's package unless it starts with a slash; a
       * missing resource makes load throw, which is logged and leaves properties empty.
       */
      protected void loadProperties ()
      { try {
              properties = new Properties();
              String      propsName = getPropertiesFile();
              InputStream propsStream  = this.getClass().getResourceAsStream(propsName);
              properties.load(propsStream);
              propsStream.close();
            }
        catch (Exception ex)
        { log(ex); }
      }


      @Override
      public String getDbFileName() { return getAppDesc().dbFile; }

    @Override
  public URL getAppIconUrl ()
  { return AppFace.get().getImageResource(getAppDesc().appIcon); }

    public Image getAppIcon  ()
    { String imgResourceUri = getAppIconUrl().toExternalForm();
      return new Image(imgResourceUri);
    }

      /**
       * Log files get the app name plus "_log" as prefix and are written under the subclass's
       * logger path.
       */
      protected void initLogger ()
      { getLogger().setFilenamePrefix(getAppDesc().appName+"_log");
        getLogger().setLogPath       (getLoggerPath());
      }


  @Override
  protected void initMisc ()
  {  if (TESTRUN) return;
     try {
          // On Windows the scale is the AWT screen width divided by the JavaFX visual width, e.g.
          // 2880 / 1920 = 1.5; on other systems the primary screen's output scale is used.
          if (OsTools.isOsWindows())
          { double dispWidthAwt = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
            double dispWidthFx  = Screen.getPrimary().getVisualBounds().getWidth();
            uiScale             = dispWidthAwt / dispWidthFx ;
            log ("Windows UI scale: "+StringTools.toString(uiScale,2)+" (awt:"+dispWidthAwt+", fx:"+dispWidthFx+")");
          }
          else if (OsTools.isOsMac())
          { uiScale     = Screen.getPrimary().getOutputScaleX();
            log ("OSX UI scale: "+uiScale);
          }
          else
            uiScale = Screen.getPrimary().getOutputScaleX();
        }
    catch (Exception ex)
    { log (ex);
      // Any failure while measuring falls back to a scale of 1.
      uiScale = 1.0;
    }
  }
  /**
   * Stays 0 in test runs, which makes isScreenResHdOrSmaller report true.
   */
  private double uiScale;

  public double getUiScale ()
  { return uiScale; }

  /**
   * Multiplies usable JavaFX width by uiScale: 1280 at scale 1.5 gives 1920 and counts as HD or
   * smaller, 2560 at 1.0 does not. A failure also answers true.
   */
  public boolean isScreenResHdOrSmaller()
  { try {
             double width = Screen.getPrimary().getVisualBounds().getWidth()*getUiScale();
             if (width <= 1920) return (true);
             return (false);
          }
    catch (Exception ignore)
    {
    }
    return (true);
  }
  public void setCursor (Cursor cursor)
  { if (getMainStage() != null && getMainStage().getScene() != null)
      getMainStage().getScene().setCursor(cursor);
  }

  /**
   * The error can arrive on any thread, so the dialog is posted to the FX application thread.
   */
  @Override
  protected void showUncaughtErrorMessage(Throwable t)
  { Platform.runLater(new UncaughtErrorRunnable(t));
  }

  @Override
  protected void showRunningInstanceError ()
  { String appName = getAppDesc().appName;
    FxDialogs.exceptionInRealDialog(new Exception(appName+" "+getLabel("cerrrunning")), false,false);
  }

  //-----------------------------------------------------------------------------------------------------------------//
  //  C l o s e F r a m e    H a n d l i n g                                                                           //
  //-----------------------------------------------------------------------------------------------------------------//
  private final EventHandler<WindowEvent> closeHandler = new EventHandler<WindowEvent>()
  { @Override
    public final void handle (final WindowEvent windowEvent)
    {
        // Without prevent-close the request proceeds; otherwise it is held, and the yes/no
        // dialog's answer reaches CloseConfirmHandler later.
        log ("confirmClose(), prevent="+isPreventClose+", event:"+windowEvent);
        if (!isPreventClose) return;
        windowEvent.consume();

        FxDialogs.yesNo(getLabel("areyousure"), getLabel("quitnowsure"),
                        new CloseConfirmHandler(windowEvent));
    }
  };
  /**
   * Must be called for each stage whose closing should be confirmed; it replaces any close-request
   * handler already set on that stage.
   */
  public void installCloseEventHandler (Stage stage)
  { stage.setOnCloseRequest(closeHandler);
  }

  //-----------------------------------------------------------------------------------------------------------------//
  //  T u t o r i a l                                                                                                //
  //-----------------------------------------------------------------------------------------------------------------//
  public void showTutorial(boolean force)
  { String lastTutorialShownVersion = String.valueOf(AppOptionsStore.getInstance().getOption(72));
    // The stored option is compared as text with the current version, so the tutorial shows once
    // per new app version unless force is set.
    if (force || !lastTutorialShownVersion.equals(getAppDesc().appVersion))
    { List<Image> images = getTutorialImages();
      if (images != null && images.size() > 0)
      { AppOptionsStore.getInstance().setOption (72, getAppDesc().appVersion);
        TutorialCarouselDialog.show(getMainStage(), images, getLabel("tuttitle"));
      }
    }
  }
  public boolean hasTutorialImages ()
  { List<Image> images = getTutorialImages();
    if (images != null && images.size() > 0)
      return (true);
    return (false);
  }
  //-----------------------------------------------------------------------------------------------------------------//
}
