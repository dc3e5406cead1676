/*
 * Holds a named width-to-height pair for cropping and a static list of eleven preset pairs:
 * landscape ones first, then 1 : 1, then their portrait counterparts. The two-argument constructor
 * builds the name from the numbers, and the three-argument one takes the name as given.
 */
package org.op.video.job.jobparts;

import java.util.ArrayList;
import java.util.List;

public class CropAspectRatio {

	public final static List<CropAspectRatio> DEFAULT_CHOICES;

	static {
		DEFAULT_CHOICES = new ArrayList<CropAspectRatio>();
		DEFAULT_CHOICES.clear();
		DEFAULT_CHOICES.add(new CropAspectRatio(16, 10));
		DEFAULT_CHOICES.add(new CropAspectRatio(16, 9));
		DEFAULT_CHOICES.add(new CropAspectRatio(4, 3));
		DEFAULT_CHOICES.add(new CropAspectRatio(3, 2));
		DEFAULT_CHOICES.add(new CropAspectRatio(2, 1));
		DEFAULT_CHOICES.add(new CropAspectRatio(1, 1));

		DEFAULT_CHOICES.add(new CropAspectRatio(1, 2));
		DEFAULT_CHOICES.add(new CropAspectRatio(2, 3));
		DEFAULT_CHOICES.add(new CropAspectRatio(3, 4));
		DEFAULT_CHOICES.add(new CropAspectRatio(9, 16));
		DEFAULT_CHOICES.add(new CropAspectRatio(10, 16));
	}

	/**
	 * Produces the display form; for example, 16 and 9 give "16 : 9".
	 */
	public static String getName(int w, int h) {

		return w + " : " + h;
	}

	public final String name;
	public final int w;
	public final int h;

	public CropAspectRatio(int w, int h) {
		super();
		this.w = w;
		this.h = h;
		this.name = getName(w, h);
	}

	public CropAspectRatio(String name, int w, int h) {
		super();
		this.name = name;
		this.w = w;
		this.h = h;
	}

}
