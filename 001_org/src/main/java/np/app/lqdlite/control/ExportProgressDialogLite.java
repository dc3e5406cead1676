/*
 * Builds the export progress dialog with up to three advertisement tiles and a hyperlink that
 * opens a configured page. init reads the properties ad1 to ad3 and turns each complete entry into
 * an image and hyperlink that both open that entry's link in the browser. The shared "moresoft"
 * header and the row holding the tiles are created only when the first valid entry is found, so
 * with no valid entries fxHbAds stays empty. init calls super.init() only after all tiles have
 * been added.
 */
package np.app.lqdlite.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import np.app.fixflick.control.ExportProgressDialog;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxBrowser;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.JavaFxApplication;

public class ExportProgressDialogLite extends ExportProgressDialog
{
	@FXML
	public Hyperlink fxHypLvi;
	@FXML
	public HBox fxHbAds;

	/**
	 * Opens the "lqdlink" property in the browser, and does nothing when FxBrowser reports it
	 * cannot navigate.
	 */
	@FXML
	public void fxHandleHyperlink()
	{
		if (FxBrowser.canNavigate())
			FxBrowser.navigate(((JavaFxApplication) JavaApplication.getApp()).getPropertyString("lqdlink"));
	}

	@Override
	public void init()
	{
		final ExportProgressDialogLite controller = this;

		// Stays null until the first entry passes every check, so the header is built once and
		// shared by all later tiles.
		HBox adHolder = null;
		for (int i = 1; i <= 3; i++)
		{
			// each ad property is "image___text___link"
			String full = "" + ((JavaFxApplication) JavaApplication.getApp()).getPropertyString("ad" + i);
			full = full.trim();
			String imgPath, hyText;
			final String hyLink;
			try
			{
				// An entry with fewer than three parts throws at the index below and lands in the
				// empty catch, so only that entry is skipped and the loop moves on to the next
				// index.
				String[] parts = full.split("___");
				imgPath = "" + parts[0];
				hyText = "" + parts[1];
				hyLink = "" + parts[2];
				if (imgPath.equals("null") || imgPath.length() == 0)
					continue;
				if (hyText.equals("null") || hyText.length() == 0)
					continue;
				if (hyLink.equals("null") || hyLink.length() == 0)
					continue;

				if (adHolder == null)
				{
					final VBox box = new VBox();
					box.setAlignment(Pos.CENTER);
					fxHbAds.setSpacing(10);
					box.setSpacing(10);
					final Label label = new Label(JavaApplication.getLabel("moresoft"));
					box.getChildren().add(label);

					adHolder = new HBox();
					adHolder.setSpacing(5);
					adHolder.setAlignment(Pos.CENTER);
					box.getChildren().add(adHolder);
					fxHbAds.getChildren().add(box);
				}
				final VBox box = new VBox();
				box.setSpacing(5);
				box.setAlignment(Pos.CENTER);
				// The image path is looked up as a class resource; if loading fails, the catch
				// below drops this tile.
				final Image image = new Image(getClass().getResourceAsStream(imgPath));

				final ImageView imView = FxTools.getImageView(image, 100, 150);
				imView.setCursor(Cursor.HAND);
				imView.setOnMouseClicked(new EventHandler<Event>()
				{
					@Override
					public void handle(Event event)
					{
						FxBrowser.navigate(hyLink);
					}
				});
				box.getChildren().add(imView);
				final Hyperlink hyLink_ = new Hyperlink();
				hyLink_.setText(hyText);
				hyLink_.setWrapText(true);
				hyLink_.setTextAlignment(TextAlignment.CENTER);
				hyLink_.setPrefHeight(70);
				hyLink_.setMinHeight(70);
				hyLink_.setMaxWidth(200);
				hyLink_.setMaxHeight(100);
				hyLink_.setOnMouseClicked(new EventHandler<Event>()
				{
					@Override
					public void handle(Event event)
					{
						FxBrowser.navigate(hyLink);
					}
				});
				box.getChildren().add(hyLink_);

				// Each tile is added only after its image and link are built, so a failure never
				// leaves half a tile in the row.
				adHolder.getChildren().add(box);
			} catch (Exception ex)
			{
			}
		}
		super.init(); //last
	}

	/**
	 * Lets the given effect adjust this dialog.
	 */
	public void setEffect(EffectBase effect)
	{
		effect.customizeExportProgressDialog(this);
	}

	public void setOutFolder(String outFolder)
	{
		// Sets the folder field inherited from ExportProgressDialog.
		this.outFolder = outFolder;
	}
}
