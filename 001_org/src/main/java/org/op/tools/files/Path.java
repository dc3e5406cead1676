package org.op.tools.files;

import java.io.File;

/**
 * Joins file system path parts.
 */
public class Path {

	public static String combine(String dir, String name) {
		// A null dir gives name alone; the separator is added only where needed.
		return new File(dir, name).getPath();
	}
}
