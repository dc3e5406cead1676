/*
 * Holds six public boolean flags, all false until the code that uses them sets them.
 */
package org;

public final class FeatureStatus
{
	public boolean found = false;
	public boolean valid = false;
	public boolean localInlier = false;
	public boolean globalInlier = false;
	public boolean lengthInlier = false;
	public boolean notInForeground = false;
}
