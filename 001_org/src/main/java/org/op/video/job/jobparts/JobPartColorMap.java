/*
 * Recolours an image input through a ColorMap that maps original colour composites to new colours.
 * calcPalette loads the input as a BGRA image, optionally removes JPEG artifacts, and builds a
 * palette and a per-pixel colour composition from it, forwarding the analyzer's progress to
 * obsProgressAnalysis. getBackgroundColor then uses the stored background pixel to tell what
 * colour the output's background will take. The part is available only for image jobs and
 * contributes one FilterColorMap built over itself.
 */
package org.op.video.job.jobparts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.opencv.palette.ColorComposite;
import org.op.opencv.palette.ColorMap;
import org.op.opencv.palette.ColorTools;
import org.op.opencv.palette.MatColorAnalyzer;
import org.op.opencv.palette.MatColorComposition;
import org.op.opencv.palette.MatPalette;
import org.op.tools.observers.Delegs;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.tools.properties.NpPropertyInteger;
import org.op.video.filter.FilterBase;
import org.op.video.filter.FilterColorMap;
import org.op.video.job.Job;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class JobPartColorMap extends JobPart {

	public JobPartColorMap(Job job) {
		super(job, true);
	}

	public void calcPalette(boolean force) {
		// Without force, work is done only while no image is loaded; with force and an image
		// already held, the same image is reused and only the palette and composition are rebuilt.
		if (force || CvTools.isEmpty(origImage)) {
			String path = job.getInputFile().getReadFileName();
			File file = new File(path);
			// If the input's read path does not exist, nothing is loaded or recomputed.
			if (file.exists()) {
				if (CvTools.isEmpty(origImage)) {
					origImage = CvTools.loadImageBgra(path);
					if (doRemoveJpegArtifacts()) {
						JMat tmp = CvTools.removeJpegArtifacts(origImage);
						// The unfiltered matrix is released once the cleaned copy replaces it.
						CvTools.release(origImage);
						origImage = tmp;
					}
				}
				palette = new MatPalette(origImage);
				MatColorAnalyzer analyzer = new MatColorAnalyzer(origImage, palette);
				analyzer.obsProgress.add(new Delegs.IntIntObserver() {
					@Override
					public final void invoke(int val, int max) {
						for (Delegs.IntIntObserver observer : obsProgressAnalysis) {
							observer.invoke(val, max);
						}
					}
				});
				colorComposition = analyzer.analyze();
			}
		}
	}

	private final NpPropertyBoolean removeJpegArtifacts = new NpPropertyBoolean(jobChangeNoTn, true);
	private final NpPropertyInteger bgPixelCoordX = new NpPropertyInteger(jobChangeNoTn, 0);
	private final NpPropertyInteger bgPixelCoordY = new NpPropertyInteger(jobChangeNoTn, 0);

	public boolean doRemoveJpegArtifacts() {
		// True only when the option is on and the input is a JPG.
		return isRemoveJpegArtifacts() == true ? job.getInputFile().isJpgFormat() : false;
	}

	public Color getBackgroundColor() {
		if (origImage != null) {
			// Coordinates are passed row first, so Y comes before X.
			ColorComposite colorComp = getMatColorComposition().getColorComp(bgPixelCoordY.get(), bgPixelCoordX.get());
			Color newColor = ColorTools.getColor(origImage.get(bgPixelCoordY.get(), bgPixelCoordX.get()));
			// While the part is disabled, the original pixel colour is reported unmapped.
			if (!isEnabled())
				return newColor;
			if (colorMap != null) {
				newColor = colorMap.get(colorComp);
			}
			boolean supportsTransparency = job.getOutputSettings().getOutCodec().isSupportTransparency();
			// A mapped colour with any transparency falls back to white unless the output codec
			// can store transparency.
			if ((newColor.getOpacity() == 1.0) || supportsTransparency) {
				return newColor;
			} else
				return Color.WHITE;
		} else
			return Color.WHITE;
	}

	public int getBgPixelCoordX() {
		return bgPixelCoordX.get();
	}

	public int getBgPixelCoordY() {
		return bgPixelCoordY.get();
	}

	public ColorMap getColorMap() {
		return colorMap;
	}

	@Override
	public List<FilterBase> getFilters(boolean forDrawing, Size drawingSize) {
		List<FilterBase> filters = new ArrayList<FilterBase>();

		FilterBase filter;

		filter = new FilterColorMap(this);
		filters.add(filter);

		return filters;
	}

	private ColorMap colorMap = new ColorMap();
	public List<Delegs.IntIntObserver> obsProgressAnalysis = new ArrayList<>();

	public MatColorComposition getMatColorComposition() {
		return colorComposition;
	}

	public MatPalette getMatPalette() {
		return palette;
	}

	public Mat getOrigImageBgra() {
		return origImage;
	}

	@Override
	public boolean isAvailable() {
		return isImageJob();
	}

	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}

	public boolean isRemoveJpegArtifacts() {
		return removeJpegArtifacts.get();
	}

	@Override
	public boolean needsAnalysis() {
		return false;
	}

	@Override
	public void reset() {
		setEnabled(false);
	}

	public void setBgPixelCoord(int bgPixelCoordX, int bgPixelCoordY) {
		this.bgPixelCoordX.set(bgPixelCoordX);
		this.bgPixelCoordY.set(bgPixelCoordY);
	}

	public void setColorMap(ColorMap colorMap_) {
		// Compared by reference, so only a different instance triggers job.changed with a
		// thumbnail update.
		if (colorMap_ != colorMap) {
			colorMap = colorMap_;
			job.changed(true);
		}
	}

	@Override
	public void setEnabled(boolean enabled_) {
		super.setEnabled(enabled_);
	}

	public void setOrigImageBgra(Mat mat) {
		// Releases the current image before taking a copy of the given one, then forces a palette
		// rebuild.
		CvTools.release(origImage);
		origImage = CvTools.clone(mat);
		calcPalette(true);
	}

	public void setRemoveJpegArtifacts(boolean removeJpegArtifacts) {
		this.removeJpegArtifacts.set(removeJpegArtifacts);
	}

	private MatPalette palette = null;
	private MatColorComposition colorComposition = null;
	private JMat origImage = null;
}
