/*
 * Reads a job's stored settings row, matched by the lowercased file name and file size from JobDb,
 * back into the Job. getDbId returns the row id. readSettings restores the job from the XML
 * column, then loads the serialized analysis and additional data maps through readPersistedData.
 * Both methods take the database semaphore and release it in finally, even when they return from
 * inside the try.
 */
package np.app.fixflick.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.op.tools.app.JavaApplication;
import org.op.tools.db.DbTools;
import org.op.tools.misc.SerializerTools;
import org.op.video.job.Job;
import org.op.video.job.JobAdditionalData;
import org.op.video.job.PersistableJobData;
import org.op.video.job.SavedJobData;
import org.op.video.job.copypaste.JobXml;

public class JobReader extends JobDb {

		
	
	
	public long getDbId(Job job) {
		Connection con = DbTools.getConnection();
		boolean acquired = false;
		try {
			// -1 means no id: the semaphore was not taken, no row matched, or the query failed.
			if (!(acquired = DbTools.semaAcquire())) return -1;
			
			Statement st = con.createStatement();
			ResultSet rs = null;
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT ").append(DbC.C_S_ID);
				sb.append(" FROM ").append(DbC.T_SETTINGS_S);
				sb.append(" WHERE ").append(DbC.C_S_FILENAME).append(" = '").append(getFileName(job).replace("'", "''")).append("'");
				sb.append(" AND ").append(DbC.C_S_FILESIZE).append(" = ").append(getFileSize(job));
				sb.append(";");
				rs = st.executeQuery(sb.toString());
				if (rs.next()) {
					return rs.getLong(1);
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
			if (acquired) DbTools.semaRelease();
		}
		return -1;
	}//getDbId
	
	
	
	/**
	 * deserialize persistedData to a map and set it on the given data
	 */
	protected void readPersistedData(PersistableJobData additionalData, final byte[] persistedData) {
		// Null bytes leave the target untouched. A failed deserialization is swallowed, and with a
		// null target the map is read but discarded.
		if (persistedData == null) return;
		
		try {
			@SuppressWarnings("rawtypes")
			HashMap hmPersistedData = (HashMap)SerializerTools.getObject(persistedData);
			if (additionalData != null) {
				additionalData.setPersistedData(hmPersistedData);
				
				//freshly loaded data is not dirty
				additionalData.setDirty(false);
			}
		} catch (Exception e) {
		}
		
	}//readPersistedData
	

	
	public boolean readSettings(Job job) {
		Connection con = DbTools.getConnection();
		boolean acquired = false;
		try {
			if (!(acquired = DbTools.semaAcquire())) return false;
			
			Statement st = con.createStatement();
			ResultSet rs = null;
			try {
				StringBuilder sb = new StringBuilder();
				// Column indexes 1 to 3 below follow this SELECT order: XML, data, additional
				// data.
				sb.append("SELECT ").append(DbC.C_S_XML).append(", ").append(DbC.C_S_DATA).append(", ").append(DbC.C_S_DATA_ADDITIONAL);
				sb.append(" FROM ").append(DbC.T_SETTINGS_S);
				sb.append(" WHERE ").append(DbC.C_S_FILENAME).append(" = '").append(getFileName(job).replace("'", "''")).append("'");
				sb.append(" AND ").append(DbC.C_S_FILESIZE).append(" = ").append(getFileSize(job));
				sb.append(";");
				rs = st.executeQuery(sb.toString());
				if (rs.next()) {
					boolean loadFromXml = true;
					String xml = rs.getString(1);
					// A null, empty or bare <job></job> XML counts as nothing saved, and
					// readSettings then returns false without touching the job.
					if (xml == null || xml.length() == 0 || xml.equals("<job></job>")) loadFromXml = false;
					if (loadFromXml) {
						new JobXml().parseXml(job, xml, true);
						
						// Each block has its own try, so a failure in the analysis data does not
						// stop the additional data, and true is returned once the XML has parsed
						// either way.
						synchronized (job.getSyncWriteData()) {
							try {
								readPersistedData(job.getAnalysisData(), rs.getBytes(2));

							} catch (Exception e) {}
							
							try {
								//this way we load the job's additional data only if we successfully read the data from the db - don't clear them at all if not
								JobAdditionalData jData = job.getAdditionalData();
								if (jData != null) {
									readPersistedData(jData, rs.getBytes(3));
									
									//mark the loaded data as modified
									jData.setDirty(true);

									// This snapshot becomes the last entry of the saved data,
									// which JobPersistor reads as the newest state when it builds
									// an undo step.
									job.getSavedData().add(new SavedJobData(xml, jData));
								}
							} catch (Exception e) {}
						}
						
						return true;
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
			if (acquired) DbTools.semaRelease();
		}
		return false;
	}//readSettings()
	
	
	
}
