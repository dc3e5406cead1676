/*
 * Lets callers of getCameraDisplayNamesSorted choose which display names are listed.
 */
package org.op.opencv.profile;

public interface ICamNameValidChecker {
	public boolean isValid(String camName);
}
