/*
 * Applies a player's stored zoom mode to its zoomable image views on the FX thread. Mode 0 binds
 * the views to fxHboxImg and hides the scroll bars. Any other mode unbinds them and sets a fixed
 * size, with scroll bars shown as needed. Errors are logged.
 */
package np.app.fixflick.control;

import javafx.application.Platform;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;

import np.app.fixflick.FxApp;

import org.op.tools.app.JavaApplication;
import org.opencv.core.Size;

public class VideoPlayerZoom
{

	public void setZoom(final VideoPlayerV v)
	{
		Platform.runLater(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					double scrpw = v.fxScrollPane.widthProperty().get();
					double scrph = v.fxScrollPane.heightProperty().get();

					if (v.getZoom() == 0)
					{
						for (ImageView iv : v.getZoomableImageViews())
						{
							iv.fitWidthProperty().bind(v.fxHboxImg.widthProperty());
							iv.fitHeightProperty().bind(v.fxHboxImg.heightProperty());
						}
						v.fxScrollPane.vbarPolicyProperty().set(ScrollPane.ScrollBarPolicy.NEVER);
						v.fxScrollPane.hbarPolicyProperty().set(ScrollPane.ScrollBarPolicy.NEVER);

					}
					else
					{
						Size origSize = v.getJob().getOriginalSize();
						double mult = 1;
						if (v.getZoom() == 3) mult = 2;
						
						// Original size times the multiplier, divided by the UI scale. For a
						// 1280x720 source at UI scale 2.0, mode 3 gives 1280x720 and mode 2 gives
						// 640x360.
						double w = origSize.width * mult / FxApp.getApp().getUiScale();
						double h = origSize.height * mult / FxApp.getApp().getUiScale();

						v.fxScrollPane.vbarPolicyProperty().set(ScrollPane.ScrollBarPolicy.AS_NEEDED);
						v.fxScrollPane.hbarPolicyProperty().set(ScrollPane.ScrollBarPolicy.AS_NEEDED);

						for (ImageView iv : v.getZoomableImageViews())
						{
							// Unbinds first, because JavaFX rejects setting a bound property.
							iv.fitWidthProperty().unbind();
							iv.fitHeightProperty().unbind();
							iv.setFitHeight(h);
							iv.setFitWidth(w);

						}
					}
				}
				catch (Exception e)
				{
					JavaApplication.log(e);
				}

			}
		});

	}
}
