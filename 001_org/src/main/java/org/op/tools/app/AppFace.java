/*
 * Defines the replaceable look and resource set of the application. A single process-wide instance
 * is chosen by class name from a JVM parameter, and it supplies CSS, images, FXML paths, features,
 * licensing and wrapper objects. Subclasses provide the folder lists, and the concrete lookup
 * methods here probe those folders in order and return the first match. initAppWrap joins this
 * face's wrapper and key info with the application descriptor.
 */
package org.op.tools.app;

import java.io.InputStream;
import java.net.URL;

import javafx.scene.image.Image;

import org.op.tools.app.license2.ILicenseChecker;
import org.op.tools.general.InstanceByName;
import org.op.tools.logging.Logger;
import org.op.tools.os.JvmTools;
import org.op.tools.os.OsTools;

public abstract class AppFace
{
	public static final int SCENE_MIN_WIDTH_ASH = 900;
	public static final int SCENE_MIN_HEIGHT_ASH = 600;
	
	private static AppFace instance = null;
	/**
	 * The instance is created on the first call only, and later calls return it unchanged. When
	 * -Dlqd.opt.face is missing or blank, the default class named below is loaded instead.
	 */
	public static AppFace get()
	{
		if (instance==null)
		{
			JvmTools jvm = new JvmTools();
			String fsName = jvm.getParamVal("-Dlqd.opt.face");
			Logger.getLogger().log("-Dlqd.opt.face = "+fsName);

			if (!(fsName!=null && fsName.trim().length()>0))
			{
				Logger.getLogger().log("*** NO APPFACE SPECIFIED, USING DEFAULT: np.app.videoimprove.face.lqd.AppViFacelqd");
				fsName = "np.app.videoimprove.face.lqd.AppViFacelqd"; 
			}
			
			// The named class must be an AppFace subclass, otherwise the cast throws
			// ClassCastException.
			instance = (AppFace) InstanceByName.getInstance(fsName);
		}
		return instance;
	}

	public abstract Object getBoxImage();
	
	public abstract String[] getBundleNames();

	public abstract String[] getCssFileResolutionFileName();

	public abstract String getCssFileBase();

	public abstract String getCssFileOsMac();

	public abstract String getCssFileOsWin();

	public abstract String getCssFileApp();
	
	/**
	 * Returns the Mac CSS on Mac, the Windows CSS on Windows, and an empty string on any other
	 * system.
	 */
	public String getCssFileOs()
	{
		if (OsTools.isOsMac())
		{
			return getCssFileOsMac();
		}
		else if (OsTools.isOsWindows())
		{
			return getCssFileOsWin();
		}
		return "";
	}

	public abstract String getCustomRangeSliderSkin();
	public abstract String getCustomRangeSlider3Skin();
	
	public abstract IAppFeatures getFeatures();
	
	public abstract Image getHeaderImage();

	public abstract Image getImage(String path);
	
	public abstract AppLanguages getKnownLanguages();

	public abstract ILicenseChecker getLicenseChecker();

	public abstract String getPropFileMac();

	public abstract String getPropFileWin();
	

	public abstract Object getStageStyle();
	
	public abstract String getWatermarkBeta();

	public abstract String getWatermarkDemo();

	public abstract boolean isShowMenuOnlineHelp();

	protected abstract String[] getPathsFxml();

	protected abstract IAppCustomKeyInfo getCustomKeyInfo();

	public String getFxml(String name)
	{
		return getFxml(name, null);
	}

	/**
	 * Folders and names are joined by plain concatenation, so each base folder needs its trailing
	 * slash. For example, subfolder "sub" and name "main" give baseFolder + "sub/main.fxml".
	 * Returns null when no folder holds the file.
	 */
	public String getFxml(String name, String subfolder)
	{
		String[] basefolders = getPathsFxml();
		
		for (String baseFolder : basefolders)
		{
			String fxmlPath;
			if (subfolder==null)
			{
				fxmlPath = baseFolder+name+".fxml";
			}
			else
			{
				fxmlPath = baseFolder+subfolder+"/"+name+".fxml"; 
			}
			
			// Lookup goes through AppFace.class, so a path without a leading slash resolves
			// relative to this class's package.
			if (AppFace.class.getResource(fxmlPath)!=null)
			{
				return fxmlPath;
			}
		}
			
		return null;
	}
	
	public abstract Object getRootScene(Object root, Object glass);
	
	/**
	 * Runs the same first-match search over the image folders, returning the resource URL itself.
	 */
	public URL getImageResource(String name)
	{
		String[] basefolders = getPathsImg();
		URL resource;
		for (String baseFolder : basefolders)
		{
			String fxmlPath = baseFolder+name;
			if ((resource = AppFace.class.getResource(fxmlPath))!=null)
			{
				return resource;
			}
		}
			
		return null;
	}

	public InputStream getResourceAsInputStream(String name)
	{
		String[] basefolders = getPathsRes();
		
		for (String baseFolder : basefolders)
		{
			String fxmlPath = baseFolder+name;
			if (AppFace.class.getResource(fxmlPath)!=null)
			{
				// The existence check above ensures a stream is opened only from the first folder
				// that has the resource.
				return this.getClass().getResourceAsStream(fxmlPath);
			}
		}
			
		return null;
	}
	

	public abstract IAppWrap getAppWrap();

	public abstract String getPublisher();
	
	public abstract String getAboutDialogText();

	public abstract String[] getPathsImg();

	public abstract String[] getPathsRes();
	
	public void initAppWrap(JavaApplication app, String lang, String currentJarPath)
	{
		IAppWrap wrap = getAppWrap();
		IAppCustomKeyInfo keyInfo = getCustomKeyInfo();
		// Initialization is skipped quietly when the face supplies no wrapper or no key info.
		// Otherwise the key secret, version and id become the cs, lc and li arguments.
		if (wrap!=null&&keyInfo!=null)
		{
			wrap.init(currentJarPath,
					app.getAppDesc().appProdId, 
					app.getAppDesc().appVersion,
					app.getAppDesc().appName, 
					lang, 
					keyInfo.getKeySecret(), 
					keyInfo.getKeyVersion(),
					keyInfo.getKeyId());
		}
	}
}
