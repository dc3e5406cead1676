/*
 * Fills an HBox with a logo and a version label for each of seven browsers, using the version
 * Html5VideoCodecCompatibility reports for the chosen output formats. show clears the box, turns
 * the three format flags into codec instances, and calls addRow in a fixed browser order. addRow
 * takes each logo from a static map filled on first use and adds a tooltip with the browser name.
 */
package np.app.fixflick.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import org.op.tools.fx.FxTools;
import org.op.tools.fx.ImageLibrary;
import org.op.video.html5.Html5VideoCodecCompatibility;
import org.op.video.job.codec.CodecH264Mp4;
import org.op.video.job.codec.CodecOgg;
import org.op.video.job.codec.CodecWebm;
import org.op.video.job.codec.OutputCodec;

public class Html5BrowserCompatibility {
	
	/**
	 * Shared by all instances and filled on the first show call; its keys must match the browser
	 * names passed to addRow, or the lookup returns null.
	 */
	private static final HashMap<String, Image> logoImages = new HashMap<>();

	// shows browser logos with the versions supporting the selected codecs
	public void show(HBox hb, boolean isMp4, boolean isWebM, boolean isOGG) {
		if(logoImages.size() == 0) {
			logoImages.put("Android", ImageLibrary.IMG_LOGO_ANDROID);
			logoImages.put("Chrome", ImageLibrary.IMG_LOGO_CHROME);
			logoImages.put("Edge", ImageLibrary.IMG_LOGO_EDGE);
			logoImages.put("Firefox", ImageLibrary.IMG_LOGO_FIREFOX);
			logoImages.put("Internet Explorer", ImageLibrary.IMG_LOGO_INTERNETEXPLORER);
			logoImages.put("Opera", ImageLibrary.IMG_LOGO_OPERA);
			logoImages.put("Safari", ImageLibrary.IMG_LOGO_SAFARI);
		}
		
		// Clearing first lets repeated calls replace the row instead of appending to it.
		hb.getChildren().clear();
		
		List<OutputCodec> outCodecs = new ArrayList<>();
		
		if(isMp4) outCodecs.add(new CodecH264Mp4());
		if(isWebM) outCodecs.add(new CodecWebm());
		// With no flag set, the empty list is still passed to the version lookup.
		if(isOGG) outCodecs.add(new CodecOgg());
		
		addRow(hb, "Android", outCodecs);
		addRow(hb, "Chrome", outCodecs);
		addRow(hb, "Edge", outCodecs);
		addRow(hb, "Firefox", outCodecs);
		addRow(hb, "Internet Explorer", outCodecs);
		addRow(hb, "Opera", outCodecs);
		addRow(hb, "Safari", outCodecs);
	}
	
	private static void addRow(HBox hbRow, String browser, List<OutputCodec> outCodecs) {
		String version = Html5VideoCodecCompatibility.getCompatibleVersion(browser, outCodecs);
		
		ImageView imgView = FxTools.getImageView(logoImages.get(browser), 16);
		Tooltip.install(imgView, new Tooltip(browser));
		
		hbRow.getChildren().add(imgView);
		
		Label lb = new Label();
		
		// A null result is shown as a red "n/a".
		if(version == null) {
			lb.setText("n/a");
			lb.setStyle("-fx-text-fill: red;");
		} else {
			lb.setText(version);
		}
		
		hbRow.getChildren().add(lb);
	}	
}
