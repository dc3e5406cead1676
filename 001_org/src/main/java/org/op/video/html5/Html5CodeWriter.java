/*
 * Builds an HTML5 video tag for a finished job and saves it as video.html beside the written
 * output file. writeHtml resolves the size, adds attribute flags and the poster, then moves each
 * encoded file into a "files" subfolder through appendVideoSource and adds a source tag for it.
 * When Flash fallback is on and an MP4 was written, a Flash object pointing at that MP4 is
 * embedded. The markup is kept in writtenHtml so getWrittenHtml can return it after writeHtml has
 * run.
 */
package org.op.video.html5;

import java.io.File;
import java.io.IOException;

import org.op.opencv.CvTools;
import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.misc.StringTools;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.job.codec.CodecH264Mp4;
import org.op.video.processor.ffmpeg.VideoPlayerFrameSaver;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class Html5CodeWriter
{
   /**
    * WIDTH, HEIGHT, PATH and AUTOPLAY are placeholders replaced literally in writeHtml.
    */
   private static final String flashTemplate =
      "   <object  type=\"application/x-shockwave-flash\" data=\"http://releases.flowplayer.org/swf/flowplayer-3.2.1.swf\" width=\"WIDTH\" height=\"HEIGHT\">" + StringTools.BR +
         "      <param name=\"movie\" value=\"http://releases.flowplayer.org/swf/flowplayer-3.2.1.swf\">" + StringTools.BR +
         "      <param name=\"allowFullScreen\" value=\"true\">" + StringTools.BR +
         "      <param name=\"wmode\" value=\"transparent\">" + StringTools.BR +
         "      <param name=\"flashvars\" value=\"config={'clip': {'url':'PATH','autoPlay':AUTOPLAY, 'autoBuffering':true }}\">" + StringTools.BR +
         "      <p>If you can read this, your browser does not support video :(</p>" + StringTools.BR +
         "   </object>";

   /**
    * Empty until writeHtml has run.
    */
   private String writtenHtml = "";

   /**
    * Moves the encoded file into the files folder under a web-safe name and returns its relative
    * "files/..." path, or null if any step throws, in which case the source tag may be left half
    * written.
    */
   private static String appendVideoSource(StringBuilder sb, String path, final Job job)
   {
      try
      {
         File inputFile = new File(path);
         String filename = StringTools.getWebSafeFileName(FileTools.getFileName(path));
         File filesFolder = getFilesFolder(job);
         File filesFilePath = new File(filesFolder, filename);
         // An earlier copy with the same name is removed first so the copy replaces it.
         if (filesFilePath.exists())
            filesFilePath.delete();
         FileTools.copyFile(inputFile, filesFilePath);
         // The original is deleted after copying, so this works as a move and must not run twice
         // for the same path.
         inputFile.delete();
         String filesPath = "files/" + filename;
         sb.append("   <source src=\"" + filesPath + "\" type=\"video/");
         // The MIME subtype is picked from the end of the lowercased path, e.g. "clip.OGV" gives
         // "ogg"; anything unrecognised falls back to "mp4".
         String extension = path.toLowerCase();
         if (extension.endsWith("mp4"))
            sb.append("mp4");
         else if (extension.endsWith("ogv") || extension.endsWith("ogg"))
            sb.append("ogg");
         else if (extension.endsWith("webm"))
            sb.append("webm");
         else
            sb.append("mp4");

         sb.append("\"/>");
         appendLineBreak(sb);

         return filesPath;
      }
      catch (Exception e)
      {
         JavaApplication.log(e);
      }
      return null;
   }


   private static void appendLineBreak(final StringBuilder sb)
   {
      sb.append(StringTools.BR);
   }


   /**
    * An override above zero wins; otherwise the written output size is truncated to int.
    */
   private static int resolveHeight(final Html5Options options, final OutputSettings outputSettings)
   {
      return options.heightOverride > 0 ? options.heightOverride : (int) outputSettings.getWrittenOutputSize().height;
   }


   private static int resolveWidth(final Html5Options options, final OutputSettings outputSettings)
   {
      return options.widthOverride > 0 ? options.widthOverride : (int) outputSettings.getWrittenOutputSize().width;
   }


   /**
    * The folder sits next to the written output file and is created if missing.
    */
   private static File getFilesFolder(final Job job)
   {
      File outputFile = new File(job.getOutputSettings().getWrittenOutputFile());
      File root = outputFile.getParentFile();
      File filesFolder = new File(root, "files");
      if (!filesFolder.exists())
         filesFolder.mkdirs();
      return filesFolder;
   }


   /**
    * Returns a relative poster path or null when the poster is neither an existing file nor a
    * frame reference, or when an error occurs.
    */
   private static String getPosterPath(final Html5Options options, final Job job)
   {
      try
      {
         String posterStr = String.valueOf(options.poster);
         File posterFile = new File(posterStr);
         File filesFolder = getFilesFolder(job);
         // An existing file is copied under a web-safe name.
         if (posterFile.exists())
         {
            String filesFilename = StringTools.getWebSafeFileName(FileTools.getFileName(posterStr));
            FileTools.copyFile(posterFile, new File(filesFolder, filesFilename));
            return "files/" + filesFilename;
         }
         else if (posterStr.startsWith(Html5Options.FRAME_FROM_PLAYER_PREFIX))
         {
            // For "Frame # 120" the prefix is removed and the rest trimmed, giving frame 120; a
            // non-number throws and yields null.
            int frameNumber = Integer.parseInt(posterStr.replace(Html5Options.FRAME_FROM_PLAYER_PREFIX, "").trim());
            VideoPlayerFrameSaver frameSaver = new VideoPlayerFrameSaver();
            Mat frame = frameSaver.getFrame(job, frameNumber, true);
            int width = resolveWidth(options, job.getOutputSettings());
            int height = resolveHeight(options, job.getOutputSettings());

            // The frame is resized to the video's resolved size and always saved as poster.jpg,
            // replacing any earlier one.
            Mat rsz = CvTools.resize(frame, new Size(width, height));

            String filesFilename = "poster.jpg";
            CvTools.saveImg(rsz, new File(filesFolder, filesFilename));
            CvTools.release(frame);
            CvTools.release(rsz);
            return "files/" + filesFilename;
         }
      }
      catch (Exception e)
      {
         JavaApplication.log(e);
      }
      return null;
   }


   public String getWrittenHtml()
   {
      return writtenHtml;
   }


   public void writeHtml(final Job job, final Html5Options options)
   {
      final OutputSettings anOutputSettings = job.getOutputSettings();
      final StringBuilder sb = new StringBuilder();

      // Overrides take precedence over the written output size, same as for the poster and Flash
      // fallback.
      int width = resolveWidth(options, job.getOutputSettings());
      int height = resolveHeight(options, job.getOutputSettings());

      // width and height
      sb.append("<video width=\"" + width + "\" height=\"" + height + "\" ");

      if (options.controls)
         sb.append("controls=\"controls\" ");

      if (options.autoplay)
         sb.append("autoplay=\"autoplay\" ");

      if (options.loop)
         sb.append("loop=\"loop\" ");

      if (options.muted)
         sb.append("muted=\"muted\" ");

      // preload
      if (options.preload)
         sb.append("preload=\"auto\" ");
      else
         sb.append("preload=\"none\" ");

      // getPosterPath is only called for a non-null poster, and the attribute is dropped if it
      // returns null.
      if (options.poster != null)
      {
         String poster = getPosterPath(options, job);
         if (poster != null)
            sb.append("poster=\"" + poster + "\" ");
      }

      sb.append(">");
      appendLineBreak(sb);


      String mp4Path = null;
      // Keys are codec names and values are file paths; each one gets a source tag in map
      // iteration order.
      for (String codecName : anOutputSettings.getWrittenOutputFiles().keySet())
      {
         String path = anOutputSettings.getWrittenOutputFiles().get(codecName);
         String ret = appendVideoSource(sb, path, job);
         // The MP4 path is found by matching the key against the H.264 codec's file extension,
         // ignoring case.
         if (codecName.equalsIgnoreCase(new CodecH264Mp4().getFileExtension()))
            mp4Path = ret;
      }

      // Without an MP4 source there is nothing for the Flash player to play, so the fallback is
      // skipped.
      if (options.flashFallback && mp4Path != null)
      {
         sb.append(flashTemplate
            .replace("WIDTH", "" + resolveWidth(options, job.getOutputSettings()))
            .replace("HEIGHT", "" + resolveHeight(options, job.getOutputSettings()))
            .replace("PATH", mp4Path)
            .replace("AUTOPLAY", "" + options.autoplay));
      }

      sb.append("   If you can read this, your browser does not support the video tag :(");
      appendLineBreak(sb);
      sb.append("</video>");
      appendLineBreak(sb);
      appendLineBreak(sb);
      sb.append("<!--You still need to upload this HTML file and the referenced videos (located in the 'files/' subfolder) to your server. If file paths or names change during upload, make sure to update the above 'source' tags accordingly. This comment can be safely deleted.-->");

      // Stored before saving, so getWrittenHtml returns the markup even if writing the file fails.
      writtenHtml = sb.toString();

      try
      {
         File outputFile = new File(anOutputSettings.getWrittenOutputFile());
         File root = outputFile.getParentFile();
         File htmlPath = new File(root, "video.html");
         File savePath = new File(FileTools.makeSureDoesNotExist(htmlPath.getAbsolutePath()));
         FileTools.saveStringToFile(savePath, writtenHtml);
      }
      catch (IOException e)
      {
         JavaApplication.log(e);
      }
   }
}
