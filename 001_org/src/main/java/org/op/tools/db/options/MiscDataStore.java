/*
 * Stores miscellaneous integer-keyed values in the OPT_MISCDATA table through the shared
 * OptionsStore cache and writer.
 */
package org.op.tools.db.options;

import org.op.tools.db.OptDbC;

public class MiscDataStore extends OptionsStore 
{

	//------------------------------------------------------------------------
	public static MiscDataStore getInstance(){
		return instance;
	}
	private static MiscDataStore instance = new MiscDataStore();
	protected MiscDataStore(){
	}
	
	//------------------------------------------------------------------------
	public static final int OPT_XML_TEXTFORMAT = 67;
	public static final int OPT_XML_OUTPUTMERGED = 68;
	
	@Override
	public String getIdColName() {
		return OptDbC.C_MD_ID;
	}

	@Override
	public String getTableName() {
		return OptDbC.T_MISCDATA_MD;
	}

	@Override
	public String getValColName() {
		return OptDbC.C_MD_VALUE;
	}
	
}
