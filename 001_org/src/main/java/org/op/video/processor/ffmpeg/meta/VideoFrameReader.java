/*
 * Reads one frame at a given seek time into an OpenCV Mat, using the static frameSema both as a
 * lock and as a completion signal. getFrame takes the permit and starts a reader limited to one
 * frame at its original size. The reader's finished observer gives the permit back, and getFrame
 * blocks on a second acquire until that happens. Only one frame read runs at a time across all
 * instances.
 */
package org.op.video.processor.ffmpeg.meta;

import java.util.concurrent.Semaphore;

import org.op.tools.app.JavaApplication;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.SemaphoreTools;
import org.op.tools.threading.pipeline.QueueElement;
import org.op.video.job.Job;
import org.op.video.processor.Image2Process;
import org.op.video.processor.ffmpeg.QpVideoFramesReaderBase;
import org.op.video.processor.ffmpeg.QpVideoFramesReaderToMat;
import org.opencv.core.Mat;

/**
* A class that knows how to read a frame of a video..
*
*/
public class VideoFrameReader {
	
	/** one frame read at a time; released when the reader has finished */
	final static Semaphore frameSema = new Semaphore(1);
	
	private Job job;
	
	//----------------------------------------------------------
	// CONSTRUCTOR
	//----------------------------------------------------------
	
	public VideoFrameReader(Job job) {
		this.job = job;
	}

	//----------------------------------------------------------
	// MEMBER VARIABLES AND METHODS
	//----------------------------------------------------------
	
	public Mat getFrame(String seekTime) {
		Mat mat = null;
		boolean held = false;
		try {
			// This first acquire serialises callers; its permit is released later by the finished
			// observer, not by this method.
			SemaphoreTools.acquire(frameSema);
			held = true;
			Mat out = null;
			QpVideoFramesReaderToMat reader = (QpVideoFramesReaderToMat) QpVideoFramesReaderBase.getReader(job,
					new String[]{"-ss", seekTime}, null, "frameread", QpVideoFramesReaderToMat.class, 0);
			reader.setReadFramesLimit(1);
			reader.setForceUseOriginalSize(true);
			reader.observersFinished.add(new Delegs.VoidObserver() {
				@Override
				public void invoke() {
					//UNLOCK
					frameSema.release();
				}
			});
			reader.begin();
			// From here the release is owned by the finished observer, so the catch block must not
			// release it a second time.
			held = false;
			//LOCKwait
			SemaphoreTools.acquire(frameSema);
			frameSema.release(); // test aqcuire below, be sure to release
			// poll returns null when the reader produced nothing, and mat then stays null.
			QueueElement elem = reader.getOutQueue().poll();
			reader.cancel();
			if (elem instanceof Image2Process) {
				Image2Process i2p = (Image2Process) elem;
				out = i2p.getMat();
				mat = out;
			}
			
		} catch (Exception e) {
			if (held) {
				frameSema.release();
			}
			JavaApplication.log(e);
		}
		
		return mat;
	}
	
}
