/*
 * Saves a StoredImage and returns its new id, which StoredImageLibrary assigns.
 */
package org.op.video.storedimages;

public interface IStoredImageWriter {
  public int save(StoredImage pImg);
}
