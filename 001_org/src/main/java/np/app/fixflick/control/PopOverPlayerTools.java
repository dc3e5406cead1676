/*
 * Popover of player tools: frame stepping, saving the current frame, a hardware-decoding option,
 * zoom-mode radio buttons and a preview-size choice. setPlayer stores the player and fills the
 * size choice from the player's preferred width and from fractions of the video's original width.
 * It adds a listener that passes the chosen width to the player and syncs the radio buttons and
 * checkbox with the player and stored options. Every handler calls into the player without a null
 * check, so setPlayer must come first.
 */
package np.app.fixflick.control;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.RadioButton;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import org.controlsfx.control.PopOver;
import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.JavaFxApplication;
import org.op.tools.fx.controls.popover.IPopOverCloseable;
import org.op.tools.numbers.MathTools;
import org.opencv.core.Size;

public class PopOverPlayerTools extends AnchorPane implements IPopOverCloseable {

	/**
	 * Fixed once at class load: on screens of HD size or smaller the icon name gets "-lores",
	 * which selects the smaller image.
	 */
	private static String resSuffix = ((JavaFxApplication) JavaFxApplication.getApp()).isScreenResHdOrSmaller() ? "-lores" : "";
	public static Image IMG_SAVEFRAME = new Image(AppFace.get().getImageResource("icon2-cam"+resSuffix+".png").toExternalForm());
	
	/**
	 * Fractions of the original video width that are offered as preview sizes.
	 */
	private static final double[] zoomLevels = new double[] { 0.1, 0.25, 0.5, 0.75, 1 };	
	
	@FXML public Button fxBtnClose;
	@FXML public Button fxBtnSaveFrame;
	@FXML public ChoiceBox<String> fxCbPreviewSize;
	@FXML public HBox fxHbZoom;
	@FXML public CheckBox fxChkHwDecode;
	@FXML public RadioButton fxRbFit;
	@FXML public RadioButton fxRb100;
	@FXML public RadioButton fxRb200;
	 
	VideoPlayerV player;

	@Override
	public void closePopOver() {
	}

	@FXML public void fxHandleBtnNextFrame() {
		player.showNextFrame(true);
	}

	@FXML public void fxHandleBtnPrevFrame() {
		player.showPrevFrame();
	}

	@FXML public void fxHandleBtnSaveFrame() {
		player.saveFrame();
	}

	// option 79: hardware decoding
	@FXML public void fxHandleChkHwDecode() {
		AppOptionsStore.getInstance().setOption(79, fxChkHwDecode.isSelected());
	}
	
	// zoom modes: 0 = fit, 2 = 100%, 3 = 200%
	@FXML public void fxHandleTbZoom() {
		if (fxRbFit.isSelected()) {
			player.setZoom(0);
		}
		else if (fxRb100.isSelected()) {
			player.setZoom(2);
		}
		else if (fxRb200.isSelected()) {
			player.setZoom(3);
		}
		else {
			fxRbFit.setSelected(true);
			player.setZoom(0);
		}
		
		// After the mode is stored, a new VideoPlayerZoom is handed the player for every change.
		VideoPlayerZoom playerZoom = new VideoPlayerZoom();
		playerZoom.setZoom(player);
	}

	@Override
	public PopOver.ArrowLocation getArrowLocation() {
		return PopOver.ArrowLocation.TOP_LEFT;
	}

	@Override
	public Button getCancelButton() {
		return null;
	}

	@Override
	public Button getCloseButton() {
		return fxBtnClose;
	}
	
	/**
	 * Height follows the original aspect ratio and is truncated to an int. For example, with a
	 * 1000x500 original the aspect is 2.0, so width 500 and zoom 0.5 give "500x250 (50%)". A zoom
	 * of zero or less drops the percentage.
	 */
	private String formatPreviewSize(int newWidth,double zoomLevel) {
		final Size originalSize = player.getJob().getOriginalSize();
		final double aspect = originalSize.width / originalSize.height;
		final int newHeight = (int) (newWidth / aspect);
		String s = newWidth + "x" + newHeight;
		if (zoomLevel>0) {
			s+=" ("+((int)(zoomLevel*100))+"%)";
		}
		return s;
	}

	@Override
	public boolean isNoArrow() {
		return false;
	}

	public void setPlayer(VideoPlayerV player) {
		this.player = player;

		// Cleared first so that a repeated call does not append a second set of entries.
		fxCbPreviewSize.getItems().clear();
		
		double originalWidth = player.getJob().getOriginalSize().width;
		int previewWidth = player.getPrefVideoWidth();
		// The first entry is the player's current preferred width, shown without a percentage;
		// index 0 is selected below.
		fxCbPreviewSize.getItems().add(formatPreviewSize(previewWidth, -1));
		
		for (double zoomLevel:zoomLevels) {
			int newWidth = (int) (originalWidth * zoomLevel);
			// With a 4000-pixel original, zoom 1 gives 4000, which becomes 1920 after clamping to
			// the range 240 to 1920. That entry then shows no percentage.
			int clampedWidth = MathTools.clamp(newWidth, 240, 1920);
			// a clamped width no longer matches the percentage, so it is shown without one
			if (clampedWidth != newWidth) zoomLevel = -1;
			boolean found = false;
			// An entry counts as present when its text starts with the same width digits, so equal
			// clamped widths and the current width are listed once.
			for (int i=0;i<fxCbPreviewSize.getItems().size();i++) if (fxCbPreviewSize.getItems().get(i).startsWith(String.valueOf(clampedWidth))) found = true;
			if (!found) fxCbPreviewSize.getItems().add(formatPreviewSize(clampedWidth, zoomLevel));
		}	
		fxCbPreviewSize.getSelectionModel().select(0);
		// Added after select(0), so the initial selection does not call setPreviewWidth. Each
		// entry starts with its width followed by "x", so the text before "x" parses as the new
		// width; any failure, such as a null value, is ignored.
		fxCbPreviewSize.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>(){		
			@Override
			public final void changed(ObservableValue<? extends String> observableValue, String oldValue,String newValue) {
				try {
					String newWidthStr = newValue.substring(0,newValue.indexOf("x"));
					int newWidth = Integer.parseInt(newWidthStr);
					
					PopOverPlayerTools.this.player.setPreviewWidth(newWidth);
				} catch (Exception e) {}
			}
		});
		
		
		// Any other zoom value leaves the radio buttons as they are.
		if (player.getZoom() == 2) fxRb100.setSelected(true);
		else if (player.getZoom() == 3) fxRb200.setSelected(true);
		else if (player.getZoom() == 0) fxRbFit.setSelected(true);

		// If the original size cannot be read, the 100% button shows only its label, without
		// dimensions.
		try {
			Size originalSize = player.getJob().getOriginalSize();
			int w = (int) originalSize.width;
			int h = (int) originalSize.height;
			String s = w+"x"+h;
			fxRb100.setText(JavaApplication.getLabel("pct100") +  " ("+s+")");
		} catch (Exception e) {
			fxRb100.setText(JavaApplication.getLabel("pct100"));
		}

		// Reads the same option 79 that fxHandleChkHwDecode writes.
		fxChkHwDecode.setSelected(AppOptionsStore.getInstance().getOptionBool(79));
	}
 
}
