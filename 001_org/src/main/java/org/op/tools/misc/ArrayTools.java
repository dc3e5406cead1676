/*
 * Small static helpers for searching arrays, comparing float arrays and finding the maximum of a
 * long array.
 */
package org.op.tools.misc;

public class ArrayTools {

	public static boolean contains(Object [] array, Object findme) {
		int index = getIndex(array, findme);
		if(index >= 0) {
			return true;
		}
		return false;
	}

	public static boolean equals(float [] a, float [] b) {
		// check both null
		if(a == null && b == null) {
			return true;
		}
		
		// check one is null
		if(a == null && b != null || a != null && b == null) {
			return false;
		}
		
		// check same length
		if(a.length != b.length) {
			return false;
		}

		// check content
		for(int i=0; i < a.length; i++) {
			// Elements are compared with !=, so any NaN element makes the arrays unequal, and 0.0f
			// counts as equal to -0.0f.
			if(a[i] != b[i]) {
				return false;
			}
		}
		
		// both were the same
		return true;
	}

	public static int getIndex(int[] array, int findme) {
		for(int i=0; array != null && i < array.length; i++) {
			if(array[i] == findme) {
				return i;
			}
		}
		return -1;
	}
	
	public static int getIndex(Object[] array, Object findme) {
		// A null array gives -1; otherwise each element's own equals is called with findme, so
		// matching follows the element's equals.
		if(array == null) return -1;
		for(int i=0; i < array.length; i++) {
			if(array[i].equals(findme)) {
				return i;
			}
		}
		return -1;
	}
	
	public static long getMax(long[] array) {
		// An empty array returns Long.MIN_VALUE, because no element replaces the start value.
		long max = Long.MIN_VALUE;
		for(int i=0; i < array.length; i++) {
			if(array[i] > max) {
				max = array[i];
			}
		}
		return max;
	}
	
}
