/*
 * Maps a browser name and a list of output codecs to the lowest browser version listed here that
 * plays one of them, or null. getCompatibleVersion compares the name to the constants and tests
 * codecs in a fixed order per browser, using containsCodec to look for an exact codec class in the
 * list.
 */
package org.op.video.html5;

import java.util.List;

import org.op.video.job.codec.CodecH264Mp4;
import org.op.video.job.codec.CodecOgg;
import org.op.video.job.codec.CodecWebm;
import org.op.video.job.codec.OutputCodec;

public class Html5VideoCodecCompatibility
{
   /**
    * Compares classes with equals, so a subclass of the requested codec does not count.
    */
   private static boolean containsCodec(final Class aCodecClass, final List<OutputCodec> someCodecs)
   {
      for (OutputCodec codec : someCodecs)
      {
         Class curCodecClass = codec.getClass();
         if (curCodecClass.equals(aCodecClass))
            return true;
      }
      return false;
   }
   /**
    * These constants are the only names getCompatibleVersion matches, and the match is
    * case-sensitive.
    */
   public static final String ANDROID = "Android";
   public static final String CHROME = "Chrome";
   public static final String EDGE = "Edge";
   public static final String FIREFOX = "Firefox";
   public static final String IE = "Internet Explorer";

   public static final String OPERA = "Opera";
   public static final String SAFARI = "Safari";

   /**
    * The name must not be null. Within each browser the checks run in ascending version order and
    * the first hit returns, e.g. Firefox with WebM and MP4 gives "4.0+", and Chrome with Ogg and
    * WebM gives "3.0+".
    */
   public static String getCompatibleVersion(final String anHtml5BrowserName, final List<OutputCodec> someCodecs)
   {
      if (anHtml5BrowserName.equals(SAFARI))
      {
         if (containsCodec(CodecH264Mp4.class, someCodecs))
            return "3.1+";
      }

      if (anHtml5BrowserName.equals(OPERA))
      {
         if (containsCodec(CodecOgg.class, someCodecs))
            return "10.5+";
         if (containsCodec(CodecWebm.class, someCodecs))
            return "10.6+";
         if (containsCodec(CodecH264Mp4.class, someCodecs))
            return "24.0+";
      }

      if (anHtml5BrowserName.equals(FIREFOX))
      {
         if (containsCodec(CodecOgg.class, someCodecs))
            return "3.5+";
         if (containsCodec(CodecWebm.class, someCodecs))
            return "4.0+";
         if (containsCodec(CodecH264Mp4.class, someCodecs))
            return "34.0+";
      }

      if (anHtml5BrowserName.equals(EDGE))
      {
         if (containsCodec(CodecH264Mp4.class, someCodecs))
            return "12.0+";
      }

      if (anHtml5BrowserName.equals(IE))
      {
         if (containsCodec(CodecH264Mp4.class, someCodecs))
            return "10.0+";
      }

      if (anHtml5BrowserName.equals(CHROME))
      {
         if (containsCodec(CodecOgg.class, someCodecs))
            return "3.0+";
         if (containsCodec(CodecH264Mp4.class, someCodecs))
            return "3.0+";
         if (containsCodec(CodecWebm.class, someCodecs))
            return "6.0+";
      }

      if (anHtml5BrowserName.equals(ANDROID))
      {
         if (containsCodec(CodecWebm.class, someCodecs))
            return "2.3+";
         if (containsCodec(CodecH264Mp4.class, someCodecs))
            return "3.0+";
      }

      // Reached for an unknown name or when no listed codec for that browser is present, e.g.
      // Safari with only Ogg.
      return null;
   }
}
