/*
 * Reads cached per-file metadata from the settings table: a thumbnail with its original image size
 * and type, and a metadata text. Rows are matched by the job's file name and size as given by
 * JobReader. Both reads take the DbTools semaphore first and return null if it cannot be had. They
 * run one parameterized query and release the semaphore in the outer finally, but only when it was
 * acquired. A missing or empty value, or an exception, yields null rather than an error.
 */
package np.app.fixflick.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.DbTools;
import org.op.video.job.Job;
import org.op.video.meta.CachedTumbnail;
import org.op.video.meta.FileMetaReaderPhoto;
import org.op.video.meta.ICachedFileMetaReader;
import org.opencv.core.Size;

/**
 * Implementation of {@link ICachedFileMetaReader} using the DB.
 * 
 */
public class JobCachedMetaReader implements ICachedFileMetaReader {

	private JobReader jobReader = new JobReader();

	public JobCachedMetaReader() {
	}

	@Override
	public CachedTumbnail readMetaThumbnail(Job job) {

		CachedTumbnail result = null;

		// Get connection
		Connection conn = DbTools.getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;

		// The flag makes sure the semaphore is released only when this call actually got it,
		// including on early returns.
		boolean acquired = false;
		try {
			if (!(acquired = DbTools.semaAcquire())) {
				return null;
			}

			try {
				// String.valueOf turns a null name into the text "null" instead of throwing.
				String fileName = String.valueOf(jobReader.getFileName(job));
				// The name is bound as a parameter, while the file size is written into the SQL as
				// a number.
				String query = "SELECT " + DbC.C_S_META_THUMB + ", "
								+ DbC.C_S_META_THUMB_ORIGW + ", "
								+ DbC.C_S_META_THUMB_ORIGH + ", "
								+ DbC.C_S_TYPE
								+ " FROM "
								+ DbC.T_SETTINGS_S 
								+ " WHERE "
								+ DbC.C_S_FILENAME 
								+ " = ? AND "
								+ DbC.C_S_FILESIZE 
								+ " = "
								+ jobReader.getFileSize(job) + ";";

				st = conn.prepareStatement(query);
				st.setString(1, fileName);
				rs = st.executeQuery();

				// File name and size are unique, so at most one row exists per file
				if (!rs.next()) {
					// no result set
					return null;
				}

				// Build thumbnail
				JMat mat = null;	
				Size origSize;
				
				byte[] bytes = rs.getBytes(DbC.C_S_META_THUMB);
				if (bytes != null && bytes.length > 0) {
					// The flag chooses BGRA decoding of the stored bytes over plain decoding.
					if(FileMetaReaderPhoto.FORCE_LOAD_BGRA_THUMBNAIL) {
						mat = CvTools.fromBytesBgra(bytes);
		            } else {
		                mat = CvTools.fromBytes(bytes);
		            }				
				}
				// A thumbnail that is missing or decodes to an empty image makes the whole result
				// null.
				if (CvTools.isEmpty(mat)) {
					return null;
				}
				// JDBC getInt returns 0 for SQL NULL, so a row without stored dimensions gives a
				// 0x0 original size.
				int w = rs.getInt(DbC.C_S_META_THUMB_ORIGW);
				int h = rs.getInt(DbC.C_S_META_THUMB_ORIGH);
				origSize = new Size(w,h);
				
				String type;
				type = rs.getString(DbC.C_S_TYPE);
				// A missing type discards an otherwise usable thumbnail.
				if (type == null) {
					return null;
				}

				CachedTumbnail ct = new CachedTumbnail(mat, origSize, type);
				result = ct;
					
				// Returning from inside the try still runs both finally blocks: the result set and
				// statement are closed, then the semaphore is released.
				return result;
			} catch (Exception exc) {
				JavaApplication.log(exc);
				result = null;
			} finally {
				DbTools.close(rs);
				DbTools.close(st);
			}
		} catch (Exception exc) {
			// errors outside the query itself are not logged
			result = null;
		} finally {
			if (acquired) DbTools.semaRelease();
		}
		return result;
	}

	@Override
	public String readMetaTxt(Job file) {

		ResultSet rs = null;
		PreparedStatement st = null;
		Connection conn = DbTools.getConnection();
		String result = null;
		boolean acquired = false;
		try {

			if (!(acquired = DbTools.semaAcquire())) {
				return null;
			}

			try {
				String fileName = String.valueOf(jobReader.getFileName(file));
				st = conn.prepareStatement("SELECT " + DbC.C_S_META_TXT + " FROM "
						+ DbC.T_SETTINGS_S 
						+ " WHERE "
						+ DbC.C_S_FILENAME
						+ " = ? AND "
						+ DbC.C_S_FILESIZE
						+ " = "
						+ jobReader.getFileSize(file) + ";");
				st.setString(1, fileName);
				rs = st.executeQuery();

				// only the first row is read
				if (rs.next()) {
					// Null when the column holds SQL NULL, the same as when no row matches.
					result = rs.getString(1);
				}
			} catch (Exception e) {
				JavaApplication.log(e);
			} finally {
				DbTools.close(rs);
				DbTools.close(st);
			}
		} catch (Exception e) {
			// errors outside the query itself are not logged
		} finally {
			if (acquired) DbTools.semaRelease();
		}
		return result;
	}

}
