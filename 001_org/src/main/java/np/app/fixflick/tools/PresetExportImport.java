/*
 * Moves presets between files and Preset objects through a small XML form. exportPresets asks for
 * a save path and writes getXml's text as UTF-8. importPresetsFromFile reads a chosen file through
 * parsePresets and renames duplicates against the existing list. getXml and parsePresets mirror
 * each other, so a changed element name must be changed in both. The two public file methods log
 * failures and show an error dialog rather than throw.
 */
package np.app.fixflick.tools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import javafx.stage.FileChooser;

import np.app.fixflick.FileChooserManager;
import np.app.fixflick.FxApp;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxDialogs;
import org.op.tools.misc.StringTools;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.job.copypaste.JobXml;
import org.op.video.job.copypaste.SettingsCopyChoiceXml;
import org.op.video.job.presets.Preset;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes presets to a file and reads them back: one preset element each, holding name, group and
 * the choice and job XML that the preset table stores.
 */
public class PresetExportImport {

	public static final String EXT = "xml";

	public void exportPreset(Preset preset) {
		exportPresets(Arrays.asList(preset));
	}

	public void exportPresets(List<Preset> presets) {
		FileChooser chooser = FileChooserManager.createFileChooser(EXT);
		File file = chooser.showSaveDialog(FxApp.getApp().getMainStage());
		if (file == null) return;
		FileChooserManager.saveOpenedDir(file, 76);
		// The extension check ignores case: "a.XML" is kept as it is, while "a" becomes "a.xml".
		if (!file.getName().toLowerCase().endsWith("." + EXT)) file = new File(file.getAbsolutePath() + "." + EXT);
		try {
			Files.write(file.toPath(), getXml(presets).getBytes(StandardCharsets.UTF_8));
		} catch (Exception ex) {
			JavaApplication.log(ex);
			FxDialogs.error(JavaApplication.getLabel("cerr"), String.valueOf(ex.getMessage()));
		}
	}

	/**
	 * Returns the presets of the chosen file, not yet stored; a name already in existing gets a
	 * number appended, so no stored preset is overwritten.
	 */
	public List<Preset> importPresetsFromFile(List<Preset> existing) {
		List<Preset> imported = new ArrayList<Preset>();
		FileChooser chooser = FileChooserManager.createFileChooser(EXT);
		File file = chooser.showOpenDialog(FxApp.getApp().getMainStage());
		if (file == null) return imported;
		FileChooserManager.saveOpenedDir(file, 76);
		try {
			List<String> names = Preset.getNames(existing);
			// parsePresets builds its whole list before this loop runs, so a parse error returns
			// no presets at all.
			for (Preset preset : parsePresets(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))) {
				String name = preset.getName();
				// Suffixes count up from 2 on the original name, and each chosen name joins names,
				// so duplicates inside the file also separate: with "A" existing and the file
				// holding "A" twice, the result is "A (2)" and "A (3)".
				for (int i = 2; names.contains(name); i++) name = preset.getName() + " (" + i + ")";
				preset.setName(name);
				names.add(name);
				imported.add(preset);
			}
		} catch (Exception ex) {
			JavaApplication.log(ex);
			FxDialogs.error(JavaApplication.getLabel("cerr"), String.valueOf(ex.getMessage()));
		}
		return imported;
	}

	String getXml(List<Preset> presets) {
		StringBuilder sb = new StringBuilder("<presets>\n");
		for (Preset p : presets) {
			sb.append("<preset>\n");
			// Each value goes through toXmlSafeString, so the nested choice and job XML are stored
			// as element text that getText reads back with getTextContent.
			sb.append("<name>").append(StringTools.toXmlSafeString(p.getName())).append("</name>\n");
			// String.valueOf turns a null group into the text "null", which is what parsing then
			// reads back.
			sb.append("<group>").append(StringTools.toXmlSafeString(String.valueOf(p.getGroup()))).append("</group>\n");
			sb.append("<choice>").append(StringTools.toXmlSafeString(p.getCopyChoiceXml())).append("</choice>\n");
			sb.append("<job>").append(StringTools.toXmlSafeString(p.getJobXml())).append("</job>\n");
			sb.append("</preset>\n");
		}
		return sb.append("</presets>\n").toString();
	}

	/**
	 * Parses presets as written by getXml, the same way PresetReader builds them from the table.
	 */
	List<Preset> parsePresets(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// The parser throws on any DOCTYPE declaration, so no DTD or external entity named in the
		// file is read.
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = dbf.newDocumentBuilder().parse(StringTools.getInputStream(xml));
		// getElementsByTagName matches descendants at any depth, in document order.
		NodeList nodes = document.getDocumentElement().getElementsByTagName("preset");
		List<Preset> presets = new ArrayList<Preset>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			// Each preset gets its own dummy job, marked as not an image before the job XML is
			// parsed into it.
			Job j = JobFactory.getInstance().getJobDummy();
			j.getInputFile().setIsImage(false);
			new JobXml().parseXml(j, getText(e, "job"), true);
			presets.add(new Preset(getText(e, "name"), getText(e, "group"), j, new SettingsCopyChoiceXml().parseXml(getText(e, "choice"))));
		}
		return presets;
	}

	private String getText(Element e, String tag) {
		// item(0) is null when the tag is missing, so a preset without it throws
		// NullPointerException and fails the whole parse.
		return e.getElementsByTagName(tag).item(0).getTextContent();
	}
}
