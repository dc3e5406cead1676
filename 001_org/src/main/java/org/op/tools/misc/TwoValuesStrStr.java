/*
 * A fixed pair of two strings, set only in the constructor.
 */
package org.op.tools.misc;

public class TwoValuesStrStr {

	final public String str1;
	final public String str2;
	
	public TwoValuesStrStr(String str1, String str2) {
		
		this.str1 = str1;
		this.str2 = str2;
		
	}

}
