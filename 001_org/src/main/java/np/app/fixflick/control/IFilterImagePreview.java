package np.app.fixflick.control;

/**
 * Represents a filter image preview in Filter panel
 */

public interface IFilterImagePreview {

	/**
	 * Fit size, in pixels, for filter preview images.
	 */
	int getFilterPreviewImageFitWidth();
	int getFilterPreviewImageFitHeight();
}
