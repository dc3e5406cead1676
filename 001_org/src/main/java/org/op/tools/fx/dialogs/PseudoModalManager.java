/*
 * A singleton that stacks pseudo-modal dialogs on the application's shared overlay pane. show
 * places a dialog's pane in the container held as the overlay's first child and fades the overlay
 * in for the first dialog. It also collapses each other open dialog to a disabled 30-pixel strip,
 * removing its content and saving its heights. The dialogs list keeps display order and decides
 * whether closing the app is blocked.
 */
package org.op.tools.fx.dialogs;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.JavaFxApplication;
import org.op.tools.fx.animate.FxAnimations;

public final class PseudoModalManager {

	private static PseudoModalManager INSTANCE = new PseudoModalManager();
	public static PseudoModalManager getInstance() { return INSTANCE; }

	public final List<PseudoModalDialog> dialogs = new ArrayList<PseudoModalDialog>();
	/**
	 * Read once when the singleton is created, so the application must already be a
	 * JavaFxApplication with its overlay built.
	 */
	public final Pane overlayPane = ((JavaFxApplication) JavaApplication.getApp()).getOverlayPane();


	private PseudoModalManager() { }

	public final void show(PseudoModalDialog dialog) {
		Pane dialogContainer = getDialogPane();
		dialogContainer.setPadding(new Insets(10));

		alignDialog(dialog, dialogContainer);

		Pane newDialog = dialog.pane;
		dialogContainer.getChildren().add(newDialog);

		dialogs.add(dialog);

		// If this is the first dialog to be shown
		if(dialogs.size() == 1) {

			overlayPane.toFront();
			if(dialog.getOverlayCssOverride() != null)
				overlayPane.setStyle(dialog.getOverlayCssOverride());
			else
				overlayPane.setStyle("-fx-background-color: rgba(0, 0, 0, .5);");
			FxAnimations.animateOpacity(new Node[]{overlayPane}, new double[]{1d}, null);

		}

		// Collapse and disable the other open dialogs
		for(PseudoModalDialog otherDialog : dialogs) {
			if(otherDialog == dialog) continue;

			Pane otherPane = otherDialog.pane;
			// Skips dialogs that are already collapsed, so their saved heights are not overwritten
			// with the 30-pixel values.
			if(otherPane.getChildren().contains(otherDialog.content.root)) {

				otherDialog.storedHeights = FxTools.getAllHeights(otherDialog.pane);
				otherPane.getChildren().remove(otherDialog.content.root);

				FxTools.setAllHeights(otherPane, 30);
				otherPane.setDisable(true);

			}
		}

		updatePreventClose();
	}

	public final void updatePreventClose() {
		boolean prevent = false;
		for(PseudoModalDialog dialog : dialogs)
			prevent = prevent || dialog.isPreventCloseApp();
		JavaApplication.getApp().setPreventClose(prevent);
	}

	public final Pane getDialogPane() {
		return (Pane) overlayPane.getChildren().get(0);
	}


	private static final Pos DEFAULT_ALIGNMENT = Pos.CENTER;

	public static void alignDialog(PseudoModalDialog dialog, Pane dialogContainer) {
		if(dialogContainer instanceof VBox) {
			VBox box = (VBox) dialogContainer;

			// Resets to centre first, so an earlier dialog's override does not carry over.
			box.setAlignment(DEFAULT_ALIGNMENT);

			Pos alignOverride = dialog.getAlignOverride();
			if(alignOverride != null)
				box.setAlignment(alignOverride);
		}
	}

}
