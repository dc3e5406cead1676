/*
 * Keeps the single shared list of camera and lens profiles. Built-in entries come from bundled
 * calibration and camera XML at construction, and downloaded entries can replace them; user
 * cameras sit in a separate list. Calibrations are parsed first into a map by id, so each lens in
 * the camera XML can take its CalibData through its calibrationid. Disabled state is a list of
 * display names that is read from the app options store and written back on every enable change.
 * Observers are notified after enable changes and after either list is replaced.
 */
package org.op.opencv.profile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.op.opencv.calibration.CalibData;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.misc.ListTools;
import org.op.tools.misc.StringTools;
import org.op.tools.observers.Delegs;
import org.opencv.core.Size;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CameraLibrary 
{
		public static CameraLibrary getInstance()
		{
			return instance;
		}
		
		public List<Delegs.VoidObserver> observersUserCamerasListChanged = new ArrayList<Delegs.VoidObserver>();
		public List<Delegs.VoidObserver> observersEnabledCamerasChanged = new ArrayList<Delegs.VoidObserver>();
	
		/**
		 * Built when the class initialises, so the bundled XML is parsed and the options store
		 * read at that point.
		 */
		private static CameraLibrary instance = new CameraLibrary();
		private final List<Camera> cameras;
		private final List<Camera> userCameras;
		private final List<String> disabledCameras;

		private CameraLibrary() 
		{
			cameras = new ArrayList<Camera>();
			userCameras = new ArrayList<Camera>();
			disabledCameras = new ArrayList<String>();
			
			// Calibrations must load before cameras so lenses can resolve calibrationid; if the
			// calibration parse fails the map is empty and every lens gets null CalibData.
			HashMap<String, CalibData> calibDatas = loadCalibs(CameraLibrary.class.getResourceAsStream("/org/op/opencv/res/calibrations.xml"));
			loadCams(calibDatas, CameraLibrary.class.getResourceAsStream("/org/op/opencv/res/cameras.xml"), cameras);
			
			disabledCameras.clear();
			disabledCameras.addAll(AppOptionsStore.getInstance().<String>getOptionAsList(AppOptionsStore.OPT_DISABLEDCAMS));
		}

		/**
		 * Disabling adds every built-in display name not already listed, because the (true, false)
		 * call includes disabled built-ins and leaves out user cameras; enabling clears the whole
		 * list, user names included.
		 */
		public void enableAllBuiltInCams(boolean enable) 
		{
			if(enable)
				disabledCameras.clear();
			else
			{
				for(String name : getCameraDisplayNamesSorted(true, false))
				{
					if(!disabledCameras.contains(name))
						disabledCameras.add(name);
				}
			}
			saveDisabledCameras();
			notifyEnabledCamerasChanged();
		}
		
		public void enableCam(String cameraDisplayName, boolean enable) 
		{
			// The contains check before adding keeps each name in the list at most once.
			if(enable)
				disabledCameras.remove(cameraDisplayName);
			else if(!disabledCameras.contains(cameraDisplayName))
				disabledCameras.add(cameraDisplayName);
			saveDisabledCameras();
			notifyEnabledCamerasChanged();
		}

		/**
		 * Searches only built-in cameras. A camera matches when the lowercased, trimmed query
		 * contains its lowercased id; startsWith adds no extra cases. An empty query returns null,
		 * and dimensions must not be null because hasSize reads its fields. withBoth collects name
		 * matches whose focal also matches.
		 */
		public Camera getCamera(String cameraName, Size dimensions, double focal) 
		{
			List<Camera> withName = new ArrayList<Camera>();
			List<Camera> withSize = new ArrayList<Camera>();
			List<Camera> withBoth = new ArrayList<Camera>();
			cameraName = cameraName.toLowerCase().trim();
			if(cameraName.length() > 0)
			{
				for(Camera c : cameras) 
				{
					String s = c.getCamera().toLowerCase();
					
					if(cameraName.startsWith(s) || cameraName.contains(s)) 
					{
						withName.add(c);
						if(c.hasFocal(focal))
							withBoth.add(c);
						if(c.hasSize(dimensions))
							withSize.add(c);
					}
				}
			}

			// Each list is sorted by descending id length, so the most specific id comes first:
			// for the query "cam x100 pro", an id "cam x100 pro" beats "cam x100".
			// Collections.sort is stable, so ids of equal length keep their library order.
			Collections.sort(withName, new Comparator<Camera>() 
			{
				@Override
				public int compare(Camera o1, Camera o2) 
				{
					return ((Integer) o2.getCamera().length()).compareTo(o1.getCamera ().length());
				}
			});
			Collections.sort(withSize, new Comparator<Camera>() 
			{
				@Override
				public int compare(Camera o1, Camera o2) 
				{
					return ((Integer) o2.getCamera().length()).compareTo(o1.getCamera ().length());
				}
			});
			Collections.sort(withBoth, new Comparator<Camera>() 
			{
				@Override
				public int compare(Camera o1, Camera o2) 
				{
					return ((Integer) o2.getCamera().length()).compareTo(o1.getCamera ().length());
				}
			});
			
			// a matching image size wins over a matching focal length, which wins over the name alone
			Camera c = null;
			if(withName.size() == 0)
				c = null;
			else if(withSize.size() > 0)
				c = withSize.get(0);
			else if(withBoth.size() > 0)
				c = withBoth.get(0);
			else
				c = withName.get(0);
			return c;
		}

		/**
		 * Takes the first profile in getCameras order, built-ins before user cameras, whose id is
		 * a prefix of the lowercased name and whose lens id equals lensName ignoring case; there
		 * is no longest-match sort here, and null means no match.
		 */
		public Camera getCamera(String cameraName, String lensName) 
		{
			cameraName = cameraName.toLowerCase();
			for(Camera c : getCameras ()) 
			{
				if(cameraName.startsWith(c.getCamera().toLowerCase()) && c.getLens ().equalsIgnoreCase(lensName))
					return c;
			}
			return null;
		}

		public Camera getCameraByDisplayName(String cameraDisplayName) 
		{
			if (cameraDisplayName != null) 
			{
				// Removes the localized "reccamera" label wherever it occurs, then trims, so a
				// decorated name can still match; the comparison ignores case and surrounding
				// whitespace.
				cameraDisplayName = cameraDisplayName.replace(JavaApplication.getLabel("reccamera"), "").trim();
				for(Camera c : getCameras()) 
				{
					if(c != null && c.getDisplayName().trim().equalsIgnoreCase(cameraDisplayName)) 
					{
						return c;
					}
				}
			}
			return null;
		}

		public List<String> getCameraDisplayNamesSorted(boolean withEnabled, boolean withUser) 
		{
			return getCameraDisplayNamesSorted(null, withEnabled, withUser);
		}

		/**
		 * Built-ins pass through the checker (null accepts all) and, unless withEnabled is true,
		 * through the disabled list before ListTools.sortByFirstChars. User cameras are sorted
		 * separately and appended after them. They pass the checker but are never filtered by
		 * disabled state.
		 */
		public List<String> getCameraDisplayNamesSorted(ICamNameValidChecker chkUseCamera, boolean withEnabled, boolean withUser) 
		{
			List<String> litsMass = new ArrayList<String>();
			for(Camera c : cameras) 
			{
				if (c != null && (chkUseCamera == null || chkUseCamera.isValid (c.getDisplayName())) && (withEnabled || !disabledCameras.contains(c.getDisplayName())))
					litsMass.add(c.getDisplayName());
			}
			ListTools.sortByFirstChars(litsMass, 2);
			
			List<String> listUser = new ArrayList<String>();
			if(withUser)
			{
				for(Camera c : userCameras)
				{
					if (c != null && (chkUseCamera == null || chkUseCamera.isValid (c.getDisplayName())))
						listUser.add(c.getDisplayName());
				}
				ListTools.sort(listUser);
			}
			List<String> list = new ArrayList<String>();
			list.addAll(litsMass);
			list.addAll(listUser);
			
			return list;
		}

		/**
		 * Returns a new list, built-ins first, so changing it leaves the library's lists alone;
		 * the Camera objects are the same instances.
		 */
		public List<Camera> getCameras()
		{
			List<Camera> mass = new ArrayList<Camera>();
			mass.addAll(cameras);
			mass.addAll(userCameras);
			return mass;
		}

		/**
		 * A missing or unparsable "coverage" attribute is logged and 1.0 is used.
		 */
		private static double parseCoverage(Node node) 
		{
			try 
			{
				return StringTools.parseDouble(node.getAttributes().getNamedItem("coverage").getNodeValue());
			} 
			catch (Exception ex) 
			{
				JavaApplication.log(ex);
			}
			return 1.0;
		}
		
		/**
		 * Splits the "focals" attribute on semicolons, so "35;50" gives two values; a missing
		 * attribute or any bad entry returns null and the lens then matches no focal.
		 */
		private static double[] parseFocals(Node node) 
		{
			try 
			{
				String focal = node.getAttributes().getNamedItem("focals").getNodeValue();
				String[] s = focal.split (";");
				double[] d = new double[s.length];
				for(int i = 0; i < s.length; i++)
				{
					d[i] = StringTools.parseDouble(s[i]);
				}
				return d;
			} 
			catch (Exception ex) 
			{
				return null;
			}
		}
		
		/**
		 * Entries are kept raw and untrimmed; hasSize trims them when it compares. A missing
		 * attribute gives null.
		 */
		private static String[] parseSizes(Node node) 
		{
			try 
			{
				String size = node.getAttributes().getNamedItem("sizes").getNodeValue();
				String[] s = size.split (";");
				return s;
			} 
			catch (Exception ex) 
			{
				return null;
			}
		}

		private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities and DTDs are never resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder();
		}

		/**
		 * Any name not in the disabled list counts as enabled, including unknown names and user
		 * cameras.
		 */
		public boolean isEnabled(String cameraDisplayName) 
		{
			if(!disabledCameras.contains(cameraDisplayName))
				return true;
			return false;
		}

		/**
		 * Every calibration element below the root becomes a CalibData keyed by its id, and a
		 * later duplicate id replaces the earlier one. Any exception, such as one bad value, drops
		 * every entry and returns an empty map.
		 */
		public HashMap<String, CalibData> loadCalibs(InputStream is) 
		{
			HashMap<String, CalibData> rv = new HashMap<String, CalibData>();
			try 
			{
				DocumentBuilder db = newDocumentBuilder();
				Document doc = db.parse(is);
					
				NodeList nodes = doc.getDocumentElement().getElementsByTagName("calibration");
	
				for (int i = 0; i < nodes.getLength(); i++) 
				{
					Node node = nodes.item(i);
					HashMap<String, Double> calibMap = new HashMap<String, Double>();
					String calibId = parseCalibrationNode(node, calibMap);
	
					CalibData calibData = new CalibData(calibMap);
					rv.put(calibId, calibData);
				}
			} 
			catch (Exception e) 
			{
				return new HashMap<String, CalibData>();
			}
			return rv;
		}

		/**
		 * Each child of a camera element that has attributes is a lens; text nodes have none and
		 * are skipped. All lenses share the size built from the camera's w and h. An unknown
		 * calibrationid gives null CalibData. An exception stops parsing and is logged, but
		 * cameras already added stay in list.
		 */
		public void loadCams(HashMap<String, CalibData> calibDatas, InputStream is, List<Camera> list) 
		{
			try 
			{
				DocumentBuilder db = newDocumentBuilder();
				Document doc = db.parse(is);
				NodeList cams = doc.getDocumentElement().getElementsByTagName ("camera");

				for (int j = 0; j < cams.getLength(); j++) 
				{
					Node cam = cams.item(j);
					String cameraId = cam.getAttributes().getNamedItem("id").getNodeValue();
					String camDisplay = cam.getAttributes().getNamedItem("display").getNodeValue();
					String height = cam.getAttributes().getNamedItem("h").getNodeValue();
					String width = cam.getAttributes().getNamedItem("w").getNodeValue();
					
					Size size = new Size(Double.parseDouble(width), Double.parseDouble(height));
					NodeList lenses = cam.getChildNodes();
					for (int i = 0; i < lenses.getLength(); i++) 
					{
						Node lens = lenses.item(i);
						if (!lens.hasAttributes())
							continue;
						
						String lensId = lens.getAttributes().getNamedItem("id").getNodeValue();
						String lensDisplay = lens.getAttributes().getNamedItem("display").getNodeValue();
						String calibrationId = lens.getAttributes().getNamedItem("calibrationid").getNodeValue();

						CalibData calibData = calibDatas.get(calibrationId);
						double coverage = parseCoverage(lens);
						Camera c = new Camera(cameraId, lensId, size, coverage, camDisplay, lensDisplay, calibData);
						double[] focals = parseFocals(lens);
						c.setFocals(focals);
						String[] cs = parseSizes(lens);
						c.setSizes(cs);
						list.add(c);
					}
				}
			} 
			catch (Exception ex) 
			{
				JavaApplication.log(ex);
			}
		}

		/**
		 * Fills params with one entry per child that has content, keyed by tag name, e.g.
		 * <p>1.5</p> gives "p" -> 1.5. Text nodes have no children and are skipped; a non-numeric
		 * value throws NumberFormatException to the caller.
		 */
		public String parseCalibrationNode(Node calibrationNode, HashMap<String, Double> params) 
		{
			String id = calibrationNode.getAttributes().getNamedItem("id").getNodeValue();
			NodeList paramList = calibrationNode.getChildNodes();
			for (int j = 0; j < paramList.getLength(); j++) 
			{
				Node paramNode = paramList.item(j);
				if (!paramNode.hasChildNodes()) 
				{
					continue;
				}
				
				String paramKey = paramNode.getNodeName();
				String paramValue = paramNode.getFirstChild().getNodeValue();
				params.put(paramKey, Double.parseDouble(paramValue));
			}
			return id;
		}

		private void saveDisabledCameras() 
		{
			AppOptionsStore.getInstance ().setOption(AppOptionsStore.OPT_DISABLEDCAMS, disabledCameras);
		}

		/**
		 * Built-ins equal to a downloaded camera (same camera and lens ids, ignoring case) are
		 * removed and all downloaded cameras are appended. Downloads therefore replace matching
		 * bundled entries and add new ones, and the disabled list stays as it was. It notifies the
		 * user-list observers.
		 */
		public void setCamsDownloaded(List<Camera> newCams) 
		{
			List<Camera> list = new ArrayList<Camera>();
			for(Camera c : cameras)
			{
				if(newCams.contains(c))
					list.add(c);
			}
			
			cameras.removeAll(list);
			cameras.addAll(newCams);
			notifyUserCamerasListChanged();
		}
	
		/**
		 * Replaces the whole user list with the given cameras.
		 */
		public void setCamsUser(List<Camera> newUserCams) 
		{
			userCameras.clear();
			userCameras.addAll(newUserCams);
			notifyUserCamerasListChanged();
		}

		/**
		 * Observers run on the calling thread, in list order.
		 */
		private void notifyEnabledCamerasChanged() 
		{
			for(Delegs.VoidObserver o : observersEnabledCamerasChanged)
			{
				o.invoke();
			}
		}

		private void notifyUserCamerasListChanged() 
		{
			for(Delegs.VoidObserver o : observersUserCamerasListChanged)
			{
				o.invoke();
			}
		}
}
