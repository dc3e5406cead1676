/*
 * Popover whose color picker follows pixels that an image data provider reports. The provider
 * calls the registered observer with an image and coordinates. The picker shows the color of that
 * image's top-left pixel, and the coordinates are stored. On confirm the callback gets the current
 * color and the stored coordinates, and the close button is fired. unsetImageDataProvider removes
 * the observer.
 */
package np.app.fixflick.control;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.controls.popover.IPopOverCloseable;
import org.op.video.tools.FxCvTools;
import org.opencv.core.Mat;

public class ColorPickPopup extends AnchorPane implements IPopOverCloseable {
@FXML
public ColorPicker fxColorPick;

@FXML
public Button fxBtnClose;

@Override
public boolean isNoArrow() {
	return true;
}

@Override
public PopOver.ArrowLocation getArrowLocation() {
	return PopOver.ArrowLocation.BOTTOM_CENTER;
}

@Override
public void closePopOver() {
}

private IColorPickerPopupCallback callback = null;
public void setCallback(IColorPickerPopupCallback callback) {
	this.callback = callback;
}




private IImageDataProvider imageDataProvider = null;
/**
 * A single observer instance, so the same object can be added and later removed.
 */
private final IImageDataProvider.ImageObserver imageObserver = new IImageDataProvider.ImageObserver() {
	@Override
	public void confirm() {
		if(callback != null) {                    
			callback.handleColorPicked(fxColorPick.getValue(), pickX, pickY);
		}
		fxBtnClose.fire();
	}

	@Override
	public void setImage(Image image, int x, int y) {        
		try {
            updateColorFromImage(image);
            // Coordinates are stored only after the color update succeeds; on an exception the
            // previous ones stay.
            pickX = x;
            pickY = y;                
        } catch (Exception e) {
            JavaApplication.log(e);
        }        
	}
};
public void setImageDataProvider(IImageDataProvider imageDataProvider) {

	// Any exception, such as a null provider, is swallowed and no observer is registered.
	try {
		this.imageDataProvider = imageDataProvider;
		imageDataProvider.addImageDataObserver(imageObserver);
	
	} catch (Exception e) {
	}
}



private Mat mat = null;
private int pickX = 0;
private int pickY = 0;




/**
 * Synchronized because provider callbacks may overlap; mat keeps the most recent conversion.
 */
private synchronized void updateColorFromImage(Image image) {
	mat = FxCvTools.getMat(image);
	// Reads pixel (0,0) with channel 2 as red, 1 as green and 0 as blue; a fourth channel becomes
	// opacity, so 128 gives 128/255, about 0.5.
	double[] values = mat.get(0, 0);
	Color color = Color.rgb((int)values[2], (int)values[1], (int)values[0]);
	if(values.length == 4) {
		color = Color.rgb((int)values[2], 
					(int)values[1], 
					(int)values[0], 
					(double)values[3]/255.0
					);
	}		
	fxColorPick.setValue(color);
}






@Override
public Button getCancelButton() {
	// No cancel button; only close is offered.
	return null;
}

@Override
public Button getCloseButton() {
	return fxBtnClose;
}

public void unsetImageDataProvider() {
	try {
		// Swallows the exception when no provider was ever set.
		imageDataProvider.removeImageDataObserver(imageObserver);
	} catch (Exception e) {
	}
}
}
