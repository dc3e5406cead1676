/*
 * Reads an image from the system clipboard and writes one to it through AWT. Reading yields null
 * when the clipboard holds no image or retrieval fails, and such failures are logged through
 * JavaApplication.
 */
package org.op.tools.misc;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import org.op.tools.app.JavaApplication;

public class ClipboardTools {

	public static Image getImageFromClipboard()	{
		Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		if (transferable != null && transferable.isDataFlavorSupported(DataFlavor.imageFlavor)) {
			try {
				return (Image)transferable.getTransferData(DataFlavor.imageFlavor);
			} catch (UnsupportedFlavorException e) {
				JavaApplication.log(e);
				return null;
			} catch (IOException e) {
				JavaApplication.log(e);
				return null;
			}
		}
		return null;
	}
	
	public static void setImageToClipboard(Image img) {
		// ImageSelection wraps the image as a Transferable; a null owner means nobody is notified
		// when the contents are later replaced.
		Transferable transferableImage = new ImageSelection(img);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferableImage, null);
	}

}
