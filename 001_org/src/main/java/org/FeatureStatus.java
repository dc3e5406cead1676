package org;

public final class FeatureStatus
{
	public boolean optionOne = false;
	public boolean optionTwo = false;
	public boolean optionThree = false;
	public boolean optionFour = false;
	public boolean optionFive = false;
	public boolean optionSix = false;
}
