/*
 * Extracts the container format, the duration, and the video and audio stream properties from the
 * text ffmpeg prints when it is given only an input file. getInfoSilent first asks the cache
 * reader for saved output text and parses that. When the cache has nothing, probeFile runs ffmpeg,
 * parses its error stream and passes the consumed text to the cache writer. parseFfmpegOutput
 * reads the lines as a small state machine: the Input line creates the VideoInfo, the Duration
 * line supplies the length and the overall bit rate, and later Stream lines fill in the video and
 * audio details.
 */
package org.op.video.processor.ffmpeg.meta;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.op.tools.logging.Logger;
import org.op.tools.misc.StringTools;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.meta.ICachedFileMetaReader;
import org.op.video.meta.ICachedFileMetaWriter;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;
import org.op.video.processor.ffmpeg.execute.InputFormatException;
import org.op.video.processor.ffmpeg.execute.RBufferedReader;
import org.opencv.core.Size;

public class VideoMetaReader {

    /**
     * find() locates the first WIDTHxHEIGHT anywhere in a token, so '352x288 [PAR 1:1 DAR 11:9]'
     * gives 352 and 288.
     */
    private static final Pattern resolutionPattern = Pattern.compile("(\\d+)x(\\d+)", Pattern.CASE_INSENSITIVE);
    /**
     * Accepts integer or decimal rates followed by fps or tbr, e.g. '29.97 fps' gives 29.97; '90k
     * tbn' and '50 tbc' do not match.
     */
    private static final Pattern frameRatePattern = Pattern.compile("([\\d.]+)\\s+(?:tbr|fps)", Pattern.CASE_INSENSITIVE);
    /**
     * Used both on the Duration line for the overall rate and on stream tokens, e.g. '9800 kb/s'
     * gives 9800.
     */
    private static final Pattern bitRatePattern = Pattern.compile("(\\d+)\\s+kb/s", Pattern.CASE_INSENSITIVE);
    private static final Pattern channelsPattern = Pattern.compile("(\\d+)\\s+channels", Pattern.CASE_INSENSITIVE);
    private static final Pattern samplingRatePattern = Pattern.compile("(\\d+)\\s+Hz", Pattern.CASE_INSENSITIVE);
    /**
     * Only these two layout words map to a channel count; a token such as '5.1' matches nothing
     * here.
     */
    private static final Pattern channelLayoutPattern = Pattern.compile("(mono|stereo)", Pattern.CASE_INSENSITIVE);

    /**
     * Run ffmpeg on the file and parse its output to extract recognition information
     * 
     * @param job Job definition
     * @param filename Name of the file to probe
     * @param metaWriter if not null, write meta data from probing to cache
     * 
     * @return The recognition information, null if parsing failed
     * 
     * @throws InputFormatException
     * @throws EncoderException
     */
    private static VideoInfo probeFile(Job job, String filename,
            ICachedFileMetaWriter metaWriter) throws InputFormatException, EncoderException, VideoNotDecodableException {
        // The absolute path is both the ffmpeg argument and, in parseFfmpegOutput, the prefix that
        // identifies ffmpeg's per-file error line, so both must be built the same way.
        File inputFile = new File(filename);

        FfMpegExecutor executor = FfMpegExecutor.create();
        executor.addArgument("-i");
        executor.addArgument(inputFile.getAbsolutePath());
        try {
            executor.execute(false, "INFO");
        } catch (IOException e) {
            Logger.getLogger().log(e);
            // Only a failure to run ffmpeg reaches the caller, wrapped as EncoderException.
            throw new EncoderException(e);
        }
        try {
            // ffmpeg writes this stream information to stderr, so the error stream is parsed
            // rather than standard output.
            VideoInfo vi = parseFfmpegOutput(job, inputFile,
                    new RBufferedReader(new InputStreamReader(executor.getErrorStream())),
                    metaWriter);
            return vi;
        } catch (Exception e) {
            Logger.getLogger().log(e);
            return null;
        } finally {
            // The process is destroyed whether parsing succeeded or failed.
            executor.destroy(true);
        }
    }

    /**
     * Extract recogition information from the input file, silent (returning null on error)
     * 
     * @param job Job definition
     * @param filename Name of the file whose recogition information are to be extracted
     * @param readInfosFromCache if not null, read meta data from cache
     * @param writeInfosToCache if not null, write meta data from probing to cache
     * @return recognition information
     */
    public VideoInfo getInfoSilent(final Job job, final String fileName,
            final ICachedFileMetaReader readInfosFromCache, final ICachedFileMetaWriter writeInfosToCache) {
        try {
            String metaTxt = null;
            if (readInfosFromCache != null) {
                // try load from cache
                metaTxt = readInfosFromCache.readMetaTxt(job);
            }
            // A missing or empty cache entry falls back to a live probe, which also fills the
            // cache.
            if (metaTxt == null || metaTxt.length() <= 0) {
                return probeFile(job, fileName, writeInfosToCache);
            }
            RBufferedReader reader = new RBufferedReader(new StringReader(metaTxt));
            // Cached text is parsed with no writer, so the cache is not rewritten; the File is
            // used only for the error-prefix check.
            return parseFfmpegOutput(job, new File(fileName), reader, null);
        } catch (Exception e) {
            Logger.getLogger().log(e);
            // Any failure, from the cache reader, from ffmpeg or from parsing, yields null instead
            // of an exception.
            return null;
        }
    }

    /**
     * 
     * @param inputFile
     * @param reader ffmpeg output
     * @param metaWriter optional
     * @return parsed recognition information
     * @throws InputFormatException
     * @throws EncoderException
     * @throws VideoNotDecodableException
     */
    private static VideoInfo parseFfmpegOutput(Job job, File inputFile,
            RBufferedReader reader, ICachedFileMetaWriter metaWriter) throws InputFormatException, EncoderException,
                    VideoNotDecodableException {
        // Matches e.g. "Input #0, mpeg, from 'foo.mpg':" and captures 'mpeg' as the format; only
        // the first input is recognised.
        Pattern inputPattern = Pattern.compile("^\\s*Input #0, (\\w+).+$\\s*", Pattern.CASE_INSENSITIVE);
        // Captures hours, minutes, seconds and two-digit hundredths; a value such as 'N/A' does
        // not match.
        Pattern durationPattern = Pattern.compile("^\\s*Duration: (\\d\\d):(\\d\\d):(\\d\\d)\\.(\\d\\d).*$", Pattern.CASE_INSENSITIVE);
        // \S+ covers stream ids such as '0:0', '0:1(eng)' or '0:0[0x1e0]'; group 1 is the stream
        // type and group 2 the rest of the line.
        Pattern videoPattern = Pattern.compile("^\\s*Stream #\\S+: ((?:Audio)|(?:Video)|(?:Data)): (.*)\\s*$", Pattern.CASE_INSENSITIVE);
        VideoInfo video = null;
        String line;
        // Collects every line read, so the text written to the cache can be parsed the same way
        // later.
        String metaTxt = "";
        // Parse stage: 0 until the Input line, 1 until the Duration line, 2 while reading stream
        // lines.
        int parseBlock = 0;
        // Stays -1 unless the Duration line has a bitrate; it is the fallback for a video stream
        // without its own rate.
        int metaBitRate = -1;
        try {
            while (true) {
                line = reader.readLine();
                metaTxt += line + StringTools.BR;
                if (line == null) {
                    break;
                }
                if (parseBlock == 0) {
                    // Expected output : 'foo.mpg: could not find codec parameters'
                    String inputFName = inputFile.getAbsolutePath();
                    String noCodecParamsPrefix = new StringBuilder().append(inputFName)
                            .append(": ").toString();
                    // Checked only before the Input line appears; the text after 'path: ' becomes
                    // the exception detail.
                    if (line.startsWith(noCodecParamsPrefix)) {
                        String detail = line.substring(noCodecParamsPrefix.length());
                        throw new InputFormatException(detail);
                    }
                    Matcher m = inputPattern.matcher(line);
                    if (m.matches()) {
                        String format = m.group(1);
                        // The VideoInfo exists only once an Input line has matched; without one
                        // the method ends in InputFormatException.
                        video = new VideoInfo(job);
                        video.setFormat(format);
                        parseBlock++;
                    }
                } else if (parseBlock == 1) {
                    Matcher m = durationPattern.matcher(line);
                    if (m.matches()) {
                        long hours = Integer.parseInt(m.group(1));
                        long minutes = Integer.parseInt(m.group(2));
                        long seconds = Integer.parseInt(m.group(3));
                        long milliseconds = Integer.parseInt(m.group(4));
                        // The last group is in hundredths, hence times 10; e.g. '00:01:02.50'
                        // gives 500 + 2000 + 60000 = 62500 ms.
                        long duration = milliseconds * 10 + seconds * 1000 + minutes * 60 * 1000 + hours * 60 * 60 * 1000;
                        video.setDuration(duration);
                        // Reads the overall rate from the same line, e.g. '..., bitrate: 9800
                        // kb/s' gives 9800.
                        Matcher bitRateMatcher = bitRatePattern.matcher(line);
                        if (bitRateMatcher.find()) {
                            metaBitRate = Integer.parseInt(bitRateMatcher.group(1));
                        }
                        parseBlock++;
                    } else if (line.trim().toLowerCase().startsWith("duration:")) {
                        // Duration not available (e.g. "N/A"), continue with stream lines
                        parseBlock++;
                    }
                } else if (parseBlock == 2) {

                    Matcher m = videoPattern.matcher(line);
                    // Metadata and other non-stream lines in this stage are skipped.
                    if (!m.matches()) {
                        continue;
                    }
                    String type = m.group(1);
                    String data = m.group(2);
                    if ("Video".equalsIgnoreCase(type)) {
                        // Example: 'mpeg2video (Main), yuv420p, 352x288 [PAR 1:1 DAR 11:9], 9800 kb/s, 25 fps, 25 tbr, 90k tbn, 50 tbc'
                        // note, (Main) can be missing
                        // dontDecode are CodecNames to not decode
                        for (String dontDecode : JobFactory.getInstance().getNonDecodableFormats()) {
                            // Blank entries are ignored; otherwise an entry such as 'hevc' would
                            // match every description.
                            if (dontDecode == null || dontDecode.trim().length() <= 0) {
                                continue;
                            }
                            // The match is a case-insensitive substring test on the whole stream
                            // description, so 'hevc' also matches 'hevc (Main), yuv420p, ...'.
                            if (data.toLowerCase().contains(dontDecode.toLowerCase())) {
                                throw new VideoNotDecodableException();
                            }
                        }
                        VideoStreamInfo video2 = new VideoStreamInfo();
                        // The first comma-separated token is the decoder; each later token is
                        // tried as resolution, then frame rate, then bit rate, and the first match
                        // wins. With the example line, 'yuv420p' matches nothing, '352x288 [...]'
                        // sets the size, '9800 kb/s' the bit rate, and '25 fps' and '25 tbr' the
                        // frame rate.
                        StringTokenizer st = new StringTokenizer(data, ",");
                        int i = 0;
                        while (st.hasMoreTokens()) {
                            String token = st.nextToken().trim();
                            if (i == 0) {
                                // mpeg2video (Main)
                                String decoder = token;
                                video2.setDecoder(decoder);
                            } else {
                                boolean found = false;
                                Matcher fsMatcher = resolutionPattern.matcher(token);
                                if (fsMatcher.find()) {
                                    int width = Integer.parseInt(fsMatcher.group(1));
                                    int height = Integer.parseInt(fsMatcher.group(2));
                                    video2.setSize(new Size(width, height));
                                    found = true;
                                }
                                Matcher fRaciMatcher = frameRatePattern.matcher(token);
                                // found stops a token that already gave a resolution from also
                                // being read as a frame rate.
                                if (!found && fRaciMatcher.find()) {
                                    try {
                                        final String bit = fRaciMatcher.group(1).replace("k", "000");
                                        // The rate is parsed as a float and widened to double.
                                        double var = Float.parseFloat(bit);
                                        video2.setFrameRate(var);
                                    } catch (NumberFormatException numberFormatException) {
                                        // ignore unparsable frame rate
                                    }
                                    // found is set even when parsing failed, so the same token is
                                    // not then tried as a bit rate.
                                    found = true;
                                }
                                Matcher bitRateMatcher = bitRatePattern.matcher(token);
                                if (!found && bitRateMatcher.find()) {
                                    int bitRate = Integer.parseInt(bitRateMatcher.group(1));
                                    video2.setBitRate(bitRate);
                                }
                            }
                            i++;
                        }
                        // The overall bit rate is used only when the stream gave none and the
                        // Duration line gave a positive value.
                        if (video2.getBitRate() < 0 && metaBitRate > 0) {
                            video2.setBitRate(metaBitRate);
                        }
                        video.setVideo(video2);

                    } else if ("Audio".equalsIgnoreCase(type)) {
                        // Example: 'mp2, 48000 Hz, stereo, s16, 256 kb/s'
                        AudioStreamInfo audio = new AudioStreamInfo();
                        // Example 'mp2, 48000 Hz, stereo, s16, 256 kb/s': the decoder is mp2,
                        // 48000 is the sampling rate, stereo gives 2 channels, s16 matches nothing
                        // and 256 is the bit rate.
                        StringTokenizer st = new StringTokenizer(data, ",");
                        int i = 0;
                        while (st.hasMoreTokens()) {
                            String token = st.nextToken().trim();
                            if (i == 0) {
                                String decoder = token;
                                audio.setDecoder(decoder);
                            } else {
                                boolean found = false;
                                boolean foundChannels = false;
                                Matcher samplingRateMatcher = samplingRatePattern.matcher(token);
                                if (samplingRateMatcher.find()) {
                                    int samplingRate = Integer.parseInt(samplingRateMatcher.group(1));
                                    audio.setSamplingRate(samplingRate);
                                    found = true;
                                }
                                // A layout word takes precedence over an explicit channel count in
                                // the same token.
                                Matcher channelLayoutMatcher = channelLayoutPattern.matcher(token);
                                if (!found && channelLayoutMatcher.find()) {
                                    String channelLayout = channelLayoutMatcher.group(1);
                                    if ("mono".equalsIgnoreCase(channelLayout)) {
                                        audio.setChannels(1);
                                    } else if ("stereo".equalsIgnoreCase(channelLayout)) {
                                        audio.setChannels(2);
                                    }
                                    found = true;
                                    foundChannels = true;
                                }
                                // Used when no layout word is present, e.g. '6 channels' gives 6.
                                Matcher channelsMatcher = channelsPattern.matcher(token);
                                if (!foundChannels && !found && channelsMatcher.find()) {
                                    int channels = Integer.parseInt(channelsMatcher.group(1));
                                    audio.setChannels(channels);
                                    found = true;
                                }
                                Matcher bitRateMatcher = bitRatePattern.matcher(token);
                                if (!found && bitRateMatcher.find()) {
                                    int bitRate = Integer.parseInt(bitRateMatcher.group(1));
                                    audio.setBitRate(bitRate);
                                }
                            }
                            i++;
                        }

                        video.setAudio(audio);
                    }
                }
                if (parseBlock == 3) {
                    // push back, and stop
                    reader.reinsertLine(line);
                    break;
                }
            }

        } catch (IOException iOException) {
            // A read failure on the output stream is reported as EncoderException.
            throw new EncoderException(iOException);
        }
        if (video == null) {
            throw new InputFormatException();
        }

        // The cache is written only after a successful parse, so failed probes leave no cache
        // entry.
        if (metaWriter != null) {
            metaWriter.writeMetaTxt(job, metaTxt);
        }

        return video;
    }
}
