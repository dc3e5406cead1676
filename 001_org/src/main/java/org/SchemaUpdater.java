/*
 * Adds one column to a database table by running an ALTER TABLE statement on the shared
 * connection.
 */
package org;

import java.sql.Connection;
import java.sql.Statement;

import org.op.tools.db.DbTools;
import org.op.tools.logging.Logger;

public final class SchemaUpdater 
{
	
	// --- addColumn ---
    public static void addColumn(String tablename, String colname, String datatype)
    {
        Logger.getLogger().log("addColumn()...");
        
        Connection con = DbTools.getConnection();
        if (con == null)
        {
            Logger.getLogger().log("connection==NULL");
            return;
        }
        
        Statement ps = null;
        try
        {                                                                            
            ps = con.createStatement(); 
            // The arguments go into the SQL as given: ("T_SETTINGS", "S_META_TXT", "TEXT") runs
            // ALTER TABLE T_SETTINGS ADD COLUMN S_META_TXT TEXT;
            String sql = "ALTER TABLE "+tablename+" ADD COLUMN "+colname+" "+datatype+";";
            Logger.getLogger().log(sql);
            ps.execute(sql);
            Logger.getLogger().log("...OK");
        }

        catch (Exception ex)
        {
            // Failures are only logged, so the method returns normally either way.
            Logger.getLogger().log(ex);
        }
        finally 
        {
        	DbTools.close(ps);
        }
        
    }		
}
