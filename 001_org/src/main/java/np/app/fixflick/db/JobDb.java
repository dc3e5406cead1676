package np.app.fixflick.db;

import org.op.tools.files.FileTools;
import org.op.video.job.Job;

public abstract class JobDb {

	
	

	
	/**
	 * Key used in WHERE clauses: name only, lowercased; statements that put it into an SQL literal
	 * double its quotes there.
	 */
	protected String getFileName(Job job) {
		return FileTools.getFileName(job.getInputFile().getFileName()).toLowerCase();
	}
	
	protected String getFilePath(Job job) {
		return job.getInputFile().getFileName();
	}
	
	protected long getFileSize(Job job) {
		return job.getInputFile().getFileSize();
	}
	
	
}
