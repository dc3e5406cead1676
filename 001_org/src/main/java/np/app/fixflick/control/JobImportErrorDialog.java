/*
 * Dialog listing the messages for files that could not be turned into jobs. showIfNeeded, or show
 * for a single message, loads the dialog's FXML on the FX thread, gives the messages to the loaded
 * controller and shows it. The list view is bound in initialize to an observable list that
 * setJobErrorList refills.
 */
package np.app.fixflick.control;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

import np.app.fixflick.FxApp;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxBrowser;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.dialogs.PseudoModalDialog;
import org.op.tools.os.OsTools;

public class JobImportErrorDialog extends PseudoModalDialog {


	@FXML
	public ListView<String> fxLstError;

	public static void show(String message) {
		ArrayList<String> list = new ArrayList<>();
		list.add(message);
		showIfNeeded(list);
	}

	public static void showIfNeeded(List<String> errors) {
		// Null or empty input shows nothing, which is how a canceled or error-free import skips
		// this dialog.
		if (errors == null || errors.size() <= 0) {
			return;
		}
		Platform.runLater(new Runnable() {

			public void run() {
				FxRootControl root = FxTools.load(AppFace.get().getFxml("JobImportErrorDialog"));
				JobImportErrorDialog controller = (JobImportErrorDialog) root.controller;
				controller.setJobErrorList(errors);
				controller.show(root, JavaApplication.getLabel("notimported"), false);

			}
		});
	}

	private ObservableList<String> errors = FXCollections.observableArrayList();

	@FXML
	public void fxHandleBtnOk() {
		close();
	}

	@Override
	protected void init() {
		// On macOS, when the trimmed edition property matches a fixed value ignoring case, a fixed
		// web page opens; String.valueOf turns a null property into the text null instead of
		// failing.
		if (OsTools.isOsMac() && String.valueOf( FxApp.getApp().getPropertyString("edition") ).trim().equalsIgnoreCase("steam")) {
			FxBrowser.navigate("http://steamcommunity.com/games/364240/announcements/detail/585867365797558360");
		}
	}

	@FXML
	public void initialize() {
		fxLstError.setItems(errors);
	}

	@Override
	protected boolean isPreventCloseApp() {
		return false;
	}

	public void setJobErrorList(List<String> e) {
		// Copies the messages, so later changes to the caller's list do not show up here.
		errors.clear();
		errors.addAll(e);
	}
}
