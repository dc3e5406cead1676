/*
 * Reads photo metadata. createThumbnail loads the image with OpenCV, caches it and wraps it with
 * its size. readInfo takes EXIF from cached XML or from the file, matches a camera profile and
 * stores it on the job and its fisheye part.
 */
package org.op.video.meta;

import java.io.File;

import org.op.opencv.CvTools;
import org.op.opencv.profile.Camera;
import org.op.opencv.profile.CameraLibrary;
import org.op.video.job.Job;
import org.opencv.core.Mat;

@SuppressWarnings("unused")
public class FileMetaReaderPhoto extends FileMetaReaderBase {

	public static boolean FORCE_LOAD_BGRA_THUMBNAIL=false; // force thumbnail to be created as RGBa (with transparency)

	/**
	 * get full image for tumbnail generation
     */
    @Override
	final CachedTumbnail createThumbnail(Job job, ICachedFileMetaWriter writer) throws Exception {
		CachedTumbnail ret=null;
		Mat origImage=null; 
        if (!FORCE_LOAD_BGRA_THUMBNAIL)    origImage = CvTools.loadImage (job.getInputFile().getReadFileName ());
		else                               origImage = CvTools.loadImageBgra (job.getInputFile().getReadFileName ());
		// An empty image throws, which sends FileMetaReader to its video fallback.
		if (CvTools.isEmpty(origImage)) throw new Exception();
		if (origImage!=null) {
			job.getInputFile().setIsImage(true);
	        if (writer!=null) writer.writeMetaThumbnail(job, origImage);
	        ret=new CachedTumbnail(origImage, origImage.size(), "image");
		}
		return ret;
	}
    
    @Override
	final boolean readInfo(Job job, ICachedFileMetaReader reader, ICachedFileMetaWriter writer) {
    	try {
    		boolean fromCache=false;
    		ExifData exif=null;
    		// The cached XML is tried first. A null parse result falls through to reading EXIF
    		// from the file.
    		if (reader!=null) exif = ExifData.fromXml(reader.readMetaTxt(job));
    		if (exif!=null) {
    			fromCache=true;
    		} else {
    			exif = new ExifReader(new File(job.getInputFile().getReadFileName())).getExifData();
    		}
		    double focal35 = exif.getFocal35();
			String makerWithModel = exif.getMaker()+" "+exif.getModel();
			
			// try to detect camera from underlying image
			CameraLibrary camlib=CameraLibrary.getInstance();
			// The camera is looked up by "maker model" first, then by the model alone. Both
			// lookups use the original size set earlier by applyThumbnail and the 35mm focal
			// length.
			Camera camera = camlib.getCamera(makerWithModel, job.getOriginalSize(), focal35);
			if (camera==null) camera = camlib.getCamera(exif.getModel(), job.getOriginalSize(), focal35); // try model without maker
			job.getJobParts().getFisheye().setCamera(camera);
			job.getInputFile().setCamera(camera);

	        job.setMeta(new PhotoInfo(job, exif));
	        // Only EXIF read fresh from the file is written back to the cache, so a cache hit is
	        // never rewritten.
	        if (writer!=null && !fromCache) writer.writeMetaTxt(job, exif.getXml());
        } catch (Exception e) {
        	// Any exception yields false, and the steps already done stay applied to the job.
        	return false;
        }
		return true;
	}
}
