/*
 * A fixed pair of one string and one double, set only in the constructor.
 */
package org.op.tools.misc;

public class TwoValuesStrDbl {

	final public String str;
	final public double dbl;
	
	public TwoValuesStrDbl(String str, double dbl) {
		
		this.str = str;
		this.dbl = dbl;
		
	}

}
