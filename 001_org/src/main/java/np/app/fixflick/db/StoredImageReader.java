/*
 * Reads stored images from the images table, optionally filtered by type, and decodes each data
 * blob into an OpenCV Mat. read holds the DbTools semaphore for the whole query. readImage turns
 * one row into a StoredImage, and read adds only the rows that decode successfully.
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
import org.op.video.storedimages.IStoredImageReader;
import org.op.video.storedimages.StoredImage;
import org.opencv.core.Mat;

public class StoredImageReader implements IStoredImageReader {

	/**
	 * A type of 0 or below disables the filter and returns images of all types.
	 */
	@Override
	public List<StoredImage> read(int type) {

		List<StoredImage> l=new ArrayList<StoredImage>();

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
						+" FROM "+DbC.T_IMAGES_I
						;

				if (type>0) {
					q+=" WHERE "+DbC.C_I_TYPE+" = "+type;
				}

				q+=";";

				rs=statement.executeQuery(q);
				while (rs.next()) {
					StoredImage si=readImage(rs);

					if (si!=null)
						l.add(si);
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
	/**
	 * Returns null instead of throwing when the blob fails to decode or decodes to a zero-width or
	 * zero-height Mat, so read skips that row.
	 */
	private static StoredImage readImage(ResultSet rs) {
		try {
			StoredImage si=new StoredImage();
			si.setName(rs.getString(DbC.C_I_NAME));
			si.setId(rs.getInt(DbC.C_I_ID));
			si.setType(rs.getInt(DbC.C_I_TYPE));



			Mat img=CvTools.fromBytes(rs.getBytes(DbC.C_I_DATA),-1);
			if (img == null)
				throw new Exception("StoredImage.readImage() mat==null");
			if (img.width()==0 || img.height()==0)
				throw new Exception("StoredImage.readImage() mat.w==0 || mat.h==0");

			si.setImg(img);

			// Marked as saved because the image came straight from the database.
			si.setSaved(true);
			return si;
		} catch (Exception e) {
			JavaApplication.log(e);
			return null;
		}
	}

}
