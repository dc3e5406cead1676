/*
 * Stores video thumbnails as JPEG blobs in the thumbnail table, keyed by the job's settings-row id
 * and the thumbnail index. Rewriting the same key replaces the stored image.
 */
package np.app.fixflick.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

import org.op.opencv.CvTools;
import org.op.tools.db.DbTools;
import org.op.tools.logging.Logger;
import org.op.video.job.ICachedVideoThumbWriter;
import org.op.video.job.Job;
import org.opencv.core.Mat;

public class VideoThumbWriter implements ICachedVideoThumbWriter {
	/**
	 * Caches each job's database id for the lifetime of this writer, so the lookup runs only once
	 * per job. A non-positive result is cached too, so that job's thumbnails stay unwritten by
	 * this instance.
	 */
	private final HashMap<Job,Long> jobDbIds=new HashMap<Job,Long>();
	
	@Override
	public void write(Job j, int i, Mat jpg) {
		if (!jobDbIds.containsKey(j))
			jobDbIds.put(j,new JobReader().getDbId(j));

		long id=jobDbIds.get(j);
		// Thumbnails are skipped when the job has no positive id or when the Mat is empty.
		if (id>0)
			if (!CvTools.isEmpty(jpg))
				writeThumb(jpg,id,i);
	}
	private void writeThumb(Mat jpg, long jobId, int index) {
		Connection connection;
		if ((connection=DbTools.getConnection())==null)
			return;

		PreparedStatement statement=null;
		boolean acquired=false;

		try {
			if (!(acquired=DbTools.semaAcquire()))
				return;
			String q="INSERT OR REPLACE INTO "+DbC.T_VIDEOTNS_VT
					+" ( "
					+DbC.C_VT_S_ID+", "
					+DbC.C_VT_INDEX+", "
					+DbC.C_VT_DATA
					+") VALUES ("
					+jobId+","
					+index+","
					+"?"
					+");";

			statement=connection.prepareStatement(q);

			statement.setBytes(1, CvTools.getBytes(jpg, ".jpg"));
			statement.executeUpdate();
		}
		catch (Exception e) {
			Logger.getLogger().log(e);
		}
		finally {
			DbTools.close(statement);
			if (acquired)
				DbTools.semaRelease();
		}
	}

}
