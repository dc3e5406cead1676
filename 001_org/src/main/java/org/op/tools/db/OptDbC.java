/*
 * Holds the table and column names that the option stores splice into their SQL; each table has
 * one id column and one value column.
 */
package org.op.tools.db;

public class OptDbC 
{
	//Application Options
	public static String TABLENAMEPREFIX = "OPT_";
	/**
	 * These names are computed once during class initialization, so assigning TABLENAMEPREFIX
	 * later does not change them.
	 */
	public static String T_APPOPTIONS_AO = TABLENAMEPREFIX + "APPOPTIONS";
	public static String C_AO_ID = "AO_ID";
	public static String C_AO_VALUE = "AO_VALUE";
	
	//UI Options
	public static String T_UIOPTIONS_UO = TABLENAMEPREFIX + "UIOPTIONS";
	public static String C_UO_ID = "UO_ID";
	public static String C_UO_VALUE = "UO_VALUE";
	
	//Misc Data
	public static String T_MISCDATA_MD = TABLENAMEPREFIX + "MISCDATA";
	public static String C_MD_ID = "MD_ID";
	public static String C_MD_VALUE = "MD_VALUE";
	
	//DefaultExportSettings
	public static String T_DEFAULTEXPORTSETTINGS_DES = TABLENAMEPREFIX + "DEFAULTEXPORTSETTINGS";
	public static String C_DES_ID = "DES_ID";
	public static String C_DES_VALUE = "DES_VALUE";
}
