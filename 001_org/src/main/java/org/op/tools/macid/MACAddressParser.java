package org.op.tools.macid;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a MAC address in a line of ifconfig, ipconfig, dladm, arp or lanscan output.
 */
public class MACAddressParser {

	/**
	 * Six one- or two-digit hex groups split by ':' or '-', e.g. "00:1a:2b:3c:4d:5e" or "0:3:ba:1:2:3".
	 */
	private static final Pattern SEPARATED = Pattern.compile("(?<![0-9A-Fa-f:-])([0-9A-Fa-f]{1,2}[:-]){5}[0-9A-Fa-f]{1,2}(?![0-9A-Fa-f:-])");

	/**
	 * lanscan's form, e.g. "0x001A2B3C4D5E".
	 */
	private static final Pattern HEX = Pattern.compile("\\b0x([0-9A-Fa-f]{12})\\b");

	/**
	 * @return the address as found, lanscan's as six dash-separated groups; null if the line holds none
	 */
	public static String parse(String line) {
		if (line == null) {
			return null;
		}
		// The lookarounds in SEPARATED reject groups inside a longer run, such as a seventh group.
		Matcher m = SEPARATED.matcher(line);
		if (m.find()) {
			return m.group();
		}
		m = HEX.matcher(line);
		if (m.find()) {
			// A dash after every pair but the last: "001A2B3C4D5E" gives "00-1A-2B-3C-4D-5E".
			return m.group(1).replaceAll("(..)(?!$)", "$1-");
		}
		return null;
	}
}
