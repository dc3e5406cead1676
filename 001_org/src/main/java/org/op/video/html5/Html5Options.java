/*
 * Immutable set of choices passed to Html5CodeWriter.writeHtml; the boolean flags become
 * attributes on the video tag, the overrides replace the output size, and poster selects the
 * poster image.
 */
package org.op.video.html5;

public class Html5Options
{
   /**
    * A poster string starting with this prefix and followed by a frame number, e.g. "Frame #120",
    * makes the writer grab that frame from the video instead of copying a file.
    */
   public static final String FRAME_FROM_PLAYER_PREFIX = "Frame #";
   public final boolean controls;
   public final boolean autoplay;
   public final boolean preload;
   public final boolean loop;
   public final boolean muted;
   public final boolean flashFallback;
   public final int widthOverride; // values <= 0 mean no override
   public final int heightOverride; // values <= 0 mean no override
   /**
    * Null means no poster attribute; otherwise an existing file path or a prefixed frame
    * reference.
    */
   public final String poster;


   public Html5Options(
      final int aWidthOverride,
      final int aHeightOverride,
      final boolean isControls,
      final boolean anAutoplay,
      final boolean aPreload,
      final boolean aLoop,
      final boolean aMuted,
      final String aPoster,
      final boolean aFlashFallback)
   {
      this.widthOverride = aWidthOverride;
      this.heightOverride = aHeightOverride;
      this.controls = isControls;
      this.muted = aMuted;
      this.flashFallback = aFlashFallback;
      this.preload = aPreload;
      this.autoplay = anAutoplay;
      this.loop = aLoop;
      this.poster = aPoster;
   }
}
