/*
 * A tooltip that stacks a text label, a preview label and a centered image in a VBox, built lazily
 * in getPopOverNode because the base class calls it while fields are unset. setImage keeps the
 * preview label only while the image is null.
 */
package org.op.tools.fx.controls.popover;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;

public class PopOverTooltipTextAndImage  extends PopOverTooltip
{
	private VBox root;
	private Label textLabel;
	private ImageView imageView;
	private Label previewLabel;

	public PopOverTooltipTextAndImage (Node owner, PopOver.ArrowLocation location) 
	{
		super (owner, location);
	}

	@Override
	protected Node getPopOverNode() 
	{
		if (root == null)
		{
			root = new VBox();
			root.setSpacing(6.0);

			textLabel = new Label();
			imageView = new ImageView();
			previewLabel = new Label(JavaApplication.getLabel("generatepreview"));

			HBox h = new HBox();
			h.getChildren().add(imageView);
			h.setAlignment(Pos.CENTER);

			root.getChildren().add(textLabel);
			root.getChildren().add(previewLabel);
			root.getChildren().add(h);
		}

		return root;
	}

	/**
	 * The base constructor has already called getPopOverNode, so root exists; index 1 puts the
	 * preview label back right after the text label.
	 */
	public void setImage(Image image)
	{
		imageView.setImage(image);
		if(image == null)
		{
			if(!root.getChildren().contains(previewLabel))
				root.getChildren().add(1, previewLabel);
		}
		else
		{
			root.getChildren ().remove(previewLabel);
		}
	}

	@Override 
	public void setText (String text)
	{
		if (textLabel != null)
			textLabel.setText(text);
	}

}
