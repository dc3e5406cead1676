/*
 * Reads an input file's metadata and thumbnail into a Job, preferring cached results. readMeta
 * asks the reader for a cached thumbnail. On a hit it applies that thumbnail and runs the photo or
 * video info reader according to the cached image flag. On a miss, readFileMeta tries the photo
 * reader first and falls back to the video reader on any exception, and each reader may write to
 * the cache through the writer. Both paths pass the full-size frame to applyThumbnail, which
 * records the original size and stores a copy 200 pixels wide. ALLOWVIDEO decides whether the
 * video fallback runs.
 */
package org.op.video.meta;

import org.op.opencv.CvTools;
import org.op.tools.app.JavaApplication;
import org.op.video.job.Job;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class FileMetaReader {
	public static boolean ALLOWVIDEO=true;
	public static boolean ALLOWPHOTO=true;	

	/**
	 * Returns the readInfo result of whichever reader succeeds. When both fail, or when the photo
	 * reader fails and video is disabled, it clears the job's thumbnail and returns false.
	 */
	private static boolean readFileMeta(Job job, ICachedFileMetaReader reader, ICachedFileMetaWriter writer) {
		boolean isReadPhoto=false;
		try {
			FileMetaReaderBase reading = new FileMetaReaderPhoto();
			CachedTumbnail thumb = reading.createThumbnail(job, writer);
			applyThumbnail(job, thumb.mat, thumb.origSize);
			JavaApplication.log("...reading exif");
			isReadPhoto = reading.readInfo(job, reader, writer);
			job.getInputFile().setIsImage(true);
		} catch (Exception ignore) {
			// Any failure in the photo path lands here, including an image that loads empty. The
			// image flag is reset to false before the video attempt.
			if (ALLOWVIDEO) {
				job.getInputFile().setIsImage(false);
				// not an image file: try video meta
				try {
					FileMetaReaderBase reading = new FileMetaReaderVideo();
					CachedTumbnail thumb = reading.createThumbnail(job, writer);
					applyThumbnail(job, thumb.mat, thumb.origSize);
					JavaApplication.log("...reading video");
					boolean videoThumbRead = reading.readInfo(job, reader, writer);
					return videoThumbRead;
				} catch (Exception e2) {
					JavaApplication.log(e2);
					job.setThumbnail(null);
					return false;
				}				
			} else {
				job.setThumbnail(null);
				return false;
			}
		}
		return isReadPhoto;
	}
	
	/**
	 * check if there is a cached image+meta, otherwise read meta
	 * @param job
	 * @param reader
	 * @param writer
	 */
    public void readMeta(Job job, ICachedFileMetaReader reader, ICachedFileMetaWriter writer) {
    	CachedTumbnail thumb=null;
    	// try to read cached image 
		if (reader!=null) thumb = reader.readMetaThumbnail(job);
    	// A cached thumbnail carries the image/video flag, so no file probing is needed to choose
    	// a reader.
    	if (thumb!=null) {
            job.getInputFile().setIsImage(thumb.isImage());
            applyThumbnail(job, thumb.mat, thumb.origSize);
            if (thumb.isImage()) {
    			new FileMetaReaderPhoto().readInfo(job, reader, writer);
            } else {
    			new FileMetaReaderVideo().readInfo(job, reader, writer);
            }
    	} else {
    		// read original file (EXIF) and create cache
            readFileMeta(job, reader, writer);
    	}
    }
	
    /**
     * For example, a 4000x3000 frame gives scale 0.05 and a 200x150 thumbnail, while a
     * 100-pixel-wide frame is enlarged by a factor of 2. The original size is set only for a
     * non-empty frame.
     */
    private static void applyThumbnail (Job job, Mat thumb, Size origSize) {
    	if (thumb==null || thumb.width()==0 || thumb.height()==0) {
        	job.setThumbnail(null);
    	} else {
            int w = thumb.width();
            int h = thumb.height();
			job.setOriginalSize(origSize);
            // thumbnails are scaled to a width of 200 pixels
            float scale = 200.0F / w;
			Size thumbSize = new Size((int)(w*scale), (int)(h*scale));
			CvTools.createMat(thumbSize, thumb.type());
			job.setThumbnail(CvTools.resize(thumb, thumbSize));
    	}
    }
}
