/*
 * Exports two presets to XML and parses them back, checking that name, group, copy choice XML and
 * job XML survive. The names contain &, <, > and double quotes, so escaping in the XML is
 * exercised. The video test app starts once for the class.
 */
package np.app.fixflick.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.op.video.VideoTestApp;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.job.copypaste.SettingsCopyChoice;
import org.op.video.job.presets.Preset;

public class PresetExportImportTest {

	@BeforeClass
	public static void startApp() throws Exception {
		VideoTestApp.start();
	}

	@Test
	public void exportedPresetsReadBackWithNameGroupChoiceAndJob() throws Exception {
		Job template = JobFactory.getInstance().getJobDummy();
		template.getInputFile().setIsImage(false);
		SettingsCopyChoice choice = new SettingsCopyChoice();
		// setAll(true) here, against a default choice for the second preset, gives the two presets
		// different copy choice XML.
		choice.setAll(true);
		Preset first = new Preset("Warm & <soft>", "mine", template, choice);
		Preset second = new Preset("Cold \"blue\"", Preset.GROUP_LPL, template, new SettingsCopyChoice());

		PresetExportImport io = new PresetExportImport();
		List<Preset> read = io.parsePresets(io.getXml(Arrays.asList(first, second)));

		// The presets come back in the order they were exported.
		assertEquals(2, read.size());
		assertEquals(first.getName(), read.get(0).getName());
		assertEquals("mine", read.get(0).getGroup());
		assertEquals(first.getCopyChoiceXml(), read.get(0).getCopyChoiceXml());
		assertEquals(first.getJobXml(), read.get(0).getJobXml());
		assertEquals(second.getName(), read.get(1).getName());
		// The second preset is in GROUP_LPL, so it reads back as coming from the library.
		assertTrue(read.get(1).isFromLpl());
		assertEquals(second.getCopyChoiceXml(), read.get(1).getCopyChoiceXml());
	}
}
