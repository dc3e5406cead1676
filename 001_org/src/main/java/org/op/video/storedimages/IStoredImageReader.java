package org.op.video.storedimages;

import java.util.List;

/**
 * Source of stored images for the library.
 */
public interface IStoredImageReader
{

  /**
   * Read StoredImages for the library.
   */
  public List<StoredImage> read(int aSystem);
}
