/*
 * Converts ExifData to a flat XML document, one child element per field under a single root, and
 * parses such XML back.
 */
package org.op.video.meta;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.op.tools.misc.StringTools;
import org.op.video.job.copypaste.BaseXml;
import org.w3c.dom.Element;

public class ExifDataXml extends BaseXml {

	/**
	 * Every field is written, including -1 placeholders, so a round trip keeps absent values as
	 * -1.
	 */
	public String getXml(ExifData source) {
		StringBuilder strBuidler = new StringBuilder();

		strBuidler.append(open("root"));
		strBuidler.append(openClose("maker", source.getMaker()));
		strBuidler.append(openClose("model", source.getModel()));
		strBuidler.append(openClose("iso", source.getIso()));
		strBuidler.append(openClose("width", source.getWidth()));
		strBuidler.append(openClose("height", source.getHeight()));
		strBuidler.append(openClose("aperture", source.getAperture()));
		strBuidler.append(openClose("focal", source.getFocal()));
		strBuidler.append(openClose("focal35", source.getFocal35()));
		strBuidler.append(openClose("exposure", source.getExposuretime()));
		strBuidler.append(openClose("hasdata", source.hasJpegMeta() ));
		strBuidler.append(close("root"));

		return strBuidler.toString();
	}

	/**
	 * Missing numeric elements fall back to -1, matching ExifData's defaults. Any parse or I/O
	 * error returns null instead of a partly filled object.
	 */
	public ExifData parseXml(String xml) {
		try {
			InputStream stream = StringTools.getInputStream(xml);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no DOCTYPE, so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = factory.newDocumentBuilder().parse(stream).getDocumentElement();

			ExifData ret = new ExifData();

			ret.setAperture(getChildNodeValueDouble(root, "aperture", -1));
			ret.setExposuretime(getChildNodeValueDouble(root, "exposure", -1));
			ret.setFocal(getChildNodeValueDouble(root, "focal", -1));
			ret.setFocal35(getChildNodeValueDouble(root, "focal35", -1));
			ret.setWidth(getChildNodeValueInt(root, "width", -1));
			ret.setHeight(getChildNodeValueInt(root, "height", -1));
			ret.setIso(getChildNodeValueInt(root, "iso", -1));
			ret.setMaker(getChildNodeValueString(root, "maker"));
			ret.setModel(getChildNodeValueString(root, "model"));
			ret.setHasJpegMeta(getChildNodeValueBool(root, "hasdata", false));

			return ret;
		} catch (Exception e) {
			return null;
		}

	}

}
