/*
 * Pages through images in a modal utility window: show lays out the dialog's own image view, page
 * label and buttons, and showPage keeps the image, the label and both buttons' disabled state in
 * step with index.
 */
package org.op.tools.fx.dialogs;

import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.op.tools.fx.FxRootControl;

/**
 * Shows the tutorial images one at a time in a modal window, with buttons to page through them.
 */
public class TutorialCarouselDialog extends RealModalDialog
{
	private final List<Image> images;
	private final ImageView imageView = new ImageView();
	private final Label pageLabel = new Label();
	private final Button prevButton = new Button("<");
	private final Button nextButton = new Button(">");
	private int index = 0;

	public static void show(Stage parent, List<Image> images, String title)
	{
		TutorialCarouselDialog dialog = new TutorialCarouselDialog(images);
		BorderPane root = new BorderPane(dialog.imageView);
		HBox buttons = new HBox(10, dialog.prevButton, dialog.pageLabel, dialog.nextButton);
		buttons.setAlignment(Pos.CENTER);
		root.setBottom(buttons);
		// Sized from the first image, so the list needs at least one; the extra 40 in height is
		// room for the bottom button row.
		root.setPrefSize(images.get(0).getWidth(), images.get(0).getHeight() + 40);
		dialog.showModal(new FxRootControl<>(root, dialog), parent, title, StageStyle.UTILITY);
	}

	private TutorialCarouselDialog(List<Image> images)
	{
		this.images = images;
		prevButton.setOnAction(event -> showPage(index - 1));
		nextButton.setOnAction(event -> showPage(index + 1));
		// Fills in page one before the window opens, so it never shows empty.
		showPage(0);
	}

	@Override
	protected void doWhenDialogOpen()
	{
		nextButton.requestFocus();
	}

	/**
	 * Takes page without a range check: prev is disabled at 0 and next at the last page, so with 3
	 * images index stays within 0 to 2.
	 */
	private void showPage(int page)
	{
		index = page;
		imageView.setImage(images.get(index));
		pageLabel.setText((index + 1) + " / " + images.size());
		prevButton.setDisable(index == 0);
		nextButton.setDisable(index == images.size() - 1);
	}
}
