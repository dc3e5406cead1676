package org.op.tools.os;

/**
 * Reads the arguments the JVM was started with.
 */
public class JvmTools {

	/**
	 * @param param a system property argument as written on the command line, e.g. "-Dname"
	 * @return the value given as -Dname=value, or null when the JVM got no such argument
	 */
	public String getParamVal(String param) {
		// "-Dname" and "name" read the same property; a null param throws NullPointerException.
		String name = param.startsWith("-D") ? param.substring(2) : param;
		return System.getProperty(name);
	}
}
