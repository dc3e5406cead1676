/*
 * Before import, checks whether FFmpeg is installed; if it is not and the list holds any non-image
 * file, a yes/no dialog is shown and its handler removes every non-image file from the passed list
 * in place.
 */
package np.app.fixflick.control;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.stage.Stage;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.dialogs.YesNoCancelDialogHandler;
import org.op.tools.misc.StringTools;
import org.op.video.meta.FileTypes;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class ImportFfMpegCheck {

	public ImportFfMpegCheck(Stage owner) {
	}

	/**
	 * The list must be modifiable, because the dialog handler removes entries from it; null
	 * entries are skipped in this scan.
	 */
	public void checkFfMpeg(List<File> files) {
		if (!new FfMpegExecutor().isFfMpegInstalled()) {
			// look for files that are not images
			boolean hasMovies = false;
			for (File f : files) {
				File filef = f;
				if (filef != null && !FileTypes.isImage(filef.getName())) {
					hasMovies = true;
					break;
				}
			}
			if (hasMovies) {
				FxDialogs.yesNo(JavaApplication.getLabel("cdlfft"),
						JavaApplication.getLabel("cdlffm1") +
								StringTools.BR + JavaApplication.getLabel("cdlffm2") +
								" " + JavaApplication.getLabel("cdlffm3"), new YesNoCancelDialogHandler() {
							@Override
							public void handle(int option) {
								if (option == 1) {
									// OK
								}
								// drop all non-image files from the list
								List<File> rem = new ArrayList<>();
								for (File f : files) {
									File filef = f;
									if (!FileTypes.isImage(filef.getName())) {
										rem.add(filef);
									}
								}
								files.removeAll(rem);
							}
						});
			}
		}
	}
}
