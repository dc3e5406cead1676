/*
 * Stores UI state in the OPT_UIOPTIONS table, keyed by ids that getId derives from a name and a
 * property such as VAL_BOUNDS.
 */
package org.op.tools.db.options;

import org.op.tools.db.OptDbC;

public class UiOptionsStore extends OptionsStore 
{
	
	public static final String VAL_BOUNDS = "bounds";
	public static final String VAL_SELECTED = "selected";
	public static final String VAL_COLS = "columns";
	
	public static final String VAL_TEXT = "text";
	public static final String VAL_ITEM = "item";
	public static final String VAL_ITEMCOUNT = "itemcount";
	
	/**
	 * Hashes the concatenation without a separator, so getId("ab","c") equals getId("a","bc"), and
	 * different pairs can also collide by hash. Math.abs leaves Integer.MIN_VALUE negative.
	 */
	public static int getId(String p_string1, String p_string2){
		String idString = p_string1 + p_string2; 
		return Math.abs(idString.hashCode());
	}
	//----------------------------------------------------------------
	
	public static UiOptionsStore getInstance(){
		return instance;
	}
	private static UiOptionsStore instance = new UiOptionsStore();
	private UiOptionsStore(){
	}
	//----------------------------------------------------------------
	@Override
	public String getIdColName() {
		return OptDbC.C_UO_ID;
	}

	@Override
	public String getTableName() {
		return OptDbC.T_UIOPTIONS_UO;
	}

	@Override
	public String getValColName() {
		return OptDbC.C_UO_VALUE;
	}
	
}
