package np.app.lqdlite.control;

/**
 * Base for effects that export to a single output file.<br>
 * 
 */
public abstract class EffectSingleFile extends EffectBase {

	/**
	 * Always allows export to start.
	 */
	@Override
	public boolean beforeExport() {
		// nothing to do
		return true;
	}

	@Override
	public boolean isSaveSingleFile() {
		return true;
	}	
}
