/*
 * Supplies a fixed 400 by 400 fit size for filter preview images.
 */
package np.app.fixflick.control;

public class FilterImagePreviewDefault implements IFilterImagePreview {

	private final int fitWidth = 400;
	private final int fitHeight = 400;

	@Override
	public int getFilterPreviewImageFitHeight() {
		return fitHeight;
	}

	@Override
	public int getFilterPreviewImageFitWidth() {
		return fitWidth;
	}

}
