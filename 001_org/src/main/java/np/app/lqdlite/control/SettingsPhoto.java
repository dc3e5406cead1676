/*
 * A language settings dialog. It lists an automatic entry first, then the language names sorted,
 * and selects the one matching the stored option. When the user picks an entry, its code is
 * written back and a notice is shown. The static code-to-name map is filled in the constructor,
 * which runs before initialize.
 */
package np.app.lqdlite.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;

import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.dialogs.PseudoModalDialog2;
import org.op.tools.misc.ListTools;

public class SettingsPhoto extends PseudoModalDialog2 {
	static final HashMap<String, String>	languageNames	= new HashMap<>();
	private static final String				autoLabel		= JavaApplication.getLabel("auto");
	@FXML public ListView<String>			fxLstLang;


	@FXML
	public void fxHandleBtnClose() {
		close();
	}

	/**
	 * Every instance refills the shared static map. Repeated puts only overwrite the same six
	 * entries.
	 */
	public SettingsPhoto() {
		languageNames.put("en", "English");
		languageNames.put("de", "Deutsch");
		languageNames.put("fr", "Français");
		languageNames.put("it", "Italiano");
		languageNames.put("es", "Español");
		languageNames.put("ru", "Русский");
	}

	@Override
	protected void close() {
		super.close();
	}

	@Override
	public void doWhenDialogOpen() {

	}

	@FXML
	public void initialize() {
		ArrayList<String> langList = new ArrayList<>();
		langList.addAll(languageNames.values());
		ListTools.sort(langList);

		fxLstLang.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		fxLstLang.getItems().clear();
		fxLstLang.getItems().add(autoLabel);
		fxLstLang.getItems().addAll(langList);
		// String.valueOf turns a missing option into "null". That is not a key, so the automatic
		// entry is selected.
		String langCode = String.valueOf(AppOptionsStore.getInstance().getOption(55));
		fxLstLang.getSelectionModel().select(languageNames.containsKey(langCode) ? languageNames.get(langCode) : autoLabel);
		// The listener is attached after the initial selection, so opening the dialog does not
		// save anything or show the notice.
		fxLstLang.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Looks the code up by display name. The automatic entry matches no name and
				// stores the string "null", which initialize later reads back as automatic.
				String newLabel = newValue;
				String langCode = "null";
				for (Map.Entry<String, String> e : languageNames.entrySet()) {
					if (e.getValue().equals(newLabel)) {
						langCode = e.getKey();
						break;
					}
				}
				AppOptionsStore.getInstance().setOption(55, langCode);
				FxDialogs.info(JavaApplication.getLabel("lang"), JavaApplication.getLabel("langmsg"));
			}
		});
	}

}
