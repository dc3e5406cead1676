package org.op.tools.os;

import java.io.File;
import java.lang.management.ManagementFactory;

/**
 * Facts about the operating system and the per-user folders the application writes to.
 */
public class OsTools {

	/**
	 * Read once at class load and lower-cased, so the prefix checks ignore case; an unset property
	 * becomes "", which matches nothing.
	 */
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();
	private static final String OS_ARCH = System.getProperty("os.arch", "").toLowerCase();

	public static boolean isOsWindows() {
		return OS_NAME.startsWith("windows");
	}

	public static boolean isOsMac() {
		return OS_NAME.startsWith("mac");
	}

	public static boolean isX64() {
		return OS_ARCH.equals("amd64") || OS_ARCH.equals("x86_64");
	}

	public static boolean isX86() {
		// Accepts i386 to i686 as well as plain x86.
		return OS_ARCH.equals("x86") || OS_ARCH.matches("i[3-6]86");
	}

	public static int getProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * Physical memory of the machine in MB.
	 */
	public static long getRAMMb() {
		// Throws ClassCastException where the platform bean is not the com.sun.management one.
		com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		// Integer division rounds down, e.g. 8589934591 bytes gives 8191 MB.
		return os.getTotalMemorySize() / (1024 * 1024);
	}

	public static String getTempDir() {
		return System.getProperty("java.io.tmpdir");
	}

	public static String getUserDir() {
		return System.getProperty("user.home");
	}

	/**
	 * The application's own writable folder, created if missing, ending in a separator:
	 * %APPDATA%\appFolder\ on Windows, ~/Library/Application Support/appFolder/ on Mac, ~/.appFolder/ elsewhere.
	 */
	public static String getWritableDir(String appFolder) {
		File dir;
		// A Windows machine without APPDATA falls through to the last branch, ~/.appFolder.
		if (isOsWindows() && System.getenv("APPDATA") != null) {
			dir = new File(System.getenv("APPDATA"), appFolder);
		} else if (isOsMac()) {
			dir = new File(getUserDir(), "Library/Application Support/" + appFolder);
		} else {
			dir = new File(getUserDir(), "." + appFolder);
		}
		dir.mkdirs();
		// Ends with the separator, so a file name can be appended directly.
		return dir.getAbsolutePath() + File.separator;
	}
}
