/*
 * Adds MousePosition, a final Point subtype, to the image preview control.
 */
package org;

public abstract class ImagePreviewBase extends ImagePreviewControl
{
    public static final class MousePosition extends Point 
    {
    }
}
