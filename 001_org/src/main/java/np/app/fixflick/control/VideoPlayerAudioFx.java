/*
 * Wraps a JavaFX MediaPlayer for a job's audio track and keeps it aligned with video frames by
 * turning frame indexes into time. init fetches the audio file on a worker thread, then builds the
 * Media and player on the FX thread and notifies the obsAudioExtraction observers. Until that
 * finishes, playPause, seek and setVolume do nothing because the player is still null. isPlaying
 * is a local flag set by playPause or setPlaying, not read back from the player.
 */
package np.app.fixflick.control;

import java.io.File;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.util.Duration;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxTools;
import org.op.tools.observers.Delegs;
import org.op.video.job.Job;

/**
 * Plays audio from {@link Job} using Fx implementation.
 */
public class VideoPlayerAudioFx {

    Media media = null;
    MediaPlayer mediaPlayer = null;
    /**
     * Invoked on the FX application thread once the player exists; they are not called when the
     * job has no audio file or building the player throws.
     */
    public final ArrayList<Delegs.VoidObserver> obsAudioExtraction = new ArrayList<Delegs.VoidObserver>();
    final Job job;
    private boolean isPlaying = false;

    public VideoPlayerAudioFx(Job job) {
        this.job = job;
    }

    public void dispose() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public void init() {
        FxTools.runInWorker(new Runnable() {
            public void run() {
                // Runs on the worker thread; only creating Media and MediaPlayer is moved to the
                // FX application thread below.
                final File audioFile = job.getAudioFile();
                Platform.runLater(new Runnable() {
                    public void run() {
                        try {
                            if (audioFile != null) {
                                media = new Media(audioFile.toURI().toURL().toExternalForm());
                                mediaPlayer = new MediaPlayer(media);
                                setVolume(1);
                                for (Delegs.VoidObserver obsAudioDone : obsAudioExtraction) {
                                    obsAudioDone.invoke();
                                }
                            }
                        } catch (Exception e) {
                            JavaApplication.log("Audio Error: " + audioFile.getName());
                        }
                    }
                });

            }
        }, null);

    }

    public boolean isPlaying() {
        return this.isPlaying;
    }

    public void playPause(boolean play, int frameIndex) {
        if (mediaPlayer != null) {
            if (play) {
                try {
                    // Seeks to the frame first so audio resumes where the video is; if play
                    // throws, isPlaying keeps its old value.
                    seek(frameIndex);
                    mediaPlayer.play();
                    isPlaying = true;
                } catch (Exception e) {
                    // player has some problem (can't play audio, but whatever)
                }
            } else {
                mediaPlayer.pause();
                isPlaying = false;
            }

        }

    }

    public void seek(int frameIndex) {
        if (mediaPlayer != null) {
            try {
                // Frame index divided by fps gives seconds, times 1000 gives milliseconds; for
                // example frame 90 at 30 fps seeks to 3000 ms.
                Duration duration = javafx.util.Duration.millis(frameIndex * 1000.0 / job.getFps());
                mediaPlayer.seek(duration);
            } catch (Exception e) {
                // player has some problem (can't play audio, but whatever)
            }

        }
    }

    public void setPlaying(boolean isPlaying){
        this.isPlaying=isPlaying;
    }
    
    public void setRate(double rate) {
        mediaPlayer.setRate(rate);
    }

    public void setVolume(double v) {
        if (mediaPlayer != null){
            mediaPlayer.setVolume(v);
        }
    }


}
