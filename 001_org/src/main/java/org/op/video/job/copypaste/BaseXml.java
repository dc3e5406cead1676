/*
 * Builds XML text fragments by string concatenation and reads typed values back from DOM child
 * elements. Each getter finds a child by name with getChildNode, then parses that child's first
 * child's text. Any failure along that chain is swallowed and the default is returned, whether the
 * element is missing, has no text or holds text that will not parse. The writers end every closing
 * tag with a newline, so openClose("sharp", true) yields "<sharp>true</sharp>\n".
 */
package org.op.video.job.copypaste;

import java.awt.Color;
import java.awt.Font;

import org.op.tools.misc.StringTools;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class BaseXml {
	public String close(String label) {
		return "</" + label + ">\n";
	}

	/**
	 * Returns the first direct child whose name matches ignoring case, or null; a null result
	 * makes the typed getters fall back to their defaults through the caught exception.
	 */
	public Node getChildNode(Node node, String name) {
		NodeList savedChildren = node.getChildNodes();
		for (int i = 0; i < savedChildren.getLength(); i++) {
			if (savedChildren.item(i).getNodeName().equalsIgnoreCase(name)) {
				return savedChildren.item(i);
			}
		}
		return null;
	}

	protected boolean getChildNodeValueBool(Node node, String name) {
		return getChildNodeValueBool(node, name, false);
	}

	public boolean getChildNodeValueBool(Node node, String name, boolean defaultValue) {
		Node    n  = getChildNode(node, name);
		boolean bo = defaultValue;
		try {
			// parseBoolean never throws, so any text other than "true" in any case gives false
			// rather than the default; the default applies only when the element or its text is
			// absent.
			bo = Boolean.parseBoolean(n.getChildNodes().item(0).getNodeValue().trim());
		}
		catch (Exception er) {
			;
		}
		return bo;
	}

	protected Color getChildNodeValueColor(Node node, String name, Color defaultValue) {
		Node  n  = getChildNode(node, name);
		Color bb = defaultValue;
		try {
			bb = Color.decode(n.getChildNodes().item(0).getNodeValue().trim());
		}
		catch (Exception er) {
			;
		}
		return bb;
	}

	protected double getChildNodeValueDouble(Node node, String name) {
		return getChildNodeValueDouble(node, name, 0);
	}

	public double getChildNodeValueDouble(Node node, String name, double defaultValue) {
		Node   n  = getChildNode(node, name);
		double bb = defaultValue;
		try {
			bb = Double.parseDouble(n.getChildNodes().item(0).getNodeValue().trim());
		}
		catch (Exception er) {
			;
		}
		return bb;
	}

	protected Font getChildNodeValueFont(Node node, String name) {
		Node n  = getChildNode(node, name);
		// Starts from the font Font.decode gives for null, the same call used below on the
		// "name-STYLE-size" text that openClose writes.
		Font ff = Font.decode(null);
		try {
			ff = Font.decode(n.getChildNodes().item(0).getNodeValue().trim());
		}
		catch (Exception er) {
			;
		}
		return ff;
	}

	protected int getChildNodeValueInt(Node node, String name) {
		return getChildNodeValueInt(node, name, 0);
	}

	public int getChildNodeValueInt(Node node, String name, int defaultValue) {
		Node n  = getChildNode(node, name);
		int  ii = defaultValue;
		try {
			ii = Integer.parseInt(n.getChildNodes().item(0).getNodeValue().trim());
		}
		catch (Exception er) {
			;
		}
		return ii;
	}

	public String getChildNodeValueString(Node node, String name) {
		Node   n  = getChildNode(node, name);
		String ss = "";
		try {
			// Unlike the numeric getters, the text is not trimmed, and an absent element gives an
			// empty string.
			ss = StringTools.fromXmlSafeString(n.getChildNodes().item(0).getNodeValue());
		}
		catch (Exception er) {
			;
		}
		return ss;
	}

	protected boolean getNodeValueBool(Node node) {
		boolean bb = false;
		try {
			bb = Boolean.parseBoolean(node.getChildNodes().item(0).getNodeValue().trim());
		}
		catch (Exception er) {
			;
		}
		return bb;
	}

	public String open(String label) {
		return "<" + label + ">\n";
	}

	protected String open(String label, String extra, Object value) {
		return "<" + label + " " + extra + "=\"" + StringTools.toXmlSafeString(String.valueOf(value)) + "\">\n";
	}

	protected String openClose(String label, Color c) {
		return "<" + label + ">" + StringTools.getColorHexCode(c) + close(label);
	}

	protected String openClose(String label, Font ff) {
		String style = "PLAIN";
		// Exact comparisons cover all four combinations of the two style bits; a bold italic
		// Dialog font at size 12 is written as "Dialog-BOLDITALIC-12", which getChildNodeValueFont
		// hands back to Font.decode.
		if (ff.getStyle() == Font.BOLD) {
			style = "BOLD";
		}
		else if (ff.getStyle() == Font.ITALIC) {
			style = "ITALIC";
		}
		else if (ff.getStyle() == (Font.BOLD | Font.ITALIC)) {
			style = "BOLDITALIC";
		}
		return "<" + label + ">" + ff.getName() + "-" + style + "-" + ff.getSize() + close(label);
	}

	public String openClose(String label, Object value) {
		// String.valueOf turns null into the text "null" before escaping.
		return "<" + label + ">" + StringTools.toXmlSafeString(String.valueOf(value)) + close(label);
	}

}
