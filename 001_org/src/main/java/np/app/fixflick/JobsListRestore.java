/*
 * Decides which files to open at start. Command-line parameters that name existing, readable files
 * come first. Failing that, on non-Windows systems in Lightroom plugin mode, the lines of the
 * bridge arguments file are used. Failing that, the saved list is loaded when the
 * "restorefileslist" property is true. JobPersistor is told to save the files list only on this
 * last path.
 */
package np.app.fixflick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import np.app.fixflick.control.LightroomBridge;
import np.app.fixflick.db.JobPersistor;

import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.os.OsTools;

public class JobsListRestore {

    /**
     * Evaluated at construction; on Windows the short-circuit skips getApp, elsewhere getApp must
     * not return null.
     */
    private final boolean lightroomPluginMode = !OsTools.isOsWindows() && FxApp.getApp().isLightroomPlugin();

    public JobsListRestore() {
    }

    public List<File> getFilesList(String[] params) {
	List<File> files = new ArrayList<>();
	files = parseExistingFiles(params);
	if (files.size() > 0) { // files passed as parameters
	    JobPersistor.getInstance().setSaveFilesList(false);
	    return files;
	}
	if (lightroomPluginMode) {
	    files = getLviArgsFiles();
	    if (files.size() > 0) {
		JobPersistor.getInstance().setSaveFilesList(false);
		return files;
	    }
	}
	// no parameters - reload saved files
	JobPersistor.getInstance().setSaveFilesList(true);
	boolean restoremode = FxApp.getApp().getPropertyBool("restorefileslist");
	if (restoremode) {
	    return JobPersistor.getInstance().loadFilesList();
	}
	return new ArrayList<>();
    }

    private static List<File> getLviArgsFiles() {
	try {
	    LightroomBridge lb = new LightroomBridge();
	    File f = new File(lb.getLviArgsFilePath());
	    if (f.isFile() && f.canRead()) {
		String text = FileTools.readFileAsString(f.getAbsolutePath());
		// Each line is treated as a path, and lines that do not name a readable file are dropped.
		String[] paramslvi = text.split("\n");
		return parseExistingFiles(paramslvi);
	    }
	} catch (Exception ex) {
	    JavaApplication.log(ex);
	}
	return new ArrayList<>();
    }

    /**
     * Keeps only arguments that are existing, readable regular files, skipping null entries and
     * directories; order and duplicates are kept.
     */
    private static List<File> parseExistingFiles(String[] args) {
	List<File> files = new ArrayList<>();
	for (String argument : args) {
	    if (argument != null) {
		File f = new File(argument);
		if (f.exists() && f.isFile() && f.canRead()) {
		    files.add(f);
		}
	    }
	}
	return files;
    }
}
