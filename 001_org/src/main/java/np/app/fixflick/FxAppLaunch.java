/*
 * Abstract JavaFX entry point: main stores the arguments in launchArgs and launches the
 * application. Subclasses use the helpers to count starts, log usage statistics and run the
 * license check. The license check can stop the app, and stop disposes players before handing over
 * to FxApp.onShutDown.
 */
package np.app.fixflick;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.logging.Logger;

public abstract class FxAppLaunch extends Application {

    public static String[] launchArgs = new String[0];

    public static void main(String[] args) {
	launchArgs = args;
	launch(args);
    }

    public Stage mainStage;
    protected RootScene rootScene;
    protected FxApp fxapp;

    /**
     * Option 570 is the same start count that FxAppAskReview compares against 8; on failure it is
     * left unchanged and the error is logged.
     */
    public void incrementExecCount() {
	try {
	    int execCount = AppOptionsStore.getInstance().getOptionAsInt(570) + 1;
	    AppOptionsStore.getInstance().setOption(570, execCount);
	} catch (Exception ex) {
	    Logger.getLogger().log(ex);
	}
    }

    /**
     * The license check is deferred to the FX thread, while checkLicense on the toolbar runs at
     * once, before that check.
     */
    public void initAppWrap(FxApp app) {
	try {
	    app.initAppWrap();
	    Platform.runLater(new Runnable() {
		@Override
		public void run() {
		    try {
			int licenseCheckResult = app.getFace().getAppWrap().check();
			// Results 1 and 2 stop the application; the stop is queued with another runLater, so
			// it runs after the events already pending.
			boolean criticalError = licenseCheckResult == 1 || licenseCheckResult == 2;
			if (criticalError) {
			    Platform.runLater(new Runnable() {
				@Override
				public void run() {
				    try {
					FxAppLaunch.this.stop();
				    } catch (Exception ex) {
					ex.printStackTrace();
				    }
				}
			    });

			}

		    } catch (Exception ex) {
			JavaApplication.log(ex);
		    }
		}
	    });
	    app.getToolbar().checkLicense();
	} catch (Exception ex) {
	    JavaApplication.log(ex);
	}
    }

    public void logAppStats() {
	try {
	    int execCount = AppOptionsStore.getInstance().getOptionAsInt(570);
	    JavaApplication.log("startcount: " + execCount);
	    int photocount = AppOptionsStore.getInstance().getOptionAsInt(59);
	    JavaApplication.log("photos: " + photocount);
	    int videocount = AppOptionsStore.getInstance().getOptionAsInt(58);
	    JavaApplication.log("videos: " + videocount);
	    // the license key itself is not written to the log
	    String licenseKey = AppOptionsStore.getInstance().getOption(0);
	    JavaApplication.log("key: " + (licenseKey == null ? "null" : "<set>"));
	    // A missing option 73 reads as "null" through String.valueOf, so the current date is saved
	    // as the first-run date only once.
	    if ("null".equalsIgnoreCase(String.valueOf(AppOptionsStore.getInstance().getOption(73)))) {
		AppOptionsStore.getInstance().saveNowAsDefaultDateString(73);
	    }
	    JavaApplication.log("1st run: " + AppOptionsStore.getInstance().getOption(73));
	    JavaApplication.log("\n\n\n");
	} catch (Exception ex) {
	}
    }

    /**
     * Players are disposed before the framework stop, and onShutDown comes last because it halts
     * the JVM, so nothing placed after it would run.
     */
    @Override
    public void stop() throws Exception {
	if (rootScene != null) {
	    rootScene.disposePlayers();
	}
	super.stop();
	if (fxapp != null) {
	    fxapp.onShutDown();
	}
    }

}
