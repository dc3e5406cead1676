package np.app.fixflick;

import com.sun.javafx.application.LauncherImpl;

public class FxAppLaunchWithSplash {

    public static void main(String[] args) {
	// Configure the preloader instance used by LauncherImpl
	LauncherImpl.launchApplication(FxAppLaunch.class, SplashScreenLoader.class, args);
    }

}
