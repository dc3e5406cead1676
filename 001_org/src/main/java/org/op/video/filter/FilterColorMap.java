/*
 * Recolors each frame toward a reference picture through the color map of its JobPartColorMap,
 * optionally removes JPEG artifacts, and resizes the result to the frame's size before it replaces
 * the frame. The part is cast once in the constructor, so the jobPart passed in must be a
 * JobPartColorMap.
 */
package org.op.video.filter;

import org.op.opencv.CvTools;
import org.op.opencv.palette.ColorReplacement;
import org.op.video.job.jobparts.JobPart;
import org.op.video.job.jobparts.JobPartColorMap;
import org.op.video.processor.Image2Process;
import org.opencv.core.Mat;

public class FilterColorMap extends FilterBase {

	public static final String COMPUTINGTIME = "Color Map";
	
	private JobPartColorMap colorMapPart;
	public FilterColorMap(JobPart jobPart) {
		super(jobPart);
		this.colorMapPart = (JobPartColorMap) jobPart;
	}
	
	@Override
	public void process(Image2Process img) {
		// A missing part, map or reference image, or a part that is unavailable or disabled,
		// leaves the frame untouched.
		if (colorMapPart == null) return;
		if (!colorMapPart.isAvailable()) return;

		if (!colorMapPart.isEnabled()) return;
		if (colorMapPart.getColorMap() == null) return;
		if (colorMapPart.getOrigImageBgra() == null) return;
		
		if (CvTools.isEmpty(img.getMat())) return;
		
		final Mat image = img.getMat();
		
		// Change hue to the reference picture using ColorMap
		ColorReplacement colorReplacement = new ColorReplacement();
		
		final Mat result = colorReplacement.replaceColors(image, colorMapPart.getMatColorComposition(), colorMapPart.getColorMap());
		
		// Remove jpg artifact
		Mat noArtifacts = null;
		if (colorMapPart.doRemoveJpegArtifacts()) {
			noArtifacts = CvTools.removeJpegArtifacts(result);
			CvTools.release(result);
		} else {
			noArtifacts = result;
		}
		
		// If recoloring or artifact removal yields an empty matrix, the frame keeps its original
		// image.
		if (CvTools.isEmpty(noArtifacts)) return;
		
		// Check resulting image size
		Mat newImage = noArtifacts;
		// When the sizes differ the result is resized to the frame's size; if that throws, the
		// stack trace is printed and the unresized matrix is used.
		if (image.width() != noArtifacts.width() || image.height() != noArtifacts.height()) {
			try {
				// Resize with cropping if necessary
				newImage = CvTools.resize(noArtifacts, image.size());
				CvTools.release(noArtifacts);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		img.setMat(newImage);
	}
	
	@Override
	public String getComputingTimeProcess() {
		return COMPUTINGTIME;
	}
}
