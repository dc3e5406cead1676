/*
 * Fetches calibration and camera XML on a one-thread executor from the shared pool. When both are
 * valid XML and either differs from the copies in MiscDataStore, both are stored and newData is
 * set. Finished observers are called on the worker thread in every case, including failed
 * downloads, so they must check isNewData and the getters.
 */
package org.op.opencv.profile;

import java.util.ArrayList;

import org.op.opencv.XmlTools;
import org.op.tools.db.options.MiscDataStore;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.NpThreadPool;
import org.op.tools.web.HttpRequestHelper;

public class CameraLibraryDownloader 
{
		public ArrayList <Delegs.VoidObserver> observersFinished = new ArrayList<Delegs.VoidObserver>();
	
		private String calibsData = null;
		private String camsData = null;
		private boolean newData = false;

		public CameraLibraryDownloader() 
		{
		}

		public void beginDownload() 
		{
			NpThreadPool.getInstance().getExecutor("CameraLibraryDownloader", 1).execute(new Runnable()
			{
				@Override
				public final void run()
				{
					HttpRequestHelper calibReq = new HttpRequestHelper();
					// The requests run one after the other on the same task; finish runs only
					// after both have returned.
					calibsData = calibReq.executeGetRequest("https://downloads.example/inapp/calibrations.xml");
					
					HttpRequestHelper camsReq = new HttpRequestHelper();
					camsData = camsReq.executeGetRequest("https://downloads.example/inapp/cameras.xml");
					
					finish();
				}
			});
		}

		protected void finish() 
		{
			if(XmlTools.isValidXml(calibsData) && XmlTools.isValidXml(camsData))
			{
				String savedCamsData = String.valueOf(MiscDataStore.getInstance().getOption(220120151));
				String savedCalibsData = String.valueOf(MiscDataStore.getInstance().getOption(220120152));

				// Both documents are written together even if only one changed; newData is never
				// reset to false.
				if(!(calibsData.equals(savedCalibsData) && camsData.equals(savedCamsData)))
				{
					MiscDataStore.getInstance().setOption(220120151, camsData);
					MiscDataStore.getInstance().setOption(220120152, calibsData);
					newData  = true;
				}
			}
			
			for(Delegs.VoidObserver v : observersFinished)
			{
				v.invoke();
			}
		}
	
		public String getCalibs() 
		{
			return calibsData;
		}
		
		public String getCams() 
		{
			return camsData;
		}

		public boolean isNewData() 
		{
			return newData;
		}

}
