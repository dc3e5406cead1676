/*
 * Holds one library image: its OpenCV Mat, a name, a type, and the id and saved flag that
 * StoredImageLibrary sets once a writer has stored it.
 */
package org.op.video.storedimages;

import org.opencv.core.Mat;

public class StoredImage {

  private Mat img;
  private String name;

  /** A user defined type, default is -1 not defined */
  private int type = -1;

  /**
   * Stays -1 until StoredImageLibrary.addNew saves the image and records the id the writer
   * returned.
   */
  private int id = -1;
  private boolean saved = false;

  public static int TYPE_WATERMARK = 1;

  public int getId() {
    return id;
  }
  public Mat getImg() {
    return img;
  }
  public String getName() {
    return name;
  }
  public int getType() {
    return type;
  }
  public boolean isSaved() {
    return saved;
  }
  public void setId(int id) {
    this.id = id;
  }
  public void setImg(Mat aImg) {
    this.img = aImg;
  }
  public void setName(String aName) {
    this.name = aName;
  }
  public void setSaved(boolean saved) {
    this.saved = saved;
  }
  public void setType(int type) {
    this.type = type;
  }
}
