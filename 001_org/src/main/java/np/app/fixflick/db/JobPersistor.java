/*
 * Debounces job saves: saveSettings only queues a request, and a single background loop started by
 * the private constructor writes each request to the database once it has waited SAVE_DELAY
 * milliseconds, then may push an undo step. The same singleton stores and reloads the list of open
 * files through MiscDataStore and loads a job's settings through JobReader. waitForFinish stops
 * the loop, so saves queued after it are never written.
 */
package np.app.fixflick.db;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.collections.ObservableList;

import np.app.fixflick.model.JobUndoRedo;

import org.op.tools.app.IApplicationClosePreventor;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.MiscDataStore;
import org.op.tools.threading.NpThreadPool;
import org.op.tools.threading.ThreadTools;
import org.op.video.job.IJobPersistor;
import org.op.video.job.Job;
import org.op.video.job.SavedJobData;

public class JobPersistor implements IApplicationClosePreventor, IJobPersistor {

	
	
	private static JobPersistor INSTANCE = new JobPersistor();
	public static JobPersistor getInstance() {
		return INSTANCE;
	}

	
	
	/**
	 * Equality ignores timestamp, so a newer request for the same job and skipUndo flag replaces
	 * the older one in pendingSaves. hashCode uses only the job, which stays consistent with
	 * equals.
	 */
	final class SaveRequest {
		public final Job job;
		public final long timestamp;
		public final boolean skipUndo;
		public SaveRequest(Job job, boolean skipUndo) {
			this.job = job;
			this.timestamp = System.currentTimeMillis();
			this.skipUndo = skipUndo;
		}
		@Override
		public final boolean equals(Object obj) {
			SaveRequest sr2 = (SaveRequest)obj;
			if (job.equals(sr2.job) && this.skipUndo == sr2.skipUndo) return true;
			return false;
		}
		@Override
		public final int hashCode() {
			return job.hashCode();
		}
	}//SaveRequest
	
	
	/**
	 * Copy-on-write lets saveSettings add and remove from any thread while the loop iterates over
	 * a stable snapshot.
	 */
	private final CopyOnWriteArrayList<SaveRequest> pendingSaves = new CopyOnWriteArrayList<SaveRequest>();
	private Object lock = new Object();
	private volatile boolean running = true;
	private boolean loadingFiles = false;
	private boolean saveFilesEnabled = true;
	
	
	
	//the job will be saved only after some inactivity time has passed (SAVE_DELAY)
	private static final int SAVE_DELAY = 100;
	
	
	private JobPersistor() {
		NpThreadPool.getInstance().getExecutor(getClass().getName(), 1).execute(new Runnable() {
			
			@Override
			public final void run() {
				while (running) {
					synchronized (lock) {
						long timestamp = System.currentTimeMillis();
						List<SaveRequest> saved = new ArrayList<SaveRequest>();
						for (SaveRequest sr : pendingSaves) {
							// Example: saveSettings at t=0 and again at t=60 leaves one request
							// stamped 60, which is written on the first pass at or after t=160.
							if (timestamp - sr.timestamp >= SAVE_DELAY) {
								//save request if it has its delay passed
								saved.add(sr);
								
								//save in db
								JobWriter dbWriter = new JobWriter();
								dbWriter.writeSettings(sr.job);

								//put in history to allow undo
								if (!sr.skipUndo) {
									Job job = sr.job;
									int historySize = job.getSavedData().size();
									SavedJobData data1 = null;
									// data1 is the second-to-last saved snapshot and data2 the
									// last. With one snapshot data1 is null, with none both are
									// null, and the step is pushed only when JobUndoRedo reports a
									// difference.
									if (historySize > 1) data1 = job.getSavedData().get(historySize - 2);
									SavedJobData data2 = null;
									if (historySize > 0) data2 = job.getSavedData().get(historySize - 1);
									JobUndoRedo jur = new JobUndoRedo(job, data1, data2);
									if (jur.isDataDifferent()) JavaApplication.getApp().getUndoRedo().push(jur);
								}
							}
						}
						
						//no longer save them
						pendingSaves.removeIf(p -> saved.stream().anyMatch(s -> s == p));
					}
					
					ThreadTools.sleep(SAVE_DELAY);
				}
			}
		});
	}
	

	
	public List<File> loadFilesList() {
		List<File> toOpen = new ArrayList<File>();
		try {
			loadingFiles = true;
			
			String[] ss = null;
			ss = MiscDataStore.getInstance().getOptionAsArray(12300);
			if (ss != null) {
				for (String s : ss) {
					File f = new File(s);
					if (f.exists()) {
						toOpen.add(f);
					}
				}
			}
		}
		finally {
			loadingFiles = false;
		}
		return toOpen;
	}//loadFilesList
	

	
	@Override
	public boolean loadSettings(Job job) {
		JobReader dbReader = new JobReader();
		
		//replace loaded settings to jobs
		return dbReader.readSettings(job);
	}//loadSettings
	
	

	public void saveFilesList(ObservableList<Job> list) {
		// Skipped while loadFilesList runs, so list changes made during loading are not written
		// back.
		if (loadingFiles || !saveFilesEnabled) return;
		
		String[] ss = new String[list.size()];
		for (int i = 0; i < ss.length; ++i) {
			ss[i] = list.get(i).getInputFile().getReadFileName();
		}
		MiscDataStore.getInstance().setOption(12300, ss);
	}//saveFilesList

	
	
	@Override
	public void saveSettings(Job job, boolean skipUndo) {
		SaveRequest sr = new SaveRequest(job, skipUndo);
		pendingSaves.remove(sr);
		pendingSaves.add(sr);
	}//saveSettings()

	
	
	public void setSaveFilesList(boolean value) {
		saveFilesEnabled = value;
	}
	
	
	
	@Override
	public void waitForFinish() {
		if (!running) return;
		// Polls up to four times at SAVE_DELAY, 400 ms in all. Requests still pending after that
		// are dropped, and clearing running ends the loop after its current sleep.
		int maxWait = 400;
		int waits = 0;
		while (pendingSaves.size() > 0 && waits < maxWait) {
			ThreadTools.sleep(SAVE_DELAY);
			waits += SAVE_DELAY;
		}
		if (pendingSaves.size() > 0) {
			//clear pending saves if timeout
			pendingSaves.clear();
		}
		
		running = false;
	}
	
	

}
