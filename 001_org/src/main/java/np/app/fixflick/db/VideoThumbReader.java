/*
 * Loads a job's cached video thumbnails from the thumbnail table and decodes them into Mats. The
 * job's settings-row id, found through JobReader, links the thumbnails to the job.
 */
package np.app.fixflick.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.DbTools;
import org.op.video.job.ICachedVideoThumbReader;
import org.op.video.job.Job;
import org.opencv.core.Mat;

public class VideoThumbReader implements ICachedVideoThumbReader {

	@Override
	public List<Mat> read(Job j) {
		List<Mat> l=new ArrayList<Mat>();

		long id=new JobReader().getDbId(j);
		// Only a positive id triggers a query; otherwise the returned list is empty.
		if (id>0)
			loadThumbs(l,id);

		return l;
	}
	private static void loadThumbs(List<Mat> l, long jobId) {
		Connection connection=DbTools.getConnection();
		boolean acquired=false;
		try {
			acquired=DbTools.semaAcquire();
			if (!acquired)
				return;

			Statement statement=connection.createStatement();

			ResultSet rs=null;
			try {
				// Ordering by index ascending makes each Mat's list position follow its stored
				// index, for example indices 0, 2, 5 become positions 0, 1, 2.
				String q="SELECT "+DbC.C_VT_DATA
						+" FROM "+DbC.T_VIDEOTNS_VT
						+" WHERE "+DbC.C_VT_S_ID+" = "+jobId
						+" ORDER BY "+DbC.C_VT_INDEX+" ASC";

				rs=statement.executeQuery(q);

				while (rs.next()) {
					Mat thumb=CvTools.fromBytes(rs.getBytes(DbC.C_VT_DATA));
					l.add(thumb);
				}
			}
			catch (Exception e) {
				JavaApplication.log(e);
			}
			finally {
				DbTools.close(rs);
				DbTools.close(statement);
			}
		}
		catch (Exception e) {
		}
		finally {
			if (acquired)
				DbTools.semaRelease();
		}
	}

}
