/*
 * Loads the browser and platform logos once, when the class is first used, so every caller shares
 * the same Image objects.
 */
package org.op.tools.fx;

import javafx.scene.image.Image;

/**
 * Shared images of this library.
 */
public class ImageLibrary
{
	public static final Image IMG_LOGO_ANDROID = load("logo_android.png");
	public static final Image IMG_LOGO_CHROME = load("logo_chrome.png");
	public static final Image IMG_LOGO_EDGE = load("logo_edge.png");
	public static final Image IMG_LOGO_FIREFOX = load("logo_firefox.png");
	public static final Image IMG_LOGO_INTERNETEXPLORER = load("logo_internetexplorer.png");
	public static final Image IMG_LOGO_OPERA = load("logo_opera.png");
	public static final Image IMG_LOGO_SAFARI = load("logo_safari.png");

	/**
	 * The leading slash makes the path absolute, so "logo_edge.png" is read from the resource
	 * "/images/logo_edge.png" at the classpath root.
	 */
	private static Image load(String name)
	{
		return new Image(ImageLibrary.class.getResourceAsStream("/images/" + name));
	}
}
