package np.app.fixflick;

import com.sun.javafx.application.LauncherImpl;

import np.app.lqdlite.LqdLiteAppLaunch;

public class FxAppLaunchWithSplash {

    public static void main(String[] args) {
	FxAppLaunch.launchArgs = args;
	// Configure the preloader instance used by LauncherImpl
	LauncherImpl.launchApplication(LqdLiteAppLaunch.class, SplashScreenLoader.class, args);
    }

}
