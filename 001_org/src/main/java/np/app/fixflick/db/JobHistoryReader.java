/*
 * Builds the recent-jobs history from the settings table: every row is read newest first by
 * last-save time, and only rows with a non-empty thumbnail become JobTrace entries.
 * readJobsHistory hands loadHistory a fresh list to fill, so callers always get a non-null list,
 * which is empty when the semaphore cannot be taken or the query fails.
 */
package np.app.fixflick.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.DbTools;

public class JobHistoryReader {


	
	
	private static void loadHistory(List<JobTrace> traces) {
		Connection con = DbTools.getConnection();
		boolean acquired = false;
		try {
			if (!(acquired = DbTools.semaAcquire())) return;
			
			Statement st = con.createStatement();
			ResultSet rs = null;
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT ").append(DbC.C_S_FILEPATH).append(", ").append(DbC.C_S_FILESIZE).append(", ").append(DbC.C_S_META_THUMB).append(", ").append(DbC.C_S_TYPE).append(", ")
					.append(DbC.C_S_LASTSAVE)
					.append(" FROM ").append(DbC.T_SETTINGS_S);
				
				sb.append(" ORDER BY ").append(DbC.C_S_LASTSAVE).append(" DESC");
				
				sb.append(";");
				rs = st.executeQuery(sb.toString());
				while (rs.next()) {
					// A row whose thumbnail cannot be decoded, or whose columns fail to read, is
					// skipped silently so the rest of the history still loads.
					try {
						String filePath = rs.getString(DbC.C_S_FILEPATH);
						long fileSize = rs.getLong(DbC.C_S_FILESIZE);
						
						JMat m = null;
						byte[] bytes = rs.getBytes(DbC.C_S_META_THUMB);
						if (bytes != null && bytes.length > 0) {
							m = CvTools.fromBytes(bytes);
							
							String type = rs.getString(DbC.C_S_TYPE);
							
							long lastSave = rs.getLong(DbC.C_S_LASTSAVE);
							
							JobTrace jt = new JobTrace(filePath, fileSize, type, m, lastSave);
							traces.add(jt);
						}
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				JavaApplication.log(e);
			}
			finally {
				DbTools.close(rs);
				DbTools.close(st);
			}
		}
		catch (Exception e) {}
		finally {
			// Released only when acquired, and after the inner finally has closed the result set
			// and the statement.
			if (acquired) DbTools.semaRelease();
		}
	}
	
	
	
	public List<JobTrace> readJobsHistory() {
		List<JobTrace> traces = new ArrayList<JobTrace>();
		
		loadHistory(traces);
		
		return traces;
	}
	
	
	
}
