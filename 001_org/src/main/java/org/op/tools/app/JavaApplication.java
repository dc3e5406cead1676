/*
 * Abstract base of the desktop application, which the rest of the program reaches through the
 * static getApp instance. Constructing a subclass registers it, creates the logger, and then runs
 * the hooks loadProperties, initMisc and initStringMap in that order, logging the version line in
 * between. The static log helpers and labels go through that instance. The single-instance check,
 * exception handler and wrapper start are separate calls left to the caller.
 */
package org.op.tools.app;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.swing.UIManager;

import org.op.tools.app.license.BasicLicenseManager;
import org.op.tools.app.undo.UndoRedoStack;
import org.op.tools.files.FileTools;
import org.op.tools.logging.Logger;
import org.op.tools.misc.JustOneLock;
import org.op.tools.misc.StringTools;
import org.op.tools.os.OsTools;

public abstract class JavaApplication
{
	/**
	 * Initialized when the class loads, before any constructor runs, so the face is chosen from
	 * the JVM parameter regardless of which application subclass is built.
	 */
	public static AppFace FACE = AppFace.get();

	public static final String STR_ID_URL_ERROR = "urlerror";
	public static final String STR_ID_URL_HOMEPAGE = "urlhomepage";
	public static final String STR_ID_URL_FEEDBACK = "urlfeedback";
	public static final String STR_ID_URL_CONTACTUS = "urlcontactus";
	public static final String STR_ID_URL_LICCHECK = "urllicensecheck";
	public static final String STR_ID_URL_TRIALCHECK = "urltrialcheck";
	public static final String STR_ID_URL_LPL = "urllpl";

	public static final String SETTING_TNSIZE = "tns";

	/**
	 * Set by the constructor. getApp returns null until the first construction, and a later
	 * construction replaces the instance.
	 */
	private static JavaApplication instance = null;

	public static JavaApplication getApp()
	{
		return instance;
	}
	
	/**
	 * Needs a constructed application with a label provider, otherwise it throws
	 * NullPointerException.
	 */
	public static String getLabel(String id)
	{
		return JavaApplication.getApp().getLabelProvider().getLabel(id);
	}
	
	/**
	 * Filled by initStringMap. getString returns null for any key not put there.
	 */
	public HashMap<String, String> stringMap = new HashMap<>();


	protected final UndoRedoStack undoRedo = new UndoRedoStack();

	protected Logger logger;
	public boolean isPreventClose = false;
	
	public static void log(String msg)
	{
		// Messages logged before the application and its logger exist are silently dropped.
		if (getApp()==null || getApp().getLogger()==null)
		{
			return;
		}
		getApp().getLogger().log(msg);
	}

	public static void log(Throwable ex)
	{
		if (getApp()==null || getApp().getLogger()==null)
		{
			return;
		}
		
		ex.printStackTrace();
		getApp().getLogger().log(ex);
	}
	
	public JavaApplication()
	{
		instance = this;
		logger = new Logger();

		// loadProperties must run before the version line because getFullVersionInfo reads
		// getAppDesc. These hooks run inside the base constructor, before the subclass field
		// initializers have run.
		loadProperties();
		
		logger.log(getFullVersionInfo()+StringTools.BR+StringTools.BR);
		
		initMisc();
		initStringMap();
	}
	
	public void checkRunningInstance()
	{
		// The lock is keyed by the app name. If another instance holds it, this process shows an
		// error and exits with status 1.
		JustOneLock lock = new JustOneLock(getAppDesc().appName);
		if (lock.isAppActive())
		{
			showRunningInstanceError();
			System.exit(1);
		}
		
		// The hook is registered only when this process continues, and it runs onShutDown as the
		// JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
		    @Override
		    public final void run()
		    {
		    	onShutDown();
		    }
		});
	}
	
	public String getAboutDialogText()
	{
		return getFace().getAboutDialogText();
	}

	public abstract AppDescriptor getAppDesc();

	public abstract URL getAppIconUrl();
	
	public abstract String getAppLanguage();
	
	public abstract String[] getAppLicensingNames();
	
	public String getCurrentJarPath()
	{
		try
		{
			// Resolves the jar file or classes directory that holds this class. On failure the
			// error is logged and null is returned.
			return new File(JavaApplication.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath()).getAbsolutePath();
		}
		catch (Exception e)
		{
			JavaApplication.log(e);
		}
		
		return null;
	}
	
	public abstract String getDataBasePath();
	public abstract String getDbFileName();


	public final AppFace getFace()
	{
		return FACE;
	}

	public String getFullVersionInfo()
	{
		AppDescriptor desc = getAppDesc();
		// Produces "<name> v<version> (<edition>), Java <version> (<bits>bit), <os name> <os
		// version>", leaving out the edition part when it is empty.
		String s = desc.appName + " v"+desc.appVersion;
		
		if (!StringTools.isEmpty(desc.edition))
		{
			s = s + " (" + desc.edition +")";
		}
		
		s = s + ", ";
		
		s = s+"Java "+System.getProperty("java.version")+" ("+System.getProperty("sun.arch.data.model")+"bit), ";
		
		s = s+System.getProperty("os.name")+" "+System.getProperty("os.version");
		
		return s;
	}
	
	public abstract ILabelProvider getLabelProvider();

	
	public abstract int getLicenseLevel();
	
	public abstract BasicLicenseManager getLicenseManager();

	public Logger getLogger()
	{
		return logger;
	}

	public List<String> getPreviousNames()
	{
		return null;
	}
	
	public String getProductName()
	{
		AppDescriptor desc = getAppDesc();
		// Keeps only the first character of the version, so "3.2" gives "v3" but "12.0" gives
		// "v1". An empty version throws.
		return desc.appName + " v" + desc.appVersion.substring(0,1);
	}

	public abstract String getPropertyString(String key);

	public abstract int getSettingInt(String key);
	
	public String getString(String key)
	{
		return stringMap.get(key);
	}

	public UndoRedoStack getUndoRedo()
	{
		return undoRedo;
	}
	
	public abstract String[] getWebLinks();

	public void handleUncaughtException(Throwable ex)
	{
		log(ex);
		getApp().getLogger().finish();
		
		showUncaughtErrorMessage(ex);
	}
	
	public void initAppWrap()
	{
		String path = getCurrentJarPath();
		String lang = getAppLanguage();
		
		// A bare language code is doubled into a pair, so "de" becomes "de-de". Codes that already
		// contain "-" or "_" pass through unchanged.
		if (lang.indexOf("-")<0 &&  lang.indexOf("_")<0)
		{
			lang = lang + "-"+ lang;
		}

		File jarFile = new File(path);
		// A jar file path is reduced with FileTools.getPath, while a classes directory is passed
		// on as is.
		if (!jarFile.isDirectory())
		{
			path = FileTools.getPath(path);
		}
		getFace().initAppWrap(this, lang,path);
	}
	
	protected abstract void initMisc();
	
	public abstract void initStringMap();

	public void initUncaughtExceptionHandler()
	{
		final Thread.UncaughtExceptionHandler customHandler = new Thread.UncaughtExceptionHandler()
		{
		    @Override
		    public final void uncaughtException(Thread t, Throwable e)
		    {
		    	handleUncaughtException(e);
		    }
		};
		
		// The handler is installed as the default for all threads and also on the calling thread,
		// replacing any handler set there before.
		Thread.setDefaultUncaughtExceptionHandler(customHandler);
		Thread.currentThread().setUncaughtExceptionHandler(customHandler);
	}
	
	public boolean isBetaVersion()
	{
		String ver = getAppDesc().appVersion.toLowerCase();
		// The match ignores case: a version ending in "b" or containing "beta" counts as beta.
		return ver.endsWith("b")||ver.contains("beta");
	}
	
	public abstract boolean isPropertyContains(String key, String value);
	
	protected abstract void loadProperties();
	
	public void logMachineDetails()
	{
		try
		{
			// These environment variables exist on Windows, and elsewhere they log "null". Any
			// exception here is ignored.
			log("CPU: "+System.getenv("PROCESSOR_IDENTIFIER"));
			log("CPU Arch: "+System.getenv("PROCESSOR_ARCHITECTURE"));
			log("Cores: "+OsTools.getProcessors());
			log("RAM: "+OsTools.getRAMMb()+"MB");
		}
		catch (Exception e)
		{
		}
	}
	
	public abstract void onShutDown();
	
	protected abstract void setCustomLookAndFeel() throws Exception;
	
	public void setLookAndFeel(boolean activated)
	{
		try
		{
			// True selects the platform's system look and feel, and false selects the subclass's
			// custom one. A failure in either case is only logged.
			if (activated)
			{
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

			}
			else
			{
				setCustomLookAndFeel();
			}
		} 
		catch (Exception e)
		{
			log("Unable to load native look and feel: "+e.getMessage());
		}
	}
	
	public void setPreventClose(boolean b)
	{
		isPreventClose = b;
	}

	protected abstract void showRunningInstanceError();
	
	protected abstract void showUncaughtErrorMessage(Throwable ex);
}
