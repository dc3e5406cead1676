/*
 * Builds JavaFX file choosers for opening media and remembers their starting folders in the
 * application options store. Each chooser gets a localized title, optional type filters and an
 * initial directory from getInitialDir. getInitialDir falls back to the canonical working
 * directory when the stored folder is missing or cannot be read. saveOpenedDir writes a folder
 * back under an option ID, so a later getInitialDir with the same ID can start there.
 */
package np.app.fixflick;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import org.op.opencv.CvTools;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.files.FileTools;
import org.op.tools.fx.FxFileTools;
import org.op.video.meta.FileTypes;

public class FileChooserManager {

    public static FileChooser createFileChooser(boolean images, boolean videos) {
	return createFileChooser(images, videos, false);
    }

    /**
     * Filters appear in the chooser's list in a fixed order: videos, then images, then audio. The
     * all-files filter is always appended last, so a call with every flag false still yields one
     * filter.
     */
    public static FileChooser createFileChooser(boolean images, boolean videos, boolean audio) {
	FileChooser fileChooser = new FileChooser();
	fileChooser.setTitle(JavaApplication.getLabel("copenfiles"));
	ExtensionFilter extFilter;
	String extList;

	if (videos) {
	    extList = FxFileTools.getExtensionFilterDisplay(FileTypes.EXT_VIDEO);
	    List<String> extListOnly = FxFileTools.getExtensionFilterList(FileTypes.EXT_VIDEO);
	    extFilter = new ExtensionFilter(JavaApplication.getLabel("cvideos") + " (" + extList + ")",
		    extListOnly);
	    fileChooser.getExtensionFilters().add(extFilter);
	}
	if (images) {
	    String[] supportedImageExtensions = CvTools.getSupportedImageExtensionsArr();
	    extList = FxFileTools.getExtensionFilterDisplay(supportedImageExtensions);
	    List<String> extListOnly = FxFileTools.getExtensionFilterList(supportedImageExtensions);
	    extFilter = new ExtensionFilter(JavaApplication.getLabel("cimages") + " (" + extList + ")",
		    extListOnly);
	    fileChooser.getExtensionFilters().add(extFilter);
	}
	if (audio) {
	    extList = FxFileTools.getExtensionFilterDisplay(FileTypes.EXT_AUDIO);
	    List<String> extListOnly = FxFileTools.getExtensionFilterList(FileTypes.EXT_AUDIO);
	    extFilter = new ExtensionFilter("Audio (" + extList + ")", extListOnly);
	    fileChooser.getExtensionFilters().add(extFilter);
	}

	extFilter = new ExtensionFilter(JavaApplication.getLabel("callfiles"), "*.*");
	fileChooser.getExtensionFilters().add(extFilter);

	try {
	    // This variant keeps its folder under option 56, separate from option 76 used by the
	    // single-extension variant.
	    fileChooser.setInitialDirectory(getInitialDir(56));
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return fileChooser;
    }

    public static FileChooser createFileChooser(String optionalExtension) {
	FileChooser fileChooser = new FileChooser();
	fileChooser.setTitle(JavaApplication.getLabel("copenfiles"));
	ExtensionFilter extFilter;

	// A null extension gives no filter at all; otherwise the extension is both the label and the
	// pattern, e.g. "mp4" gives "*.mp4".
	if (optionalExtension != null) {
	    extFilter = new ExtensionFilter(optionalExtension, "*." + optionalExtension);
	    fileChooser.getExtensionFilters().add(extFilter);
	}

	try {
	    fileChooser.setInitialDirectory(getInitialDir(76));
	} catch (IOException e) {
	    e.printStackTrace();
	}

	return fileChooser;
    }

    public static File getInitialDir(int optionID) throws IOException {
	File workingdir = new File(".").getCanonicalFile();
	try {
	    // A missing option or a bad path throws inside this try and is swallowed, so callers get
	    // the working directory rather than an error.
	    String sdir = AppOptionsStore.getInstance().getOption(optionID);
	    File dirfile = new File(sdir);
	    if (!dirfile.exists()) {
		return workingdir;
	    }
	    return dirfile.getCanonicalFile();
	} catch (Exception ex) {
	}
	return workingdir;
    }

    public static void saveOpenedDir(File f, int optionID) {
	try {
	    // The stored value is whatever FileTools.getPath derives from the file's absolute path;
	    // any failure leaves the option unchanged.
	    String dirpath = FileTools.getPath(f.getAbsolutePath());
	    AppOptionsStore.getInstance().setOption(optionID, dirpath);
	} catch (Exception ex) {
	}
    }
}
