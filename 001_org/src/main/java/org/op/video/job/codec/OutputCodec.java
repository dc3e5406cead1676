/*
 * Base type for every output format, with one static factory that maps a display-name string to a
 * new codec instance. Subclasses report what a format can do through the abstract and overridable
 * flags. Image or video status is not a per-class flag: it comes from whether the display name is
 * in OUT_CODECS_IMG or OUT_CODECS_VID. Each instance carries its own quality, kept within 1 to
 * 100, and two codecs are equal when their display names match.
 */
package org.op.video.job.codec;

import org.op.tools.app.JavaApplication;
import org.op.tools.misc.ArrayTools;
import org.op.tools.numbers.MathTools;
import org.op.video.job.OutputSettings;

public abstract class OutputCodec
{
  /**
   * This value is read when each instance is created, through the field initializer of quality.
   * Changing it later affects only codecs created after the change.
   */
  public static int DEFAULT_QUALITY         = 75;
  /**
   * The label is looked up once, when the class is initialized. The AVI display name therefore
   * keeps the text that was in effect at that moment.
   */
  public static final String OUT_FORMAT_AVI           = "AVI (" + JavaApplication.getLabel("cquncomp") + ")";
  public static final String OUT_FORMAT_WMV           = "WMV";
  public static final String OUT_FORMAT_MP4_H264      = "MP4 (H.264)";
  public static final String OUT_FORMAT_MP4_H264_ANIMATION       = "MP4 (H.264 - animation)";
  public static final String OUT_FORMAT_MOV_MJPEG       = "MOV (Motion JPEG)";
  public static final String OUT_FORMAT_WEBM          = "WebM";
  public static final String OUT_FORMAT_WEBM_VP9      = "WebM (VP9)";
  public static final String OUT_FORMAT_WEBM_ALPHA    = "WebM (+alpha)";
  public static final String OUT_FORMAT_OGG           = "OGG";
  public static final String OUT_FORMAT_GIF           = "GIF";
  public static final String OUT_FORMAT_APNG          = "APNG";
  public static final String OUT_FORMAT_WEBP          = "WebP";
  public static final String OUT_FORMAT_PNG           = "PNG";
  public static final String OUT_FORMAT_JPG           = "JPG";

  /**
   * isImage and isVideo test membership in these two arrays. The frame-sequence names "JPGs" and
   * "PNGs" are in neither, so both tests return false for those codecs.
   */
  public static final String[] OUT_CODECS_IMG = new String[] {OUT_FORMAT_JPG, OUT_FORMAT_PNG};
  public static final String[] OUT_CODECS_VID = new String[] {OUT_FORMAT_APNG, OUT_FORMAT_GIF, OUT_FORMAT_WEBP, OUT_FORMAT_MP4_H264, OUT_FORMAT_OGG, OUT_FORMAT_WMV, OUT_FORMAT_WEBM, OUT_FORMAT_WEBM_VP9, OUT_FORMAT_WEBM_ALPHA, OUT_FORMAT_MOV_MJPEG, OUT_FORMAT_MP4_H264_ANIMATION, OUT_FORMAT_AVI};

  public boolean canAddDelay() {return false;}
  public abstract boolean canChooseQuality();
  public abstract String getDisplayName();
  public abstract String getFileExtension();
  /**
   * supportsMeta compares against these keys by exact string match; subclasses can override this
   * method to narrow or widen the list.
   */
  protected String[] getSupportedMeta() {return new String[] {"metaartist", "metacopyright", "metacomment", "metatitle"};}
  public abstract boolean isAudioSupported();
  public abstract boolean isMotionFormat();
  public abstract boolean isSizeFixRequired();

  public boolean canLoop()
  {
    return false;
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (obj instanceof OutputCodec)
      return getDisplayName().equals(((OutputCodec) obj).getDisplayName());
    return false;
  }

  public abstract long getExpectedOutSize(OutputSettings settings);

  /**
   * Matching uses case-sensitive equals, and each call returns a new instance. An unknown name
   * returns null, and a null argument throws NullPointerException at the first comparison.
   */
  public static OutputCodec getCodec(final String codec)
  {
    if (codec.equals(OUT_FORMAT_JPG))
      return new CodecJpg();
    if (codec.equals(OUT_FORMAT_PNG))
      return new CodecPng();
    if (codec.equals(OUT_FORMAT_MP4_H264))
      return new CodecH264Mp4();
    if (codec.equals(OUT_FORMAT_MP4_H264_ANIMATION))
      return new CodecH264Mp4Animation();
    if (codec.equals(OUT_FORMAT_MOV_MJPEG))
      return new CodecMjpegMov();
    if (codec.equals(OUT_FORMAT_AVI))
      return new CodecUncompressedAvi();
    if (codec.equals(OUT_FORMAT_WMV))
      return new CodecWmv();
    if (codec.equals(OUT_FORMAT_WEBM))
      return new CodecWebm();
    // The VP9 WebM name is resolvable here and is listed in OUT_CODECS_VID, so isVideo() is
    // true for it.
    if (codec.equals(OUT_FORMAT_WEBM_VP9))
      return new CodecWebmVp9();
    if (codec.equals(OUT_FORMAT_WEBP))
      return new CodecWebp();
    if (codec.equals(OUT_FORMAT_WEBM_ALPHA))
      return new CodecWebmAlpha();
    if (codec.equals(OUT_FORMAT_GIF))
      return new CodecGif();
    if (codec.equals(OUT_FORMAT_OGG))
      return new CodecOgg();
    if (codec.equals(OutputCodecVideoAsFramesJpg.OUT_FORMAT_JPGS))
      return new OutputCodecVideoAsFramesJpg();
    if (codec.equals(OutputCodecVideoAsFramesPng.OUT_FORMAT_PNGS))
      return new OutputCodecVideoAsFramesPng();
    if (codec.equals(OUT_FORMAT_APNG))
      return new CodecApng();
    return null;
  }
  
  public final boolean isImage()
  {
    return isImage(this);
  }

  /**
   * The check uses the display name, so a subclass whose name differs from the listed constants is
   * not an image even if it writes one still file.
   */
  public static boolean isImage(final OutputCodec codec)
  {
    return ArrayTools.contains(OUT_CODECS_IMG, codec.getDisplayName());
  }
  
  public boolean isSupportTransparency()
  {
    return false;
  }

  public boolean isSupportEndlessLoop()
  {
    return false;
  }
  
  public boolean isVideoAsFrames()
  {
    return false;
  }

  public final boolean isVideo()
  {
    return isVideo(this);
  }

  public static boolean isVideo(final OutputCodec codec)
  {
    return ArrayTools.contains(OUT_CODECS_VID, codec.getDisplayName());
  }
  
  /**
   * Every instance starts at DEFAULT_QUALITY, which is 75 unless the static field has been
   * changed.
   */
  private int         quality                  = DEFAULT_QUALITY;

  public int getQuality()
  {
    return quality;
  }

  /** @param quality
   *          int (1-100) */
  public void setQuality(final int quality)
  {
    // Values out of range are clamped rather than rejected: 0 becomes 1 and 150 becomes 100.
    this.quality = MathTools.clamp(quality, 1, 100);
  }

  public boolean supportsMeta(final String name)
  {
    return ArrayTools.contains(getSupportedMeta(), name);
  }
}
