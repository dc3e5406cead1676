/*
 * Shows the library's presets as a grid of cards. Each card shows a preset applied to a sample
 * frame, layered over the original frame, with a link to install or apply that preset. init first
 * fills the grid with the installed presets. It then downloads the library's presets on a worker
 * and rebuilds the grid from them, or shows an error in the status bar when none arrive. The
 * sample frame comes from the editor's player when an editor is set, and otherwise from the job
 * thumbnail, so setData must run before init.
 */
package np.app.fixflick.control;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;
import np.app.fixflick.db.PresetWriter;
import np.app.fixflick.tools.PresetDownload;

import org.op.opencv.CvTools;
import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.animate.FxAnimations;
import org.op.tools.fx.dialogs.PseudoModalDialog;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobParts;
import org.op.video.job.presets.Preset;
import org.op.video.job.presets.PresetPreview;
import org.op.video.processor.Image2Process;
import org.op.video.tools.FxCvTools;
import org.opencv.core.Mat;

public class LplPreviewDialog extends PseudoModalDialog
{

  /**
   * Badge images for the four job parts, loaded once when the class initializes; each badge is
   * scaled to IMG_JP_FIT_WIDTH by IMG_JP_FIT_HEIGHT.
   */
  public static Image IMG_JP_COLOR = new Image(AppFace.get().getImageResource("tbbg-color-fp.png").toExternalForm());
  public static Image IMG_JP_EFFECT =
      new Image(AppFace.get().getImageResource("tbbg-effect-fp.png").toExternalForm());
  public static Image IMG_JP_SHARP = new Image(AppFace.get().getImageResource("tbbg-sharp-fp.png").toExternalForm());
  public static Image IMG_JP_TILTSHIFT =
      new Image(AppFace.get().getImageResource("tbbg-tiltshift-fp.png").toExternalForm());

  public static double IMG_JP_FIT_WIDTH = 24;
  public static double IMG_JP_FIT_HEIGHT = 15;

  @FXML
  public HBox fxHbStatus;
  @FXML
  public FlowPane fxFpRoot;

  /**
   * When editor is non-null it supplies the sample frame and receives applied presets; when it is
   * null, job fills both roles.
   */
  IEditor editor = null;
  List<Preset> presets = null;
  org.op.video.job.Job job;
  /**
   * Preset names from this list decide which cards start with the apply link instead of the
   * install link.
   */
  private List<Preset> installedPresets;
  /**
   * Target for reloading presets after an install; when null, the advanced view is looked up
   * through the main stage's root scene instead.
   */
  JobsViewAdvanced jobsView = null;

  @FXML
  public void fxHandleBtnClose()
  {
    close();
  }

  @Override
  protected double getHeightFraction()
  {
    // The height uses the same 0.9 fraction as the width.
    return getWidthFraction();
  }

  @Override
  protected double getWidthFraction()
  {
    return 0.9;
  }

  @Override
  protected boolean isPreventCloseApp()
  {
    return false;
  }

  @Override
  protected void init()
  {

    // Shows the installed presets at once, so the grid is filled while the download runs.
    showPresets(installedPresets);

    final LplPreviewDialog dialog = this;

    // Shared by the two Runnables: the worker fills it and the follow-up step reads it, so the
    // follow-up needs the worker to have finished.
    final List<Preset> list = new ArrayList<Preset>();

    FxTools.runInWorker(new Runnable()
    {

      @Override
      public void run()
      {
        PresetDownload pr = new PresetDownload();
        List<Preset> prs = pr.downloadPresetsFromLpl();
        list.addAll(prs);
      }
    }, new Runnable()
    {

      @Override
      public void run()
      {
        dialog.fxHbStatus.getChildren().clear();
        dialog.presets = list;
        // When the download yields no presets, an error label replaces the status content and the
        // installed presets stay on display.
        if (dialog.presets == null || dialog.presets.size() == 0)
        {
          Label lSpace = new Label(JavaApplication.getLabel("preseterror"));
          lSpace.setTextAlignment(TextAlignment.CENTER);
          lSpace.setAlignment(Pos.CENTER);
          dialog.fxHbStatus.getChildren().add(lSpace);
          return;
        }
        showPresets(dialog.presets);
      }


    });
  }

  /**
   * Wraps the image in a graphic-only label so only the icon shows (24 by 15 by default), with the
   * text available as a hover tooltip.
   */
  private static Node createPartIcon(Image image, String string)
  {
    ImageView iv = new ImageView(image);
    iv.setFitWidth(IMG_JP_FIT_WIDTH);
    iv.setFitHeight(IMG_JP_FIT_HEIGHT);
    Label lIcon = new Label();
    lIcon.setGraphic(iv);
    lIcon.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    Tooltip.install(lIcon, new Tooltip(string));
    return lIcon;
  }

  /**
   * The link text doubles as its state: once it shows the apply label, clicks apply the preset
   * instead of installing it.
   */
  static void setApplyLabel(Hyperlink hl)
  {
    hl.setText(JavaApplication.getLabel("apply"));
  }

  final void showPresets(List<Preset> presets)
  {
    // Sorts the caller's list in place, then clears the grid, so cards from an earlier call are
    // replaced rather than appended to.
    Preset.sort(presets);
    fxFpRoot.getChildren().clear();
    PresetPreview preview = new PresetPreview();

    for (final Preset p : presets)
      try
      {

        // The sample frame is re-read for every preset, from the editor's current image or from a
        // new Image2Process wrapping the job thumbnail.
        Image2Process img = null;
        if (editor != null)
          img = editor.getPlayer().getCurrentImage();
        else
          img = new Image2Process(0, 0, job.getThumbnail().getMat(), job);
        // Renders the preset into a 230 by 230 preview; the Mat is released at the end of this
        // iteration, after it has been turned into an FX Image.
        Mat m = preview.getPresetPreview(p, img, 230, 230, true);

        Image jpimg = FxCvTools.getImage(m);

        Image origimg = FxCvTools.getImage(img.getMat());
        final VBox vbPreset = new VBox();
        vbPreset.setSpacing(5);
        vbPreset.getStyleClass().add("boxlplpreset");

        final HBox hbDesc = new HBox();
        hbDesc.setSpacing(5);
        {
          hbDesc.getChildren().add(new Label(p.getName()));

          hbDesc.getChildren().add(new Label("-"));

          final Hyperlink hl = new Hyperlink(JavaApplication.getLabel("installpreset"));
          hl.setOnAction(new EventHandler<ActionEvent>()
          {

            @Override
            public void handle(ActionEvent e)
            {
              // Compares against the localized install label, so the first click installs the
              // preset and relabels the link, and later clicks apply it.
              if (hl.getText().equals(JavaApplication.getLabel("installpreset")))
              {
                setApplyLabel(hl);
                // Installed presets are assigned a fixed group before they are written.
                p.setGroup("Northwind Preset Library");
                new PresetWriter().writeSettings(p);
                try
                {
                  // Reload failures are only logged; the preset written above stays installed.
                  if (jobsView != null)
                    jobsView.reloadPresets();
                  else
                    ((RootScene) FxApp.getApp().getMainStage().getScene()).getViewTabs().getAdvancedView()
                        .reloadPresets();
                }
                catch (Exception ex)
                {
                  JavaApplication.log(ex);
                }
              }
              else
              {
                if (p != null)
                {
                  // Applies the full preset through the editor's filter panel; without an editor,
                  // only the preset name is recorded on the job's metadata.
                  if (editor != null)
                    editor.getFiltersPanel().applyPreset(p);
                  else
                    job.metaProps.lplPresetName.set(p.getName());
                }
              }

            }
          });
          if (Preset.getNames(installedPresets).contains(p.getName()))
            setApplyLabel(hl);

          hbDesc.getChildren().add(hl);
          hbDesc.setAlignment(Pos.CENTER);
          FxTools.setAllHeights(hbDesc, -1);
        }
        vbPreset.getChildren().add(hbDesc);

        // Layers from bottom to top: the original image, the "original" caption, then the preview;
        // fading the preview out on hover reveals both lower layers.
        final StackPane pt = new StackPane();
        pt.setAlignment(Pos.BOTTOM_CENTER);
        pt.getChildren().add(FxTools.getImageView(origimg, 230));
        Label lblAfter = new Label(JavaApplication.getLabel("original"));
        lblAfter.getStyleClass().add("lbllplpreset");
        pt.getChildren().add(lblAfter);
        final ImageView imgSepia = FxTools.getImageView(jpimg, 230);
        pt.getChildren().add(imgSepia);
        // hovering fades out the preset preview to reveal the original image beneath
        pt.setOnMouseEntered(new EventHandler<Event>()
        {

          @Override
          public void handle(Event e)
          {
            FxAnimations.animateOpacity(new Node[] { imgSepia }, new double[] { 0 }, null);
          }
        });
        pt.setOnMouseExited(new EventHandler<Event>()
        {

          @Override
          public void handle(Event e)
          {
            FxAnimations.animateOpacity(new Node[] { imgSepia }, new double[] { 1 }, null);
          }
        });
        vbPreset.getChildren().add(pt);

        final HBox hbParts = new HBox();
        hbParts.setSpacing(5);
        hbParts.setAlignment(Pos.CENTER);
        hbParts.setPadding(new Insets(7, 0, 0, 0));

        vbPreset.getChildren().add(hbParts);

        // Adds one badge per enabled part, in the fixed order color, effect, tilt-shift, sharpen;
        // a preset with no enabled parts gets an empty row.
        JobParts parts = p.getJob().getJobParts();
        if (parts.getColor().isEnabled())
          hbParts.getChildren().add(createPartIcon(IMG_JP_COLOR, JavaApplication.getLabel("fixcol")));
        if (parts.getEffect().isEnabled())
          hbParts.getChildren().add(createPartIcon(IMG_JP_EFFECT, JavaApplication.getLabel("effect")));
        if (parts.getTiltShift().isEnabled())
          hbParts.getChildren().add(createPartIcon(IMG_JP_TILTSHIFT, JavaApplication.getLabel("tiltshift")));
        if (parts.getSharpen().isEnabled())
          hbParts.getChildren().add(createPartIcon(IMG_JP_SHARP, JavaApplication.getLabel("sharpen")));

        vbPreset.setAlignment(Pos.CENTER);
        // Cards are 250 wide, leaving a margin around the 230-wide images.
        FxTools.setAllWidths(vbPreset, 250);

        fxFpRoot.getChildren().add(vbPreset);
        CvTools.release(m);
      }
      catch (Exception e)
      {
        // A failure on one preset is only logged, so the loop continues with the next card and the
        // earlier cards stay.
        JavaApplication.log(e);
      }

  }

  /**
   * Stores the context that init and showPresets read; call it before the dialog initializes. jvv
   * may be null.
   */
  public void setData(IEditor editor, Job job, List<Preset> installedPresets, JobsViewAdvanced jvv)
  {
    this.job = job;
    this.jobsView = jvv;
    this.installedPresets = installedPresets;
    this.editor = editor;
  }
}
