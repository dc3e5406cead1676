/*
 * Stabilizes video frames using a list of per-frame transforms held by the shake job part.
 * setJobPart turns that list into correction transforms and, through computeBoundingRect, into
 * per-frame crop rectangles smoothed over neighbouring frames. process then warps each frame
 * through warpFrame, with the transform scaled to the frame's current width. With twoPass on and
 * resizeOutput off, each frame is also registered against the previous frame, which another call
 * to process leaves in cachedFrames, so calls for different frames meet through that map and
 * receivedFrames. The result is resized back to the input size whenever its size changed.
 */
package org.op.video.filter;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.op.opencv.CvTools;
import org.op.opencv.track.Trans2D;
import org.op.tools.app.JavaApplication;
import org.op.tools.threading.ThreadTools;
import org.op.video.analyzer.ImageRegistration;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPart;
import org.op.video.job.jobparts.JobPartShake;
import org.op.video.processor.Image2Process;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class FilterShake2Pass extends FilterTrans2D {
	/**
	 * Correction transforms indexed by frame number, rebuilt by setJobPart; null while the job
	 * part has no transform list, and then process leaves frames unwarped.
	 */
	private Trans2D[] transforms = null;
	/**
	 * Per-frame crop rectangles in original-size coordinates, filled by computeBoundingRect and
	 * read by warpFrame.
	 */
	private Rectangle[] frameRects = null;
	private Rectangle smallestRect = null;

	private final boolean resizeOutput;
	private int smoothRadius = 0;

	private Job job = null;
	
	/**
	 * Clones of warped frames keyed by frame index, removed by the call handling the next index;
	 * at 25 entries caching stops for good through cacheFull.
	 */
	private final ConcurrentHashMap<Integer, Mat> cachedFrames = new ConcurrentHashMap<Integer, Mat>();
	private static final String label = JavaApplication.getLabel("ctshake");
	
	private JobPartShake shakeJobPart = null;
	/**
	 * Indices already seen by process, so a call can tell whether its previous frame will ever
	 * arrive before it waits on the cache.
	 */
	private final List<Integer> receivedFrames = Collections.synchronizedList(new ArrayList<Integer>()); 
	private boolean cacheFull = false;
	
	private final boolean twoPass;
	
	public FilterShake2Pass(boolean resizeOutput, boolean twoPass, JobPart jobPart) {
		super(jobPart);
		this.resizeOutput = resizeOutput;
		this.twoPass = twoPass;
	}
	
	/**
	 * Intersects the full frame with each frame's rectangle to get the area valid in every frame;
	 * with outputResize only frames in an active cut section shrink it. It also rebuilds
	 * frameRects: each entry becomes the intersection over smoothRadius frames on either side,
	 * then the mean of those smoothed rectangles over the same window, fitted by fixAspectRatio.
	 */
	private Rectangle computeBoundingRect(double width, double height, boolean outputResize) {
		Rectangle result = new Rectangle((int)width, (int)height);
		if (transforms == null) return result;
		frameRects = new Rectangle[transforms.length];
		
		// An empty transform list returns the full frame, which also keeps frameRects[0] below
		// from being read.
		if (frameRects.length <= 0) return result;
		
		for (int i = 0; i < transforms.length; i++) {
			Rectangle subRect = calcRect(width, height, transforms[i], true);
			if (!outputResize) {
				result = result.intersection(subRect);
			} else {
				if (job.getCutSections().isFrameInActiveCutSection(i)) {
					result = result.intersection(subRect);
				}
			}
			frameRects[i] = subRect;
		}

		Rectangle allFramesRect = (Rectangle)frameRects[0].clone();

		Rectangle[] smoothFramesRect = new Rectangle[frameRects.length];
		for (int i = 0; i < frameRects.length; i++) {
			allFramesRect = allFramesRect.intersection(frameRects[i]);

			Rectangle windowRect = frameRects[i];
			for (int j = i - smoothRadius; j <= i + smoothRadius; j++) {
				if ((j >= 0) && (j < frameRects.length)) {
					windowRect = windowRect.intersection(frameRects[j]);
				}
			}
			smoothFramesRect[i] = windowRect;
		}

		allFramesRect = fixAspectRatio(width, height, allFramesRect);

		for (int i = 0; i < smoothFramesRect.length; i++) {
			int x = 0;
			int y = 0;
			int w = 0;
			int h = 0;
			int count = 0;

			// The window is clipped at both ends: with smoothRadius 1, frame 0 averages frames 0
			// and 1 (count 2) while frame 1 averages 0 to 2 (count 3); count is at least 1 because
			// j == i is always in range.
			for (int j = i - smoothRadius; j <= i + smoothRadius; j++) {
				if ((j >= 0) && (j < smoothFramesRect.length)) {
					x += smoothFramesRect[j].x;
					y += smoothFramesRect[j].y;
					w += smoothFramesRect[j].width;
					h += smoothFramesRect[j].height;
					count++;
				}
			}

			// Integer division truncates, e.g. x values 3 and 4 average to 3.
			x = x / count;
			y = y / count;
			w = w / count;
			h = h / count;

			Rectangle curRect = new Rectangle(x, y, w, h);
			frameRects[i] = fixAspectRatio(width, height, curRect);
		}

		return result;
	}

	@Override
	protected void finalize() throws Throwable {
		releaseCache();
	}
		
	@Override
	public String getComputingTimeProcess() {
		return label;
	}
	
	/**
	 * Current frame width over the original width, e.g. 960 / 1920 = 0.5 for a half-size frame;
	 * the double width makes this a floating division.
	 */
	private static double scaleFactor(Image2Process image2Process) {
		return (image2Process.getMat().width() / image2Process.getJob().getOriginalSize().width);
	}

	public Rectangle getSmallestRect() {
		return smallestRect;
	}
	
	/**
	 * Recomputes with cut sections taken into account, and in doing so rebuilds frameRects as
	 * well.
	 */
	public Rectangle getSmallestRectInCutsections() {
		return computeBoundingRect(job.getOriginalSize().width, job.getOriginalSize().height, true);
	}
	
	/**
	 * Only the translation is scaled to the frame's resolution and the angle is kept, e.g. x = 40
	 * at scale 0.5 becomes 20.
	 */
	private Trans2D getTransform(Image2Process image2Process) {
		Trans2D t = transforms[image2Process.getFrameIndex()];
		return new Trans2D(t.getX() * scaleFactor(image2Process), t.getY() * scaleFactor(image2Process), t.getA());
	}
	
	@Override
	public void process(Image2Process image2Process) {
		// A different job brings different transforms, so setJob rebuilds them before anything
		// else runs.
		if (image2Process.getJob() != job) setJob(image2Process.getJob());
		if (!image2Process.getJobParts().getShake().isEnabled()) return;
		if (CvTools.isEmpty(image2Process.getMat())) return;
		
		// Recorded before the warp so the call for the next frame can see this frame was received.
		receivedFrames.add(image2Process.getFrameIndex());
		
		setJobPart(image2Process.getJobParts().getShake());
		Size oldSize = image2Process.getMat().size();
						
		int frameIndex = image2Process.getFrameIndex();
		// Frames outside the transform range pass through unchanged apart from the size check at
		// the end.
		if ((transforms != null)&&(frameIndex >= 0)&&(frameIndex < transforms.length)) {
			Mat tmp = warpFrame(image2Process);
			image2Process.setMat(tmp);
			
			if ((!resizeOutput)&&(twoPass)) {
				
				// second pass with registration
				Mat frame2 = tmp;
				if (!resizeOutput) {
					// Registration needs a previous frame, so frames 0 and 1 skip it.
					if (frameIndex > 1) {
						try {
							Trans2D t = getTransform(image2Process);
							Mat frame1 = frame2;

							// get previous frame
							int frameIndex0 = frameIndex-1;
							Mat frame0 = null;
							if ((!resizeOutput)&&(!cacheFull)&&(twoPass)) {
								// If the previous index was never seen, there is nothing to wait
								// for.
								if (!receivedFrames.contains(frameIndex0)) { 
									System.out.println("not received, exiting");
								} else {
									// Polls every 10 ms for at most 5000 ms (500 polls); remove
									// takes the frame out of the map so it is released once,
									// below.
									long waitTime = 5000;
									while ((!cachedFrames.containsKey(frameIndex0))&&(waitTime > 0)) {
										waitTime -= 10;
										ThreadTools.sleep(10);
									}
									if (waitTime > 0) frame0 = cachedFrames.remove(frameIndex0);
								}
							}

							// Registration needs equal sizes, so frame0 is padded with black on
							// the right or bottom, or cut there, to match frame1, e.g. 1900 wide
							// against 1920 gets a 20-pixel black column.
							if ((frame0.width() != frame1.width())||
									(frame0.height() != frame1.height())) {
								int tw = frame1.width() - frame0.width();
								if (tw > 0) {
									Core.copyMakeBorder(frame0, frame0, 0, 0, 0, tw, Core.BORDER_CONSTANT, new Scalar(0, 0, 0));
								} else if (tw < 0) {
									Mat tmp2 = frame0.submat(0, frame0.rows(), 0, frame0.cols() + tw);
									CvTools.release(frame0);
									frame0 = tmp2;
								}
								int th = frame1.height() - frame0.height();
								if (th > 0) {
									Core.copyMakeBorder(frame0, frame0, 0, th, 0, 0, Core.BORDER_CONSTANT, new Scalar(0, 0, 0));
								} else if (th < 0) {
									Mat tmp2 = frame0.submat(0, frame0.rows() + th, 0, frame0.cols());
									CvTools.release(frame0);
									frame0 = tmp2;
								}
							}

							Mat grayFrame0 = CvTools.convertColorMode(frame0, Imgproc.COLOR_BGR2GRAY);
							Mat grayFrame1 = CvTools.convertColorMode(frame1, Imgproc.COLOR_BGR2GRAY);

							Trans2D trans = new Trans2D(0, 0, 0);
							// The motion found between the two gray frames is applied to frame1 in
							// place, with replicated borders.
							trans = new ImageRegistration().imageRegistration(trans, grayFrame1, grayFrame0, frameIndex);
							
							CvTools.release(frame0);
							CvTools.release(grayFrame0);
							CvTools.release(grayFrame1);
							
							System.out.println("rigid: "+trans);
							Imgproc.warpAffine(frame1, frame1, trans.getMat(), frame1.size(), 
									Imgproc.INTER_CUBIC, Core.BORDER_REPLICATE, new Scalar(0,0,0));
						} catch (Exception e) {
						}
					}
				}
				// Caches a clone so the next frame can register against this one; once 25 entries
				// exist the cache is cleared, never filled again, and later frames skip the wait
				// above.
				if ((!resizeOutput)&&(!cacheFull)&&(twoPass)) {
					if (cachedFrames.size() >= 25) {
						cacheFull = true;
						releaseCache();
					} else cachedFrames.put(frameIndex, frame2.clone());
				}
				
				// remove edges
				if ((frame2.rows()>=21)&&(frame2.cols()>=21)) {					
					// Trims 10 pixels from every side to drop the borders left by the warps, e.g.
					// 1920x1080 becomes 1900x1060; frames under 21 pixels in either dimension are
					// kept whole.
					Mat tmp2 = frame2.submat(10, frame2.rows()-10, 10, frame2.cols()-10);
					CvTools.release(frame2);
					if (frame2!=tmp) CvTools.release(tmp);
					image2Process.setMat(tmp2);

				} else {
					if (frame2!=tmp) CvTools.release(tmp);
					image2Process.setMat(frame2);
				}
			}
		}
		Size newSize = image2Process.getMat().size();
		
		// Cropping or trimming changes the size, so the result is scaled back, keeping each
		// frame's output size equal to its input size.
		if ((oldSize.width != newSize.width)||(oldSize.height != newSize.height)) {
			image2Process.setMat(CvTools.resize(image2Process.getMat(), oldSize));
		}
		
	}
	
	private void releaseCache() {
		for (Mat mat : cachedFrames.values()) {
			CvTools.release(mat);
		}
		cachedFrames.clear();
	}
	
	/**
	 * job must be assigned before setJobPart runs, because setJobPart reads the original size from
	 * it.
	 */
	public void setJob(Job job) {
		this.job = job;
		setJobPart(this.job.getJobParts().getShake());
	}

	/**
	 * Rebuilds only when a different job part instance arrives; synchronized because every call to
	 * process passes through here.
	 */
	public synchronized void setJobPart(JobPartShake jobPart) {
		if (jobPart == shakeJobPart) return;
		shakeJobPart = jobPart;
		List<Trans2D> transList = jobPart.getTransList();
		
		
		transforms = null;
		if (transList != null) {
			smoothRadius = shakeJobPart.getZoomSmoothRadius();

			// Sensitivity sets the crop transform's offsets as a fraction of the frame size, plus
			// an angle, e.g. 0.1 on 1920x1080 gives 192, 108 and 0.04.
			double scale = shakeJobPart.getSensitivity();
			double angle = scale * 0.4;
			transforms = new Trans2D[transList.size()];
			transforms = transList.toArray(transforms);  // copie la liste dans le tableau

			// Make the transformations relative to the cropped frame
			Trans2D cropped = new Trans2D(
					scale * job.getOriginalSize().width,
					scale * job.getOriginalSize().height,
					angle);
			for (int i = 0; i < transforms.length; i++) {
				// Each stored transform is inverted and then combined with the crop transform.
				Trans2D inv = transforms[i].inv();
				transforms[i] = new Trans2D(inv, cropped);
			}
		}
		
		// Crop area over all frames, ignoring cut sections.
		smallestRect = computeBoundingRect(job.getOriginalSize().width, job.getOriginalSize().height, false);
	}
	
	/**
	 * Warps with a black constant border at the source size; if the warp throws, an unchanged copy
	 * of the source is used instead.
	 */
	private Mat warpFrame(Image2Process image2Process) {
		Trans2D t = getTransform(image2Process);
		// This is the stored frameRects entry itself, so the scaling below overwrites its fields
		// with values for the current resolution.
		Rectangle outputCrop = frameRects[image2Process.getFrameIndex()];
		
		double scale = scaleFactor(image2Process);
		outputCrop.x = (int)Math.round(outputCrop.x * scale);
		outputCrop.y = (int)Math.round(outputCrop.y * scale);
		outputCrop.width = (int)Math.round(outputCrop.width * scale);
		outputCrop.height = (int)Math.round(outputCrop.height * scale);
		
		Mat src = image2Process.getMat();
		Mat dest = CvTools.createMat();
		Mat trans = t.getMat();
		
		try {
			Imgproc.warpAffine(src, dest, trans, src.size(), Imgproc.INTER_CUBIC, Core.BORDER_CONSTANT, new Scalar(0,0,0));
		} catch (Exception e) {
			dest = CvTools.clone(src);
		}

		// crop result
		if ((outputCrop != null) && (outputCrop.width < src.width() && outputCrop.height < src.height())) {
			try {
				Mat newDest = dest.submat(outputCrop.y, outputCrop.y + outputCrop.height, outputCrop.x,
						outputCrop.x + outputCrop.width);
				dest = newDest;
				if (resizeOutput) {
					newDest = CvTools.resize(dest, src.size());
					CvTools.release(dest);
					dest = newDest;
				}
			} catch (Exception e) {
			}
		}
		
		CvTools.release(trans);
		return dest;
	}

}
