/*
 * Converts a SettingsCopyChoice to and from XML by reflecting over its declared fields. Each field
 * is written as a child element of a "choice" element and read back by matching element names to
 * field names. Errors are logged rather than thrown, so a failed write gives an empty string and a
 * failed read an all-false choice.
 */
package org.op.video.job.copypaste;

import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.op.tools.app.JavaApplication;
import org.op.tools.misc.StringTools;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SettingsCopyChoiceXml extends BaseXml {

	public static final String S_CHOICE	= "choice";

	public String getXml(SettingsCopyChoice o) {
		try {
			SettingsCopyChoice choice = o;
			StringBuilder sb = new StringBuilder();
			sb.append(open(S_CHOICE));
			// getDeclaredFields promises no order, so element order in the output may vary; parse
			// does not depend on it.
			Field[] fields = SettingsCopyChoice.class.getDeclaredFields();
			for (Field field : fields) {
				try {
					boolean b = field.getBoolean(choice);
					// Writes, for example, "<fisheye>true</fisheye>\n" for each field; a field
					// whose getBoolean throws is logged and skipped, and the rest still appear.
					sb.append(openClose(field.getName(), b));
				}
				catch (Exception er) {
					JavaApplication.log(er);
				}
			}
			sb.append(close(S_CHOICE));
			return sb.toString();
		}
		catch (Exception er) {
			JavaApplication.log(er);
		}
		return "";
	}

	public SettingsCopyChoice parse(NodeList nodelist) {
		SettingsCopyChoice choice = new SettingsCopyChoice();
		Field[] fields = SettingsCopyChoice.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				String fname = field.getName();
				// Names are compared exactly, case included; tags that match no field are ignored,
				// a field with no tag stays false, and if a tag repeats, the last one wins.
				for (int i = 0; i < nodelist.getLength(); i++) {
					Node n = nodelist.item(i);
					if (n.getNodeName().equals(fname)) {
						field.setBoolean(choice, getNodeValueBool(n));
					}
				}
			}
			catch (Exception er) {
				JavaApplication.log(er);
			}
		}
		return choice;
	}

	public SettingsCopyChoice parseXml(String xml) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// no DOCTYPE, so no external entities are resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document document = db.parse(StringTools.getInputStream(xml));
			// Only direct children of the root are read, whatever the root element is named.
			return parse(document.getDocumentElement().getChildNodes());
		}
		catch (Exception er) {
			JavaApplication.log(er);
		}
		return new SettingsCopyChoice();
	}

}
