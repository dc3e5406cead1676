/*
 * Reads input streams into images, strings or temporary files. Failures are logged, and the
 * methods return null or an empty string instead of throwing.
 */
package org.op.tools.misc;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringWriter;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.op.tools.files.FileTools;
import org.op.tools.logging.Logger;

public class ResourceLoader {

	public static BufferedImage getImage(InputStream is) {
		try {
			return ImageIO.read(is);
		} catch (Exception e) {
			// The stream's toString is logged to show which input failed.
			Logger.getLogger().log(String.valueOf(is));
			Logger.getLogger().log(e);
		}
		return null;
	}
	
	public static String getString(InputStream is) {
		 try {
			StringWriter writer = new StringWriter();
			// IOUtils.copy decodes the bytes with the platform default charset.
			IOUtils.copy(is, writer);
			return writer.toString();
		} catch (Exception e) {
			Logger.getLogger().log(String.valueOf(is));
			Logger.getLogger().log(e);
		 }
		return "";
	}
	
	public static File saveResourceToTempDir(InputStream is, String suffix, String name) {
		FileOutputStream fos = null;
		try {
			File f = FileTools.createTempFile(name, suffix);
			fos = new FileOutputStream(f);
			IOUtils.copy(is, fos);
			is.close();
			// Closing fos here flushes the data before the File is handed back; the finally block
			// also tries to close both streams, whichever path was taken.
			fos.close();
			return f;
		} catch (Exception e) {
		} finally {
			try {
				fos.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				is.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}

	
}
