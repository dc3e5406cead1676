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
 * Preloader that shows an undecorated 600x400 splash image until the application is about to
 * start.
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
	public void handleStateChangeNotification(StateChangeNotification pn)
		{

		System.out.println(pn.toString());
		// The splash is hidden when the application is about to start.
		if (pn.getType() == StateChangeNotification.Type.BEFORE_START)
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
