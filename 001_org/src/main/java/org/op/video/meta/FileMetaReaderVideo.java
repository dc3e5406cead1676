/*
 * Reads video metadata. createThumbnail reads frame "0" through VideoFrameReader and caches it.
 * readInfo gets a VideoInfo, possibly from the cache, fills in a missing frame rate, picks a
 * camera profile by frame size, and stores the size and the info on the job.
 */
package org.op.video.meta;

import org.op.opencv.profile.Camera;
import org.op.opencv.profile.CameraLibrary;
import org.op.tools.app.JavaApplication;
import org.op.tools.logging.Logger;
import org.op.video.job.Job;
import org.op.video.processor.ffmpeg.meta.VideoFrameReader;
import org.op.video.processor.ffmpeg.meta.VideoInfo;
import org.op.video.processor.ffmpeg.meta.VideoMetaReader;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class FileMetaReaderVideo extends FileMetaReaderBase {
    public static final float DEFAULT_FRAMES_UKNOWN = 33.33F;
    
    @Override
    final CachedTumbnail createThumbnail(Job job, ICachedFileMetaWriter writer) {
		CachedTumbnail ret=null;
		VideoFrameReader vr = new VideoFrameReader(job);
		Mat origImage = vr.getFrame("0");
		// When no frame is read, this returns null rather than throwing.
		if (origImage!=null) {
	        if (writer!=null) writer.writeMetaThumbnail(job, origImage);
	        ret=new CachedTumbnail(origImage, origImage.size(), "video");
		}
		return ret;
	}

	@Override
	final boolean readInfo(Job job, ICachedFileMetaReader reader, ICachedFileMetaWriter writer) {
		try {
			VideoMetaReader readingVideo = new VideoMetaReader(); 
			// read without writing frame / get cached frame
			VideoInfo videoInfo = readingVideo.getInfoSilent(job, job.getInputFile().getReadFileName(), reader, writer);
			JavaApplication.log("...video meta (CACHED): "+videoInfo);
            // A frame rate of zero or less is replaced by 33.33.
            if (videoInfo.getVideo().getFrameRate()<=0) videoInfo.getVideo().setFrameRate(DEFAULT_FRAMES_UKNOWN);
	        // camera profile of video
            Size origSize = videoInfo.getVideo().getSize();
            
			// The camera is matched by frame size alone, using an empty maker name and a focal
			// length of 0.
			Camera videoCam = CameraLibrary.getInstance().getCamera ("", origSize, 0.0);
			// An existing camera is replaced only when a match is found. If no camera is set yet,
			// null is stored.
			if (videoCam!=null || (job.getJobParts().getFisheye().getCamera()==null)) {
				job.getJobParts().getFisheye().setCamera(videoCam);
				job.getInputFile().setCamera(videoCam);
			}
            job.setOriginalSize(origSize);
			job.setMeta(videoInfo);
			return true;
		} catch (Exception e) {
			Logger.getLogger().log("Cannot read video: "+job.getInputFile().getReadFileName());
			Logger.getLogger().log(e);
		}
		return false;
	}
}
