package np.app.fixflick.control.filterpanels;

public class CanvasControllerConsts{
	/** alpha of the mask drawn under the play pattern**/
	public static double ALPHA_MASK_OVERLAYS=0.65;
}
