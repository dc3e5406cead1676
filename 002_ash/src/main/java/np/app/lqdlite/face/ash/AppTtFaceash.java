/*
 * Supplies the skin's resource locations, style sheets, text bundles, header images and window
 * setup. Most path getters prefix BASE_TT, and the folder getters pair that folder with the
 * matching folder from the parent package. Header images depend on the running application's name,
 * which getIconName matches against the five name constants in AshKeyInfoTt. getRootScene wraps
 * the given content in a borderless root scene and sets a minimum window size.
 */
package np.app.lqdlite.face.ash;

import java.net.URL;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import np.app.lqdlite.face.ash.borderless.RootSceneBorderlessLite;
import np.app.lqdlite.face.ash.wrap.AshKeyInfoTt;
import np.app.videoimprove.face.ash.AppViFaceash;
import np.app.videoimprove.face.ash.control.ToolbarAsh;

import org.op.tools.app.IAppCustomKeyInfo;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxTools;
import org.op.tools.misc.StringTools;

public class AppTtFaceash extends AppViFaceash {
	
	protected static final String	BASE_TT				= "/np/app/lqdlite/face/ash/";

	@Override
	public Image getBoxImage () {
		// Returns null when the "box" property is empty; otherwise the named file must exist under
		// BASE_TT, because its URL is used without a check.
		String box = JavaApplication.getApp().getPropertyString("box");
		if(StringTools.isEmpty(box)) return null;
		URL resource = getClass().getResource(BASE_TT + box);
		return new Image(resource.toExternalForm());
	}
	
	@Override
	public String[] getBundleNames() {
		return new String[]{"np.app.videoimprove.face.ash.bundles.bundle",
				"np.app.lqdlite.face.ash.bundles.ttbundle"
				};
	}

	@Override
	public String getCssFileApp () {
		return BASE_TT + "css/app_base_lqdlite.css";
	}

	@Override
	public String[] getCssFileResolutionFileName () {
		return new String[] {"/np/app/videoimprove/face/ash/css/app_lores.css",
				BASE_TT + "css/app_lores_lqdlite.css"
		};
	}
	
	@Override protected IAppCustomKeyInfo getCustomKeyInfo () {
		return new AshKeyInfoTt();
	}

	@Override
	protected String getHeaderImage4k() {
		// For an app named like APP_STAB this yields
		// "/np/app/lqdlite/face/ash/img/title_video_stabilize.png".
		String iconname = getIconName();
		String img = BASE_TT + "img/"+ iconname + ".png";
		return img;
	}

	@Override
	protected String getHeaderImageHd() {
		// Same icon name as the 4K variant, but under "imghd/" with an "_hd" suffix, e.g.
		// "imghd/title_video_stabilize_hd.png".
		String iconname = getIconName();
		String img = BASE_TT + "imghd/"+ iconname + "_hd.png";
		return img;
	}
	
	private String getIconName() {
		// Names are compared ignoring case, and any name that matches none of the five constants
		// falls back to "title_grafik".
		String appname = JavaApplication.getApp().getAppDesc().appName;
		
		if(appname.equalsIgnoreCase(AshKeyInfoTt.APP_FISHEYE)) {
			return "title_video_fisheye_removal";
		}
		if(appname.equalsIgnoreCase(AshKeyInfoTt.APP_STAB)) {
			return "title_video_stabilize";
		}
		if(appname.equalsIgnoreCase(AshKeyInfoTt.APP_DEFLICKER)) {
			return "title_video_deflicker";
		}
		if(appname.equalsIgnoreCase(AshKeyInfoTt.APP_FILTERS)) {
			return "title_video_filters";
		}
		if(appname.equalsIgnoreCase(AshKeyInfoTt.APP_TILTSHIFT)) {
			return "title_video_tiltshift";
		}
		
		return "title_grafik";
	}

	@Override
	protected String[] getPathsFxml() {
		// Lists the skin's own folder first, followed by the shared folder of the parent package.
		return new String[]{BASE_TT + "fxml/", "/np/app/videoimprove/face/ash/fxml/"};
	}

	@Override
	public String[] getPathsImg() {
		return new String[]{BASE_TT + "img/", "/np/app/videoimprove/face/ash/img/"};
	}

	@Override
	public String[] getPathsRes() {
		return new String[]{BASE_TT + "res/", "/np/app/videoimprove/face/ash/res/"};
	}

	@Override
	public String getPropFileMac () {
		return BASE_TT + "appoptions_mac.properties";
	}

	@Override
	public String getPropFileWin () {
		return BASE_TT + "appoptions_win.properties";
	}

	@Override
	public Object getRootScene (Object stage, Object parent) {
		Stage stStage = (Stage) stage;
		// Keeps the window from being resized below 900 by 600 pixels.
		stStage.setMinHeight(600);
		stStage.setMinWidth(900);
		// The stage and parent arrive as Object and are cast here, so callers must pass a Stage
		// and a Parent.
		RootSceneBorderlessLite rs = new RootSceneBorderlessLite(stStage, (Parent)parent);
		// The toolbar must be a ToolbarAsh for this cast to succeed; its tab box widths are all
		// set to 0.
		FxTools.setAllWidths(((ToolbarAsh) rs.getToolbar()).fxHbTabs, 0);
		return rs;
	}

	@Override
	protected String getThirdPartyTxtFile() {
		return BASE_TT + "res/thirdparty.txt";
	}

	@Override
	public String getWatermarkBeta() {
		return BASE_TT + "img/h5-watermark-beta.png";
	}

	@Override
	public String getWatermarkDemo() {
		return BASE_TT + "img/h5-watermark-trial.png";
	}

	@Override
	public boolean isShowMenuOnlineHelp() {
		return true;
	}
	
}
