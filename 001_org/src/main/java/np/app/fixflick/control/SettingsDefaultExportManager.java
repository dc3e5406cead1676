/*
 * Binds a settings panel of checkboxes, choice boxes, text fields and a quality slider to the
 * shared DefaultExportSettingsStore, whose options are keyed by integer numbers. init fills the
 * lists and attaches listeners that all call saveSettings, then loads the stored values.
 * loadSettings sets loadingSettings while it pushes values into the controls, so the listeners it
 * fires do not write half-loaded state back. Each checkbox enables or disables its paired control,
 * and every save rewrites all options at once.
 */
package np.app.fixflick.control;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.op.opencv.profile.CameraLibrary;
import org.op.tools.app.AppFace;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.misc.StringTools;
import org.op.video.job.DefaultExportSettingsStore;

public class SettingsDefaultExportManager {

	public ChoiceBox<String> fxLstCamera;
	public ChoiceBox<String> fxLstFormatPhoto;
	public ChoiceBox<String> fxLstFormatVideo;

	public HBox              fxHbQuality;

	public TextField         fxTxtMetaArtist;
	public TextField         fxTxtMetaCopyright;
	public TextField         fxTxtMetaComment;

	public CheckBox          fxCbCamera;
	public CheckBox          fxCbUndistort;
	public CheckBox          fxCbMetaArtist;
	public CheckBox          fxCbMetaCopyright;
	public CheckBox          fxCbMetaComment;
	public CheckBox          fxCbFormatVideo;
	public CheckBox          fxCbFormatPhoto;
	public CheckBox          fxCbRemAudio;
	public CheckBox          fxCbDeinterlace;
	public CheckBox          fxCbQuality;

	/**
	 * Created in init. Its fxRoot is placed inside fxHbQuality, so it is enabled and disabled
	 * together with that box.
	 */
	SliderWithTextField      qualitySlider;

	/**
	 * True only while loadSettings runs. saveSettings does nothing while it is set, because select
	 * and setValue there fire the change listeners.
	 */
	boolean                  loadingSettings = false;

	/**
	 * Each value control is enabled only while its checkbox is ticked. The undistort, deinterlace
	 * and audio checkboxes have no paired control here.
	 */
	final void updateDisabledControls() {
		fxLstCamera.setDisable(!fxCbCamera.isSelected());
		fxLstFormatPhoto.setDisable(!fxCbFormatPhoto.isSelected());
		fxLstFormatVideo.setDisable(!fxCbFormatVideo.isSelected());
		fxHbQuality.setDisable(!fxCbQuality.isSelected());

		fxTxtMetaArtist.setDisable(!fxCbMetaArtist.isSelected());
		fxTxtMetaComment.setDisable(!fxCbMetaComment.isSelected());
		fxTxtMetaCopyright.setDisable(!fxCbMetaCopyright.isSelected());
	}

	public void init() {

		qualitySlider = SliderWithTextField.create(1.0, 1.0, 1.0, 100.0, 85.0, 0, true, false, true, 0);
		this.fxHbQuality.getChildren().add(qualitySlider.fxRoot);

		qualitySlider.setTextOffsetValue(0);

		HBox.setHgrow(qualitySlider.fxRoot, Priority.ALWAYS);

		qualitySlider.fxSlider.valueProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(final ObservableValue<? extends Number> param, final Number first,
					final Number second) {
				// Saves only when the numeric value really differs, so a notification carrying an
				// equal value does not rewrite the store.
				if (first.doubleValue() != second.doubleValue()) {
					saveSettings();
				}
			}
		});

		final List<String> cameraNames = CameraLibrary.getInstance().getCameraDisplayNamesSorted(null, false, true);
		fxLstCamera.getItems().addAll(cameraNames);

		for (final String s : AppFace.get().getFeatures().getPhotoCodecs()) {
			fxLstFormatPhoto.getItems().add(s);
		}

		for (final String s : AppFace.get().getFeatures().getVideoCodecs()) {
			fxLstFormatVideo.getItems().add(s);
		}

		// Any selection change saves, including a cleared selection. saveSettings stores an empty
		// string when nothing is selected.
		for (final ChoiceBox<String> cb : new ChoiceBox[] {fxLstCamera, fxLstFormatPhoto, fxLstFormatVideo}) {
			cb.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Object>() {

				@Override
				public void changed(final ObservableValue<? extends Object> observable, final Object oldValue,
						final Object newValue) {
					saveSettings();
				}
			});
		}

		for (final TextField tf : new TextField[] {fxTxtMetaArtist, fxTxtMetaComment, fxTxtMetaCopyright}) {
			// Cleared first. The loadSettings call below then puts the stored value in.
			tf.setText("");

			// Saves after every key release, so the store follows typing without waiting for focus
			// loss.
			tf.setOnKeyReleased(new EventHandler<KeyEvent>() {

				@Override
				public void handle(final KeyEvent arg0) {
					saveSettings();
				}
			});
			tf.focusedProperty().addListener(new ChangeListener<Boolean>() {

				@Override
				public void changed(final ObservableValue<? extends Boolean> param, final Boolean oldValue, final Boolean newValue) {
					// On focus loss the fields are saved and reloaded from the store, so they show
					// the text as saved.
					if (!(Boolean) newValue) {
						saveSettings();
						loadSettings();
					}

				}
			});
		}

		// Runs after the choice-box and text-field listeners are attached. loadingSettings stops
		// the selections it makes from saving back.
		loadSettings();

		for (final CheckBox cb : new CheckBox[] {fxCbCamera, fxCbDeinterlace, fxCbFormatPhoto, fxCbFormatVideo,
				fxCbMetaArtist, fxCbMetaComment, fxCbMetaCopyright, fxCbQuality, fxCbRemAudio, fxCbUndistort}) {

			// Enable states are refreshed before saving, so the store and the panel agree after
			// each click.
			cb.setOnAction(new EventHandler<ActionEvent>() {

				@Override
				public void handle(final ActionEvent arg0) {
					updateDisabledControls();
					saveSettings();
				}
			});
		}
	}

	/**
	 * Reads every option into the controls. A checkbox and its value use keys that differ by 100
	 * here, e.g. 2 and 102 for the camera.
	 */
	final void loadSettings() {
		loadingSettings = true;

		final DefaultExportSettingsStore options = DefaultExportSettingsStore.getInstance();

		fxCbCamera.setSelected(options.getOptionBool(2));
		fxCbDeinterlace.setSelected(options.getOptionBool(10));

		fxCbFormatPhoto.setSelected(options.getOptionBool(7));
		fxCbFormatVideo.setSelected(options.getOptionBool(6));

		fxCbMetaArtist.setSelected(options.getOptionBool(3));
		fxCbMetaComment.setSelected(options.getOptionBool(5));
		fxCbMetaCopyright.setSelected(options.getOptionBool(4));

		fxCbQuality.setSelected(options.getOptionBool(8));

		fxCbRemAudio.setSelected(options.getOptionBool(9));
		fxCbUndistort.setSelected(options.getOptionBool(1));

		fxLstCamera.getSelectionModel().select(options.getOption(102));
		fxLstFormatPhoto.getSelectionModel().select(options.getOption(107));
		fxLstFormatVideo.getSelectionModel().select(options.getOption(106));

		fxTxtMetaArtist.setText(options.getOption(103));
		fxTxtMetaComment.setText(options.getOption(105));
		fxTxtMetaCopyright.setText(options.getOption(104));

		// Setting the slider fires its listener, and loadingSettings turns that save into a no-op.
		qualitySlider.fxSlider.setValue(options.getOptionAsInt(108));

		// Needed here because setSelected above fires no action event, so the checkbox handlers do
		// not refresh the enable states.
		updateDisabledControls();

		loadingSettings = false;
	}

	/**
	 * Writes the state of every control in one pass whenever any control changes, not just the one
	 * that changed.
	 */
	private void saveSettings() {

		if (!loadingSettings) {
			final DefaultExportSettingsStore options = DefaultExportSettingsStore.getInstance();

			options.setOption(2, fxCbCamera.isSelected());
			options.setOption(10, fxCbDeinterlace.isSelected());

			options.setOption(7, fxCbFormatPhoto.isSelected());
			options.setOption(6, fxCbFormatVideo.isSelected());

			options.setOption(3, fxCbMetaArtist.isSelected());
			options.setOption(5, fxCbMetaComment.isSelected());
			options.setOption(4, fxCbMetaCopyright.isSelected());

			options.setOption(8, fxCbQuality.isSelected());

			options.setOption(9, fxCbRemAudio.isSelected());
			options.setOption(1, fxCbUndistort.isSelected());

			if (null != fxLstCamera.getSelectionModel().getSelectedItem()) {
				options.setOption(102, fxLstCamera.getSelectionModel().getSelectedItem());
			} else {
				options.setOption(102, "");
			}

			if (null != fxLstFormatPhoto.getSelectionModel().getSelectedItem()) {
				options.setOption(107, fxLstFormatPhoto.getSelectionModel().getSelectedItem());
			} else {
				options.setOption(107, "");
			}

			if (null != fxLstFormatVideo.getSelectionModel().getSelectedItem()) {
				options.setOption(106, fxLstFormatVideo.getSelectionModel().getSelectedItem());
			} else {
				options.setOption(106, "");
			}

			// Text goes through StringTools.normalize before storing, so a field may show
			// different text after the focus-loss reload.
			options.setOption(103, StringTools.normalize(fxTxtMetaArtist.getText()));
			options.setOption(105, StringTools.normalize(fxTxtMetaComment.getText()));
			options.setOption(104, StringTools.normalize(fxTxtMetaCopyright.getText()));

			// The slider value is truncated to an int, e.g. 85.9 is stored as 85.
			options.setOption(108, (int) qualitySlider.fxSlider.getValue());
		}
	}
}
