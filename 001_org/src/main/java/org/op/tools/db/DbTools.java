/*
 * Static helpers around one shared SQLite JDBC connection: setDbFilePath must be called first,
 * then getConnection opens the connection lazily and hands the same instance to every caller. The
 * close, rollback and setAutoCommit helpers accept null and swallow SQLException, and commit logs
 * it instead, so cleanup code can call them unconditionally in finally blocks. A one-permit
 * semaphore, taken with semaAcquire and returned with semaRelease, lets callers take turns on the
 * shared connection.
 */
package org.op.tools.db;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Semaphore;

import org.op.tools.logging.Logger;
import org.op.tools.threading.SemaphoreTools;

public class DbTools
{
	public static void close(Connection p_con) {
		try {
			if (p_con != null)
				p_con.close();
		} catch (SQLException e) {
			// ignore
		}
	}

	public static void close(ResultSet p_rs){
		try {
			if (p_rs != null)
				p_rs.close();
		} catch (SQLException e) {
			// ignore
		}
	}
	
	public static void close(Statement p_pstmt){
		try {
			if (p_pstmt != null)
				p_pstmt.close();
		} catch (SQLException e) {
			// ignore
		}
	}
	
	public static void commit(Connection p_con){
		try{
			if (p_con != null)
				p_con.commit();
		} catch (SQLException e){
			Logger.getLogger().log(e);
		}
	}
	
	public static boolean dbFileExistsReadWrite(){
		// A path must be set first, because new File(null) throws NullPointerException.
		File file = new File(dbFilePath);
		if (file.exists() && file.isFile() && file.canRead() && file.canWrite()){
			return true;
		}
		return false;
	}
	
	public static void deleteDbFile(){
		File file = new File(dbFilePath);
		if (file.exists()){
			file.delete();
		}
		// Drops the cached connection so that the next getConnection opens a new one on whatever
		// file is at the path then.
		connection = null;
	}
	
	public static synchronized Connection getConnection()
	{
		try{
			// Loads the driver class on every call; if it is absent, the exception is swallowed
			// and null is returned.
			Class.forName("org.sqlite.JDBC");
			
			// The method is synchronized, so two first callers cannot open two connections.
			if (connection == null)
			{
				connection = DriverManager.getConnection("jdbc:sqlite:" + dbFilePath);
			}
			return connection;
		}
		catch (Exception e){
			// Callers must check for null, because failures here are not logged.
			return null;
		}
	
	}

	public static String getDbFilePath() {
		return dbFilePath;
	}

	public static void rollback(Connection p_con) {
		try {
			if (p_con != null)
				p_con.rollback();
		} catch (SQLException e) {
			// ignore
		}
	}

	public static boolean semaAcquire() {
		// Each true result must be paired with exactly one semaRelease; with a single permit, a
		// missed release blocks every later acquirer.
		return SemaphoreTools.acquire(semaphore);
	}

	public static void semaRelease() {
		// A release without a prior acquire raises the permit count above one.
		semaphore.release();
	}
	
	public static void setAutoCommit(Connection p_con, boolean p_value){
		try {
			if (p_con != null)
				p_con.setAutoCommit(p_value);
		} catch (SQLException e) {
			// ignore
		}	
	}
	
	public static void setDbFilePath(String p_dbFilePath){
		dbFilePath = p_dbFilePath;
	}
	
	public static void vacuum(){
		Statement stmt = null;
		try{
			Connection con = DbTools.getConnection();
			stmt = con.createStatement();
			// A null connection shows up as an exception here, which is logged rather than thrown.
			stmt.execute("VACUUM;");
		} catch (Exception e){
			Logger.getLogger().log(e);
		} finally {
			DbTools.close(stmt);
		}
	}
	
	private final static Semaphore semaphore = new Semaphore(1); 
	private static String dbFilePath = null;
	private static Connection connection = null;
}
