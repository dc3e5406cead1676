package org.op.tools.macid;

/**
 * Hex number parsing.
 */
public class Hex {

	/**
	 * The first four hex digits of the text as a short, any other characters skipped: "00-ff-1a" gives 0x00ff.
	 */
	public static short parseShort(String s) {
		int value = 0;
		int digits = 0;
		for (int i = 0; i < s.length() && digits < 4; i++) {
			int d = Character.digit(s.charAt(i), 16);
			if (d >= 0) {
				// Four digits fill 16 bits; the cast makes "ffff" -1. Text without hex digits
				// gives 0.
				value = (value << 4) | d;
				digits++;
			}
		}
		return (short) value;
	}
}
