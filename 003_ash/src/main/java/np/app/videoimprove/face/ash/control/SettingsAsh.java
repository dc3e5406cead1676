/*
 * Settings controller whose image list lets the user pick an application language. The list holds
 * a fallback entry followed by AppFace's known languages, and ListCellLangFlag draws each one. The
 * current choice is read from option 55 of AppOptionsStore, and each new selection is written back
 * to it. initialize installs the cell factory, and initLanguages fills the list, preselects the
 * current entry and then attaches the listener.
 */
package np.app.videoimprove.face.ash.control;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.util.Callback;

import np.app.fixflick.control.Settings;

import org.op.tools.app.AppFace;
import org.op.tools.app.AppLanguage;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.FxDialogs;

public class SettingsAsh extends Settings {

    /**
     * Fallback entry shown first; getCurrentLanguage returns it when the stored locale matches no
     * known language.
     */
    private static final AppLanguage DEFAULTLANG = new AppLanguage("", JavaApplication.getLabel("auto"));

    @FXML
    public ListView<AppLanguage> fxLstLangImg;

    private AppLanguage getCurrentLanguage() {
	String localeCode = String.valueOf(AppOptionsStore.getInstance().getOption(55));

	AppLanguage lang = AppFace.get().getKnownLanguages().getByLoc(localeCode);
	if (lang == null) {
	    return DEFAULTLANG;
	}
	return lang;
    }

    private void handleLanguageSelected(AppLanguage newValue) {
	String locale = "";
	if (newValue != null) {
	    locale = newValue.locale;
	}
	// A null selection also stores an empty locale, and an info dialog follows every change.
	AppOptionsStore.getInstance().setOption(55, locale);
	FxDialogs.info(JavaApplication.getLabel("lang"), JavaApplication.getLabel("langmsg"));
    }

    @Override
    public void initialize() {
	super.initialize();
	fxLstLangImg.setCellFactory(new Callback<ListView<AppLanguage>, ListCell<AppLanguage>>() {
	    @Override
	    public ListCell<AppLanguage> call(ListView<AppLanguage> listView) {
		return new ListCellLangFlag();
	    }
	});
    }

    protected void initLanguages() {
	fxLstLangImg.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
	fxLstLangImg.getItems().clear();
	fxLstLangImg.getItems().add(DEFAULTLANG);
	fxLstLangImg.getItems().addAll(AppFace.get().getKnownLanguages().getList());
	// Selecting before the listener is added keeps the initial preselection from storing the
	// option and showing the dialog.
	fxLstLangImg.getSelectionModel().select(getCurrentLanguage());
	fxLstLangImg.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<AppLanguage>() {
	    @Override
	    public void changed(ObservableValue<? extends AppLanguage> observable, AppLanguage oldValue,
		    AppLanguage newValue) {
		handleLanguageSelected(newValue);
	    }
	});
    }

}
