/*
 * Merges EXIF data into a JPEG and adds fixed EXIF and IPTC tags using Sanselan. copyExifData sets
 * the order: it copies the target to a temp file and deletes the target, merges the source's EXIF
 * directories into the temp file, and rewrites it with default ASCII tags. It then streams the
 * temp file into the target path with extra IPTC records and deletes the temp file. Most errors
 * are logged or swallowed, and the output of the previous stage stays in use.
 */
package org.op.video.meta;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.jpeg.iptc.IPTCConstants;
import org.apache.sanselan.formats.jpeg.iptc.IPTCRecord;
import org.apache.sanselan.formats.jpeg.iptc.IPTCType;
import org.apache.sanselan.formats.jpeg.iptc.JpegIptcRewriter;
import org.apache.sanselan.formats.jpeg.iptc.PhotoshopApp13Data;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.fieldtypes.FieldType;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.os.OsTools;

@SuppressWarnings({"rawtypes", "unchecked", "resource"})
@Deprecated
public class SanselanTools {
	// Empty values are skipped, and a positive maxlen truncates, so 300 characters with a limit of
	// 256 keep the first 256. The text is then re-decoded from its ISO-8859-1 bytes with the
	// platform charset, and the raw value is used if that step throws.
	private static void addIptcRecord (List records, IPTCType type, String value, int maxlen) {
		if (value.length()>0) {
			if (value.length()>maxlen&&maxlen>0) value=value.substring(0, maxlen);
			try {
				String str = new String(value.getBytes("ISO-8859-1"));
				records.add(new IPTCRecord(type, str));
			} catch (Exception e) {
				records.add(new IPTCRecord(type, value));
			}
		}
	}
	
	@SuppressWarnings("resource")
	private static void copyExifTags(File toTags, File toFile) {
		// generate new meta
		TiffOutputSet targetSet=null;
		TiffOutputSet replaceSet=null;
		
		File tmpFile = new File(toFile.getAbsolutePath()+".tmp");
		BufferedOutputStream fos = null;
		try {
			// Source tags come from toTags and target tags from toFile. A file without EXIF yields
			// an empty set.
			replaceSet = readOutputSet(toTags);
			
			targetSet = readOutputSet(toFile);
		    TiffOutputDirectory targetRoot=targetSet.getOrCreateExifDirectory();
			List rootDirectories=replaceSet.getDirectories();
		    for (int i2 = 0; i2 < rootDirectories.size(); i2++) {
				TiffOutputDirectory replaceDir=(TiffOutputDirectory)rootDirectories.get(i2);
				// Directories are matched by type. If a directory cannot be added, null is
				// returned and its fields are skipped.
				TiffOutputDirectory targetDir = findOrCreateDirectory(targetSet, replaceDir);
				if (targetDir!=null) {
					List fields=replaceDir.getFields();
					for (int i3 = 0; i3 < fields.size(); i3++) {
						TiffOutputField field=(TiffOutputField) fields.get(i3);
						// Removing the field first keeps one field per tag, so the source value
						// replaces the target's value.
						targetDir.removeField(field.tagInfo);
						targetDir.add(field);
					}
				}
			}
		    
		    fos = new BufferedOutputStream(new FileOutputStream(tmpFile));
	        new ExifRewriter().updateExifMetadataLossless(toFile, fos, targetSet);
	        fos.close();
	        if (toFile.delete() && !tmpFile.renameTo(toFile)) tmpFile = null;
		} catch (ImageReadException e) {
			JavaApplication.log(e);
		} catch (ImageWriteException e) {
			JavaApplication.log(e);
		} catch (IOException e) {
			JavaApplication.log(e);
		} finally {
			if (fos!=null) {try {fos.close();} catch (IOException ignore) {}}
			// Runs on every path, so a leftover temp file is removed after any exception; it is kept
			// when the target was deleted but the rename failed.
			if (tmpFile!=null && tmpFile.exists()) tmpFile.delete();
		}
	}
	/**
	 * copies the exif tags of copyFrom into toFile and adds default exif and IPTC tags
	 * @param copyFrom
	 * @param toFile
	 */
	public static void copyExifData(File copyFrom, File toFile) {
		String tempdir = OsTools.getTempDir();
		// The temp name comes from copyFrom's hash code, so calls with the same source path use
		// the same temp file.
		File tempFile=new File(tempdir+"/"+copyFrom.hashCode());
		try {
			// If copying fails, toFile is not deleted and nothing further is done.
			FileTools.copyFile(toFile, tempFile);
			// toFile stays absent until writeIptcFields opens it for writing.
			toFile.delete();
		} catch (IOException ignore) {return;}
		copyExifTags(copyFrom, tempFile);
		File fileWithDefaultData = addDefaultExifTags(tempFile);
		File copiedFileWithIptc = writeIptcFields(fileWithDefaultData, toFile);
		// clean up
		fileWithDefaultData.delete();
	}
	
    // Returns the set's directory of the same type, or adds a new one. Returns null when Sanselan
    // rejects the addition.
    private static TiffOutputDirectory findOrCreateDirectory (TiffOutputSet targetSet, TiffOutputDirectory replaceDir) {
		TiffOutputDirectory targetDir = targetSet.findDirectory(replaceDir.type);
		if (targetDir!=null) return targetDir;
		targetDir = new TiffOutputDirectory(replaceDir.type);
		try {
			targetSet.addDirectory(targetDir);
			return targetDir;
		} catch (ImageWriteException ignore) {}
		return null;
	}
	private static TiffOutputSet readOutputSet (File repmetain) throws IOException, ImageReadException, ImageWriteException {
		TiffImageMetadata repmeta;
		TiffOutputSet replaceSet=null;
		// Null metadata or a missing EXIF segment yields an empty output set.
		JpegImageMetadata jpegMetadata = (JpegImageMetadata) Sanselan.getMetadata(repmetain);
		if (jpegMetadata!=null) {
			repmeta=jpegMetadata.getExif();
			if (repmeta!=null) replaceSet = repmeta.getOutputSet();
		}
		if (replaceSet==null) replaceSet = new TiffOutputSet();
		return replaceSet;
	}  
	

    // Writes three fixed ASCII tags through a ".tmp" copy, and the copy replaces the original only
    // if the original can be deleted. Any exception returns the input file untouched.
    private static File addDefaultExifTags(File file) {
    	//File to add exif tags to this file and write to this file
		JpegImageMetadata jpegMetadata;
		try {
			jpegMetadata = (JpegImageMetadata) Sanselan.getMetadata(file);
			TiffImageMetadata exif = jpegMetadata.getExif();
			TiffOutputSet tiffOutputSet = exif.getOutputSet();
			TiffOutputDirectory exifDirectory = tiffOutputSet.getOrCreateExifDirectory();
			setAsciiField(tiffOutputSet, exifDirectory, ExifTagConstants.EXIF_TAG_ARTIST, "abc");
			setAsciiField(tiffOutputSet, exifDirectory, ExifTagConstants.EXIF_TAG_COPYRIGHT, "cde");
			setAsciiField(tiffOutputSet, exifDirectory, ExifTagConstants.EXIF_TAG_IMAGE_DESCRIPTION, "shalala");
			File dst = new File(file.getAbsoluteFile()+".tmp");
	        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(dst));
	        new ExifRewriter().updateExifMetadataLossless(file, fos, tiffOutputSet);
	        if (file.delete()) dst.renameTo(file);
	        return new File(file.getAbsolutePath());
		} catch (Exception ignore) {}
		return file;
	}

    private static File writeIptcFields(File fileWithData, File copyToFile) {
		PhotoshopApp13Data app13;
		try {
			// Existing APP13 records and raw blocks are kept. Any failure while reading them
			// starts from empty lists instead.
			JpegImageMetadata jpegMetadata = (JpegImageMetadata) Sanselan.getMetadata(fileWithData);
			app13 = jpegMetadata.getPhotoshop().photoshopApp13Data;
		} catch (Exception ignore) {
			app13=new PhotoshopApp13Data(new ArrayList(), new ArrayList());
		}

		List rawBlocks = app13.getRawBlocks();
	    List records = app13.getRecords();
	    // The caption is limited to 2000 characters; the headline and object name are limited to
	    // 256.
	    addIptcRecord(records, IPTCConstants.IPTC_TYPE_CAPTION_ABSTRACT, "fli", 2000);
	    addIptcRecord(records, IPTCConstants.IPTC_TYPE_HEADLINE, "fla", 256);
	    addIptcRecord(records, IPTCConstants.IPTC_TYPE_OBJECT_NAME, "flup", 256);
		PhotoshopApp13Data newApp13 = new PhotoshopApp13Data(records, rawBlocks);
		try {
			// write app13 data
            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(copyToFile));
            // Writes fileWithData's image, with the new APP13 block, into copyToFile, which
            // recreates the path that copyExifData deleted. Failures here are ignored.
            new JpegIptcRewriter().writeIPTC(fileWithData , fos, newApp13);
		} catch (Exception ignore) {}
		return copyToFile;
	}
    
    // Encodes the value as ASCII in the set's byte order, with the byte length as the count. Any
    // existing field for the tag is removed first, so only the new field remains.
    private static void setAsciiField(TiffOutputSet tiffOutputSet, TiffOutputDirectory outputDir, TagInfo tag, String value) throws ImageWriteException{
		FieldType type = TiffFieldTypeConstants.FIELD_TYPE_ASCII;
		byte[] byteValue = type.writeData(value, tiffOutputSet.byteOrder);
		TiffOutputField field = new TiffOutputField (tag.tag, tag, type, byteValue.length, byteValue);
		outputDir.removeField(tag);
		outputDir.add(field);
	}
}
