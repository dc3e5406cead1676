package np.app.fixflick.db;

import org.op.tools.files.FileTools;
import org.op.video.job.Job;

public abstract class JobDb {

	
	

	
	/**
	 * Key used in WHERE clauses: name only, lowercased, with quotes doubled for SQL literals.
	 */
	protected String getFileName(Job job) {
		return FileTools.getFileName(job.getInputFile().getFileName()).toLowerCase().replace("'", "''");
	}
	
	protected String getFilePath(Job job) {
		return job.getInputFile().getFileName().replace("'", "''");
	}
	
	protected long getFileSize(Job job) {
		return job.getInputFile().getFileSize();
	}
	
	
}
