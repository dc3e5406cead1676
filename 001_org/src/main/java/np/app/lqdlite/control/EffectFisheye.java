/*
 * Fisheye correction for video. It shows the fisheye, color and rotate panels, removes the camera
 * button from the fisheye panel during UI setup, and installs a camera-name filter for that panel.
 */
package np.app.lqdlite.control;

import np.app.fixflick.control.filterpanels.FilterPanelFishEye;
import np.app.fixflick.control.filterpanels.SubPanel;

import org.op.opencv.profile.ICamNameValidChecker;
import org.op.tools.fx.FxTools;

public class EffectFisheye extends EffectSingleFile {

	public EffectFisheye() {	
		// This is a static field, so the most recently constructed fisheye effect decides the
		// checker. Subclasses override the method called here.
		FilterPanelFishEye.DEFAULT_CAM_VALIED_CHECKER = getValidCamNameChecker();
	}
	
	@Override
	protected void additionalUiInit() {
		super.additionalUiInit();
		FxTools.removeControlFromParent(rp.editor.getFiltersPanel().fpFisheye.fxBtnCamera);
	}

	@Override
	protected SubPanel[] getSubPanelsToShow()
	{
		return new SubPanel[] {
				rp.editor.getFiltersPanel().fpFisheye, 
				rp.editor.getFiltersPanel().fpColor, 
				rp.editor.getFiltersPanel().fpRotate
				};
	}

	protected ICamNameValidChecker getValidCamNameChecker() {
		return new ICamNameValidChecker() 
		{
			@Override
			public boolean isValid(String camProfileName)
			{
				// The check ignores case and rejects null. For example, "Wide lens" passes, while
				// "My PHOTO lens" fails because "photo" is found after lowercasing.
				if (camProfileName != null && camProfileName.toLowerCase().indexOf("photo") < 0) {
					return true;
				}
				
				return false;
			}
		};
	}
	
	@Override
	public boolean isExportPreviewAllowed()
	{
		return true;
	}
}
