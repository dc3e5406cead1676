/*
 * Process-wide singleton list of StoredImages backed by a pluggable reader and writer. Unsaved
 * images added through addNew go through the writer and take the id it returns, so setWriter has
 * to be called first. Lookups fill an empty list from the reader on demand.
 */
package org.op.video.storedimages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;

public class StoredImageLibrary {

  private static StoredImageLibrary instance = new StoredImageLibrary();
  private final List<StoredImage> images = new ArrayList<>();
  private IStoredImageWriter writer = null;
  private IStoredImageReader reader = null;

  private StoredImageLibrary() {
  }

  public static StoredImageLibrary getInstance() {
    return instance;
  }


  /**
   * Loads the file with CvTools and names the image after the file; any failure is logged and null
   * is returned.
   */
  public StoredImage addNew(File aFile, int aType) {
    try {
      String fileName = aFile.getAbsolutePath();
      JMat m = CvTools.loadImage(fileName, -1);
      StoredImage si = new StoredImage();
      si.setImg(m);
      si.setName(FileTools.getFileName(fileName));
      si.setType(aType);
      addNew(si);
      return si;
    } catch (Exception ex) {
      JavaApplication.log(ex);
    }
    return null;
  }

  public void addNew(StoredImage aImg) {
    if (!aImg.isSaved()) {
      int id = writer.save(aImg);
      aImg.setSaved(true);
      aImg.setId(id);
    }
    images.add(aImg);
  }

  public StoredImage getImage(int aId) {
    ensureLoaded();
    for (StoredImage img : images) {
      if (img.getId()==aId) return img;
    }
    return null;
  }

  /**
   * A type of 0 or below returns every image.
   */
  public List<StoredImage> getImages(int type) {
    ensureLoaded();
    List<StoredImage> result = new ArrayList<>();
    for (StoredImage img : images) {
      if (type>0 && img.getType()!=type) continue;
      result.add(img);
    }
    return result;
  }

  private void ensureLoaded() {
    try {
      // Reads only while the list is empty, so images added before the first lookup keep the
      // reader from being consulted; read failures are logged.
      if (images.size()==0 && reader!=null) {
        images.addAll(reader.read(-1));
      }
    } catch (Exception ex) {
      JavaApplication.log(ex);
    }
  }

  // set ////////////////////////////////////////////////////////////

  public void setReader(IStoredImageReader aReader) {
    reader = aReader;
  }
  public void setWriter(IStoredImageWriter aWriter) {
    writer = aWriter;
  }


}
