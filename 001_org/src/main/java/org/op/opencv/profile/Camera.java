/*
 * Holds one camera body and lens profile, with its calibration data, coverage factor and optional
 * sensor size, and tests it against image metadata. Identity in equals and hashCode rests only on
 * the camera and lens ids. Focal lengths and image sizes are set after construction and read by
 * hasFocal and hasSize, which both return false until they are set.
 */
package org.op.opencv.profile;

import org.op.opencv.calibration.CalibData;
import org.op.tools.app.JavaApplication;
import org.op.tools.misc.StringTools;
import org.opencv.core.Size;

public class Camera 
{
		public static final String UNKNOWN = JavaApplication.getLabel("cunkcam");
		public static final String LENS_CAM_DISPLAY_SEP = " ";

		private final String camera;
		private final String lens;
		private final String cameraDisplayName;
		private final String lensDisplayName;
		private final CalibData calibData;
		private double[] focals = null;
		private String[] sizes = null;
		private final Size sensorSize;
		private final double coverage;

		/**
		 * This constructor leaves sensorSize null, so getSensorSize returns null and toString
		 * prints "Size: null".
		 */
		public Camera(String camera, String lens, double coverage, String cameraDisplayName, String lensDisplayName, CalibData calibData) 
		{
			this.camera = camera;
			this.lens = lens;
			this.cameraDisplayName = cameraDisplayName;
			this.lensDisplayName = lensDisplayName;
			this.sensorSize = null;
			this.coverage = coverage;
			this.calibData = calibData;
		}

		public Camera(String camera, String lens, Size sensorSize, double coverage, String cameraDisplayName, String lensDisplayName, CalibData calibData) 
		{
			this.camera = camera;
			this.lens = lens;
			this.sensorSize = sensorSize;
			this.cameraDisplayName = cameraDisplayName;
			this.lensDisplayName = lensDisplayName;
			this.coverage = coverage;
			this.calibData = calibData;
		}

		@Override
		public boolean equals(Object o) 
		{
			if (o instanceof Camera) 
			{
				Camera c = (Camera) o;
				if (!c.getCamera ().equalsIgnoreCase(camera))
					return false;
				if (!c.getLens ().equalsIgnoreCase(lens))
					return false;
				return true;
			}
			return false;
		}

		public CalibData getCalibData() 
		{
			return calibData;
		}

		public String getCamera() 
		{
			return camera;
		}

		public double getCoverage() 
		{
			return coverage;
		}

		public String getDisplayName() 
		{
			// Joins the two display names with one space, e.g. "Cam X" and "50mm" give "Cam X
			// 50mm"; CameraLibrary finds cameras and records disabled ones by this string.
			return cameraDisplayName + LENS_CAM_DISPLAY_SEP + lensDisplayName;
		}

		public String getLens() 
		{
			return lens;
		}

		public Size getSensorSize() 
		{
			return sensorSize;
		}
		
		/**
		 * Matches when any stored focal lies within 1% either side of the query: for 50 the bounds
		 * are 49.5 and 50.5.
		 */
		public boolean hasFocal(double focal) 
		{
			if(focals != null)
			{
				for(double d : focals)
				{
					if(d >= focal * 0.99 && d <= focal * 1.01)
					{
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			return camera.hashCode() + lens.hashCode();
		}
		
		public boolean hasSize(Size size) 
		{
			// The query size goes through StringTools.toSizeString, so stored entries must use
			// that format; each entry is trimmed and compared ignoring case. A null size throws.
			String size_ = StringTools.toSizeString(size.width ,size.height);
			if(sizes != null)
			{
				for(String s : sizes)
				{
					if(s.trim().equalsIgnoreCase(size_))
					{
						return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * Stores the array reference as given; null leaves hasFocal always false.
		 */
		public void setFocals(double[] focals) 
		{
			this.focals = focals;
		}
		
		public void setSizes(String[] sizes) 
		{
			this.sizes = sizes;
		}

		@Override
		public String toString() {
			return "Camera: " + camera + ", Lens: " + lens + ", Size: " + sensorSize;
		}
	
}
