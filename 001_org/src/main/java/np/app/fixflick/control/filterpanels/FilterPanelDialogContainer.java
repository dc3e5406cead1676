package np.app.fixflick.control.filterpanels;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import np.app.fixflick.FxApp;
import np.app.fixflick.control.IFilterImagePreview;

import org.op.tools.app.AppFace;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.dialogs.PseudoModalDialog;
import org.op.tools.fx.dialogs.PseudoModalDialog2;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPart;

/**
 * A simple dialog to display a filter panel in a dialog with a cancel and Okay
 * button. The panel is created from a template fxml that consists simply of an
 * HBox container. FilterPanelBase models are created and inserted and upon
 * committal retrieved from the model clone.
 */
public class FilterPanelDialogContainer extends PseudoModalDialog2 {
	@FXML
	public HBox fxHbContainerRoot;

	/**
	 * Creates and displays a dialog with a new instance of the given filter
	 * panel, working on a clone of the given panel's job model. Only commits on
	 * okay button. All panel data is managed internally in the dialog.
	 *
	 * @param p
	 *          The filter panel whose parent, job model and job part are used.
	 * @param tfxmlappPath
	 *          The fxml name of the filter panel to load and configure in a
	 *          dialog.
	 */
	public static void show(final FilterPanelBase p, final String tfxmlappPath) {
		// The dialog height is the main stage height minus 200, never below 400; e.g. a 900 px
		// stage gives 700.
		final double h = Math.max(400, (int) (FxApp.getApp().getMainStage().getHeight() - 200));

		final FxRootControl root = FxTools
				.load(AppFace.get().getFxml("FilterPanelDialogContainer", "filterpanels"));

		final FilterPanelDialogContainer dialog = (FilterPanelDialogContainer) root.controller;
		FxTools.setAllHeights((Region) root.root, h);
		final FxRootControl pRoot = FxTools.load(AppFace.get().getFxml(tfxmlappPath, "filterpanels"));
		final FilterPanelBase pcon = (FilterPanelBase) pRoot.controller;

		pcon.setFiltPreviewGetter(new IFilterImagePreview() {

			@Override
			public int getFilterPreviewImageFitHeight() {
				// The preview leaves 150 px of the dialog height for the panel controls and
				// buttons.
				return (int) (h - 150);
			}

			@Override
			public int getFilterPreviewImageFitWidth() {
				// Preview width follows the default dialog width fraction minus 100, never below
				// 400.
				return Math.max(400, (int) (FxApp.getApp().getMainStage().getWidth() * PseudoModalDialog.DEFAULT_WIDTH_FRACTION - 100));
			}
		});
		pcon.setParent(p.getParent());
		// The panel edits a clone, so changes reach the real job only through commit on OK; cancel
		// discards them.
		final Job j = (Job) p.getJobModel().clone();
		pcon.setModel(j, j.getJobParts());

		// The committed target is the original panel's job part; the edit part belongs to the
		// clone.
		dialog.setData(pcon, p.getJobPart(), pcon.getJobPart());
		// When the dialog closes, the panel and the editor show what OK took over.
		dialog.show(root, pcon.fxChkFix.getText(), true, () -> {
			p.updateUi();
			p.updateEditorPreview();
		});
		pcon.updatePreviewWithCurrentFrame();
	}

	// ctrl
	private FilterPanelBase filterPanel = null;

	// data
	private JobPart committedJobPart;
	private JobPart editJobPart;

	protected void commit() {
		// Copies every edited value into the original job part; this runs only from the OK
		// handler.
		editJobPart.copyTo(committedJobPart);
	}

	@Override
	protected void doWhenDialogOpen() {
		// things that need to be done after this dialog (incl. modal behaviour) is
		// on screen
		final AnchorPane ap = filterPanel.fxApRoot;
		// The panel root is inserted only once the dialog is on screen, as the comment above
		// requires, and is set to grow to fill the container.
		fxHbContainerRoot.getChildren().add(ap);
		HBox.setHgrow(ap, Priority.ALWAYS);
		ap.setMaxHeight(Double.MAX_VALUE);
		ap.setMaxWidth(Double.MAX_VALUE);
	}

	@FXML
	public void fxHandleBtnCancel() {
		close();
	}

	@FXML
	public void fxHandleBtnOk() {
		commit();
		close();
	}

	/** Sets the required data into this dialog controller. */
	public void setData(final FilterPanelBase pcon, final JobPart jpCommittedTarget, final JobPart jpTemp) {
		filterPanel = pcon;
		committedJobPart = jpCommittedTarget;
		editJobPart = jpTemp;
	}
}
