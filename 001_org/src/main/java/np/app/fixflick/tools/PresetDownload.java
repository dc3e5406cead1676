package np.app.fixflick.tools;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.app.JavaApplication;
import org.op.tools.web.HttpRequestHelper;
import org.op.video.job.presets.Preset;

/**
 * Reads the online preset library: the "urllpl" address answers with presets in the export file
 * form of PresetExportImport. Call it from a worker thread.
 */
public class PresetDownload {

	/**
	 * Returns an empty list when the library cannot be read.
	 */
	public List<Preset> downloadPresetsFromLpl() {
		try {
			String xml = new HttpRequestHelper().executeGetRequest(JavaApplication.getApp().getString(JavaApplication.STR_ID_URL_LPL));
			List<Preset> presets = new PresetExportImport().parsePresets(xml);
			// Every downloaded preset goes into the online group, whatever group its file names.
			for (Preset preset : presets) preset.setGroup(Preset.GROUP_LPL);
			return presets;
		} catch (Exception ex) {
			JavaApplication.log(ex);
			// Any failure, network or parsing, gives an empty list; the error only reaches the
			// log.
			return new ArrayList<Preset>();
		}
	}
}
