/*
 * Snaps a width to the closest entry in a fixed table of common video widths.
 */
package org.op.video.tools;

public class CommonVideoRes {

  private static final int[] commonWidths = new int[] {
      4096*2, 7680, 6400, 5120, 4096, 3840, 3440,
      3200,3000, 2800,2732,2560,  2160, 2048, 1920,1800,1680,1600,1440,1280,
      1080, 1024,960,800, 720, 640, 600, 512, 480, 400, 320, 256, 160, 128,
      96, 64, 32
  };
  /**
   * Ties keep the earlier, larger width, so 1860 gives 1920 rather than 1800. A width 100000 or
   * more from every entry comes back unchanged.
   */
  public static int getClosestCommonWidth(int aWidth) {
    int cDiff = 100000;
    int cI=-1;
    for (int i=0; i<commonWidths.length; i++) {
      int diff = Math.abs(aWidth - commonWidths[i]);
      if (diff<cDiff) {
        cDiff = diff;
        cI = i;
      }
    }
    try {
      int width = commonWidths[cI];
      return width;
    } catch (Exception ex) {
    }
    return aWidth;
  }
}
