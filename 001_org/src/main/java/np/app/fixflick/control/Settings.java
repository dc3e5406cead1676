/*
 * JavaFX controller for the settings dialog: a language list, a list of camera profiles with check
 * boxes, default export controls and a hardware-decode check box. `initialize` fills the language
 * list with an "auto" entry followed by the known languages. It loads profiles from CameraLibrary
 * and passes the export controls to SettingsDefaultExportManager before calling its `init`.
 * Language and profile changes are written as soon as they are made through listeners, while the
 * hardware-decode option is only saved when the dialog closes.
 */
package np.app.fixflick.control;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import org.op.opencv.profile.CameraLibrary;
import org.op.tools.app.AppFace;
import org.op.tools.app.AppLanguage;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.dialogs.PseudoModalDialog2;

/**
 * Control for "Settings" form
 */
public class Settings extends PseudoModalDialog2 {
	/**
	 * First entry of the language list; it is selected when the stored code matches no known
	 * language, and choosing it stores an empty code.
	 */
	private static final String autoLabel = JavaApplication.getLabel("auto");
	/**
	 * List: Languages
	 */
	@FXML
	public ListView<String> fxLstLang;

	/**
	 * List: Profiles
	 */
	@FXML
	public ListView<ProfileListItem> fxLstProfiles;
	/**
	 * Profile cell factory
	 */
	private Callback<ListView<ProfileListItem>, ListCell<ProfileListItem>> profileCellFactory = //
			CheckBoxListCell.forListView(new Callback<ProfileListItem, ObservableValue<Boolean>>() {
				@Override
				public ObservableValue<Boolean> call(ProfileListItem item) {
					return item.onProperty();
				}
			});

	@FXML
	public ChoiceBox<String> fxLstCamera;


	@FXML
	public ChoiceBox<String> fxLstFormatPhoto;

	@FXML
	public ChoiceBox<String> fxLstFormatVideo;

	@FXML
	public HBox fxHbQuality;	
	
	@FXML
	public TextField fxTxtMetaArtist;

	@FXML
	public TextField fxTxtMetaCopyright;
	
	@FXML
	public TextField fxTxtMetaComment;

	@FXML
	public CheckBox fxChkHwDecode;
	
	@FXML
	public CheckBox fxCbCamera;
	
	@FXML
	public CheckBox fxCbUndistort;

	@FXML
	public CheckBox fxCbMetaArtist;

	@FXML
	public CheckBox fxCbMetaCopyright;

	@FXML
	public CheckBox fxCbMetaComment;

	@FXML
	public CheckBox fxCbFormatVideo;

	@FXML
	public CheckBox fxCbFormatPhoto;

	@FXML
	public CheckBox fxCbRemAudio;

	@FXML
	public CheckBox fxCbDeinterlace;
	
	@FXML
	public CheckBox fxCbQuality;
	
	/**
	 * Default export settings manager
	 */
	private SettingsDefaultExportManager exportManager = new SettingsDefaultExportManager();

	@Override
	protected void close() {
		// Saved only on close, so toggling the box has no effect until the dialog is closed; it is
		// skipped when the FXML lacks the box.
		if (fxChkHwDecode != null) {
			AppOptionsStore.getInstance().setOption(79, fxChkHwDecode.isSelected());
		}
		
		super.close();
	}
	
	@Override
	protected void doWhenDialogOpen() {
		// Do nothing
	}

	@FXML
	public void fxHandleBtnClose() {
		close();
	}

	@FXML
	public void fxHandleBtnProfilesAll() {
		// Changes the library first, then rebuilds the list so every check box reflects the new
		// state.
		CameraLibrary.getInstance().enableAllBuiltInCams(true);
		loadProfiles();
	}

	@FXML
	public void fxHandleBtnProfilesNone() {
		CameraLibrary.getInstance().enableAllBuiltInCams(false);
		loadProfiles();
	}
	
	@FXML
	public void initialize() {
		initLanguages();
		loadProfiles();

		try {
			// Any exception here stops the remaining export setup but not the hardware-decode step
			// below.
			exportManager.fxCbCamera = fxCbCamera;
			exportManager.fxCbDeinterlace = fxCbDeinterlace;
			exportManager.fxCbFormatPhoto = fxCbFormatPhoto;
			exportManager.fxCbFormatVideo = fxCbFormatVideo;
			exportManager.fxCbMetaArtist = fxCbMetaArtist;
			exportManager.fxCbMetaComment = fxCbMetaComment;
			exportManager.fxCbMetaCopyright = fxCbMetaCopyright;
			exportManager.fxCbQuality = fxCbQuality;
			exportManager.fxCbRemAudio = fxCbRemAudio;
			exportManager.fxCbUndistort = fxCbUndistort;
			
			exportManager.fxHbQuality = fxHbQuality;
			exportManager.fxLstCamera = fxLstCamera;
			exportManager.fxLstFormatPhoto = fxLstFormatPhoto;
			exportManager.fxLstFormatVideo = fxLstFormatVideo;
			exportManager.fxTxtMetaArtist = fxTxtMetaArtist;
			exportManager.fxTxtMetaCopyright = fxTxtMetaCopyright;
			exportManager.fxTxtMetaComment = fxTxtMetaComment;
			
			exportManager.init();

		} catch (Exception ex) {
		}
		
		// Hardware decode
		if (fxChkHwDecode != null) {
			// Reads the same option that close writes back.
			fxChkHwDecode.setSelected(AppOptionsStore.getInstance().getOptionBool(79));
		}
	}

	protected void initLanguages() {
		List<String> list = new ArrayList<>();
		for (AppLanguage lng : AppFace.get().getKnownLanguages().getList()) {
			list.add(lng.dispName);
		}

		fxLstLang.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		fxLstLang.getItems().clear();
		fxLstLang.getItems().add(autoLabel);
		fxLstLang.getItems().addAll(list);
		// The stored option is turned into a string and looked up by locale; with no match,
		// autoLabel is selected.
		String code = String.valueOf(AppOptionsStore.getInstance().getOption(55));
		AppLanguage lng = AppFace.get().getKnownLanguages().getByLoc(code);
		fxLstLang.getSelectionModel().select(lng == null ? autoLabel : lng.dispName);

		// Save the selected language
		fxLstLang.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
			@Override
			public final void changed(ObservableValue<? extends String> arg0, String oldValue, String newValue) {
				String newLang = (String) newValue;
				// Stays empty when no language has the chosen name, as for autoLabel.
				String lngCode = "";
				AppLanguage lng2 = AppFace.get().getKnownLanguages().getByName(newLang);
				if (lng2 != null) {
					lngCode = lng2.locale;
				}
				AppOptionsStore.getInstance().setOption(55, lngCode);
				// Shown on every language change.
				FxDialogs.info(JavaApplication.getLabel("lang"), JavaApplication.getLabel("langmsg"));
			}
		});
	}

	/**
	 * Load profiles into list view
	 */
	private void loadProfiles() {
		try {
			// Cleared first so that repeated calls from the all/none buttons do not duplicate
			// rows.
			fxLstProfiles.getItems().clear();

			CameraLibrary instance = CameraLibrary.getInstance();
			for (final String name : instance.getCameraDisplayNamesSorted(true, false)) {
				// Each row starts checked according to the library's current enabled state for
				// that name.
				ProfileListItem camItem = new ProfileListItem(name, instance.isEnabled(name));
				camItem.onProperty().addListener(new ChangeListener<Boolean>() {
					@Override
					public final void changed(ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) {
						Boolean newB = (Boolean) newValue;
						// Writes each toggle straight back to the library, keyed by the row's
						// display name.
						instance.enableCam(name, newB);
					}
				});

				fxLstProfiles.getItems().add(camItem);
			}

			// The cell factory is set again after each reload.
			fxLstProfiles.setCellFactory(profileCellFactory);
		} catch (Exception ex) {
		}
	}
}
