package org.op.tools.fx.dialogs;

import javafx.beans.InvalidationListener;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.JavaFxApplication;
import org.op.tools.fx.animate.FxAnimations;

/**
 * A dialog shown inside the main window's overlay pane: a title bar above the loaded content.
 * show returns at once; the runnable given to show runs when the dialog is closed.
 */
public abstract class PseudoModalDialog
{
	/**
	 * Style of the dialog pane; faces replace it.
	 */
	public static String CSS_PANE_ROOT = "-fx-background-color: white; -fx-padding: 0 10 10 10; -fx-effect: dropshadow(three-pass-box, rgba(0,0,0,0.6), 10, 0.25, 0, 0);";
	/**
	 * Share of the main stage's width that a full dialog takes.
	 */
	public static double DEFAULT_WIDTH_FRACTION = 0.8;
	/**
	 * Subclasses change the height share through getHeightFraction.
	 */
	private static final double DEFAULT_HEIGHT_FRACTION = 0.8;
	/**
	 * Equal to the 30 the manager collapses a covered dialog to, so its title bar still shows.
	 */
	private static final double TITLE_HEIGHT = 30;

	public Pane pane;
	public FxRootControl content;
	/**
	 * Min, pref and max height of the pane, saved while a newer dialog collapses this one.
	 */
	public double[] storedHeights;

	private Runnable afterClose;
	/**
	 * One listener object, so close removes exactly what show added.
	 */
	private final InvalidationListener stageSizeListener = observable -> sizeToStage();

	protected abstract void init();

	protected abstract boolean isPreventCloseApp();

	/**
	 * Whether a full dialog follows the size of the main stage.
	 */
	protected boolean isResizeWithStage()
	{
		return true;
	}

	public Pos getAlignOverride()
	{
		return null;
	}

	public String getOverlayCssOverride()
	{
		return null;
	}

	protected double getHeightFraction()
	{
		return DEFAULT_HEIGHT_FRACTION;
	}

	protected double getWidthFraction()
	{
		return DEFAULT_WIDTH_FRACTION;
	}

	public void show(FxRootControl content, String title, boolean full)
	{
		show(content, title, full, null);
	}

	/**
	 * @param full
	 *            sizes the dialog to a share of the main stage instead of its content
	 * @param afterClose
	 *            runs after the dialog is closed, may be null
	 */
	public void show(FxRootControl content, String title, boolean full, Runnable afterClose)
	{
		this.content = content;
		this.afterClose = afterClose;

		final Label titleLabel = new Label(title);
		titleLabel.setMaxWidth(Double.MAX_VALUE);
		HBox.setHgrow(titleLabel, Priority.ALWAYS);
		final HBox titleBar = new HBox(titleLabel);
		titleBar.setAlignment(Pos.CENTER_LEFT);
		titleBar.setMinHeight(TITLE_HEIGHT);
		// Only a PseudoModalDialog2 that asks for it gets a close button.
		if (this instanceof PseudoModalDialog2 && ((PseudoModalDialog2) this).isShowCloseButton())
		{
			final Button closeButton = new Button("\u00d7");
			closeButton.setOnAction(event -> close());
			titleBar.getChildren().add(closeButton);
		}

		// The content's root must be a Node.
		final Node root = (Node) content.root;
		VBox.setVgrow(root, Priority.ALWAYS);
		pane = new VBox(titleBar, root);
		pane.setStyle(CSS_PANE_ROOT);
		// Max is tied to pref, so the container never stretches the dialog; a full dialog gets its
		// size only through its pref size.
		pane.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
		if (full)
		{
			// A 1000 x 700 stage with the default shares gives 800 x 560.
			sizeToStage();
			if (isResizeWithStage())
			{
				getStage().widthProperty().addListener(stageSizeListener);
				getStage().heightProperty().addListener(stageSizeListener);
			}
		}

		// init runs after the manager has added the pane and listed the dialog.
		PseudoModalManager.getInstance().show(this);
		init();
	}

	/**
	 * Removes the dialog and expands the one below it; the last one fades the overlay out. Closing
	 * a dialog that is not shown does nothing.
	 */
	protected void close()
	{
		final PseudoModalManager manager = PseudoModalManager.getInstance();
		// remove returns false for a dialog not listed, so a second close neither touches the
		// overlay nor runs afterClose again.
		if (!manager.dialogs.remove(this))
			return;
		// Removed for any dialog; a listener that was never added is ignored.
		getStage().widthProperty().removeListener(stageSizeListener);
		getStage().heightProperty().removeListener(stageSizeListener);
		manager.getDialogPane().getChildren().remove(pane);

		if (manager.dialogs.isEmpty())
		{
			FxAnimations.animateOpacity(new Node[] { manager.overlayPane }, new double[] { 0d }, () -> {
				// A dialog shown while fading keeps the overlay in front.
				if (manager.dialogs.isEmpty())
					manager.overlayPane.toBack();
			});
		}
		else
		{
			// The newest remaining dialog may have been collapsed when this one opened; its
			// content and stored heights are put back.
			final PseudoModalDialog top = manager.dialogs.get(manager.dialogs.size() - 1);
			if (!top.pane.getChildren().contains(top.content.root))
			{
				top.pane.getChildren().add((Node) top.content.root);
				top.pane.setMinHeight(top.storedHeights[0]);
				top.pane.setPrefHeight(top.storedHeights[1]);
				top.pane.setMaxHeight(top.storedHeights[2]);
				top.pane.setDisable(false);
			}
			// Realigned, since the container may still hold the closed dialog's alignment.
			PseudoModalManager.alignDialog(top, manager.getDialogPane());
		}
		// Runs after the removal, so the closed dialog's flag no longer counts.
		manager.updatePreventClose();

		// Runs last, once the stack and the close flag are updated.
		if (afterClose != null)
			afterClose.run();
	}

	private void sizeToStage()
	{
		// Each share multiplies the main stage's current size.
		pane.setPrefSize(getStage().getWidth() * getWidthFraction(), getStage().getHeight() * getHeightFraction());
	}

	private static Stage getStage()
	{
		return ((JavaFxApplication) JavaApplication.getApp()).getMainStage();
	}
}
