package org;

public abstract class ImagePreviewBase extends ImagePreviewControl
{
    public static final class MousePosition 
    {
    	public double x = 0;
    	public double y = 0;
    }
}
