/*
 * JavaFX entry point for the lite application. `main` keeps the command-line arguments and starts
 * JavaFX. `start` links the `LqdLiteApp` singleton to the primary stage, loads the `RootSceneLite`
 * FXML as its scene and shows it. It then notifies the preloader, runs the startup checks and
 * statistics, opens the files passed as arguments, and asks for a review. `stop` runs the
 * inherited shutdown before the app's own.
 */
package np.app.lqdlite;

import javafx.application.Preloader.StateChangeNotification;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import np.app.fixflick.FxAppAskReview;
import np.app.fixflick.FxAppLaunch;
import np.app.fixflick.RootScene;

import org.op.tools.app.AppFace;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.ValueRestore;

public class LqdLiteAppLaunch extends FxAppLaunch {

	/**
	 * Main starting routine
	 */
	public static void main(String[] args)
	{
		// The arguments are kept so `start` can later pass them to `rootScene.loadFilesList`.
		launchArgs = args;
		launch(args);
	}

	@Override
	public void start(Stage primaryStage)
	{
		// Any exception during setup is only printed; startup still goes on to `initAppWrap`.
		try
		{
			mainStage = primaryStage;
			liteApp = LqdLiteApp.getApp();
			liteApp.setLauncher(this);
			liteApp.checkRunningInstance();
			
			mainStage.setTitle(liteApp.getAppDesc().appName);
			
			// setup app icons on main stage
	        for (Image icn : liteApp.getAppIconsMultiSize()) {
	        	mainStage.getIcons().add(icn);
	        }
			
			// The window cannot shrink below 900 by 600 but may grow without limit.
			mainStage.setMinHeight(600);
			mainStage.setMinWidth(900);
			
			mainStage.setMaxHeight(Double.MAX_VALUE);
			mainStage.setMaxWidth(Double.MAX_VALUE);
			
			liteApp.setMainStage(mainStage);
			
			FxRootControl control = FxTools.load(AppFace.get().getFxml("RootSceneLite"));
			
			rootScene = (RootScene) liteApp.getFace().getRootScene(mainStage, control.root);
			mainStage.setScene(rootScene);

			// show the app's main stage
			mainStage.show();
			notifyPreloader(new StateChangeNotification(StateChangeNotification.Type.BEFORE_START));
			
			// setup stage value restore after showing
			ValueRestore.bind(mainStage, "ffmainstage");
			
			liteApp.checkAppNotExitedProperly();

			logAppStats();
			
			incrementExecCount();

			rootScene.loadFilesList(launchArgs);
			new FxAppAskReview().askForReview();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Runs after the try block, so it is called even when setup failed partway.
		initAppWrap(liteApp);
	}

	@Override
	public void stop () throws Exception {
	  super.stop();
	  liteApp.onShutDown();
	}
	
	/**
	 * Set in `start` and used again in `stop`.
	 */
	private LqdLiteApp liteApp;
}
