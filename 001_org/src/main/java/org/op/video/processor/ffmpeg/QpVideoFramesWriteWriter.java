/*
 * Streams encoded frames into one external ffmpeg process per configured output codec, writing
 * each frame's bytes to that process's stdin. initFfmpeg builds each command line in a fixed
 * order: cut-section inputs, silent padding and music inputs, the image pipe, the audio filter
 * graph, codec, mapping and duration arguments, and finally the output file. It then starts the
 * process and keeps its output stream. process then writes frames one at a time, capped and padded
 * against frame counts derived from frame rate times duration. finishProcessing pads any shortfall
 * with the last frame, then ends the processes and calls the post-processing hook.
 */
package org.op.video.processor.ffmpeg;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.op.opencv.CvTools;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.files.FileTools;
import org.op.tools.misc.StringTools;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.ThreadTools;
import org.op.tools.threading.pipeline.OrderedQueue;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.converting.VideoAudioExtractorOriginal;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.job.JobProcessException;
import org.op.video.job.OutputSettings;
import org.op.video.job.codec.OutputCodecVideo;
import org.op.video.job.jobparts.JobPartSpeed;
import org.op.video.processor.Image2Process;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;
import org.op.video.processor.ffmpeg.meta.MediaFileAnalysis;
import org.op.video.processor.ffmpeg.meta.VideoInfo;
import org.opencv.core.Size;

/**
 * Runs on a single thread (see getNrOfThreads), so frames arrive in queue order, and the counters
 * and lastFrameBytes are updated in step.
 */
public class QpVideoFramesWriteWriter extends QueueProcessor
{
	private static final String writeLabel = JavaApplication.getLabel("ctwrite");

	/**
	 * One entry per output codec, filled by setupPipes in codec order; each frame is written to
	 * every pipe in this order.
	 */
	protected final List<OutPipe> outPipes = new ArrayList<OutPipe>();

	private VideoInfo videoInfo;
	/**
	 * Error budget for process: each ordinary write error costs 1 and each timeout costs 50, and
	 * once it drops to 0 or below the error is returned instead of ignored.
	 */
	private int tolerance = 75;
	public final ArrayList<Delegs.ObjectObserver> observersPerformance = new ArrayList<Delegs.ObjectObserver>();

	/**
	 * Pairs an ffmpeg process with the codec it encodes; stream stays null until initFfmpeg has
	 * started the process.
	 */
	public class OutPipe
	{
		final FfMpegExecutor executor;
		final OutputCodecVideo video;
		BufferedOutputStream stream;
		/**
		 * Chosen by setupPipes and passed as ffmpeg's last argument; cancel deletes this file
		 * unless a write timed out.
		 */
		String outputFile = "";

		OutPipe(FfMpegExecutor executor, OutputCodecVideo video)
		{
			this.executor = executor;
			this.video = video;
		}
	}
	/**
	 * Allowed time per frame copy; writeToStream multiplies it by the copy count, e.g. 3 copies
	 * get 120000 ms, and after a first timeout it drops to 1000.
	 */
	private int timeoutMs = 40000;
	/**
	 * Set by the first write timeout and makes cancel keep the partial output file.
	 */
	private boolean timedOut = false;

	/**
	 * Incremented inside the Runnable passed to ThreadTools.executeTimeout and read by process,
	 * triggerProgress and finishProcessing.
	 */
	protected volatile int framesCntTotal = 0;
	protected volatile int framesCntSection = 0;
	/**
	 * Total frame cap from initFfmpeg; -1 means no cap yet, so writeToStream does not limit
	 * totals.
	 */
	private int framesExpected = -1;
	/**
	 * Extra frames added to the expected duration, converted to seconds by dividing by fps; it
	 * must be set before begin to affect the command line.
	 */
	private int expectedFramesOffset = 0;
	private CutSection currentSection = null;
	/**
	 * Frame cap for the section in currentSection; -1, also used when computing it failed,
	 * disables the per-section cap and padding.
	 */
	private int framesExpectedSection = -1;

	protected final Job job;

	/**
	 * Last frame buffer written, reused by fillMissingFrames to pad short sections and the end of
	 * the stream.
	 */
	byte[] lastFrameBytes = null;

	private Size outputSize;

	/**
	 * Only builds the pipes and picks output files; no process starts until begin calls
	 * initFfmpeg, which needs outputSize.
	 */
	public QpVideoFramesWriteWriter(OrderedQueue q, Job job, Size outputSize, boolean avoidInputClash)
	{
		super(q);
		this.job = job;
		setupPipes(job, avoidInputClash);
		videoInfo = job.getVideoInfo();

		this.outputSize = outputSize;
	}

	/**
	 * Adds the audio codec and mapping arguments after the video parameters, depending on whether
	 * a filter graph labelled [a] was already added.
	 */
	@SuppressWarnings("boxing")
	private void appendAudioArguments(OutPipe outpipe, OutputSettings outputSettings, List<CutSection> inputs, Job job2, boolean hasAudioFilter)
	{
		// Removed audio or a codec without audio support adds no audio arguments at all.
		if (outputSettings.isRemoveAudio() || !outpipe.video.isAudioSupported())
		{
			return;
		}

		boolean anyUndecodables = anyUndecodableAudio(inputs);
		boolean anyDecodables = anyDecodableAudio(inputs);
		// When every audio stream is undecodable, a single input is stream-copied and several
		// inputs get no audio.
		if (anyUndecodables && !anyDecodables)
		{
			if (inputs.size() == 1) // simply copy original audio if we have one single section from a video
			{
				outpipe.executor.addArgument("-c:a"); //$NON-NLS-1$
				outpipe.executor.addArgument("copy");
			}
			else
			{
				return;
			}
		}
		else
		{
			outpipe.video.putAudioParams(outpipe.executor, job2);
		}

		// Without a filter graph there is no [a] label, so a single input is mapped directly from
		// input 0 with an optional atempo filter.
		if (!hasAudioFilter)
		{
			if (inputs.size() == 1)
			{

				double speed = 1.0;

				// A null single input stands for the whole input file, so the speed then comes
				// from the job.
				if (inputs.size() > 0 && inputs.get(0) != null) // single input cutsection?
				{
					if (inputs.size() == 1)
					{
						CutSection cut = inputs.get(0);
						if (cut.isMergeOwnJobPartsWithJob())
						{
							if (cut.getJobParts().getSpeed().isEnabled())
								speed = cut.getJobParts().getSpeed().getSpeed();
						}
						else
						{
							if (job2.isChangeSpeed(false))
								speed = job2.getJobParts().getSpeed().getSpeed();
						}
					}
				}
				else
				{
					if (job2.isChangeSpeed(false))
						speed = job2.getJobParts().getSpeed().getSpeed();
				}

				boolean hasAudio = (job2.getVideoInfo() != null) && (job2.getVideoInfo().getAudio() != null);
				// A real cut section overrides the job-level choice: its own job's audio and its
				// own enabled speed part win.
				if (inputs.get(0) != null)
				{
					VideoInfo vi = inputs.get(0).getJob().getVideoInfo();
					hasAudio = vi != null && vi.getAudio() != null;
					JobPartSpeed jps = inputs.get(0).getJobParts().getSpeed();
					if (jps.isEnabled())
						speed = jps.getSpeed();
				}
				if (hasAudio)
				{
					// An atempo filter cannot run on copied audio, so it is only added when no
					// audio is undecodable.
					if (!anyUndecodables)
					{
						outpipe.executor.addArgument("-filter:a"); //$NON-NLS-1$
						String at = buildAtempoFilter(speed);
						outpipe.executor.addArgument(at); //$NON-NLS-1$
					}
					outpipe.executor.addArgument("-map"); //$NON-NLS-1$
					outpipe.executor.addArgument("0:a:0"); //$NON-NLS-1$
				}
				return;
			}
			else
			{
				// With several or no inputs and no filter graph, audio is skipped when nothing
				// could supply it; otherwise the code falls through to map [a].
				if (inputs.size() == 0)
				{
					if (job2.getVideoInfo() == null || job2.getVideoInfo().getAudio() == null)
						return;
				}
				else
				{
					boolean anyAudio = anyAudio(inputs);
					boolean musicMixing = needsMusicMix(job2);
					if (!anyAudio && !musicMixing)
						return;
				}
			}
		}
		// Maps the audio output label that appendAudioFilterComplex ends its graph with.
		outpipe.executor.addArgument("-map"); //$NON-NLS-1$
		outpipe.executor.addArgument("[a]"); //$NON-NLS-1$
	}

	/** appends the audio -filter_complex argument, returns true if it was added */
	@SuppressWarnings("boxing")
	private boolean appendAudioFilterComplex(OutPipe outpipe, Job job2, List<CutSection> inputs, List<CutSection> sections)
	{
		// Builds one -filter_complex graph that gives each enabled section an audio segment [aN]
		// and concatenates them, optionally mixing looped music; input indices must match those
		// added by appendFfmpegInputArguments and appendPaddingInputs.
		boolean anyUndecodables = anyUndecodableAudio(inputs);
		boolean anyDecodables = anyDecodableAudio(inputs);

		if (anyUndecodables && !anyDecodables)
			return false;

		// Counts silent padding inputs used so far; they sit after the cut-section inputs, so the
		// first one is input inputs.size().
		int inputAudioUnused = 0;

		if ((sections.size() > 0) && !job2.getOutputSettings().isRemoveAudio() && outpipe.video.isAudioSupported())
		{

			boolean anyAudio = anyAudio(inputs);
			boolean musicMixing = needsMusicMix(job2);

			if (anyAudio || musicMixing)
			{
				outpipe.executor.addArgument("-filter_complex"); //$NON-NLS-1$
				String audioFcs = "";
				String audioCats = "";
				int inputAudioUsed = 0;
				int sectionsNotInInputs = 0;
				int disabledSections = 0;

				// Example: sections A (video with audio), B (image), C (video, no audio) give
				// inputs [A, C]; A uses input 0 as [a0], B uses padding input 2 as [a1], C uses
				// padding input 3 as [a2], and concat gets n=3.
				for (CutSection cut : sections)
				{
					if (!cut.isEnabled())
					{
						disabledSections++;
						continue;
					}
					boolean isDecodable = false;
					if (inputs.contains(cut) && hasAudioToKeep(cut) && hasDecodableAudio(cut))
					{
						isDecodable = true;
					}

					if (isDecodable)
					{
						double speed = 1.0;
						if (cut.getMergedJobParts().getSpeed().isEnabled())
							speed = cut.getMergedJobParts().getSpeed().getSpeed();

						String vol = StringTools.toString(cut.getJob().getOutputSettings().getAudioVolume(), 2);
						String volumeSuffix = "volume=" + vol;

						// All decodable segments are converted to 44100 Hz stereo float samples so
						// that concat gets matching streams; the volume comes from the section's
						// own job.
						String audioFcString = audioFcs + "[" + inputAudioUsed + ":a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo, " + volumeSuffix
								+ " [avol" + (inputAudioUsed + sectionsNotInInputs) + "]; ";
						String atempo = buildAtempoFilter(speed);
						audioFcString += "[avol" + (inputAudioUsed + sectionsNotInInputs) + "] " + atempo + " [a" + (inputAudioUsed + sectionsNotInInputs) + "]; ";
						audioFcs = audioFcString;
					}
					else
					{
						// silent padding input, cut to the section's duration
						audioFcs += "[" + (inputs.size() + inputAudioUnused) + ":a] atrim=duration=" + StringTools.toString(cut.getDurationMs(true) / 1000.0, 3) + " [a"
								+ (inputAudioUsed + sectionsNotInInputs) + "]; ";
						inputAudioUnused++;
					}
					// The label index equals the number of enabled sections handled so far, so the
					// labels run [a0], [a1], ... in section order.
					audioCats += "[a" + (inputAudioUsed + sectionsNotInInputs) + "] ";
					if (inputs.contains(cut))
						inputAudioUsed++;
					else
						sectionsNotInInputs++;
				}
				// Disabled sections got no segment, so they are left out of the concat count.
				String concat = " concat=n=" + (sections.size() - disabledSections) + ":v=0:a=1 ";
				if (job2.getOutputSettings().isMusicStreamFileReadable())
				{
					String strMusicFile = job2.getOutputSettings().getMusicStream();
					concat = audioFcs + audioCats + concat;
					concat += "[aaudio];";
					// If counting the loops fails, one music input is assumed.
					int musicInputs = 1;
					try
					{
						musicInputs = countMusicLoops(job2, strMusicFile);
					}
					catch (Exception e)
					{}
					// Music inputs follow the padding inputs, in the order appendPaddingInputs
					// added them.
					for (int i = 0; i < musicInputs; i++)
					{
						concat += "[" + (inputs.size() + inputAudioUnused + i) + ":a]";
					}
					concat += " concat=n=" + musicInputs + ":v=0:a=1 [amusicloop];";
					concat += "[amusicloop] atrim=duration=" + StringTools.toString(job2.getDurationMs(true, true) / 1000.0, 3) + " [amusic]; ";
					concat += "[aaudio]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=1.0[aaudiofmt];";
					concat += "[amusic]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=0.75[amusicfmt];";
					// amerge gives four channels (section audio c0, c1, music c2, c3) and pan sums
					// them back to stereo; music is mixed at volume 0.75.
					concat += "[aaudiofmt][amusicfmt]amerge,pan=stereo|c0<c0+c2|c1<c1+c3[a]";
				}
				else
				{
					concat = audioFcs + audioCats + concat;
					concat += "[a]";
				}
				outpipe.executor.addArgument(concat);
				return true;
			}
		}
		return false;
	}

	/** returns number of extra audio inputs added (silent padding and music loops) */
	private static int appendPaddingInputs(OutPipe outpipe, Job job2, List<CutSection> inputs, List<CutSection> sections)
	{
		// Counts the extra inputs added here; initFfmpeg adds this to inputs.size() to find the
		// index of the image pipe input.
		int audioInputs = 0;

		int dummies = 0;
		// Adds one anullsrc input for each enabled section that is not an input with kept,
		// decodable audio, the same test the filter graph uses for its silent segments.
		while (true)
		{
			int dummiesNeeded = 0;
			for (CutSection cut : sections)
			{
				if (!cut.isEnabled())
					continue;
				if (inputs.contains(cut) && hasAudioToKeep(cut) && hasDecodableAudio(cut))
					continue;
				dummiesNeeded++;
			}
			if (dummies >= dummiesNeeded)
				break;
			outpipe.executor.addArgument("-f"); //$NON-NLS-1$
			outpipe.executor.addArgument("lavfi"); //$NON-NLS-1$
			outpipe.executor.addArgument("-i"); //$NON-NLS-1$
			outpipe.executor.addArgument("anullsrc"); //$NON-NLS-1$
			dummies++;
			audioInputs++;
		}

		try
		{
			// Music inputs are added once per loop; any failure while counting, such as a zero
			// music duration, adds none.
			if (job2.getOutputSettings().isMusicStreamFileReadable())
			{
				String strMusicFile = job2.getOutputSettings().getMusicStream();
				int musicInputs = countMusicLoops(job2, strMusicFile);
				for (int i = 0; i < musicInputs; i++)
				{
					audioInputs++;
					outpipe.executor.addArgument("-i"); //$NON-NLS-1$
					outpipe.executor.addArgument(strMusicFile);
				}
			}
		}
		catch (Exception e)
		{
		}

		return audioInputs;
	}

	/**
	 * The codec's metadata arguments are added just before the output file name, which must come
	 * last.
	 */
	protected void appendOutputfile(OutPipe outpipe, OutputSettings outputSettings)
	{
		outpipe.video.putMetaParams(outpipe.executor, outputSettings.getJob());

		outpipe.executor.addArgument(outpipe.outputFile);
	}

	protected void appendPaletteInput(FfMpegExecutor ffmpeg)
	{
		// hook for subclasses
	}

	protected void appendPaletteUsage(FfMpegExecutor ffmpeg, String frameRate, List<CutSection> inputs, int audioInputs)
	{
		// hook for subclasses
	}

	/**
	 * initFfmpeg runs before the inherited begin, so every pipe has its stream before frames are
	 * written.
	 */
	@Override
	public void begin()
	{
		initFfmpeg();
		super.begin();
	}

	/**
	 * Stops every process without the flag finishProcessing passes.
	 */
	@Override
	public void cancel(Exception e)
	{
		for (OutPipe strOut : outPipes)
		{
			strOut.executor.destroy(false);
			if (!timedOut) // keep the output file after a write timeout
				new File(strOut.outputFile).delete();
		}
		super.cancel(e);
	}

	/**
	 * Runs after the last element: it pads the output, marks the queue processed, waits 2 s, then
	 * ends each process and calls postProcess.
	 */
	@Override
	protected void finishProcessing()
	{
		JavaApplication.log("Writer finishProcessing() (cancelled=" + isCancelled() + "), with " + framesCntTotal + " frames written, " + framesExpected + " frames expected....");
		// Only pads when frames are missing and the job was not cancelled; fillLoops copies of the
		// last frame go through the same caps as normal frames.
		if (framesCntTotal < framesExpected)
		{
			if (!isCancelled())
			{
				int fillLoops = framesExpected - framesCntTotal;
				JavaApplication.log("Writer filling expected frames: " + fillLoops + " frames...");
				try
				{
					fillMissingFrames(fillLoops, -1);
				}
				catch (Exception e)
				{
					JavaApplication.log(e);
				}
				JavaApplication.log("Writer done filling");
			}
		}
		isInQueueProcessed = true;

		ThreadTools.sleep(2000);

		for (OutPipe strOut : outPipes)
		{
			JavaApplication.log("qpWW: destroy pipe: " + strOut.video.getDisplayName());
			strOut.executor.destroy(true);
			postProcess(strOut.video);
		}
		if (!isCancelled())
		{
			JavaApplication.log("FINISHED video export");
		}
		else
		{
			JavaApplication.log("CANCELLED video export");
		}

		AppOptionsStore.getInstance().incrementIntOption(58, 1);
	}

	/**
	 * Writes one element as getOutputMultiplyCount copies; returning null continues, while a
	 * returned Throwable reports failure once tolerance is used up.
	 */
	@Override
	protected Throwable process(QueueElement elem)
	{
		try
		{
			long start = System.currentTimeMillis();

			Image2Process img = (Image2Process) elem;

			// on a new cut section, pad the previous one with its last frame if it got too few frames
			if (img.getCutSection() != currentSection) // compared by reference
			{
				try
				{
					// Padding must run before framesCntSection is reset and the new cap is
					// computed, so it is measured against the old section's count and cap.
					this.currentSection = img.getCutSection();
					if (framesExpectedSection > framesCntSection)
					{
						JavaApplication.log("Writer filling CutSection with " + (framesExpectedSection - framesCntSection) + " frames...");
						try
						{
							fillMissingFrames(framesExpectedSection - framesCntSection, img.getFrameIndex());
						}
						catch (Exception e)
						{
							JavaApplication.log(e);
						}
						JavaApplication.log("...done filling");
					}

					// Example: a 4-second section at 25 fps expects round(25 * 4.0) = 100 frames;
					// a merger job's frame rate wins when there is one, and the minimum is 1.
					framesCntSection = 0;
					double fps = currentSection.getJob().getOutputSettings().getEffectiveOutFps();
					if (currentSection.getMergerJob() != null)
					{
						fps = currentSection.getMergerJob().getOutputSettings().getEffectiveOutFps();
					}
					double durationExpected = (double) currentSection.getDurationMs(true) / 1000.0;
					framesExpectedSection = Math.max(1, (int) Math.round(fps * durationExpected));
					JavaApplication.log("Expected frames for section: " + framesExpectedSection + " (" + fps + "fps for " + durationExpected + "sec)");
				}
				catch (Exception e)
				{
					// Any failure disables the section cap rather than dropping frames.
					framesExpectedSection = -1;
				}
			}

			// A count of zero or less drops the frame and releases its Mat without writing.
			int imagesOut = img.getOutputMultiplyCount();

			if (imagesOut <= 0)
			{
				CvTools.release(img.getMat());
				return null; // will discard frame
			}

			// The writer uses the encoded bytes stored under the "bytebuffer" meta key, not the
			// Mat.
			byte[] imageData = (byte[]) img.getMeta("bytebuffer");

			writeImageDataByteBuffertoFfmpeg(imagesOut, img.getFrameIndex(), imageData);

			long stop = System.currentTimeMillis();

			img.setComputingTime(writeLabel, (stop - start));

			notifyPerformanceObservers(img);

			return null;
		}
		catch (TimeoutException exvm)
		{
			// After a timeout each copy gets only 1000 ms, and with tolerance 75 the second
			// timeout already returns the exception.
			timedOut = true;
			JavaApplication.log("ERROR writing frame - TIMEOUT");
			timeoutMs = 1000;
			tolerance -= 50;
			if (tolerance > 0)
				return null;
			return exvm;
		}
		catch (Exception ex)
		{
			JavaApplication.log("ERROR writing frame: " + ex.getMessage() + ", tolerate=" + tolerance);
			tolerance--;
			if (tolerance > 0)
				return null;
			return ex;
		}
	}

	private void notifyPerformanceObservers(Image2Process img)
	{
		for (Delegs.ObjectObserver oobs : observersPerformance)
		{
			oobs.invoke(img);
		}
	}

	@Override
	protected void triggerProgress()
	{
		// Requests garbage collection on every 75th progress count, then reports the total frames
		// written.
		if (progressCounter % 75 == 0)
			System.gc();
		for (Delegs.IntObserver iobs : observersProgress)
			iobs.invoke(framesCntTotal);
	}

	/**
	 * Pads using lastFrameBytes, so the caps in writeToStream still limit how many copies are
	 * written.
	 */
	private void fillMissingFrames(int imagesOut, int frameIndex) throws TimeoutException, InterruptedException, ExecutionException
	{
		byte[] imageData = lastFrameBytes;
		writeImageDataByteBuffertoFfmpeg(imagesOut, frameIndex, imageData);
	}

	private boolean hasOddFrameRate()
	{
		try
		{
			// Exact equality with this one rate; any exception, such as missing video info, counts
			// as not matching.
			if (videoInfo.getVideo().getFrameRate() == 33.33000183105469)
				return true;
			else
				return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Faulty processing is only thrown when the input does not have that exact frame rate.
	 */
	@Override
	protected boolean isThrowExceptionOnFaultyProcess()
	{
		return !hasOddFrameRate();
	}

	protected void postProcess(OutputCodecVideo video)
	{
		// hook for subclasses
	}

	public void setExpectedFramesOffset(int i)
	{
		expectedFramesOffset = i;
	}

	/**
	 * Only the write to the last pipe counts the frame, so each frame is counted once however many
	 * pipes there are.
	 */
	protected void writeImageDataByteBuffertoFfmpeg(int imagesOut, int frameIndex, byte[] imageData) throws TimeoutException, InterruptedException, ExecutionException
	{
		for (int i = 0; i < outPipes.size(); i++)
		{
			boolean lastBuffer = i == outPipes.size() - 1;
			writeToStream(outPipes.get(i).stream, imageData, imagesOut, frameIndex, lastBuffer);
		}
	}

	protected void writeToStream(final BufferedOutputStream strFrames, final byte[] b, final int imagesOut, final int frameIndex, final boolean lastBuffer)
			throws TimeoutException, InterruptedException, ExecutionException
	{
		// Each copy is written and flushed separately; the whole batch must finish within
		// imagesOut * timeoutMs, otherwise TimeoutException reaches process.
		ThreadTools.executeTimeout(new Runnable()
		{
			@Override
			public void run()
			{
				for (int i = 0; i < imagesOut; i++)
				{
					// Stops early once the total or section cap is reached, so surplus frames are
					// dropped rather than lengthening the output.
					if ((framesCntTotal >= framesExpected) && (framesExpected >= 0))
					{
						JavaApplication.log("Writer got too many frames (expected " + framesExpected + "), not writing, still left: " + (imagesOut - 1));
						break;
					}
					if ((framesCntSection >= framesExpectedSection) && (framesExpectedSection >= 0))
					{
						JavaApplication.log("Writer got too many frames for section (expected " + framesExpectedSection + "), not writing, still left: " + (imagesOut - 1));
						break;
					}
					try
					{
						strFrames.write(b);
						lastFrameBytes = b;
						strFrames.flush();
						if (lastBuffer)
						{
							framesCntSection++;
							framesCntTotal++;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// Reaches process() as an ExecutionException and counts against its tolerance.
						throw new RuntimeException(e);
					}
				}
			}
		}, imagesOut * timeoutMs, "QpVideoFramesWriteWriter - frameindex " + frameIndex);
	}

	/**
	 * Builds and starts one ffmpeg process per pipe; argument order matters because ffmpeg input
	 * indices follow the order of the -i arguments.
	 */
	protected void initFfmpeg()
	{
		for (OutPipe outpipe : outPipes)
		{
			OutputSettings outputSettings = job.getOutputSettings();
			outputSettings.setWrittenOutputFile(outpipe.video.getFileExtension(), outpipe.outputFile);
			outputSettings.setWrittenOutputSize(outputSize);
			double fps = job.getOutputSettings().getEffectiveOutFps();
			String frameRate = StringTools.toString(fps, 2);

			outpipe.executor.setLogArguments(true);

			List<CutSection> inputs = appendFfmpegInputArguments(outpipe, job);
			// Padding and music inputs must come before the pipe input, because the video map
			// below counts on them.
			int audioInputs = appendPaddingInputs(outpipe, job, inputs, job.getCutSections().getList());

			outpipe.executor.addArgument("-f"); //$NON-NLS-1$
			outpipe.executor.addArgument("image2pipe"); //$NON-NLS-1$

			outpipe.executor.addArgument("-vcodec");
			outpipe.executor.addArgument(outpipe.video.getFrameEncoder().getVCodec()); //$NON-NLS-1$

			outpipe.executor.addArgument("-s"); //$NON-NLS-1$
			String size = ((int) outputSize.width) + "x" + ((int) outputSize.height); //$NON-NLS-1$
			outpipe.executor.addArgument(size);

			outpipe.executor.addArgument("-r"); //$NON-NLS-1$
			outpipe.executor.addArgument(frameRate);

			outpipe.executor.addArgument("-i"); //$NON-NLS-1$
			outpipe.executor.addArgument("pipe:0"); //$NON-NLS-1$

			appendPaletteInput(outpipe.executor);

			boolean hasAudioFilter = appendAudioFilterComplex(outpipe, job, inputs, job.getCutSections().getList());

			outpipe.video.putVideoParams(outpipe.executor, outputSettings.getJob());

			appendAudioArguments(outpipe, outputSettings, inputs, job, hasAudioFilter);

			outpipe.executor.addArgument("-map"); //$NON-NLS-1$
			// Example: 2 section inputs, 2 silent inputs and 3 music loops put the image pipe at
			// input 7.
			outpipe.executor.addArgument((inputs.size() + audioInputs) + ":v:0"); //$NON-NLS-1$

			appendPaletteUsage(outpipe.executor, frameRate, inputs, audioInputs);

			outpipe.executor.addArgument("-y"); //$NON-NLS-1$
			outpipe.executor.addArgument("-r"); //$NON-NLS-1$
			outpipe.executor.addArgument(frameRate);

			outpipe.executor.addArgument("-t"); //$NON-NLS-1$
			// Example: a 10 s job at 25 fps with offset 5 gives 10.2 s, and framesExpected below
			// becomes round(25 * 10.2) = 255.
			double durationExpected = ((double) job.getDurationMs(true, true) / 1000.0) + (double) expectedFramesOffset / fps;
			// at least the one frame the writer expects, as for a still photo animated without a preset
			outpipe.executor.addArgument(StringTools.toString(Math.max(durationExpected, 1 / fps), 4));

			appendOutputfile(outpipe, outputSettings);

			// Every pipe writes the same job, so each pass sets the same cap.
			framesExpected = Math.max(1, (int) Math.round(fps * durationExpected));
			JavaApplication.log("Expected frames for writer: " + framesExpected + " (" + frameRate + "fps for " + durationExpected + "sec)");

			try
			{
				outpipe.executor.execute(true, "W");
				// Every error line reported by the process fails the queue with a
				// JobProcessException.
				outpipe.executor.getErrorProcessor().observerErrors.add(new Delegs.StringObserver()
				{
					@Override
					public void invoke(String s)
					{
						triggerException(new JobProcessException(s));
					}
				});
				// The cast assumes the executor returns a BufferedOutputStream.
				outpipe.stream = (BufferedOutputStream) outpipe.executor.getOutputStream();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				triggerException(new JobProcessException(e.toString()));
			}
		}
	}

	/** appends the video/audio input files, returns the sections used as inputs (null for the whole input file) */
	private List<CutSection> appendFfmpegInputArguments(OutPipe outpipe, Job job2)
	{
		// Adds -ss/-t/-i for each enabled, non-image section and returns them in section order;
		// without cut sections the whole file is a single input, recorded as null.
		List<CutSection> inputs = new ArrayList<CutSection>();
		if (job2.getCutSections().size() == 0 && !job2.getInputFile().isImage())
		{
			outpipe.executor.addArgument("-i"); //$NON-NLS-1$
			outpipe.executor.addArgument(job2.getInputFile().getReadFileName());
			inputs.add(null);
		}
		else
		{
			for (CutSection cut : job2.getCutSections().getList())
			{
				Job cutJob = cut.getJob();
				if (cut.isEnabled() && !cutJob.getInputFile().isImage())
				{
					outpipe.executor.addArgument("-ss"); //$NON-NLS-1$
					outpipe.executor.addArgument(StringTools.getMsToTimeString(cut.getStartMs()));
					outpipe.executor.addArgument("-t"); //$NON-NLS-1$
					outpipe.executor.addArgument(StringTools.getMsToTimeString(cut.getDurationMs(false)));
					outpipe.executor.addArgument("-i"); //$NON-NLS-1$
					String readFileName = cutJob.getInputFile().getReadFileName();
					// For jobs marked "cannot seek", the section reads a separate audio file,
					// which is extracted to a temp file once and then stored on the job for reuse.
					if (cutJob.isError("cannot seek"))
					{
						// use the separately extracted audio stream, extracting it if not done yet
						readFileName = cutJob.getExtractedAudioStreamFile();
						if (readFileName == null || !new File(readFileName).exists())
						{
							VideoAudioExtractorOriginal extractor = new VideoAudioExtractorOriginal(cutJob);
							File file = FileTools.createTempFile(JavaApplication.getApp().getAppDesc().folderName, extractor.getExtension());
							extractor.extractAudio(file);
							readFileName = file.getAbsolutePath();
							cutJob.setExtractedAudioStreamFile(readFileName);
						}
					}
					outpipe.executor.addArgument(readFileName);
					inputs.add(cut);
				}
			}
		}
		return inputs;
	}

	/**
	 * Creates one pipe per output codec and chooses its file; the name lists are indexed in the
	 * same order as the codecs.
	 */
	private void setupPipes(Job job, boolean inputOutputCollision)
	{
		OutputSettings os = job.getOutputSettings();
		List<String> siblingFileNames = os.getOutputFiles(true);
		List<String> siblingBackupFileNames = os.getOutputFiles(false);
		for (int i = 0; i < os.getOutCodecs().size(); i++)
		{
			OutputCodecVideo video = (OutputCodecVideo) os.getOutCodecs().get(i);
			JavaApplication.log("QpWW: pipe: " + video.getDisplayName());
			OutPipe outpipe = new OutPipe(FfMpegExecutor.create(), video);
			outPipes.add(outpipe);
			String outputFile = "";
			// On a clash, the alternate name is used unless it equals the input; an existing file
			// there is deleted first, and the code falls back to the normal name if the deletion
			// did not work.
			if (inputOutputCollision && !os.getOutputFiles(false).get(i).equals(job.getInputFile().getReadFileName()))
			{
				File out = new File(siblingBackupFileNames.get(i));
				outputFile = siblingBackupFileNames.get(i);
				out.delete();
				if (out.exists())
				{
					outputFile = siblingFileNames.get(i);
				}
			}
			else
			{
				outputFile = siblingFileNames.get(i);
			}
			outpipe.outputFile = outputFile;
		}
	}

	private static boolean hasDecodableAudio(CutSection cut)
	{
		VideoInfo vi = cut.getJob().getVideoInfo();
		if (vi != null && vi.getAudio() != null && vi.getAudio().isDecodable())
			return true;
		return false;
	}

	private static boolean hasAudioToKeep(CutSection cut)
	{
		VideoInfo vi = cut.getJob().getVideoInfo();
		if (vi != null && vi.getAudio() != null && !cut.getJob().getOutputSettings().isRemoveAudio())
			return true;
		return false;
	}

	/**
	 * Skips null and disabled sections; one enabled section with decodable audio is enough.
	 */
	private static boolean anyDecodableAudio(List<CutSection> cuts)
	{
		for (CutSection cut : cuts)
		{
			if (cut == null)
				continue;
			if (!cut.isEnabled())
				continue;
			if (cut.getJob().getVideoInfo() != null && cut.getJob().getVideoInfo().getAudio() != null)
				if (cut.getJob().getVideoInfo().getAudio().isDecodable())
					return true;
		}
		return false;
	}

	/**
	 * Unlike the other checks, this one does not skip null or disabled entries.
	 */
	private static boolean anyAudio(List<CutSection> inputs)
	{
		boolean anyAudio = false;
		for (CutSection cut : inputs)
		{
			VideoInfo vi = cut.getJob().getVideoInfo();
			if (vi == null || vi.getAudio() == null)
				continue;
			anyAudio = true;
			break;
		}
		return anyAudio;
	}

	/**
	 * True as soon as one enabled section has an audio stream that is not decodable.
	 */
	private static boolean anyUndecodableAudio(List<CutSection> cuts)
	{
		for (CutSection cut : cuts)
		{
			if (cut == null)
				continue;
			VideoInfo vi = cut.getJob().getVideoInfo();
			if (!cut.isEnabled())
				continue;
			if (vi == null || vi.getAudio() == null)
				continue;
			if (vi.getAudio().isDecodable())
				continue;
			return true;
		}
		return false;
	}

	/** chains atempo filters, each one limited to the range 0.5 - 2.0 */
	private String buildAtempoFilter(double speed)
	{
		// Example: speed 5 gives "atempo=2.0, atempo=2.0, atempo=1.25" and speed 0.2 gives
		// "atempo=0.5, atempo=0.5, atempo=0.8"; the chained factors multiply to the speed.
		if (speed >= 0.5 && speed <= 2.0)
			return "atempo=" + speed;
		if (speed < 0.5)
			return "atempo=0.5, " + buildAtempoFilter(speed * 2.0);
		return "atempo=2.0, " + buildAtempoFilter(speed / 2.0);
	}

	private static int countMusicLoops(Job job, String strMusicFile)
	{
		MediaFileAnalysis analysis = new MediaFileAnalysis();
		long durationMusic = analysis.getDuration(strMusicFile);
		long duration = job.getDurationMs(true, true);
		// Integer division plus one loop: a 25000 ms job with 10000 ms music gives 3 loops (30 s),
		// which the graph trims to the job duration; a zero music duration throws, and both
		// callers catch it.
		return 1 + (int) (duration / durationMusic);
	}

	/**
	 * Music is mixed only when audio is kept and the music file is readable.
	 */
	private static boolean needsMusicMix(Job job2)
	{
		boolean musicMixing = false;
		if (!job2.getOutputSettings().isRemoveAudio())
		{
			if (job2.getOutputSettings().isMusicStreamFileReadable())
			{
				musicMixing = true;
			}
		}
		return musicMixing;
	}

	@Override
	protected int getNrOfThreads()
	{
		return 1;
	}

	@Override
	protected String getThreadPoolName()
	{
		return this.getClass().getName();
	}

}
