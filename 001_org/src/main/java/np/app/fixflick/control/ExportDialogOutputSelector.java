/*
 * Asks the user for an export target, either a writable folder or a save file name, and returns
 * its absolute path or null. In folder mode the dialog opens in the folder remembered under option
 * 76, and a successful pick is written back there for the next call.
 */
package np.app.fixflick.control;

import java.io.File;
import java.io.IOException;

import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

import np.app.fixflick.FileChooserManager;
import np.app.fixflick.FxApp;

import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.files.FileTools;

public class ExportDialogOutputSelector {

	
	/**
	 * Falls back to the canonical working directory when the stored folder is missing, no longer
	 * exists, or anything throws while it is being read.
	 */
	private static File getInitialFolder() throws IOException {
		final File initialFolder = new File(".").getCanonicalFile();
		try {
			String folder = AppOptionsStore.getInstance().getOption(76);
			File f = new File(folder);
			if (!f.exists()) {
				return initialFolder;
			}
			f = f.getCanonicalFile();
			return f;
		} catch (Exception ex) {
			return initialFolder;
		}
	}

	/**
	 * <p>open file or directory chooser, open dialog
	 * 
	 * @param isFolder
	 * @param flickName
	 * @return null on cancel, else the filename or folder path
	 */
	public String getOutFileOrFolder(boolean isFolder, final String flickName) {
		if (isFolder) {
			DirectoryChooser chooser = new DirectoryChooser();
			try {
				chooser.setInitialDirectory(getInitialFolder());
			} catch (Exception ex) {
				// ignore errors
			}
			File outFolder = chooser.showDialog(FxApp.getApp().getMainStage());
			// Cancelling, a vanished folder, or one that FileTools reports as not writable all
			// give null, and nothing is stored.
			if (outFolder == null || !outFolder.exists() || !FileTools.canWriteToFolder(outFolder.getAbsolutePath())) {
				return null;
			}
			String folder = outFolder.getAbsolutePath();
			AppOptionsStore.getInstance().setOption(76, folder);
			return folder;
		}
		// File mode never touches the stored folder; the chooser is set up by FileChooserManager
		// from flickName.
		FileChooser fileChooser = FileChooserManager.createFileChooser(flickName);
		File targetFile = fileChooser.showSaveDialog(FxApp.getApp().getMainStage());
		if (targetFile != null) {
			return targetFile.getAbsolutePath();
		}
		return null;
	}

}
