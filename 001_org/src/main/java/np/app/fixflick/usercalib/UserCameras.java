/*
 * Keeps user camera calibrations as XML text in a local database table and keeps the
 * CameraLibrary's list of user cameras in step with that table. saveCamera turns a CalibData into
 * XML with getXml and inserts it, while deleteCameras removes rows by name. Both statements run
 * while holding the DbSync writer lock. After either, reloadCameras reads back every row through
 * loadCameras and passes the result to CameraLibrary. A row whose XML cannot be parsed is logged
 * and skipped, so the reloaded list can be shorter than the table.
 */
package np.app.fixflick.usercalib;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import np.app.fixflick.db.DbC;
import np.app.fixflick.db.DbSync;

import org.op.opencv.calibration.CalibData;
import org.op.opencv.profile.Camera;
import org.op.opencv.profile.CameraLibrary;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.DbTools;
import org.op.tools.logging.Logger;
import org.op.tools.misc.StringTools;
import org.opencv.core.Size;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class UserCameras {
	/**
	 * Удаляем камеры по имени. Затем перезагружаем ЦМ.
	 * @param list
	 */
	public void deleteCameras(List<String> list) {
		// Each name gets its own lock, statement and error handling, so a failed delete is logged
		// and the loop moves on to the next name.
		for (String camera: list) {
			try {
				DbSync.acquireWriter();
				Statement stmt = DbTools.getConnection().createStatement();
				try {
					// Single quotes are doubled to form the SQL literal, so the name O'Neil
					// becomes 'O''Neil'.
					StringBuilder query = new StringBuilder()
					.append("DELETE FROM ").append(DbC.T_CALIBS_C)
					.append(" WHERE ").append(DbC.C_C_NAME).append("=")
					.append("'").append(camera.replace("'", "''")).append("'")
					.append(";");
					stmt.execute(query.toString());
				} finally {
					DbTools.close(stmt);
				}
			} catch (Exception e) {
				JavaApplication.log(e);
			} finally {
				DbSync.releaseWriter();
			}
		}
		// Runs once after the loop, even if every delete failed, because errors are caught per
		// name.
		reloadCameras();
	}
	
	/**
	 * xml <root><calibration id="">...
	 * @param calibName
	 * @param calibData
	 * @return
	 */
	public String getXml(String calibName, CalibData calibData) {
		// Math.round gives a long, which is cast to int, so a width of 1919.6 is stored as 1920.
		final int w = (int)Math.round(calibData.calibSize.width ); 
		final int h = (int)Math.round(calibData.calibSize.height); 
		// Reads the 3x3 OpenCV camera matrix: focal lengths from the diagonal at (0,0) and (1,1),
		// principal point from column 2.
		final double fx = calibData.camera.get(0, 0)[0]; 
		final double fy = calibData.camera.get(1, 1)[0]; 
		final double cx = calibData.camera.get(0, 2)[0]; 
		final double cy = calibData.camera.get(1, 2)[0]; 
		// k1 and k2 must exist at rows 0 and 1. p1, p2 and k3 fall back to 0.0 when the
		// coefficient column is shorter, so a 4-row vector gives k3 = 0.0.
		final double k1 = calibData.distortionCoeffs.get(0, 0)[0];
		final double k2 = calibData.distortionCoeffs.get(1, 0)[0];
		final double p1 = calibData.distortionCoeffs.rows() < 3 ? 0.0 : calibData.distortionCoeffs.get(2, 0)[0];
		final double p2 = calibData.distortionCoeffs.rows() < 4 ? 0.0 : calibData.distortionCoeffs.get(3, 0)[0];
		final double k3 = calibData.distortionCoeffs.rows() < 5 ? 0.0 : calibData.distortionCoeffs.get(4, 0)[0];
		// Only the id attribute is escaped. The numbers use Java's default double text, so small
		// values can appear as, for example, 1.0E-4.
		final String xml = "<root><calibration id=\"" + StringTools.toXmlSafeString(calibName) + "\"><w>" + w + "</w><h>" + h + "</h>"+
				"<fx>" + fx + "</fx><fy>" + fy + "</fy><cx>" + cx + "</cx><cy>" + cy +
				"</cy><k1>" + k1 + "</k1><k2>" + k2 + "</k2><p1>" + p1 + "</p1><p2>" + p2 + 
				"</p2><k3>" + k3 + "</k3>" +
				"</calibration></root>";
		return xml;
	}
	
	/**
	 * Только имена.
	 * @return
	 */
	public List<String> loadCameraNames() {
		// Runs the full load, including XML parsing, so names of rows that fail to parse are left
		// out.
		List<String> cameras = new ArrayList<String>();
		for (Camera camera: loadCameras()) {
			cameras.add(camera.getCamera());
		}
		return cameras;
	}
	/**
	 * Просто загрузка камер из локальной БД
	 * @return
	 */
	public List<Camera> loadCameras() {
		List<Camera> cameras = new ArrayList<Camera>();
		Connection con = DbTools.getConnection();
		Statement stmt = null;
		// Returns an empty list rather than null, so reloadCameras then sets an empty user camera
		// list.
		if (con == null) {
			Logger.getLogger().log("loadCameras() -> connection==NULL");
			return cameras;
		}
		try {
			stmt = con.createStatement();
			StringBuilder query = new StringBuilder()
			.append("SELECT * FROM ")
			.append(DbC.T_CALIBS_C);
			// The loop below reads columns by position: 2 is the name and 3 is the XML, so it
			// depends on the table's column order.
			ResultSet rs = stmt.executeQuery(query.toString());
			try {
				while (rs.next()) {
					// Exceptions are caught per row, so one bad row does not stop the others from
					// loading.
					try {
						String camera = rs.getString(2);
						String xml = rs.getString(3);
						StringReader calibXmlReader = new StringReader(xml);
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						// no DOCTYPE / external entities in stored calibration XML
						dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						dbf.setExpandEntityReferences(false);
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document doc = db.parse(new InputSource(calibXmlReader));
						// Only the first calibration element is used, which matches the single
						// element that getXml writes.
						Node nodeCalibration = doc.getDocumentElement().getElementsByTagName("calibration").item(0);
						HashMap<String, Double> data = new HashMap<String, Double>();
						// The map is filled from the calibration node. If "w" or "h" is missing,
						// data.get returns null and unboxing it for Size throws, so the row is
						// skipped.
						CameraLibrary.getInstance().parseCalibrationNode(nodeCalibration, data);
						CalibData calibData = new CalibData(data);
						// The row's name is passed as both the first and the fifth argument.
						Camera cam = new Camera(
								camera,
								"",
								new Size(data.get("w"), data.get("h")),
								1.0,
								camera,
								"",
								calibData
						);
						cameras.add(cam);
					} catch (Exception e) {
						JavaApplication.log(e);
					}
				}
			} finally {
				// The result set is closed here, before the statement is closed in the outer
				// finally.
				DbTools.close(rs);
			}
		} catch (Exception e) {
			JavaApplication.log(e);
		} finally {
			DbTools.close(stmt);
		}
		return cameras;
	}
	
	/**
	 * Сохраняем. Затем перезагружаем ЦМ.
	 * @param camName
	 * @param calibData
	 */
	public void saveCamera(String camName, CalibData calibData) {
		// Failures while building the XML go to the outer catch; database failures go to the inner
		// one.
		try {
			String xml = getXml(camName, calibData);
			try {
				DbSync.acquireWriter();
				Statement stmt = DbTools.getConnection().createStatement();
				try {
					// This is a plain INSERT, so whether a repeated name is rejected or stored
					// twice depends on the table's constraints. The XML is quoted the same way as
					// the name.
					StringBuilder query = new StringBuilder()
					.append("INSERT INTO ")
					.append(DbC.T_CALIBS_C)
					.append(" ( ").append(DbC.C_C_NAME).append(", ").append(DbC.C_C_XML).append(" ) VALUES ")
					.append("('")
					.append(camName.replace("'", "''"))
					.append("','")
					.append(xml.replace("'", "''"))
					.append("'")
					.append(")");
					stmt.execute(query.toString());
				} finally {
					DbTools.close(stmt);
				}
			} catch (Exception e) {
				JavaApplication.log(e);
			} finally {
				DbSync.releaseWriter();
			}
			// Still runs when the insert failed, because the inner catch absorbs that error.
			reloadCameras();
		} catch (Exception e) {
			JavaApplication.getApp();
			JavaApplication.log(e);
		}
	}
	
	/**
	 * Перезагружаем ЦМ.
	 */
	private void reloadCameras() {
		// Replaces CameraLibrary's user cameras with a fresh read of the whole table after every
		// save or delete.
		CameraLibrary.getInstance().setCamsUser(loadCameras());
	}
}
