/*
 * Reuses ImportProgressDialog's import behaviour unchanged and adds no members.
 */
package np.app.fixflick.control;

public class ImportProgressSingleFileDialog extends ImportProgressDialog {

	
	
}
