/*
 * Static factories for the HTML5 output codecs; only the MP4 one is tuned, with bitrate multiplier
 * bounds 0.5 to 1.0.
 */
package org.op.video.html5;

import org.op.video.job.codec.CodecH264Mp4;
import org.op.video.job.codec.CodecOgg;
import org.op.video.job.codec.CodecWebm;

public class Html5CodecBuilder
{
   public static CodecH264Mp4 getMp4()
   {
      CodecH264Mp4 result = new CodecH264Mp4();
      result.setBitrateMultMax(1.0);
      result.setBitrateMultMin(0.5);
      return result;
   }


   public static CodecOgg getOgg()
   {
      CodecOgg result = new CodecOgg();
      return result;
   }


   public static CodecWebm getWebM()
   {
      CodecWebm result = new CodecWebm();
      return result;
   }
}
