/*
 * Classifies a file by its lowercased extension, checking audio against EXT_AUDIO and images
 * against CvTools's list of supported extensions. "ogg" appears in both the video and audio lists,
 * so isAudio returns true for it.
 */
package org.op.video.meta;

import org.op.opencv.CvTools;
import org.op.tools.files.FileTools;
import org.op.tools.misc.ArrayTools;

public class FileTypes {
    public static final String[] EXT_VIDEO = { "mov", "mp4", "avi", "mp2", "flv", "wmv", "m4v", "m2v", "mp4v", "m2v", "mp2v", "ts", "mts", "gif", "ogg", "ogv" };
    public static final String[] EXT_AUDIO = { "mp3", "wma", "wav", "ogg", "flac", "oga" };
    
    public static boolean isAudio (String file) {
        String ext=FileTools.getExtension(file).toLowerCase();
    	return ArrayTools.contains(EXT_AUDIO, ext);
    }
    public static boolean isImage (String file) {
        String ext=FileTools.getExtension(file).toLowerCase();
    	return ArrayTools.contains(CvTools.getSupportedImageExtensionsArr(), ext);
    }
}
