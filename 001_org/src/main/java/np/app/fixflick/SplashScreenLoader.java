package np.app.fixflick;

import javafx.application.Preloader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.op.tools.logging.Logger;

/**
 * Preloader that shows an undecorated 600x400 splash image until the application reports a state
 * change, which the launcher sends once the main window shows.
 */
public class SplashScreenLoader extends Preloader
	{
	private Stage stage;

	public Scene createScene()
		{
		ImageView imageView = null;
		try
			{
			String string = SplashScreenLoader.class.getResource("/np/app/fixflick/img/splash.png").toExternalForm();
			Logger.getLogger().log("Loading splash: " + string);
			Image img = new Image(string);
			final String size = "Loading splash: " + img.getWidth() + " x " + img.getHeight();
			Logger.getLogger().log(size);
			imageView = new ImageView(img);
			}
		catch (Exception e)
			{
			Logger.getLogger().log(e);
			}
		
		// If loading the image failed, imageView is still null and the calls below throw.
		final StackPane root = new StackPane();
		final double h = 400, w = 600;
		imageView.setFitHeight(h);
		imageView.setFitWidth(w);
		root.getChildren().add(imageView);
		return new Scene(root, w, h);
		}

	@Override
	public void handleApplicationNotification(PreloaderNotification pn)
		{

		System.out.println(pn.toString());
		// Only notifications that the application sends arrive here, so the launcher's state change
		// hides the splash once the main window shows.
		if (pn instanceof StateChangeNotification)
			stage.hide();
		}

	@Override
	public void start(Stage stage) throws Exception
		{
		stage.initStyle(StageStyle.UNDECORATED);
		this.stage = stage;
		final Scene scene = createScene();
		this.stage.setScene(scene);
		this.stage.show();
		}
	}
