/*
 * Draws a job's brightness histogram as a 510 by 200 pixel JavaFX image, with light bars on a dark
 * background. The histogram comes from the job's analysis data. For an image input that has not
 * been analyzed yet, it is computed on demand with FrameAnalyzerHistogram. The method returns null
 * when there is still no histogram, or when any step throws.
 */
package np.app.fixflick.control.filterpanels;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

import org.op.tools.misc.ArrayTools;
import org.op.video.analyzer.FrameAnalyzerHistogram;
import org.op.video.job.Job;

public class HistogramCreator {

    public Image createHistogramImage(Job job) {
        WritableImage image = null;
        try {
            long[] histHist = job.getAnalysisData().getHistogramHist();

            // images may not have been analyzed yet, so calculate the histogram on demand
            if (histHist == null && job.getInputFile().isImage()) {
                FrameAnalyzerHistogram analyzer = new FrameAnalyzerHistogram(0.0003, null);
                analyzer.calcHistogramImage(job);
                // Reads the result back from the job, because calcHistogramImage stores it in the
                // job's analysis data instead of returning it.
                histHist = job.getAnalysisData().getHistogramHist();
            }

            if (histHist != null) {
                Color clrHistBar = new Color((245 / 255.0), (246 / 255.0), (240 / 255.0), 1);
                Color clrHistBg = new Color((75 / 255.0), (83 / 255.0), (88 / 255.0), 1);
                // #4B5358ff

                Canvas canvas;
                GraphicsContext gc;
                // Each bin gets a bar 2 pixels wide, so the 510 pixel width fits at most 255 bins,
                // and 200 is the full bar height.
                double hex = 510, hey = 200;
                double maxVal, maxBar, x;
                canvas = new Canvas(hex, (int) hey);
                gc = canvas.getGraphicsContext2D();

                gc.setFill(clrHistBg);
                gc.fillRect(0, 0, hex, hey);

                maxVal = ArrayTools.getMax(histHist);
                for (x = 0; x < hex && x < 2 * histHist.length; x += 2) {
                    // Scales so the largest bin fills the full 200 pixel height. For example, with
                    // a maximum of 400, a bin of 100 gives a 50 pixel bar starting at y = 150.
                    maxBar = 200L * histHist[(int) x / 2] / maxVal;
                    gc.setFill(clrHistBar);
                    gc.fillRect(x, hey - maxBar, 2, maxBar);
                }
                // Snapshots the canvas to get a plain Image that can be shown without keeping the
                // canvas.
                image = canvas.snapshot(null, null);
            }
        } catch (Exception e) {
            return null;
        }
        return image;
    }

}
