/*
 * FXML controller for HTML5 export options: format checkboxes and video-tag attribute checkboxes,
 * each bound to a stored key through ValueRestore. setJob must come before setCodecs or
 * setPostProcessor, since both read the job. setCodecs rebuilds the job's output codec list from
 * the format boxes. setPostProcessor captures the attribute settings and registers a runnable on
 * the export dialog that writes the HTML with the shared codeWriter. Changing a format box redraws
 * the browser compatibility logos.
 */
package np.app.fixflick.control;

import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.controls.ValueRestore;
import org.op.video.html5.Html5CodeWriter;
import org.op.video.html5.Html5CodecBuilder;
import org.op.video.html5.Html5Options;
import org.op.video.job.Job;
import org.op.video.job.codec.OutputCodec;

/**
 * HTML5 form control wrapper
 *
 */
public class Html5Pane {
	public static final int PREFHEIGHT = 120;

	private Job job;

	@FXML public CheckBox fxChkMp4;
	@FXML public CheckBox fxChkWebM;
	@FXML public CheckBox fxChkOgg;
	@FXML public CheckBox fxChkLoop;
	@FXML public CheckBox fxChkAutoplay;
	@FXML public CheckBox fxChkControls;
	@FXML public CheckBox fxChkPoster;
	@FXML public CheckBox fxChkPreload;
	@FXML public CheckBox fxChkMuted;

	@FXML public HBox fxHbBrowserLogos;
	@FXML public HBox fxHbFormat;
	@FXML public VBox fxVbCodecOpts;

	private final Html5CodeWriter codeWriter = new Html5CodeWriter();

	@FXML public void fxHandleChkAutoControls() {
		// Keeps at least one of autoplay and controls on: unticking both re-ticks autoplay and
		// shows a warning.
		if(!fxChkAutoplay.isSelected() && !fxChkControls.isSelected()) {
			fxChkAutoplay.setSelected(true);
			FxDialogs.warn(JavaApplication.getLabel("h5htmlopts"), JavaApplication.getLabel("h5warn1"));
		}
	}

	@FXML public void fxHandleChkCodec() {
		showBrowserCompatibility();
	}

	public Html5CodeWriter getHtml5CodeWriter() {
		return codeWriter;
	}

	@FXML public void initialize() {

		// bind values
		ValueRestore.bind(fxChkMp4, "html5codecmp4");
		ValueRestore.bind(fxChkOgg, "html5codecogg");
		ValueRestore.bind(fxChkWebM, "html5codecwebm");

		ValueRestore.bind(fxChkAutoplay, "html5fxChkAutoplay");
		ValueRestore.bind(fxChkControls, "html5fxChkControls");
		ValueRestore.bind(fxChkLoop, "html5fxChkLoop");
		ValueRestore.bind(fxChkMuted, "html5fxChkMuted");
		ValueRestore.bind(fxChkPoster, "html5fxChkPoster");
		ValueRestore.bind(fxChkPreload, "html5fxChkPreload");
	}

	// cares about CodecOutputs only depending on selected codec check boxes
	public void setCodecs() {
		List<OutputCodec> outCodecs = job.getOutputSettings().getOutCodecs();

		// Quality is read before the list is cleared and is set again only after the new codecs
		// are in the list.
		int quality = job.getOutputSettings().getQuality();

		outCodecs.clear();

		// Codecs are added in the order MP4, OGG, WebM, unlike the MP4, WebM, OGG order passed to
		// the compatibility display.
		if(fxChkMp4.isSelected()) outCodecs.add(Html5CodecBuilder.getMp4());
		if(fxChkOgg.isSelected()) outCodecs.add(Html5CodecBuilder.getOgg());
		if(fxChkWebM.isSelected()) outCodecs.add(Html5CodecBuilder.getWebM());

		job.getOutputSettings().setQuality(quality);
	}

	public void setJob(Job job) {
		this.job = job;
	}

	// puts html5 code postProcess into ExportProgressDialog for html5 code writing 
	public void setPostProcessor(ExportProgressDialog dlg) {

		// Poster stays null when unchecked; when checked it names the overlay's source frame, so
		// frame 42 gives "Frame #42".
		String poster = null;
		if(fxChkPoster.isSelected()) {
			int fr = job.getJobParts().getMaskedOverlay().getOverlayFromVideoFrameIndex();
			poster = "Frame #" + fr;
		}

		// The options are built now, so checkbox changes made after this call do not affect this
		// export.
		final Html5Options htmlOpts = new Html5Options(-1, -1, fxChkControls.isSelected(), fxChkAutoplay.isSelected(),
				fxChkPreload.isSelected(), fxChkLoop.isSelected(), fxChkMuted.isSelected(), poster, false);

		dlg.setPostProcess(new Runnable() {
			public final void run() {
				// Reads the job field when the runnable runs, not when it was registered.
				codeWriter.writeHtml(job, htmlOpts);
			}
		});
	}

	public void showBrowserCompatibility() {
		// A new helper is made on each call; its logo map is static, so it is filled only once.
		new Html5BrowserCompatibility().show(fxHbBrowserLogos, fxChkMp4.isSelected(), fxChkWebM.isSelected(), fxChkOgg.isSelected());
	}
}
