/*
 * Loads the application's identity values from a properties resource chosen by operating system
 * into public fields.
 */
package org.op.tools.app;

import java.io.InputStream;
import java.util.Properties;

import org.op.tools.os.OsTools;

public class AppDescriptor
{
	public String folderName;
	
	public String dbFile;
	
	public String appName;
	public String appVersion;

	public String appIcon;

	public String appProdId;

	public String edition;

	public AppDescriptor(String propFileWin, String propFileMac)
	{
		try
		{
		Properties prop = new Properties();
		
		String file = propFileMac;
		// Windows uses the Windows file, and every other system, not only Mac, uses the Mac file.
		if (OsTools.isOsWindows()) file = propFileWin;
		InputStream in = AppDescriptor.class.getResourceAsStream(file); 
		
		// A missing resource gives a null stream, so load throws. The error is then logged, and
		// every field stays null.
		prop.load(in);
		in.close();
		
		folderName = prop.getProperty("foldername");
		// A missing dbname key still yields "null.db3" through string concatenation.
		dbFile = prop.getProperty("dbname")+".db3";
		
		appName = prop.getProperty("appname");
		appVersion = prop.getProperty("appver");
		appIcon = prop.getProperty("appicon");
		appProdId = prop.getProperty("prodid");
		edition = prop.getProperty("edition");
		}
		catch (Exception e)
		{
			JavaApplication.log(e);
		}
	}
}
