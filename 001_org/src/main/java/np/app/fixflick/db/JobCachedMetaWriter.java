/*
 * Writes cached per-file metadata, a thumbnail image and a text blob, into the settings table row
 * keyed by the job's file name and size. Each write first calls ensureExists on the shared
 * JobWriter, then takes the database semaphore, builds an UPDATE, runs it and releases the
 * semaphore in finally only if it was taken. A null connection or a failed acquire ends the call
 * with nothing written, and exceptions are logged rather than thrown.
 */
package np.app.fixflick.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.op.opencv.CvTools;
import org.op.tools.db.DbTools;
import org.op.tools.logging.Logger;
import org.op.video.job.Job;
import org.op.video.meta.FileMetaReaderPhoto;
import org.op.video.meta.ICachedFileMetaWriter;
import org.opencv.core.Mat;

public class JobCachedMetaWriter implements ICachedFileMetaWriter {
	
	
	
	private JobWriter jobWriter = new JobWriter();
	
	
	
	@Override
	public void writeMetaThumbnail(Job job, Mat bgrOriginal) {
		jobWriter.ensureExists(job);
		
		Connection con = DbTools.getConnection();
		if (con == null) return;
		
		PreparedStatement ps = null;
		boolean acquired = false;
		try {
			// If the semaphore can't be taken, return without writing.
			if (!(acquired = DbTools.semaAcquire())) return;
			
			StringBuilder sb = new StringBuilder();
			// Only the image bytes are bound, as parameter 1. Width, height and type are inlined,
			// and the file name has its single quotes doubled, so it's.mov becomes 'it''s.mov'.
			sb.append("UPDATE ").append(DbC.T_SETTINGS_S);
			sb.append(" SET ").append(DbC.C_S_META_THUMB).append("= ?, ");
			sb.append(DbC.C_S_META_THUMB_ORIGW).append("=").append(bgrOriginal.width()).append(", ");
			sb.append(DbC.C_S_META_THUMB_ORIGH).append("=").append(bgrOriginal.height()).append(", ");
			sb.append(DbC.C_S_TYPE).append("='").append(JobWriter.getMediaType(job)).append("' ");
			sb.append(" WHERE ").append(DbC.C_S_FILENAME).append(" = '").append(jobWriter.getFileName(job).replace("'", "''")).append("'");
			sb.append(" AND ").append(DbC.C_S_FILESIZE).append(" = ").append(jobWriter.getFileSize(job));
			sb.append(";");
			
			ps = con.prepareStatement(sb.toString());
			
			
			//shrink the image to a thumbnail fitting into 200x200
			Mat bgr = CvTools.resize(bgrOriginal, CvTools.fitIn(bgrOriginal.size().width, bgrOriginal.size().height, 200, 200));

			// JPEG is the default. PNG replaces it when BGRA thumbnails are forced, since PNG can
			// carry an alpha channel and JPEG cannot.
			byte[] vals = CvTools.getBytes(bgr, ".jpg");
			if (FileMetaReaderPhoto.FORCE_LOAD_BGRA_THUMBNAIL) {
				//store as png when BGRA thumbnails are forced
				vals = CvTools.getBytes(bgr, ".png");
			}
			
			ps.setBytes(1, vals);
			ps.executeUpdate();
			
			// Only the resized copy is released here; bgrOriginal stays with the caller.
			CvTools.release(bgr);
			
		} catch (Exception e) {
			Logger.getLogger().log(e);
		}
		finally {
			DbTools.close(ps);
			if (acquired) DbTools.semaRelease();
		}
	}

	@Override
	public void writeMetaTxt(Job job, final String metaTxt) {
		jobWriter.ensureExists(job);
		
		Connection con = DbTools.getConnection();
		if (con == null) return;
		
		PreparedStatement ps = null;
		boolean acquired = false;
		try {
			if (!(acquired = DbTools.semaAcquire())) return;
			
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(DbC.T_SETTINGS_S);
			// The text is inlined as a literal, so its single quotes are doubled. A null metaTxt
			// throws here inside the try, is logged, and nothing is written.
			sb.append(" SET ").append(DbC.C_S_META_TXT).append("= '").append(metaTxt.replace("'", "''")).append("' ");
			sb.append(" WHERE ").append(DbC.C_S_FILENAME).append(" = '").append(jobWriter.getFileName(job).replace("'", "''")).append("'");
			sb.append(" AND ").append(DbC.C_S_FILESIZE).append(" = ").append(jobWriter.getFileSize(job));
			sb.append(";");
			
			ps = con.prepareStatement(sb.toString());
			
			ps.executeUpdate();
			
		} catch (Exception e) {
			Logger.getLogger().log(e);
		}
		finally {
			DbTools.close(ps);
			if (acquired) DbTools.semaRelease();
		}
	}//writeMetaTxt


}
