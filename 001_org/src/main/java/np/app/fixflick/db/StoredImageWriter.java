/*
 * Inserts a StoredImage into the images table as a PNG blob and returns the new row id. Any
 * failure, including a missing connection or semaphore, returns 0.
 */
package np.app.fixflick.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.op.opencv.CvTools;
import org.op.tools.db.DbTools;
import org.op.tools.logging.Logger;
import org.op.video.storedimages.IStoredImageWriter;
import org.op.video.storedimages.StoredImage;

public class StoredImageWriter implements IStoredImageWriter {
	@Override
	public int save(StoredImage img) {
		int insertId=0;
		Connection connection;
		if ((connection=DbTools.getConnection())==null)
			return 0;

		PreparedStatement statement=null;
		boolean acquired=false;

		try {
			if (!(acquired=DbTools.semaAcquire()))
				return 0;
			String q="INSERT INTO "+DbC.T_IMAGES_I
					+" ("
					+DbC.C_I_NAME+", "
					+DbC.C_I_FORMAT
					+", "+DbC.C_I_TYPE
					+", "+DbC.C_I_DATA
					+")"
					+" VALUES ("
					+"'"+img.getName().replace("'", "''")+"', "
					+"'png', "
					+img.getType()+", "
					+"?"
					+");";

			// Name and type are written literally, with quotes doubled; only the PNG bytes are
			// bound as a parameter.
			statement=connection.prepareStatement(q);

			statement.setBytes(1, CvTools.getBytes(img.getImg(), ".png"));
			statement.executeUpdate();
			// SQLite's last_insert_rowid is per connection, so it is read on the same connection
			// while the semaphore is still held.
			insertId=lastInsertId(connection);
		}
		catch (Exception e) {
			Logger.getLogger().log(e);
		}
		finally {
			DbTools.close(statement);
			if (acquired)
				DbTools.semaRelease();
		}
		return insertId;


	}
	private static int lastInsertId(Connection conn) throws SQLException {
		PreparedStatement statement=null;
		try {
			statement=conn.prepareStatement("select last_insert_rowid();");
			ResultSet rs=statement.executeQuery();
			return rs.getInt(1);
		} finally {
			DbTools.close(statement);
		}
	}

}
