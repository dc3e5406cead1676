/*
 * Persists a Job's settings row, keyed by file name and file size, plus its serialized data
 * columns. writeSettings first calls ensureExists to insert a placeholder row when getDbId finds
 * none, then fills the XML and data columns with UPDATE statements while holding the job's write
 * lock. Every statement takes the DbTools semaphore first and releases it in finally only if it
 * was acquired. Database errors are logged rather than thrown, so callers never see a failure.
 */
package np.app.fixflick.db;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.op.tools.app.JavaApplication;
import org.op.tools.db.DbTools;
import org.op.tools.logging.Logger;
import org.op.tools.misc.SerializerTools;
import org.op.video.job.Job;
import org.op.video.job.JobAdditionalData;
import org.op.video.job.PersistableJobData;
import org.op.video.job.SavedJobData;
import org.op.video.job.copypaste.JobXml;

public class JobWriter extends JobDb {

	/**
	 * Inserts a row only when JobReader.getDbId returns a negative id. The row carries placeholder
	 * XML and a one-byte data blob, which updateXml and updateData later overwrite.
	 */
	public void ensureExists(Job j) {

		if (new JobReader().getDbId(j)>=0)
			return;


		Connection connection;
		if ((connection=DbTools.getConnection())==null)
			return;

		PreparedStatement statement=null;
		boolean acquired=false;

		try {
			// The semaphore serializes database access; acquired is recorded so finally releases
			// only a permit this call actually took.
			if (!(acquired=DbTools.semaAcquire()))
				return;

			// Media type, file size and timestamp are concatenated into the SQL; name, path and
			// data are bound as parameters 1 to 3.
			String q=
					"INSERT OR REPLACE INTO "
							+DbC.T_SETTINGS_S
							+" ( "
							+DbC.C_S_FILENAME+", "
							+DbC.C_S_FILEPATH+", "
							+DbC.C_S_TYPE+", "
							+DbC.C_S_FILESIZE+", "
							+DbC.C_S_XML+", "
							+DbC.C_S_DATA+", "
							+DbC.C_S_LASTSAVE
							+") VALUES ("
							+"?,"
							+"?,"
							+"'"+getMediaType(j)+"',"
							+getFileSize(j)+","
							+"'<job></job>',"
							+"?,"
							+System.currentTimeMillis()
							+");";


			statement=connection.prepareStatement(q);

			statement.setString(1, getFileName(j));
			statement.setString(2, getFilePath(j));

			byte[] b=new byte[1];
			b[0]=1;
			statement.setBytes(3, b);

			statement.execute();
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

	/**
	 * Serializes the object's persistable data. On failure it logs and returns an empty array,
	 * which updateData still writes.
	 */
	protected byte[] getBytes(PersistableJobData data) {
		byte[] b=new byte[0];
		try {
			b=SerializerTools.getBytes(data.getPersistableData());
		} catch (Exception e) {
			JavaApplication.log("could not save binary data:");
			JavaApplication.log(e);
		}
		return b;
	}

	static String getMediaType(Job j) {
		return j.getInputFile().isImage()?"image":"video";
	}

	/**
	 * Writes the serialized data into the column named by data.getDbColumn(). It returns data on
	 * success and null when nothing was written.
	 */
	private PersistableJobData updateData(Job job, PersistableJobData data) {

		// A clean object is skipped entirely, so repeated saves without changes cost no query.
		if (!data.isDirty())
			return null;

		Connection connection;
		if ((connection=DbTools.getConnection())==null)
			return null;

		PreparedStatement statement=null;
		boolean acquired=false;

		try {
			if (!(acquired=DbTools.semaAcquire()))
				return null;

			String q=
					"UPDATE "
							+DbC.T_SETTINGS_S
							+" SET "+data.getDbColumn()+"=?"
							+", "+DbC.C_S_LASTSAVE+"="+System.currentTimeMillis()

							+" WHERE "+DbC.C_S_FILENAME+" = ?"
							+" AND "+DbC.C_S_FILESIZE+" = "+getFileSize(job)
							+";";

			statement=connection.prepareStatement(q);

			statement.setBytes(1, getBytes(data));
			statement.setString(2, getFileName(job));

			statement.executeUpdate();

			// The dirty flag is cleared only after executeUpdate succeeds, so a failed write is
			// retried on the next save.
			data.setDirty(false);
			return data;
		}
		catch (Exception e) {
			Logger.getLogger().log(e);
		}
		finally {
			DbTools.close(statement);
			if (acquired)
				DbTools.semaRelease();
		}
		return null;
	}

	/**
	 * The order matters: ensureExists must run first, because the later UPDATEs match existing
	 * rows only and change nothing when none exists.
	 */
	public void writeSettings(Job j) {

		ensureExists(j);

		String xml;

		// Holding the job's write lock keeps the XML, both data columns and the saved-data entry
		// consistent with each other.
		synchronized (j.getSyncWriteData()) {
			xml=updateXml(j);
			JobAdditionalData analysisCopy=j.getAdditionalData();
			updateData(j,j.getAdditionalData());
			updateData(j,j.getAnalysisData());

			// Records a SavedJobData pairing the XML, which is null if updateXml failed, with the
			// additional-data object fetched before it was written.
			j.getSavedData().add(new SavedJobData(xml,analysisCopy));
		}


	}
	/**
	 * Regenerates the job XML and stores it together with the current file path, so a moved file
	 * keeps its path up to date. Returns the XML, or null on a missing connection, semaphore or
	 * error.
	 */
	private String updateXml(Job j) {
		String settingsXml;

		Connection connection;
		if ((connection=DbTools.getConnection())==null)
			return null;

		PreparedStatement statement=null;
		boolean acquired=false;

		try {
			if (!(acquired=DbTools.semaAcquire()))
				return null;

			settingsXml=new JobXml().getXml(j);

			String q=
					"UPDATE "
							+DbC.T_SETTINGS_S
							+" SET "
							+DbC.C_S_XML+"=?, "
							+DbC.C_S_LASTSAVE+"="+System.currentTimeMillis()+", "
							+DbC.C_S_FILEPATH+"=?"

							+" WHERE "+DbC.C_S_FILENAME+" = ?"
							+" AND "+DbC.C_S_FILESIZE+" = "+getFileSize(j)
							+";";

			statement=connection.prepareStatement(q);

			statement.setString(1, settingsXml);
			statement.setString(2, getFilePath(j));
			statement.setString(3, getFileName(j));

			statement.executeUpdate();
		}
		catch (Exception e) {
			Logger.getLogger().log(e);
			return null;
		}
		finally {
			DbTools.close(statement);
			if (acquired)
				DbTools.semaRelease();
		}

		return settingsXml;
	}

	/**
	 * Removes the job's row, matching the same file name and file size key that the writes use.
	 */
	public void deleteJob(Job j) {
		Connection connection;
		if ((connection=DbTools.getConnection())==null)
			return;

		PreparedStatement statement=null;
		boolean acquired=false;

		try {
			if (!(acquired=DbTools.semaAcquire()))
				return;
			String q="DELETE FROM "+DbC.T_SETTINGS_S+" WHERE "+DbC.C_S_FILENAME+" = ? AND "+DbC.C_S_FILESIZE+" = "+getFileSize(j)+";";
			statement=connection.prepareStatement(q);
			statement.setString(1, getFileName(j));
			System.out.println("delete "+getFilePath(j));
			statement.execute();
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
