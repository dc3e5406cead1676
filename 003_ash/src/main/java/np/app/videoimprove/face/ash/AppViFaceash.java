/*
 * Supplies the look, resources and settings of one application skin; the AppFace base calls its
 * getters for stylesheet, FXML, image, bundle and property paths, all built on the BASE_VI
 * classpath root. The constructor fills the language list, then overwrites static settings of
 * shared controls and dialogs, so they hold for the whole process. After the wrap is set up, the
 * main window is expected to be an undecorated stage holding a RootScene with a ToolbarAsh: the
 * tab headers move into that toolbar, toolbar parts drag the window, and the header image is set.
 */
package np.app.videoimprove.face.ash;

import java.io.InputStream;
import java.net.URL;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;
import np.app.fixflick.control.VideoEditorCutSection;
import np.app.fixflick.control.filterpanels.FilterPanelBase;
import np.app.videoimprove.face.ash.borderless.RootSceneBorderless;
import np.app.videoimprove.face.ash.control.ToolbarAsh;
import np.app.videoimprove.face.ash.wrap.AshAppWrap;
import np.app.videoimprove.face.ash.wrap.AshKeyInfoVi;
import np.app.videoimprove.face.ash.wrap.AshLicenseCheck;

import org.op.tools.app.AppFace;
import org.op.tools.app.AppLanguages;
import org.op.tools.app.IAppCustomKeyInfo;
import org.op.tools.app.IAppFeatures;
import org.op.tools.app.IAppWrap;
import org.op.tools.app.JavaApplication;
import org.op.tools.app.license2.ILicenseChecker;
import org.op.tools.fx.JavaFxApplication;
import org.op.tools.fx.WindowDrag;
import org.op.tools.fx.controls.ColorPickerWithCustom;
import org.op.tools.fx.dialogs.AlertDialog;
import org.op.tools.fx.dialogs.PseudoModalDialog;
import org.op.tools.logging.Logger;
import org.op.tools.misc.ResourceLoader;
import org.op.tools.os.OsTools;
import org.op.video.filter.FilterWatermarkBetaDemoConsts;
import org.op.video.processor.ffmpeg.execute.FfBaseExecutor;

public class AppViFaceash extends AppFace
{

	/**
	 * This is the root of every classpath path in this class; the protected path getters let
	 * subclasses point single parts elsewhere.
	 */
	protected static final String BASE_VI = "/np/app/videoimprove/face/ash/";

	private final AppLanguages knownLanguages = new AppLanguages();

	/**
	 * This is created once per instance and returned by getAppWrap, so every caller shares the
	 * same wrap.
	 */
	private final IAppWrap appwrap=new AshAppWrap();


	public AppViFaceash()
	{
		// Languages are filled in here, so getKnownLanguages returns the complete list from its
		// first call.
		new AppViFaceLang().initLanguages( knownLanguages );

		customize();
	}



	protected void customize()
	{
		// customize writes static fields of other classes, so the values apply to everything in
		// the process that reads them later; the warning and info dialog icons share one image.
		FilterWatermarkBetaDemoConsts.NO_WATERMARKS=true;

		PseudoModalDialog.CSS_PANE_ROOT = "-fx-background-color: -basecolor-dark;-fx-background-radius:0;-fx-border-radius:0;-fx-border-color:-linecolor-light;-fx-effect: dropshadow( three-pass-box, rgba(0,0,0,1) , 10, 0.25 , 7, 7 );";

		FilterPanelBase.CSS_SELECTED_LBL = "-fx-text-fill: -cyan;";

		AlertDialog.IMG_ERROR = getImage( BASE_VI + "img/popup_error.png" );
		AlertDialog.IMG_ASK = getImage( BASE_VI + "img/popup_question.png" );
		AlertDialog.IMG_INFO = getImage( BASE_VI + "img/popup_info.png" );
		AlertDialog.IMG_WARN = getImage( BASE_VI + "img/popup_info.png" );

		ColorPickerWithCustom.FXML = BASE_VI + "fxml/ColorPickerWithCustomAsh.fxml";

		// The fallback executor path is set only on Windows; on other systems the field keeps
		// whatever value it already had.
		if( OsTools.isOsWindows() )
			FfBaseExecutor.EXPLICIT_FALLBACK_PATH = "E:\\Data\\Dev\\__ProjectsAndWorkspaces\\eclipse\\_tools\\ffmpeg_324_custom_disablegpl\\x64\\";
	}



	@Override
	public String getAboutDialogText()
	{
		try
		{
			// The text is loaded relative to FxApp's class; if loading fails, the exception is
			// logged and its message is shown in place of the text.
			InputStream res = FxApp.class.getResourceAsStream( getThirdPartyTxtFile() );
			String text = ResourceLoader.getString( res );

			return text;
		}
		catch( Exception ex )
		{
			JavaApplication.log( ex );
			return ex.getMessage();
		}
	}


	protected String getThirdPartyTxtFile()
	{
		return BASE_VI + "res/thirdparty.txt";
	}



	@Override
	public IAppWrap getAppWrap()
	{
		return appwrap;
	}



	@Override
	public Image getBoxImage()
	{
		try
		{
			// A missing box image gives a null URL; the catch turns the resulting failure into a
			// null return.
			URL resource = getClass().getResource( BASE_VI + "img/box.png" );
			return new Image( resource.toExternalForm() );
		}
		catch( Exception ex )
		{
			return null;
		}
	}



	@Override
	public String[] getBundleNames()
	{
		return new String[] { "np.app.videoimprove.face.ash.bundles.bundle" };
	}



	@Override
	public String getCssFileApp()
	{
		return BASE_VI + "css/app_base_vi.css";
	}



	@Override
	public String getCssFileBase()
	{
		return BASE_VI + "css/app_base.css";
	}



	@Override
	public String getCssFileOsMac()
	{
		return BASE_VI + "css/app_mac.css";
	}



	@Override
	public String getCssFileOsWin()
	{
		return BASE_VI + "css/app_win.css";
	}



	@Override
	public String[] getCssFileResolutionFileName()
	{
		return new String[] { BASE_VI + "css/app_lores.css" };
	}



	@Override
	protected IAppCustomKeyInfo getCustomKeyInfo()
	{
		return new AshKeyInfoVi();
	}



	@Override
	public String getCustomRangeSlider3Skin()
	{
		return "org.op.tools.fx.controls.controlsfx.RangeSlider3SkinAsh";
	}



	@Override
	public String getCustomRangeSliderSkin()
	{
		return "org.op.tools.fx.controls.controlsfx.RangeSliderSkinAsh";
	}



	@Override
	public IAppFeatures getFeatures()
	{
		return new AppFeaturesAsh();
	}



	@Override
	public Image getHeaderImage()
	{
		try
		{
			// The HD image is used on HD or smaller screens and the 4K image otherwise. The cast
			// assumes the running app is a JavaFxApplication, and any failure is logged and gives
			// null.
			JavaFxApplication fxapp = (JavaFxApplication) JavaApplication.getApp();
			if( fxapp.isScreenResHdOrSmaller() )
				return getImage( getHeaderImageHd() );

			return getImage( getHeaderImage4k() );
		}
		catch( Exception ex )
		{
			Logger.getLogger().log( ex );
			return null;
		}
	}



	protected String getHeaderImage4k()
	{
		return BASE_VI + "img/title_grafik.png";
	}



	protected String getHeaderImageHd()
	{
		return BASE_VI + "imghd/title_grafik_hd.png";
	}



	@Override
	public Image getImage( String path )
	{
		try
		{
			return new Image( getClass().getResource( path ).toExternalForm() );
		}
		catch( Exception ex )
		{
			return null;
		}
	}



	@Override
	public AppLanguages getKnownLanguages()
	{
		return knownLanguages;
	}



	@Override
	public ILicenseChecker getLicenseChecker()
	{
		return new AshLicenseCheck();
	}



	@Override
	protected String[] getPathsFxml()
	{
		return new String[] { BASE_VI + "fxml/" };
	}



	@Override
	public String[] getPathsImg()
	{
		return new String[] { BASE_VI + "img/" };
	}



	@Override
	public String[] getPathsRes()
	{
		return new String[] { BASE_VI + "res/" };
	}



	@Override
	public String getPropFileMac()
	{
		return BASE_VI + "appoptions_mac.properties";
	}



	@Override
	public String getPropFileWin()
	{
		return BASE_VI + "appoptions_win.properties";
	}



	@Override
	public String getPublisher()
	{
		return "Examplesoft";
	}



	@Override
	public Object getRootScene( Object stage, Object parent )
	{
		// Sets a minimum window size of 900 by 600 before the borderless root scene is built on
		// the given stage and parent.
		Stage stStage = (Stage) stage;
		stStage.setMinHeight( 600d );
		stStage.setMinWidth( 900d );
		// the full program starts through LqdLiteApp, which hides the per-section filters of the lite tools
		VideoEditorCutSection.ALLOW_CUSTOM_FILTERS = getFeatures().hasFeature( IAppFeatures.FEATURE_FILTERSPERSECTION );

		return new RootSceneBorderless( stStage, (Parent) parent );
	}



	@Override
	public Object getStageStyle()
	{
		// The undecorated style is what later makes initWindowDrag add its own drag handling and
		// tab relocation.
		return StageStyle.UNDECORATED;
	}



	@Override
	public String getWatermarkBeta()
	{
		return BASE_VI + "img/lqd-watermark-beta.png";
	}



	@Override
	public String getWatermarkDemo()
	{
		return BASE_VI + "img/lqd-watermark-trial.png";
	}



	@Override
	public void initAppWrap( JavaApplication app, String lang, String dir )
	{
		// initVisuals runs after the base setup and expects FxApp's main stage to hold a RootScene
		// whose toolbar is a ToolbarAsh.
		super.initAppWrap( app, lang, dir );

		initVisuals();
	}

	private void initHeaderImage()
	{
		try
		{
			// Any cast or lookup failure is only logged, and the title image is left unchanged.
			Stage mainStage = FxApp.getApp().getMainStage();
			RootScene rs = (RootScene) mainStage.getScene();
			ToolbarAsh tba = (ToolbarAsh) rs.getToolbar();
			tba.fxImgTitle.setImage( getHeaderImage() );
		}
		catch( Exception ex )
		{
			Logger.getLogger().log( ex );
		}
	}



	private void initVisuals()
	{
		// Window drag is wired before the header image is set; both work on the same toolbar.
		initWindowDrag();

		initHeaderImage();
	}



	protected void initWindowDrag()
	{
		Stage mainStage = FxApp.getApp().getMainStage();
		// Only an undecorated stage gets tab relocation and drag nodes; a decorated window keeps
		// its normal title bar.
		if( mainStage.getStyle().equals( StageStyle.UNDECORATED ) )
		{
			RootScene rs = (RootScene) mainStage.getScene();
			ToolbarAsh tba = (ToolbarAsh) rs.getToolbar();

			// Without view tabs nothing is moved, but dragging is still set up.
			if( null != rs.getViewTabs() )
			{
				// move the tab headers into the toolbar of the borderless window
				Node tabheaderarea = rs.getViewTabs().fxTabPane.lookup( ".tab-header-area" );
				tba.fxHbTabs.getChildren().add( tabheaderarea );
			}

			// The title image, the tab strip and the button box each move the window when dragged.
			WindowDrag wd = new WindowDrag( mainStage );
			wd.addDraggableNode( tba.fxImgTitle );
			wd.addDraggableNode( tba.fxHbTabs );
			wd.addDraggableNode( tba.fxHBoxButtons );
		}
	}



	@Override
	public boolean isShowMenuOnlineHelp()
	{
		return false;
	}

}
