package np.app.fixflick.control;

import javafx.scene.image.Image;

/**
 * An interface to send ImageBuffer to interested observer
 *
 */
public interface IImageDataProvider {
	
	/**
	 * Observers receive images with the buffer frame size.
	 */
	void addImageDataObserver(ImageObserver observer);
	void removeImageDataObserver(ImageObserver observer);
	
	public static interface ImageObserver {
		void setImage(Image fxImg, int bufferFrameW, int bufferFrameH);
		
		/** Provider confirms request */
		public void confirm();
	}
	
	/**
	 * Radius around the request the provider supplies images for.
	 */
	public int getImageDataProvideRadius();
}
