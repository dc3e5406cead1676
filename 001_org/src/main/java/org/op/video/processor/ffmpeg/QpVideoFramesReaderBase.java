/*
 * The base for a single-threaded pipeline stage that runs ffmpeg to decode a job's video into BMP
 * images piped to stdout. It reads those images one at a time with ImageIO and passes each to the
 * subclass hook, pushing the results into the out queue. The static getReader keeps one reader per
 * id: a previous reader for the same id is given one second if still running, then cancelled and
 * replaced. An optional CutSection element restarts the in-section counter and seeks ffmpeg to
 * that section. For a still-image input it emits a single frame instead. Cancel, finish and
 * finalize all close the pipe and destroy the ffmpeg process.
 */
package org.op.video.processor.ffmpeg;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.general.RandomError;
import org.op.tools.misc.StringTools;
import org.op.tools.numbers.MathTools;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.ThreadTools;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.tools.threading.pipeline.QueueProcessor;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.processor.Image2Process;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;
import org.op.video.processor.ffmpeg.execute.IFfMpegStreamErrorHandler;
import org.op.video.processor.image.ImageReader;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public abstract class QpVideoFramesReaderBase extends QueueProcessor implements IFfMpegStreamErrorHandler {

    /**
     * The number of frames between forced garbage collections in garbageCollect.
     */
    public static final int DEFAULT_GC_INTERVAL_FRAMES = 75;

    /**
     * A registry of readers keyed by id, accessed only inside the synchronized getReader.
     */
    private static HashMap<String, QpVideoFramesReaderBase> readers = new HashMap<String, QpVideoFramesReaderBase>();

    /**
     * Uses the frame's analysed timestamp in seconds when one is available. If the value is
     * negative or the lookup throws, it falls back to index/fps rounded to the nearest
     * millisecond. For example, index 50 at 25 fps gives 2000 ms.
     */
    public static long getMsTimeStamp(int index, Job job) {
        double fps = job.getFps();
        double frametime = 1000.0 / fps;
        try {
            double nrts = job.getAnalysisData().getFrameNumberTimestamp(index);
            if (nrts >= 0) {
                // The result is placed a third of a frame earlier. For example, at 25 fps a frame
                // lasts 40 ms, so a timestamp of 2.0 s gives 2000 - 13.33, which truncates to 1986
                // ms.
                return (long) Math.max(0.0, ((long) (nrts * 1000.0)) - frametime / 3.0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return Math.max(Math.round(1000.0 * index / fps), 0);
    }

    public static synchronized QpVideoFramesReaderBase getReader(Job job, String[] commonParamsIn, String[] commonParamsOut, String idParam,
            Class<?> readerClass, int manualSeekFrameCount) throws Exception {

        // Turns off ImageIO's disk cache, so reading from the pipe buffers in memory rather than
        // in temporary files.
        ImageIO.setUseCache(false);

        QpVideoFramesReaderBase o = readers.get(idParam);
        if (o != null) {
            // A reader that is still producing gets one second before it is cancelled, whatever
            // its state by then.
            if (!o.getOutQueue().isFinished() && !o.getOutQueue().isCancelled()) {
                ThreadTools.sleep(1000);
            }
            o.cancel();
        }

        // an unknown reader class keeps the previous reader for this id
        QpVideoFramesReaderBase newReader = o;

        // The class must match exactly; subclasses of these two classes are not recognised here.
        if (readerClass.equals(QpVideoFramesReaderToMat.class)) {
            newReader = new QpVideoFramesReaderToMat(job, commonParamsIn, commonParamsOut, idParam, manualSeekFrameCount);
        }

        else if (readerClass.equals(QpVideoFramesReaderToBi.class)) {
            newReader = new QpVideoFramesReaderToBi(job, commonParamsIn, commonParamsOut, idParam, manualSeekFrameCount);
        }

        readers.put(idParam, newReader);

        return newReader;
    }

    public static final int JPEG_FILE_EOF_PRE_LAST = 255;
    public static final int JPEG_FILE_EOF_LAST = 217;

    protected boolean saveOriginalFrameToI2pMeta = false;
    protected final Job job;
    protected BufferedInputStream ffmpegInputStream;

    /**
     * Both counters are volatile because getters read them from other threads. framesCountOverall
     * spans all sections, while framesCountInSection resets whenever a CutSection element arrives.
     */
    protected volatile int framesCountOverall = 0;
    protected volatile int framesCountInSection = 0;
    /**
     * Stays null until calcCropSize sees its first frame; after that it never changes.
     */
    protected volatile Size cropSize = null;

    private FfMpegExecutor executor;
    /**
     * Any value of 0 or less means there is no frame limit.
     */
    protected int readFramesLimit = -1;
    protected String id = "";
    /**
     * When false, the read loop stops at the next image without passing that image on.
     */
    protected boolean addToOutQueue = true;

    protected final static String COMPUTINGTIME = JavaApplication.getLabel("ctread");

    protected String[] paramsIn = null;
    protected String[] paramsOut = null;
    private Delegs.IntDoubleObserver showInfoObserver = null;

    VideoFrameMultiplier multiplier = new VideoFrameMultiplier();

    protected boolean useActiveCutSectionForEachFrame = false;
    /**
     * Added to framesCountOverall when the cut section is looked up for each frame.
     */
    private int frameOffset = 0;
    /**
     * Added to every frame index that the subclasses compute.
     */
    protected final int manualSeekFrame;

    private boolean forceUseOriginalSize = false;

    protected QpVideoFramesReaderBase(Job job, String[] commonParamsIn, String[] commonParamsOut, String id, int manualSeekFrameCount) throws Exception {
        super(null);
        this.job = job;
        this.id = id;
        paramsIn = commonParamsIn;
        paramsOut = commonParamsOut;
        this.manualSeekFrame = manualSeekFrameCount;
    }

    @Override
    public void begin() {
        super.begin();
    }

    protected void calcCropSize(Job job, Mat mTry1) {
        // Only the first call does any work, so the job and Mat passed later have no effect.
        if (cropSize == null) {
            cropSize = ImageReader.getCropSize(job, mTry1);
        }
    }

    @Override
    public void cancel(Exception e) {
        // Releasing after the base cancel ensures the pipe and the ffmpeg process do not outlive a
        // cancelled stage.
        super.cancel(e);
        releaseResources();
    }

    protected void closeStream() {
        if (ffmpegInputStream != null)
            try {
                ffmpegInputStream.close();
            }

            catch (IOException e) {
                e.printStackTrace();
            }

    }

    /**
     * paramsIn is copied into a fresh list so that the section's -ss and -t arguments never change
     * the shared array. Passing this as the error handler sends ffmpeg error lines to the job
     * through handleFfErr. If execute throws an IOException, it is only logged.
     */
    protected void createFfMpeg(Job job, CutSection activeSection) {
        // inputParams
        String[] tmpinput = paramsIn;
        ArrayList<String> tmpinList = new ArrayList<String>();

        if (tmpinput != null) {
            tmpinList.addAll(Arrays.asList(tmpinput));
        }

        List<String> inputParams = tmpinList;

        if (activeSection != null) {
            addSectionArgs(activeSection, inputParams);
        }

        // outputParams
        String[] tmpout = paramsOut;
        List<String> outputParams = getoutputParamsWithScaleArgs(job, tmpout);

        executor = createExecutor(getJob(activeSection), inputParams, outputParams);
        try {
            executor.execute(true, "R", showInfoObserver, this);
            ffmpegInputStream = (BufferedInputStream) executor.getInputStream();
        }
        catch (IOException e) {
            JavaApplication.log(e);
        }
    }

    private void releaseResources() {
        closeStream();
        if (executor != null) {
            executor.destroy(false);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        releaseResources();
    }

    @Override
    protected void finishProcessing() {
        // The stage is marked as done adding and its in-queue as processed before the pipe and
        // process are released.
        finishedAdding();
        isInQueueProcessed = true;
        releaseResources();
    }

    protected void garbageCollect(int imageCount) {
        // With the interval at 75, garbage collection runs at image 75, 150, 225 and so on.
        if (imageCount > 10 && imageCount % DEFAULT_GC_INTERVAL_FRAMES == 0) {
            System.gc();
        }
    }

    public Size getCropSize() {
        return cropSize;
    }

    public int getFramesCountInSection() {
        return framesCountInSection;
    }

    public int getFramesCountOverall() {
        return framesCountOverall;
    }

    /**
     * With no section the reader's own job is used; otherwise the section's job is used, which may
     * differ.
     */
    protected Job getJob(CutSection activeSection) {
        if (activeSection == null) {
            return job;
        }
        if (activeSection == null) {
            return job;
        }
        return activeSection.getJob();
    }

    @Override
    protected int getNrOfThreads() {
        return 1;
    }

    @Override
    protected String getThreadPoolName() {
        // The id is appended so that readers with different ids get separate thread pools.
        return getClass().getName() + id;
    }

    @Override
    public void handleFfErr(String line) {
        job.addError(line);
    }

    /**
     * Arguments are added in this order: optional hardware decoding, then the input params
     * (including any -ss and -t, so they apply to the input), then -i with the file, then the
     * output params, then BMP images to the stdout pipe "-".
     */
    private static FfMpegExecutor createExecutor(Job job, List<String> inputParams, List<String> outputParams) {
        FfMpegExecutor exec = FfMpegExecutor.create();

        AppOptionsStore options = AppOptionsStore.getInstance();
        // option 79: hardware accelerated decoding when reading
        if (options.getOptionBool(79)) {
            JavaApplication.log("ffmpeg read: -hwaccel auto");
            exec.addArgument("-hwaccel");
            exec.addArgument("auto");
        }

        for (String s : inputParams) {
            exec.addArgument(s);
        }

        exec.addArgument("-i");
        exec.addArgument(job.getInputFile().getReadFileName()); // input file

        for (String s : outputParams) {
            exec.addArgument(s);
        }

        exec.addArgument("-f");
        exec.addArgument("image2pipe");
        exec.addArgument("-vcodec");
        exec.addArgument("bmp");

        try {
            // An -r taken from the video's frame rate, with two decimals, is added only when the
            // caller gave none. Any failure while reading the rate just leaves -r out.
            if (!outputParams.contains("-r")) {
                String fps = StringTools.toString(job.getVideoInfo().getVideo().getFrameRate(), 2);
                exec.addArgument("-r");
                exec.addArgument(fps);
            }
        }
        catch (Exception e) {
        }

        exec.addArgument("-");
        return exec;
    }

    public boolean isForceUseOriginalSize() {
        return forceUseOriginalSize;
    }

    /**
     * A null or zero-sized Mat cancels the whole pipeline when the stage is attached to one, and
     * otherwise only this reader. It then returns false so that the caller drops the frame.
     */
    public boolean isOkOrCancel(Mat m) {
        if (m == null || m.width() == 0 || m.height() == 0) {
            JavaApplication.log("Error: QPR got null or empty Mat, cancelling reader");
            if (pipeline != null) {
                pipeline.cancel();
            }
            else {
                cancel();
            }
            return false;
        }
        return true;
    }

    public boolean isSaveOriginalFrameToI2pMeta() {
        return saveOriginalFrameToI2pMeta;
    }

    @Override
    protected Throwable process(QueueElement o) {

        // A null element, or one that is not a CutSection, reads the whole input without seeking
        // and leaves framesCountInSection as it is.
        CutSection activeSection = null;
        if (o != null && o.getElement() instanceof CutSection) {
            framesCountInSection = 0;
            activeSection = (CutSection) o.getElement();
        }

        if (activeSection != null) {
            // Still images skip ffmpeg: a single frame is repeated to fill the section. For
            // example, 5000 ms at 25 output fps gives a multiply count of 125, truncated toward
            // zero.
            if (activeSection != null && activeSection.getJob().getInputFile().isImage()) {
                ImageReader ir = new ImageReader();
                Job job = activeSection.getJob();
                Image2Process i2p = ir.read(job);
                i2p.setIndex(framesCountOverall);

                // fill info
                double outFps = job.getOutputSettings().getOutFps();
                double imageLengthInSeconds = activeSection.getDurationMs(true) / 1000.0;
                i2p.setOutputMultiplyCount((int) (imageLengthInSeconds * outFps));
                addToOutQueue(i2p);
                framesCountOverall++;
                return null;
            }
        }

        createFfMpeg(getJob(activeSection), activeSection);

        // The in-section count plus this start frame gives each frame's index in the source.
        int sectionStartFrame = 0;
        if (activeSection != null) {
            sectionStartFrame = activeSection.getStartFrame();
        }

        try {
            int imageCount = 0;
            while (!isCancelled()) {

                // In this mode the section is looked up by absolute frame, frameOffset +
                // framesCountOverall. If the lookup fails, that frame has no section.
                if (useActiveCutSectionForEachFrame) {
                    try {
                        activeSection = this.job.getCutSections().getEnabledCutSectionAtFrameIndex(frameOffset + framesCountOverall);
                    }
                    catch (Exception e) {
                        activeSection = null;
                        JavaApplication.log(e);
                    }
                }

                long dtTotal = System.currentTimeMillis();

                BufferedImage image = ImageIO.read(ffmpegInputStream);
                RandomError.exception(0.0);
                image = (BufferedImage) RandomError.makeNull(image, 0.0);
                // A null image, as at the end of the ffmpeg output, ends the loop. So does a
                // cleared addToOutQueue flag, in which case the image just read is discarded.
                if (!addToOutQueue || image == null) {
                    break;
                }

                Image2Process i2p = processBufferedImageFromFfmpeg(image, activeSection, sectionStartFrame);
                if (i2p == null) {
                    return new Exception("i2p == null");
                }

                long dtReadCycle = System.currentTimeMillis() - dtTotal;

                i2p.setComputingTime(COMPUTINGTIME, dtReadCycle);

                i2p.setMeta("originalreadsize", new Size(image.getWidth(), image.getHeight()));

                // A refused insert cancels the reader. The counters still advance, and the loop
                // exits at the next isCancelled check.
                if (!addToOutQueue(i2p)) {
                    cancel();
                }

                framesCountOverall++;
                framesCountInSection++;

                // The limit is checked against the overall count, so it spans sections. A limit of
                // 100 stops after the 100th frame in total.
                if (readFramesLimit > 0 && framesCountOverall >= readFramesLimit) {
                    break;
                }

                imageCount++;
                garbageCollect(imageCount);
            }
        }

        catch (Exception e) {
            return e;
        }

        finally {
            // Only the pipe is closed here; the ffmpeg process is destroyed only by
            // releaseResources.
            closeStream();
        }

        return null;
    }

    /**
     * Returning null makes process stop and report an exception.
     */
    protected abstract Image2Process processBufferedImageFromFfmpeg(BufferedImage image, CutSection activeSection, int sectionStartFrame);

    public void setAddToOutQueue(boolean addToOutQueue) {
        this.addToOutQueue = addToOutQueue;
    }

    public void setForceUseOriginalSize(boolean forceUseOriginalSize) {
        this.forceUseOriginalSize = forceUseOriginalSize;
    }

    public void setReadFramesLimit(int framesLimit) {
        readFramesLimit = framesLimit;
    }

    public void setSaveOriginalFrameToI2pMeta(boolean saveOriginalFrameToI2pMeta) {
        this.saveOriginalFrameToI2pMeta = saveOriginalFrameToI2pMeta;
    }

    /**
     * Only the first -ss is removed, together with its value, by removing twice at the same index.
     * For example, ["-ss", "5", "-an"] becomes ["-an", "-ss", start, "-t", duration].
     */
    private static void addSectionArgs(CutSection section, List<String> inputParams) {
        int existingSSParamIndex = -1;
        for (int i = 0; i < inputParams.size(); i++) {
            if (inputParams.get(i).equals("-ss")) {
                existingSSParamIndex = i;
                break;
            }
        }

        if (existingSSParamIndex >= 0) {
            inputParams.remove(existingSSParamIndex);
            inputParams.remove(existingSSParamIndex);
        }
        inputParams.add("-ss");
        inputParams.add(StringTools.getMsToTimeString(section.getStartMs()));

        inputParams.add("-t");
        inputParams.add(StringTools.getMsToTimeString(section.getDurationMs(false)));
    }

    private List<String> getoutputParamsWithScaleArgs(Job job, String[] outputParamsAr) {
        List<String> outputParams = new ArrayList<String>();
        if (outputParamsAr != null) {
            outputParams.addAll(Arrays.asList(outputParamsAr));
        }

        // When both -vf and -filter:v are present, the one that appears later in the list gets the
        // yadif prefix.
        if (job.isInterlaced()) {
            // Deinterlaces before any caller filters, in the same filter chain, as ffmpeg keeps
            // only the last video filter option.
            int filterIndex = Math.max(outputParams.indexOf("-vf"), outputParams.indexOf("-filter:v"));
            if (filterIndex >= 0) {
                outputParams.set(filterIndex + 1, "yadif=0:-1:0," + outputParams.get(filterIndex + 1));
            }
            else {
                outputParams.addAll(0, Arrays.asList("-vf", "yadif=0:-1:0"));
            }
        }

        Size finalsize = job.getOriginalSize();
        Size scaleSize = job.getOptimumProcessingSize();
        // Uses the optimum processing size unless it is null or the original size is forced.
        if (scaleSize != null && !isForceUseOriginalSize()) {
            finalsize = scaleSize;
        }

        // A caller-supplied -s wins. Otherwise the width is made a multiple of 8 and the height a
        // multiple of 2 by MathTools.getAsMultipleOf.
        if (!outputParams.contains("-s") && finalsize != null) {
            Size newSize = new Size(MathTools.getAsMultipleOf((int) finalsize.width, 8), MathTools.getAsMultipleOf((int) finalsize.height, 2));
            outputParams.add("-s");
            outputParams.add(StringTools.toSizeString(newSize.width, newSize.height));
        }
        return outputParams;
    }

    public void setShowInfoObserver(Delegs.IntDoubleObserver showInfoOb) {
        showInfoObserver = showInfoOb;
    }

    /**
     * The offset only takes effect while the per-frame section lookup is enabled.
     */
    public void setUseActiveCutSectionForEachFrame(boolean useActiveCutSectionForEachFrame, int offset) {
        this.useActiveCutSectionForEachFrame = useActiveCutSectionForEachFrame;
        this.frameOffset = offset;
    }
}
