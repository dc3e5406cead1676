/*
 * Builds a save dialog for frame images, titled from the label "ttsaveframe". It adds a JPG filter
 * first and a PNG filter second, each built through FxFileTools from a one-element extension
 * array. The dialog opens in the folder that FileChooserManager returns for key 63.
 */
package np.app.fixflick.control;

import java.io.IOException;
import java.util.List;

import javafx.stage.FileChooser;

import np.app.fixflick.FileChooserManager;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxFileTools;

public class FrameSaverFileChooser {
	
	public FileChooser createFileChooser() throws IOException {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(JavaApplication.getLabel("ttsaveframe"));
		
		String[] exts = {"jpg"};
		String settingsJpgExtsText = FxFileTools.getExtensionFilterDisplay(exts);
		List<String> settingsJsgExts = FxFileTools.getExtensionFilterList(exts);
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("JPG (" + settingsJpgExtsText + ")", settingsJsgExts);
		fileChooser.getExtensionFilters().add(extFilter);
		
		String[] extsPng = {"png"};
		// The JPG-named variables are reused here to build the PNG filter.
		settingsJpgExtsText = FxFileTools.getExtensionFilterDisplay(extsPng);
		settingsJsgExts = FxFileTools.getExtensionFilterList(extsPng);
		extFilter = new FileChooser.ExtensionFilter("PNG (" + settingsJpgExtsText + ")", settingsJsgExts);
		fileChooser.getExtensionFilters().add(extFilter);
		
		fileChooser.setInitialDirectory(FileChooserManager.getInitialDir(63));
		
		return fileChooser;
	}

}
