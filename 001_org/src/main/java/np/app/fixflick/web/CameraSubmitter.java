/*
 * Lets the user send calibration data for chosen cameras along with a message to a web address
 * held in the application settings. `submit` first gathers each camera's XML through
 * `collectCameraXml`, then opens an input dialog with an empty message field and a field prefilled
 * with that XML. When the dialog returns, the handler posts the message and the XML to the
 * configured URL and then shows a confirmation.
 */
package np.app.fixflick.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.stage.Stage;

import np.app.fixflick.usercalib.UserCameras;

import org.apache.http.client.methods.HttpPost;
import org.op.opencv.profile.CameraLibrary;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.dialogs.InputDescriptor;
import org.op.tools.fx.dialogs.InputDialogOkHandler;
import org.op.tools.misc.StringTools;
import org.op.tools.web.HttpRequestHelper;

public class CameraSubmitter {

	/**
	 * Key under which the application settings hold the URL that receives submissions.
	 */
	public static final String URL_ID_SUBMITCAM = "urlsubmitcam";

	public void submit(Stage owner, List<String> camNamesToSubmit)
	{
		// prepare XML data for cameras to submit
		String codes = collectCameraXml(camNamesToSubmit);

		final String labelKey = JavaApplication.getLabel("ccamsub1");
		String codesLabel = JavaApplication.getLabel("ccamsub2");
		
		List<InputDescriptor> descriptors = new ArrayList<>();
		descriptors.add(new InputDescriptor(0, labelKey, true, "", true));
		descriptors.add(new InputDescriptor(1, codesLabel, true, codes, false));

		FxDialogs.input(JavaApplication.getLabel("ccamsub3"), descriptors, new InputDialogOkHandler()
		{
			@Override
			public void handleOkResponse(HashMap<String, String> result)
			{
				if (result != null)
				{
					String strMsg = result.get(labelKey);

					// An empty message shows an error and returns before any request is built, so
					// nothing is sent.
					if (strMsg.length() == 0) {
						FxDialogs.error(JavaApplication.getLabel("ccamsub4"), labelKey);
						return;
					}

					// submit message via website
					String siteUrl = JavaApplication.getApp().getString(URL_ID_SUBMITCAM);
					HttpRequestHelper connector = new HttpRequestHelper();
					HttpPost request = (HttpPost) connector.GetRequest(siteUrl, true);
					
					// create data to send via form:
					HashMap<String, String> postParams = new HashMap<>();
					
					// message text followed by camera data, limited in length
					String dataToSend = strMsg + StringTools.BR + StringTools.BR
							+ codes;
					// The message comes first, so an overlong result loses camera XML from its
					// end. For example, a 3990-character message plus separators and XML is cut to
					// 4000 characters.
					dataToSend = StringTools.truncate(dataToSend, 4000);
					
					postParams.put("msg", dataToSend);
					
					postParams.put("check", "CHECK_TOKEN_PLACEHOLDER");
					connector.setPostParams(request, postParams);

					connector.executeRequest(connector.getClient(), request);

					FxDialogs.info(JavaApplication.getLabel("ccamsub5"), JavaApplication.getLabel("ccamsub6"));
				}
			}
		}, -1);

	}

	/**
	 * Appends each camera's XML followed by a line break. A camera whose lookup or XML fails is
	 * logged and skipped, so the result may be partial, or empty for an empty list.
	 */
	private static String collectCameraXml(List<String> camNamesToSubmit) {
		
		UserCameras uc = new UserCameras();
		String ret = "";
		for (String camName : camNamesToSubmit) {
			try
			{
				String xml = uc.getXml(camName, CameraLibrary.getInstance().getCamera(camName, "").getCalibData());
				ret += xml + StringTools.BR;
			}
			catch (Exception e)
			{
				JavaApplication.getApp();
				JavaApplication.log(e);
			}
			
		}
		
		return ret;
	}

}
