package org.op.video.meta;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.op.tools.app.JavaApplication;

@SuppressWarnings("rawtypes")
public class SanselanWriter {
	/**
	 * copies exif tags of toTags to toFile - exif tags are created if they did not exist
	 * @param toTags
	 * @param toFile
	 * @param updateOrientation
	 * @throws ImageWriteException 
	 * @throws ImageReadException 
	 * @throws IOException 
	 */
	@SuppressWarnings("resource")
	public void copyExifMetadata(File toTags, File toFile, boolean updateOrientation) throws IOException, ImageReadException, ImageWriteException {
		BufferedOutputStream fos = null;
		File tmpFile=null;
		try {
       		TiffOutputSet tiffOutputSet = null;
        	
			// Only JPEG metadata is used; any other format results in an empty exif set being
			// written.
			IImageMetadata metadata = Sanselan.getMetadata(toTags);
			JpegImageMetadata jpegMetadata = null;
			if (metadata != null && metadata instanceof JpegImageMetadata) jpegMetadata = (JpegImageMetadata) metadata;
			
	        if (jpegMetadata != null) {
	            // Note that metadata might be null if no metadata is found.
	            TiffImageMetadata exif = jpegMetadata.getExif();
	            if (null != exif) tiffOutputSet = exif.getOutputSet();
	        }
	        
	        // If file does not contain any exif metadata, we create an empty
	        // set of exif metadata. Otherwise, we keep all of the other
	        // existing tags.
	        if (tiffOutputSet == null) tiffOutputSet = new TiffOutputSet();

	        // remove bad orientation
	        if (updateOrientation) {
	            try {
	            	TagInfo tag=ExifTagConstants.EXIF_TAG_ORIENTATION;
                	// Either directory may be absent; the resulting NullPointerException is
                	// swallowed on purpose, and orientation removal from the root is skipped if
                	// the exif directory is missing.
                	tiffOutputSet.getExifDirectory().removeField(tag);
                	tiffOutputSet.getRootDirectory().removeField(tag);
				} catch (NullPointerException e) { 
				} catch (Exception e) { JavaApplication.log(e); }
	        }
	        // actually writing exif tags
	        tmpFile = new File (toFile.getAbsolutePath () + toFile.hashCode()+".tmp");
	        fos = new BufferedOutputStream(new FileOutputStream(tmpFile));
	        new ExifRewriter ().updateExifMetadataLossless(toFile, fos, tiffOutputSet);
	        fos.close(); fos=null;
	        File origBak=new File(toFile.getAbsolutePath()+"__ren"); 
	        // The original is moved aside before the temp file takes its name; if that move fails,
	        // toFile is left untouched and the temp file is deleted in finally.
	        if (toFile.renameTo(origBak)) {
	        	if (tmpFile.renameTo(new File(toFile.getAbsolutePath()))) origBak.delete();
	        	else origBak.renameTo(toFile);
	        }
		} catch (Exception e) {
			// Despite the throws clause, all failures are caught and only printed, so callers
			// never see an exception.
			System.out.println("can't copy exif:"+e.getMessage());
		} finally {
			if (fos!=null) {
				try {fos.close();} catch (IOException ignore) {}
			}
			if (tmpFile!=null && tmpFile.exists()) tmpFile.delete();
		}
	}
}
