/*
 * Extracts the audio of a media file into a temporary WAV file by running ffmpeg on a background
 * executor, then reports the file path to every registered observer. startExtractAudioWav returns
 * at once. The worker builds the ffmpeg argument list, starts the process and polls until it ends,
 * then notifies with the path, or with null if any exception is thrown. abort only suppresses
 * these notifications; it does not stop a running ffmpeg.
 */
package org.op.video.processor.ffmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.NpThreadPool;
import org.op.tools.threading.ThreadTools;
import org.op.video.processor.ffmpeg.execute.FfMpegExecutor;

public class AudioExtractor {

    /**
     * [String audiorawfilepath]
     */
    public final List<Delegs.StringObserver> obsExtractFinished = new ArrayList<Delegs.StringObserver>();

    /**
     * Volatile so that a flag set by a caller's thread is seen by the worker thread when it
     * notifies.
     */
    private volatile boolean aborted = false;

    public void abort() {
        aborted = true;
    }

    public void startExtractAudioWav(final String inputPath) {

        final String threadPoolName = getClass().getName();
        NpThreadPool p = NpThreadPool.getInstance();
        // The task runs on the pool executor registered under this class name, so the caller never
        // waits for ffmpeg.
        p.getExecutor(threadPoolName, 1, true).execute(new Runnable() {

            @Override
            public void run() {

                FfMpegExecutor exec = null;

                try {
                    exec = FfMpegExecutor.create();

                    exec.addArgument("-i");
                    exec.addArgument(inputPath);

                    // The output has two channels (-ac 2) at a 12800 Hz sample rate (-ar), and -vn
                    // drops the video stream.
                    exec.addArgument("-ac");
                    exec.addArgument("2");

                    exec.addArgument("-ar");
                    exec.addArgument("12800");

                    exec.addArgument("-vn");

                    final File wavAudioPath = FileTools.createTempFile(JavaApplication.getApp().getAppDesc().folderName, "wav");
                    // Only a unique path is wanted here, so any file already at that path is
                    // removed before ffmpeg writes to it.
                    if (wavAudioPath.exists()) {
                        wavAudioPath.delete();
                    }

                    exec.addArgument(wavAudioPath.getAbsolutePath());

                    @SuppressWarnings("unused")
                    long dt = System.currentTimeMillis();
                    exec.execute(true, "WAV");

                    // Polling every 500 ms means observers are only told once the ffmpeg process
                    // has ended.
                    while (exec.isAlive()) {
                        ThreadTools.sleep(500);
                    }

                    notifyExtractFinished(wavAudioPath.getAbsolutePath());
                }

                catch (Exception e) {
                    JavaApplication.log(e);
                    // Observers receive null to signal failure.
                    notifyExtractFinished(null);
                }

                finally {
                    if (exec != null) {
                        // The ffmpeg process is destroyed in every outcome, including success and
                        // failure.
                        exec.destroy(true);
                        exec = null;
                    }
                }

            }
        });
    }

    private void notifyExtractFinished(String audiorawfilepath) {
        // After abort, observers hear nothing at all: neither the path nor null.
        if (aborted) {
            return;
        }
        for (Delegs.StringObserver o : obsExtractFinished) {
            o.invoke(audiorawfilepath);
        }
    }

}
