/*
 * Saves and deletes rows in the presets table, identified by preset name. Values are embedded as
 * SQL string literals, with each single quote doubled: for example, the name Bob's becomes
 * 'Bob''s'. Both methods hold the DbTools semaphore for the statement and log errors instead of
 * throwing.
 */
package np.app.fixflick.db;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.op.tools.db.DbTools;
import org.op.tools.logging.Logger;
import org.op.video.job.presets.Preset;

public class PresetWriter extends JobDb {
	public void deletePreset(String presetName) {
		Connection connection=DbTools.getConnection();
		PreparedStatement statement=null;
		boolean acquired=false;

		try {
			acquired=DbTools.semaAcquire();
			if (!acquired)
				return;
			String q="DELETE FROM "+DbC.T_PRESETS_P+" WHERE "+DbC.C_P_NAME+" = '"+presetName.replace("'", "''")+"';";
			statement=connection.prepareStatement(q);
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
	 * INSERT OR REPLACE makes SQLite delete any row that conflicts on a unique constraint before
	 * inserting. A preset saved again under a uniquely keyed name therefore overwrites the old
	 * one.
	 */
	public void writeSettings(Preset p) {

		Connection connection=DbTools.getConnection();
		PreparedStatement statement=null;
		boolean acquired=false;

		try {
			acquired=DbTools.semaAcquire();
			if (!acquired)
				return;

			String jobXml=p.getJobXml();
			String choiceXml=p.getCopyChoiceXml();

			String q=
					"INSERT OR REPLACE INTO "
							+DbC.T_PRESETS_P
							+" ( "
							+DbC.C_P_NAME+", "
							+DbC.C_P_GROUP+", "
							+DbC.C_P_XML_CHOICE+", "
							+DbC.C_P_XML_JOB
							+") VALUES ('"

							+p.getName().replace("'", "''")+"'"
							+",'"+p.getGroup().replace("'", "''")+"'"
							+",'"+choiceXml.replace("'", "''")+"'"
							+",'"+jobXml.replace("'", "''")+"'"
							+");";

			statement=connection.prepareStatement(q);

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
