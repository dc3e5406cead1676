/*
 * An FXML-backed pane that shows a hint's text and exposes its OK and Cancel buttons so a pop over
 * creator can wire them. The text comes from a HintedControl that may be set before or after FXML
 * injection. updateHintText runs at both points, so whichever happens last fills the label.
 */
package org.op.tools.fx.controls.popover;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

import org.controlsfx.control.PopOver;

public class HintPopOver extends AnchorPane implements IPopOverCloseable
{
	public static final String FXML = "/org/op/tools/fx/controls/popover/HintPopOver.fxml";
	
	@FXML public Button fxBtnOk;
	@FXML public Button fxBtnCancel;
	@FXML public Label fxLblHint = null;
	
	private HintedControl hintControl = null;

	@Override
	public void closePopOver() 
	{
		setVisible (false);
	}
	
	@Override
	public PopOver.ArrowLocation getArrowLocation() 
	{
		// Without a hint control the arrow falls back to LEFT_CENTER.
		if (hintControl != null)
			return hintControl.getArrowLocation();
		return PopOver.ArrowLocation.LEFT_CENTER;
	}

	@Override
	public Button getCancelButton() 
	{
		return fxBtnCancel;
	}

	@Override
	public Button getCloseButton() 
	{
		return fxBtnOk;
	}
	
	@FXML
	public void initialize()
	{
		updateHintText();
	}

	@Override
	public boolean isNoArrow() 
	{
		return false;
	}

	public void setHintControl (HintedControl hintControl)
	{
		this.hintControl = hintControl;
		updateHintText();
	}
	
	private void updateHintText ()
	{
		if (fxLblHint != null && hintControl != null)
			fxLblHint.setText(hintControl.getText());		
	}
}
