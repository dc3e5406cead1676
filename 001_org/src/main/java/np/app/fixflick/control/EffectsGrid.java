/*
 * Builds a clickable grid of effect previews from a job's thumbnail and tracks which effect and
 * blend mode the user picked. loadEffects yields a null entry followed by each library effect, and
 * getVbox turns each one into an image-and-label tile registered by name in vboxes and imgViews.
 * The createEffectsGrid overloads arrange those tiles into rows, columns or a flow pane. Clicking
 * a tile writes its name to selectedEffect, whose listener moves the highlight border.
 * updatePreview later refreshes the registered images from a new frame, so a grid must be built
 * before it is called.
 */
package np.app.fixflick.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.opencv.effects.Effect;
import org.op.opencv.effects.EffectsLibrary;
import org.op.opencv.effects.ImageBlending;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxTools;
import org.op.video.job.Job;
import org.op.video.tools.FxCvTools;
import org.opencv.core.Mat;

public class EffectsGrid {

	protected static final String FX_CURSOR_HAND = "-fx-cursor:hand;";
	protected static final String FX_VBOX_BORDER = "-fx-border-radius: 1;-fx-border-color:-contcolor2-light;-fx-border-width: 2;";
	protected static final String FX_VBOX_NOBORDER = "-fx-border-radius: 1;-fx-border-color:transparent;-fx-border-width: 2;";
	protected static final String NONE = JavaApplication.getLabel("none2");

	/**
	 * Holds the selected effect name, where the none label stands for no effect; the constructor's
	 * listener keeps the tile borders in step with it.
	 */
	protected final StringProperty selectedEffect;
	/**
	 * Index into ImageBlending.MODES, starting at -1, the same value a ChoiceBox selection model
	 * reports when nothing is chosen.
	 */
	public final IntegerProperty selectedBlendMode;
	/**
	 * Tiles and image views are keyed by effect name, so a later tile with the same name replaces
	 * the earlier entry.
	 */
	protected final HashMap<String, VBox> vboxes = new HashMap<String, VBox>();
	protected final HashMap<String, ImageView> imgViews = new HashMap<String, ImageView>();

	/**
	 * A positive rowCount makes the AnchorPane overload lay out by row; otherwise colCount drives
	 * the column layout.
	 */
	private final int rowCount;
	private final int colCount;

	public EffectsGrid(String initialEffect, int rowCount, int colCount) {
		this.rowCount = rowCount;
		this.colCount = colCount;
		if (initialEffect != null) {
			this.selectedEffect = new SimpleStringProperty(initialEffect);
		} else {
			this.selectedEffect = new SimpleStringProperty(NONE);
		}
		this.selectedBlendMode = new SimpleIntegerProperty(-1);
		this.selectedEffect.addListener(new ChangeListener<String>() {
			@Override
			public final void changed(ObservableValue<? extends String> arg0, String oldVal, String newVal) {
				String newval = (String) newVal;
				// A null value maps to the none tile, so a cleared selection still highlights
				// something.
				if (newval == null)
					newval = NONE;
				deselectVboxes();
				highlightVbox(newval);
			}
		});
	}

	/**
	 * Fills rows left to right, with item i going to row i / cols; the thumbnail is shown at half
	 * size and is shrunk, keeping its aspect ratio, when too wide. Example: a pane width of 610
	 * gives 600, and an 800x600 thumbnail gives 400x300; 400 exceeds 600 / 3 - 5 = 195, so with 3
	 * columns the height becomes 300 * 195 / 400 = 146 and the width 195.
	 */
	protected void addToPaneByCol(List<Effect> effects, Job job, AnchorPane pane) {
		if (job == null || job.getThumbnail() == null || job.getThumbnail().getMat() == null) {
			return;
		}
		final int cols = this.colCount;
		int prevWidth = (int) pane.getPrefWidth() - 10;
		int width = job.getThumbnail().getMat().width() / 2;
		int height = job.getThumbnail().getMat().height() / 2;

		if (width > prevWidth / 3 - 5) {
			height = height * (prevWidth / cols - 5) / width;
			width = prevWidth / cols - 5;
		}
		// Ceiling division: 10 effects in 3 columns give 3 full rows plus one for the remainder,
		// so 4 rows.
		int rows = effects.size() / cols;
		if (effects.size() % cols != 0) {
			rows++;
		}
		HBox[] hboxes = new HBox[rows];
		for (int i = 0; i < rows; i++) {
			hboxes[i] = createHBox();
		}
		for (int i = 0; i < effects.size(); i++) {
			VBox vbox = getVbox(effects.get(i), job, width, height);
			hboxes[i / cols].getChildren().add(vbox);
		}
		final VBox vbox = new VBox();
		vbox.setAlignment(Pos.TOP_CENTER);
		vbox.setSpacing(5);
		for (int i = 0; i < hboxes.length; i++) {
			vbox.getChildren().add(hboxes[i]);
			hboxes[i].setAlignment(Pos.TOP_CENTER);
		}
		vbox.setAlignment(Pos.TOP_CENTER);
		VBox.setVgrow(vbox, Priority.ALWAYS);
		HBox.setHgrow(vbox, Priority.ALWAYS);
		pane.getChildren().add(vbox);
		AnchorPane.setBottomAnchor(vbox, 0d);
		AnchorPane.setLeftAnchor(vbox, 0d);
		AnchorPane.setTopAnchor(vbox, 0d);
		AnchorPane.setRightAnchor(vbox, 0d);
	}

	/**
	 * Spreads items over a fixed number of rows, with item i going to row i % rows, so consecutive
	 * effects run down the rows before moving right. Example: a pane height of 400 gives 390, and
	 * a 640x480 thumbnail gives 320x240; 240 exceeds 390 / 3 - 30 = 100, so with 2 rows the width
	 * becomes 320 * 165 / 240 = 220 and the height 165.
	 */
	protected void addToPaneByRow(List<Effect> effects, Job job, AnchorPane pane) {
		if (job == null || job.getThumbnail() == null || job.getThumbnail().getMat() == null) {
			return;
		}
		final int rows = this.rowCount;
		int prevHeight = (int) pane.getPrefHeight() - 10;
		int width = job.getThumbnail().getMat().width() / 2;
		int height = job.getThumbnail().getMat().height() / 2;

		if (height > prevHeight / 3 - 30) {
			width = width * (prevHeight / rows - 30) / height;
			height = prevHeight / rows - 30;
		}
		HBox[] hboxes = new HBox[rows];
		for (int i = 0; i < rows; i++) {
			hboxes[i] = createHBox();
		}
		for (int i = 0; i < effects.size(); i++) {
			VBox vbox = getVbox(effects.get(i), job, width, height);
			hboxes[i % rows].getChildren().add(vbox);
		}
		final VBox vbox = new VBox();
		vbox.setAlignment(Pos.TOP_LEFT);
		vbox.setSpacing(5);
		for (int i = 0; i < rows; i++) {
			vbox.getChildren().add(hboxes[i]);
		}
		pane.getChildren().add(vbox);
		AnchorPane.setBottomAnchor(vbox, 0d);
		AnchorPane.setLeftAnchor(vbox, 0d);
		AnchorPane.setTopAnchor(vbox, 0d);
		AnchorPane.setRightAnchor(vbox, 0d);
	}

	public void createEffectsGrid(Job job, AnchorPane pane) {
		// The pane and tile map are emptied first, so a rebuilt grid neither keeps stale tiles nor
		// highlights them.
		pane.getChildren().clear();
		vboxes.clear();
		List<Effect> effects = loadEffects();
		if (rowCount > 0) {
			addToPaneByRow(effects, job, pane);
		} else {
			addToPaneByCol(effects, job, pane);
		}
		FxTools.setStyleSheetsFromApp(pane);
	}

	/**
	 * There is no thumbnail check here, so job, its thumbnail and its Mat must be present; tiles
	 * keep half the thumbnail size, and vboxes is not cleared, so new tiles replace old entries by
	 * name.
	 */
	public void createEffectsGrid(Job job, FlowPane pane) {
		pane.getChildren().clear();
		List<Effect> effects = loadEffects();
		int width = job.getThumbnail().getMat().width() / 2;
		int height = job.getThumbnail().getMat().height() / 2;
		for (int i = 0; i < effects.size(); i++) {
			VBox vbox = getVbox(effects.get(i), job, width, height);
			pane.getChildren().add(vbox);
		}
		FxTools.setStyleSheetsFromApp(pane);
	}

	protected HBox createHBox() {
		HBox hbox = new HBox();
		hbox.setAlignment(Pos.CENTER_LEFT);
		hbox.setSpacing(5);
		return hbox;
	}

	/**
	 * Resets every registered tile to a transparent border of the same width, so highlighting
	 * never shifts the layout.
	 */
	public void deselectVboxes() {
		for (String name : vboxes.keySet()) {
			VBox vbox = vboxes.get(name);
			vbox.setStyle(FX_VBOX_NOBORDER);
		}
	}

	/**
	 * @return all effects of the library, led by null for "no effect"
	 */
	private static List<Effect> loadEffects() {
		// A fresh library is created on each call, so the order follows getEffectNames and every
		// layout puts the unfiltered thumbnail tile first.
		final EffectsLibrary lib = new EffectsLibrary();
		List<Effect> effects = new ArrayList<Effect>();
		effects.add(null);
		for (String name : lib.getEffectNames()) {
			effects.add(lib.getEffect(name));
		}
		return effects;
	}

	protected VBox getVbox(final Effect effect, final Job job, final int width, final int height) {
		VBox vbox = new VBox();
		vbox.setAlignment(Pos.CENTER);
		vbox.setStyle(FX_VBOX_NOBORDER);
		// The 25 extra pixels leave room for the label under the image.
		vbox.setMinHeight(height + 25);
		vbox.setPrefHeight(height + 25);
		vbox.setMaxHeight(height + 25);
		ImageView iv;
		final String name;
		Label label;
		if (effect == null) {
			Image img = job.getThumbnail().getImage();
			iv = new ImageView(img);
			name = NONE;
			label = new Label(name);
		} else {
			// Each effect tile shows the job's thumbnail processed with that effect, looked up by
			// the effect's name.
			Image img = FxCvTools.getImage(job.getThumbnailEffect(effect.getName()));
			iv = new ImageView(img);
			name = effect.getName();
			label = new Label(name);
		}
		vbox.getChildren().add(iv);
		vbox.getChildren().add(label);
		iv.setStyle(FX_CURSOR_HAND);
		label.setStyle(FX_CURSOR_HAND);
		iv.setSmooth(true);
		iv.setFitHeight(height);
		iv.setFitWidth(width);
		iv.setPreserveRatio(true);
		EventHandler<Event> clickEventHandler = new EventHandler<Event>() {
			@Override
			public final void handle(Event event) {
				// Only the name is set here, and the selectedEffect listener does the border
				// update; no change fires if this tile is already the selected one.
				EffectsGrid.this.selectedEffect.set(name);
			}
		};
		iv.setOnMouseClicked(clickEventHandler);
		label.setOnMouseClicked(clickEventHandler);
		vboxes.put(name, vbox);
		imgViews.put(name, iv);
		return vbox;
	}

	/**
	 * Adds one localized label per blend mode in MODES order, so an item's index equals the value
	 * stored in selectedBlendMode. The two listeners sync in both directions, and the loop stops
	 * because a property only notifies when its value actually changes.
	 */
	public void initBlendChoiceBox(final ChoiceBox<String> choiceBox) {
		choiceBox.getItems().clear();
		for (int mode : ImageBlending.MODES) {
			choiceBox.getItems().add(JavaApplication.getLabel("blendmode" + mode));
		}
		choiceBox.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
			@Override
			public final void changed(ObservableValue<? extends Number> arg0, Number oldVal, Number newVal) {
				Number newval = (Number) newVal;
				EffectsGrid.this.selectedBlendMode.set(newval.intValue());
			}
		});
		this.selectedBlendMode.addListener(new ChangeListener<Number>() {
			@Override
			public final void changed(ObservableValue<? extends Number> arg0, Number oldVal, Number newVal) {
				Number newval = (Number) newVal;
				choiceBox.getSelectionModel().select(newval.intValue());
			}
		});
	}

	/**
	 * Highlighting is done here directly, not only through the listener, because setting the name
	 * that is already selected fires no change, and a freshly built grid would otherwise show no
	 * highlight.
	 */
	public void select(String effectName) {
		this.deselectVboxes();
		this.highlightVbox(effectName);
		this.selectedEffect.set(effectName);
	}

	public IntegerProperty selectedBlendModeProperty() {
		return selectedBlendMode;
	}

	public StringProperty selectedEffectProperty() {
		return selectedEffect;
	}

	/**
	 * An unknown name falls back to highlighting the none tile, if that tile exists.
	 */
	final void highlightVbox(String selectedItem) {
		VBox vbox = vboxes.get(selectedItem);
		if (vbox != null) {
			vbox.setStyle(FX_VBOX_BORDER);
		} else {
			if (null != vboxes.get(NONE)) {
				vboxes.get(NONE).setStyle(FX_VBOX_BORDER);
			}
		}
	}

	/**
	 * Scales a copy of the frame to fit the thumbnail's width and height, then replaces each
	 * tile's image: the none tile gets the scaled frame, and each effect tile gets a separately
	 * filtered clone at strength 1.0. Tiles are found in imgViews by effect name, so a grid must
	 * exist for the same effects; any exception is logged and the images set so far remain.
	 */
	public void updatePreview(Job job, Mat originalMat) {
		try {
			Mat tempMat = CvTools.clone(originalMat);
			Mat frame = CvTools.resize(tempMat, CvTools.fitIn(tempMat.width(), tempMat.height(), job.getThumbnail()
					.getMat().size().width, job.getThumbnail().getMat().height()));
			// The unscaled copy is released as soon as the resized frame exists; each filtered
			// clone is released once it has been converted to an Image.
			CvTools.release(tempMat);
			List<Effect> effects = loadEffects();
			for (Effect effect : effects) {
				if (effect == null) {
					Image img = FxCvTools.getImage(frame);
					imgViews.get(NONE).setImage(img);
					continue;
				}
				JMat effectFrame = CvTools.clone(frame);
				effect.filter(effectFrame, 1.0);
				Image img = FxCvTools.getImage(effectFrame);
				CvTools.release(effectFrame);
				imgViews.get(effect.getName()).setImage(img);
			}
			CvTools.release(frame);
		} catch (Exception ex) {
			JavaApplication.log(ex);
		}
	}

}
