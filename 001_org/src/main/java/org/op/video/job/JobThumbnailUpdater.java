package org.op.video.job;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.op.tools.observers.Delegs;
import org.op.tools.threading.NpThreadPool;
import org.op.tools.threading.ThreadTools;

/** Updates Thumbnails for jobs that have been changed lately */
public class JobThumbnailUpdater {
	
	private boolean running = true;
	
	
	/** singleton */
	private static JobThumbnailUpdater instance = new JobThumbnailUpdater();
	public static JobThumbnailUpdater getInstance() {
		return instance;
	}
	
	private JobThumbnailUpdater() {
		
		final JobThumbnailUpdater updater = this;
		
		// A single worker thread handles all jobs, so thumbnails are updated one at a time.
		NpThreadPool.getInstance().getExecutor(this.getClass().getName(), 1).execute(new Runnable() {
			@Override
			public void run() {
				while (updater.running) {
					
					Job job;
					
					while (pendingJobs.size() > 0) {
						// Thumbnail refresh and observer calls hold the job lock, so they do not
						// mix with other code that holds that lock.
						job = pendingJobs.poll();

						//update while holding the job lock
						synchronized (job.lock) {
							
							//retrieve the filtered thumbnail
							job.thumbnailFiltered = job.getThumbnailFiltered();
							
							//notify thumbnail reset observers
							for (Delegs.VoidObserver observer : job.observersThumbnailReset) {
								observer.invoke();
							}
						}
					}
					
					// Polls every 500 ms; stop() takes effect only after the current queue is
					// empty.
					ThreadTools.sleep(500);
				}				
			}
		});			
	}
	

	
	/** lists all the pending jobs, that need thumbnail update */
	private final ConcurrentLinkedQueue<Job> pendingJobs = new ConcurrentLinkedQueue<Job>();
	
	
	
	/** announce a job for pending thumbnail update */
	public void post(Job job) {
		// Skips jobs already queued, but the check and the add are not one step.
		if (!pendingJobs.contains(job)) {
			pendingJobs.add(job); 
		}
	}

	
	public void stop() {
		this.running = false;
	}
}
