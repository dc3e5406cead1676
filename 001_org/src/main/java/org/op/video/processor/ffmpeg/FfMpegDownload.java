/*
 * Gives the platform-specific values needed to download and check an ffmpeg binary: the expected
 * MD5, the expected size, the URL and the local save path. On Windows, x64 is checked before x86.
 * A Windows machine that is neither returns null or 0 and does not fall through to the Mac branch.
 * Any platform other than Windows or Mac also gets null or 0. Download URLs are built from an
 * application string looked up by key, with a per-platform suffix appended. The save path always
 * sits next to the database file, and every non-Windows system uses the name "ffmpeg".
 */
package org.op.video.processor.ffmpeg;

import org.op.tools.app.JavaApplication;
import org.op.tools.db.DbTools;
import org.op.tools.files.FileTools;
import org.op.tools.os.OsTools;

/**
 * Helper class to create ffmpeg download vars and URLs/destination
 */
public class FfMpegDownload {

    public static final String APPNAME_WIN = "ffmpeg.exe";
    public static final String APPNAME_MAC = "ffmpeg";

    /**
     * Expected MD5 digests of the downloaded binary for each platform, as returned by getMd5.
     */
    public static final String MD5_MAC = "47060d31eaae35e621f05ae4c98c1818";
    public static final String MD5_WIN_32 = "cb6eed48fc533ba7d37bf680e099e775";
    public static final String MD5_WIN_64 = "2162e503fa3157ff302b3d3461dad44d";
    /**
     * Resource key whose application string is the base URL that every download URL extends.
     */
    public static final String URL_ID_DOWNLOAD = "urldownloadffmpeg";

    /**
     * Expected download sizes per platform, as returned by getSize.
     */
    public static final int SIZE_MAC = 7600000;
    public static final int SIZE_WIN_32 = 28760000;
    public static final int SIZE_WIN_64 = 31560000;

    public static String getMd5() {
        if (OsTools.isOsWindows()) {
            if (OsTools.isX64()) {
                return MD5_WIN_64;
            }
            if (OsTools.isX86()) {
                return MD5_WIN_32;
            }
        }
        else if (OsTools.isOsMac()) {
            return MD5_MAC;
        }
        return null;
    }

    public static String getSaveLocation() {
        // The binary is stored in the same folder as the database file. The file name is appended
        // directly to the folder path that getPath returns.
        String path = FileTools.getPath(DbTools.getDbFilePath());
        if (OsTools.isOsWindows()) {
            return path + APPNAME_WIN;
        }
        else {
            return path + APPNAME_MAC;
        }
    }

    public static int getSize() {
        if (OsTools.isOsWindows()) {
            if (OsTools.isX64()) {
                return SIZE_WIN_64;
            }
            if (OsTools.isX86()) {
                return SIZE_WIN_32;
            }
        }
        else if (OsTools.isOsMac()) {
            return SIZE_MAC;
        }
        // 0 stands for an unsupported platform, matching the null returned by getMd5 and getUrl.
        return 0;
    }

    public static String getUrl() {
        if (OsTools.isOsWindows()) {
            if (OsTools.isX64()) {
                return getUrlWin64();
            }
            if (OsTools.isX86()) {
                return getUrlWin32();
            }
        }
        else if (OsTools.isOsMac()) {
            return getUrlMacOs();
        }
        return null;
    }

    public static String getUrlMacOs() {
        // The Mac download is a zip archive, while the Windows URLs point at the executable
        // itself.
        return JavaApplication.getApp().getString(URL_ID_DOWNLOAD) + "macos/ffmpeg.zip";
    }

    public static String getUrlWin32() {
        return JavaApplication.getApp().getString(URL_ID_DOWNLOAD) + "win32/ffmpeg.exe";
    }

    public static String getUrlWin64() {
        return JavaApplication.getApp().getString(URL_ID_DOWNLOAD) + "win64/ffmpeg.exe";
    }

}
