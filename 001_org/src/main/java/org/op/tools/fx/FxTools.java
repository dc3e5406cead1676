package org.op.tools.fx;

import com.jfoenix.controls.JFXRippler;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Control;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.controls.ColorPickerWithCustom;

/**
 * FXML loading, UI-thread and worker helpers, and small node, image and colour helpers.
 */
public class FxTools {

  /**
   * Applied to every loaded root and to stylized controls.
   */
  private static final IFxLoadStylizer stylizer = new FxLoadStylizerDefault();

  /**
   * Resolves the "%key" texts of FXML files through the application's label provider.
   */
  private static final ResourceBundle labels = new ResourceBundle() {
    @Override
    protected Object handleGetObject(String key) {
      return JavaApplication.getLabel(key);
    }

    @Override
    public Enumeration<String> getKeys() {
      // No keys are listed; lookups go through containsKey and handleGetObject.
      return Collections.emptyEnumeration();
    }

    /** Every key resolves; the provider answers for labels it lacks. */
    @Override
    public boolean containsKey(String key) {
      return true;
    }
  };

  /**
   * Loads an FXML file from the class path; the controller is the one the file names.
   */
  public static <T> FxRootControl<T> load(String fxmlPath) {
    // The path is relative to this class's package unless it starts with "/"; a missing file gives
    // a null location, and the failure is rethrown unchecked.
    FXMLLoader loader = new FXMLLoader(FxTools.class.getResource(fxmlPath), labels);
    try {
      return loaded(loader, loader.load());
    } catch (Exception e) {
      throw new IllegalStateException("Cannot load " + fxmlPath, e);
    }
  }

  /**
   * Loads FXML text; relative references in it are resolved against location, which may be null.
   */
  public static <T> FxRootControl<T> loadFromString(String fxml, URL location) {
    FXMLLoader loader = new FXMLLoader(location, labels);
    try {
      return loaded(loader, loader.load(new ByteArrayInputStream(fxml.getBytes(StandardCharsets.UTF_8))));
    } catch (Exception e) {
      throw new IllegalStateException("Cannot load FXML text", e);
    }
  }

  private static <T> FxRootControl<T> loaded(FXMLLoader loader, Object root) {
    // Only Parent roots are stylized; other roots pass through as they are.
    if (root instanceof Parent) {
      stylizer.stylize((Parent) root);
    }
    return new FxRootControl<T>(root, loader.getController());
  }

  /**
   * Wraps the node in a ripple effect, in the node's place within its parent pane.
   */
  public static void addJfxRippler(Node node) {
    if (node.getParent() instanceof Pane) {
      List<Node> children = ((Pane) node.getParent()).getChildren();
      int index = children.indexOf(node);
      // Removed by index first, so the rippler takes exactly the node's slot.
      children.remove(index);
      children.add(index, new JFXRippler(node));
    }
  }

  /**
   * Places the image on a transparent canvas. padX and padY are the canvas size in the units of the
   * borders (top, right, bottom, left); the image fills the rest, which sets the scale.
   */
  public static Image copyMakeBorder(Image image, int padX, int padY, int top, int right, int bottom, int left) {
    int width = (int) image.getWidth();
    int height = (int) image.getHeight();
    // Example: a 200 x 100 image with padX 10, left 2 and right 3 gives scaleX 200 / 5 = 40, x =
    // 80 and a width of 80 + 200 + 120 = 400.
    double scaleX = width / (double) Math.max(1, padX - left - right);
    double scaleY = height / (double) Math.max(1, padY - top - bottom);
    // Negative borders count as 0 in the offsets.
    int x = (int) Math.round(Math.max(0, left) * scaleX);
    int y = (int) Math.round(Math.max(0, top) * scaleY);
    WritableImage result = new WritableImage(x + width + (int) Math.round(Math.max(0, right) * scaleX),
        y + height + (int) Math.round(Math.max(0, bottom) * scaleY));
    // The border area keeps the transparent pixels of the new image.
    result.getPixelWriter().setPixels(x, y, width, height, image.getPixelReader(), 0, 0);
    return result;
  }

  public static ColorPicker createColorPicker() {
    return createColorPicker(null, false);
  }

  /**
   * Loads the colour picker with its custom-colour button and adds both to parent, if given.
   */
  public static ColorPicker createColorPicker(Pane parent, boolean alpha) {
    FxRootControl<ColorPickerWithCustom> root = load(ColorPickerWithCustom.FXML);
    ColorPickerWithCustom picker = root.controller;
    if (alpha) {
      picker.enableTransparentPicker(true, true, null);
    }
    if (parent != null) {
      parent.getChildren().add((Node) root.root);
    }
    return picker.fxColorPicker;
  }

  public static void generateMouseEnter(Node node) {
    // Marked synthesized, with no button or modifier down; only handlers on the node and its
    // parents get it.
    Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_ENTERED, 0, 0, 0, 0, MouseButton.NONE, 0, false, false, false, false,
        false, false, false, true, false, false, null));
  }

  public static java.awt.Color getAwtColorFromFx(Color color) {
    // Both use components from 0 to 1, so they pass across unchanged, and opacity becomes alpha.
    return new java.awt.Color((float) color.getRed(), (float) color.getGreen(), (float) color.getBlue(), (float) color.getOpacity());
  }

  /**
   * All nodes of the type below parent, depth first.
   */
  public static <T> List<T> getChildrenOfType(Parent parent, Class<T> type) {
    List<T> result = new ArrayList<>();
    for (Node child : parent.getChildrenUnmodifiable()) {
      // A matching node is still searched, so matches inside it follow it.
      if (type.isInstance(child)) {
        result.add(type.cast(child));
      }
      if (child instanceof Parent) {
        result.addAll(getChildrenOfType((Parent) child, type));
      }
    }
    return result;
  }

  public static double[] getAllHeights(Region region) {
    // Order is min, pref, max; any of them may be Region.USE_COMPUTED_SIZE.
    return new double[] { region.getMinHeight(), region.getPrefHeight(), region.getMaxHeight() };
  }

  public static ImageView getImageView(Image image, double fitWidth) {
    ImageView view = new ImageView(image);
    // With the ratio kept, fitWidth alone sets the size.
    view.setPreserveRatio(true);
    view.setSmooth(true);
    view.setFitWidth(fitWidth);
    return view;
  }

  public static ImageView getImageView(Image image, double fitWidth, double fitHeight) {
    ImageView view = getImageView(image, fitWidth);
    // With both fits the image is scaled to fit inside both, ratio kept.
    view.setFitHeight(fitHeight);
    return view;
  }

  /**
   * The language chosen in the settings (option 55), else the system's.
   */
  public static Locale getLocale() {
    String code = AppOptionsStore.getInstance().getOption(AppOptionsStore.OPT_LANG);
    // The text "null" also counts as no choice.
    if (code == null || code.trim().isEmpty() || code.equals("null")) {
      return Locale.getDefault();
    }
    // Language tags use "-": a stored "de_CH" becomes "de-CH".
    return Locale.forLanguageTag(code.trim().replace('_', '-'));
  }

  public static Node getSubNodeWithStyleClass(Parent parent, String styleClass) {
    // The first match only, the parent itself included; null when there is none.
    return parent.lookup("." + styleClass);
  }

  /**
   * The application's UI scale; 1 where none is known.
   */
  public static double getUiScale() {
    // Needs a JavaFxApplication; zero or a negative scale counts as unknown.
    double scale = ((JavaFxApplication) JavaApplication.getApp()).getUiScale();
    return scale > 0 ? scale : 1.0;
  }

  /**
   * Inverts the colour of every pixel and keeps its opacity.
   */
  public static void invert(WritableImage image) {
    PixelReader reader = image.getPixelReader();
    PixelWriter writer = image.getPixelWriter();
    for (int y = 0; y < (int) image.getHeight(); y++) {
      for (int x = 0; x < (int) image.getWidth(); x++) {
        writer.setColor(x, y, reader.getColor(x, y).invert());
      }
    }
  }

  /**
   * Rejects any edit that leaves other characters than digits.
   */
  public static void makeNumericTextInput(TextField textField) {
    // Checked against the whole new text, so pasting is covered too; "" passes, so the field can
    // be emptied.
    textField.setTextFormatter(new TextFormatter<String>(change -> change.getControlNewText().matches("\\d*") ? change : null));
  }

  public static void removeControlFromParent(Node node) {
    Parent parent = node.getParent();
    // Only Pane and Group parents are handled; any other parent keeps the node.
    if (parent instanceof Pane) {
      ((Pane) parent).getChildren().remove(node);
    } else if (parent instanceof Group) {
      ((Group) parent).getChildren().remove(node);
    }
  }

  public static void requestLayoutLater(Parent parent) {
    // Queued on the FX thread, so any thread may call this.
    Platform.runLater(parent::requestLayout);
  }

  public static void runInUiThread(Runnable runnable) {
    // On the FX thread the work is done before this returns; from other threads it is only queued.
    if (Platform.isFxApplicationThread()) {
      runnable.run();
    } else {
      Platform.runLater(runnable);
    }
  }

  public static void runInWorker(Runnable work) {
    runInWorker(work, null);
  }

  /**
   * Runs work on a new background thread, then onDone, if given, on the FX thread.
   */
  public static void runInWorker(final Runnable work, final Runnable onDone) {
    Thread worker = new Thread(() -> {
      work.run();
      // When work throws, the thread ends there and onDone never runs.
      if (onDone != null) {
        Platform.runLater(onDone);
      }
    }, "FxTools worker");
    // A daemon, so an unfinished worker does not keep the JVM from exiting.
    worker.setDaemon(true);
    worker.start();
  }

  /**
   * Shows the wait cursor, then runs the UI work on the FX thread once the cursor is drawn.
   */
  public static void runWithWaitCursor(final Runnable runnable) {
    final JavaFxApplication app = (JavaFxApplication) JavaApplication.getApp();
    app.setCursor(Cursor.WAIT);
    // Queued rather than run now, so the FX thread can draw the wait cursor first; finally
    // restores the cursor even when the work throws.
    Platform.runLater(() -> {
      try {
        runnable.run();
      } finally {
        app.setCursor(Cursor.DEFAULT);
      }
    });
  }

  public static void setAllHeights(Region region, double height) {
    // All three are set, so layout can neither grow nor shrink the region.
    region.setMinHeight(height);
    region.setPrefHeight(height);
    region.setMaxHeight(height);
  }

  public static void setAllWidths(Region region, double width) {
    region.setMinWidth(width);
    region.setPrefWidth(width);
    region.setMaxWidth(width);
  }

  public static void setButtonImage(ButtonBase button, Image image) {
    button.setGraphic(new ImageView(image));
  }

  /**
   * Gives nodes outside the main scene, such as pop overs, the application's style sheets.
   */
  public static void setStyleSheetsFromApp(Parent parent) {
    // setAll replaces any style sheets the node had.
    parent.getStylesheets().setAll(((JavaFxApplication) JavaApplication.getApp()).getCssFiles());
  }

  public static void stylize(Control control) {
    stylizer.stylize(control);
  }

  /**
   * Changes the text only when it differs, keeping the caret where it was.
   */
  public static void updateTextFieldKeepingCaret(TextField textField, String text) {
    // text must not be null; an unchanged text is left alone, so the caret does not move.
    if (!text.equals(textField.getText())) {
      int caret = textField.getCaretPosition();
      textField.setText(text);
      // Clamped, since the new text may be shorter than the old caret position.
      textField.positionCaret(Math.min(caret, text.length()));
    }
  }
}
