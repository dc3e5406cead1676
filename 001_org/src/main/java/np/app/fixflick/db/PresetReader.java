/*
 * Loads presets from the presets table, turning each row's job XML into a dummy Job and its choice
 * XML into a SettingsCopyChoice. The LPL lookups build on readPresets and filter its full result
 * on every call, so nothing is cached. A row that fails to parse is logged and skipped, and the
 * remaining rows still load.
 */
package np.app.fixflick.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.op.tools.app.JavaApplication;
import org.op.tools.db.DbTools;
import org.op.video.job.ILplPresetLoader;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.job.copypaste.JobXml;
import org.op.video.job.copypaste.SettingsCopyChoice;
import org.op.video.job.copypaste.SettingsCopyChoiceXml;
import org.op.video.job.presets.Preset;

public class PresetReader extends JobDb implements ILplPresetLoader {
	/**
	 * Scans every preset for an exact name match and returns the first one found, or null.
	 */
	@Override
	public Preset getLplPreset(String name) {
		for (Preset p:new PresetReader().readLplPresets())
			if (p.getName().equals(name))
				return p;
		return null;
	}
	public List<Preset> readLplPresets() {
		List<Preset> l=new ArrayList<Preset>();
		for (Preset p:new PresetReader().readPresets())
			if (p.isFromLpl())
				l.add(p);
		return l;
	}
	/**
	 * Returns an empty list when the semaphore cannot be acquired; other failures yield whatever
	 * rows were read before the error.
	 */
	public List<Preset> readPresets() {

		List<Preset> l=new ArrayList<Preset>();

		Connection connection=DbTools.getConnection();
		boolean acquired=false;
		try {
			acquired=DbTools.semaAcquire();
			if (!acquired)
				return l;

			Statement statement=connection.createStatement();

			ResultSet rs=null;
			try {

				String q="SELECT *"
						+" FROM "+DbC.T_PRESETS_P
						+";";
				rs=statement.executeQuery(q);

				JobXml jobXmlTools=new JobXml();
				SettingsCopyChoiceXml copyChoiceXmlTools=new SettingsCopyChoiceXml();

				while (rs.next()) {
					try {
						String name=rs.getString(DbC.C_P_NAME);
						String group=rs.getString(DbC.C_P_GROUP);
						SettingsCopyChoice choice=copyChoiceXmlTools.parseXml(rs.getString(DbC.C_P_XML_CHOICE));
						String jobXml=rs.getString(DbC.C_P_XML_JOB);

						Job j=JobFactory.getInstance().getJobDummy();
						// The dummy job is forced to non-image before parsing, so the XML is
						// applied as it would be to a video job.
						j.getInputFile().setIsImage(false);
						jobXmlTools.parseXml(j,jobXml,true);
						l.add(new Preset(name,group,j,choice));
					}
					catch (Exception e0) {
						JavaApplication.log(e0);
					}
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
		return l;
	}
}
