/*
 * Shows a controller's FXML root in its own window-modal stage owned by a parent stage and blocks
 * until that stage closes. Undecorated and transparent dialogs also dim the app's overlay pane
 * while open. An attached dialog iconifies its chain of parent stages when it is iconified, and
 * dragging it moves the parent. doWhenDialogOpen is queued to run after the stage starts showing.
 */
package org.op.tools.fx.dialogs;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.JavaFxApplication;
import org.op.tools.fx.StageHierarchy;
import org.op.tools.fx.WindowDrag;

public abstract class RealModalDialog extends Parent
{
	public static final double OVERLAY_OPACITY = 0.4;

	/**
	 * This is null until showModal runs, so close and fxHandleBtnMinimize depend on showModal
	 * having been called first.
	 */
	protected StageHierarchy dialogStage = null;
	boolean attachedToParent = false;
	protected Stage parentStage = null;
	protected Scene scene = null;
	protected Pane rootPane = null;

	static
	{
		Duration.millis(250.0);
	}

	abstract protected void doWhenDialogOpen();

	protected void close()
	{
		dialogStage.close();
	}

	@FXML
	public void fxHandleBtnMinimize()
	{
		dialogStage.setIconified(true);
	}

	public StageHierarchy getDialogStage()
	{
		return this.dialogStage;
	}

	public void showModal(FxRootControl ctrlUI, Stage parentStage, String dialogTitle, StageStyle dialogStyle)
	{
		showModal(ctrlUI, parentStage, dialogTitle, dialogStyle, false, null);
	}

	public void showModal(FxRootControl ctrlUI, Stage parentStage, String dialogTitle, StageStyle dialogStyle, boolean attachedToParent)
	{
		showModal(ctrlUI, parentStage, dialogTitle, dialogStyle, attachedToParent, null);
	}

	public void showModal(FxRootControl ctrlUI, Stage parentStage, String dialogTitle, StageStyle dialogStyle, boolean attachedToParent, String[] stylesheets)
	{
		showModal(ctrlUI, parentStage, dialogTitle, dialogStyle, attachedToParent, stylesheets, null, null, null);
	}

	/**
	 * 
	 * @param ctrlUI
	 *            the FXML loaded UI of the dialog
	 * @param parentStage
	 *            the parent stage
	 * @param dialogTitle
	 *            the title of the dialog
	 * @param dialogStyle
	 *            the style of the dialog
	 * @param attachedToParent
	 *            true if the modal dialog should be considered to be the parent window, i.e. if the parent window is deiconified and the modal dialog is visible, then when the parent window is iconified then it will always bring its modal dialog window too.
	 * @param stylesheets
	 *            the css infos if needed
	 * @param width
	 *            the width wanted
	 * @param height
	 *            the height wanted
	 * @param dialogStageCustomizer
	 *            that will allow to tune the dialog stage before it is shown
	 */
	public void showModal(FxRootControl ctrlUI, Stage parentStage, String dialogTitle, StageStyle dialogStyle, boolean attachedToParent, String[] stylesheets, Double width, Double height, IDialogStageCustomizer dialogStageCustomizer)
	{
		// When the main window is not showing, the dialog is never shown. Any exception while
		// checking is ignored, and showing goes ahead.
		try
		{
			if (!((JavaFxApplication)JavaApplication.getApp()).getMainStage().getScene().getWindow().isShowing())
			{
				System.out.println("showing when closed?!");
				return;
			}
		}
		catch (Exception e)
		{
		}
		this.attachedToParent = attachedToParent;
		// A null parent falls back to the main stage, so the owner and centering below always have
		// a stage.
		if (parentStage == null)
			parentStage = ((JavaFxApplication)JavaApplication.getApp()).getMainStage();
		this.parentStage = parentStage;
		rootPane = (Pane)ctrlUI.root;
		dialogStage = new StageHierarchy();
		if (this.attachedToParent)
			dialogStage.setParentWindow(this.parentStage);
		try
		{
			dialogStage.getIcons().add(((JavaFxApplication)JavaApplication.getApp()).getAppIcon());
		}
		catch (Exception e)
		{
		}
		scene = new Scene(rootPane, Color.TRANSPARENT);
		if (stylesheets != null)
		{
			for (String stylesheet : stylesheets)
				scene.getStylesheets().add(stylesheet);
		}

		// On a change from normal to iconified, the listener walks up the StageHierarchy chain and
		// iconifies each parent. It stops after the first parent that is a plain Stage. Example:
		// dialog, then hierarchy A, then plain Stage B: A is iconified, then B, then the loop
		// ends.
		dialogStage.iconifiedProperty().addListener(new ChangeListener<Boolean>()
				{
					@Override
					public void changed(ObservableValue value, Boolean wasIconified, Boolean isIconified)
					{
						if (isIconified && !wasIconified && RealModalDialog.this.attachedToParent)
						{
							StageHierarchy hierarchyStage = dialogStage;
							while (hierarchyStage.getParentStage() != null)
							{
								Stage parentStage = hierarchyStage.getParentStage();
								hierarchyStage.getParentStage().setIconified(true);
								if (parentStage instanceof StageHierarchy)
									hierarchyStage = (StageHierarchy)parentStage;
								else
									break;
							}
						}
					}
				});

		dialogStage.setScene(scene);
		dialogStage.setTitle(dialogTitle);
		// Modality, owner and style must be set before the stage is shown, so the customizer runs
		// after them but before showing.
		dialogStage.initModality(Modality.WINDOW_MODAL);
		dialogStage.initOwner(this.parentStage);
		dialogStage.initStyle(dialogStyle);

		if (dialogStageCustomizer != null)
			dialogStageCustomizer.customize(dialogStage);

		if (this.parentStage != null)
		{
			// The dialog is centered on the parent using the root's preferred size. Example:
			// parent x=100, width=800, pref width=400 gives x = 100 + (800 - 400) / 2 = 300.
			dialogStage.setX(this.parentStage.getX() + (this.parentStage.getWidth() - rootPane.getPrefWidth()) / 2);
			dialogStage.setY(this.parentStage.getY() + (this.parentStage.getHeight() - rootPane.getPrefHeight()) / 2);
		}
		if (this.attachedToParent)
			new WindowDrag(this.parentStage).addDraggableNode(rootPane);
		// Frameless dialogs bring the overlay to the front at 0.4 opacity to dim the main window.
		// The overlay is restored after showAndWait returns.
		if ((dialogStyle == StageStyle.UNDECORATED) || (dialogStyle == StageStyle.TRANSPARENT))
		{
			Pane overlayPane = ((JavaFxApplication)JavaApplication.getApp()).getOverlayPane();
			overlayPane.toFront();
			overlayPane.setOpacity(OVERLAY_OPACITY);
		}
		if ((dialogStyle == StageStyle.UNDECORATED) || (dialogStyle == StageStyle.TRANSPARENT))
			rootPane.getStyleClass().add("defaultWindowTransparent");
		else
			rootPane.getStyleClass().add("defaultWindowUtility");
		if (width != null)
			dialogStage.setWidth(width);
		if (height != null)
			dialogStage.setHeight(height);

		// The call is queued because showAndWait blocks this thread, so doWhenDialogOpen runs on
		// the FX thread once the stage is up.
		Platform.runLater(new Runnable()
			{
				@Override
				public void run()
				{
					dialogStage.toFront();
					doWhenDialogOpen();
				}
			});

		try
		{
			// The call blocks until the dialog closes. An exception here is printed, and the
			// overlay is still restored after it.
			dialogStage.showAndWait(); // modal
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if ((dialogStyle == StageStyle.UNDECORATED) || (dialogStyle == StageStyle.TRANSPARENT))
		{
			final Pane overlayPane = ((JavaFxApplication)JavaApplication.getApp()).getOverlayPane();
			overlayPane.toBack();
			overlayPane.setOpacity(0);
		}
	}
}
