package org.op.tools.misc;

import java.util.Comparator;
import java.util.List;

/**
 * List helpers.
 */
public class ListTools {

	/**
	 * True for null, an empty list or a list holding only nulls (as a cancelled file chooser gives).
	 */
	public static boolean isEmptyList(List<?> list) {
		if (list != null) {
			for (Object o : list) {
				if (o != null) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Sorts alphabetically, ignoring case.
	 */
	public static void sort(List<String> list) {
		list.sort(String.CASE_INSENSITIVE_ORDER);
	}

	/**
	 * Sorts by the first nrOfChars characters only, ignoring case; entries that agree there keep
	 * their order.
	 */
	public static void sortByFirstChars(List<String> list, int nrOfChars) {
		// Short strings compare whole: with 3, "ab" compares as "ab" and "abcd" as "abc". A
		// negative count throws.
		list.sort(Comparator.comparing((String s) -> s.substring(0, Math.min(nrOfChars, s.length())), String.CASE_INSENSITIVE_ORDER));
	}
}
