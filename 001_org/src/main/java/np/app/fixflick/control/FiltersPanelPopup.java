/*
 * Shows the cut-section filter panel in a pseudo-modal dialog. show stores the section and the
 * editor on the loaded controller. doWhenDialogOpen then builds the FiltersPanelCutSection, wires
 * in the editor and section, adds the panel to fxContainer and finally calls setJob. The Ok button
 * only closes the dialog.
 */
package np.app.fixflick.control;

import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.dialogs.PseudoModalDialog2;
import org.op.video.job.CutSection;

public class FiltersPanelPopup extends PseudoModalDialog2
 {
	
	public static void show(CutSection cutSectModel, VideoEditor editor)
	 {
		// Missing arguments are ignored, and load failures are logged rather than thrown to the
		// caller.
		if(null == cutSectModel || null == editor)
			return;
		
		try
		 {
			final FxRootControl fxr = FxTools.load(AppFace.get().getFxml("FiltersPanelPopup"));
			FiltersPanelPopup filtersCopy;
			filtersCopy = (FiltersPanelPopup)fxr.controller;
			filtersCopy.cutSectModel = cutSectModel;
			filtersCopy.editor = editor;
			filtersCopy.show(fxr, JavaApplication.getLabel("csect"), false);
		 }
		catch(Exception ex)
		 {
			JavaApplication.log(ex);
		 }
	 }
	
	
	
	private CutSection cutSectModel = null;
	private VideoEditor editor = null;
	
	@FXML public HBox fxContainer;
	@FXML public Button fxBtnOk;
	
	

	
	/**
	 * Together with the overrides below, this gives the dialog no close button, a fixed size,
	 * right-center alignment and a transparent overlay.
	 */
	@Override
	protected boolean isShowCloseButton()
	 {
		return(false);
	 }
	
	
	
	@Override
	protected boolean isResizeWithStage()
	 {
		return(false);
	 }
	
	
	
	@Override
	protected void doWhenDialogOpen()
	 {
		final VideoEditor editor = this.editor;
		final FiltersPanelCutSection fpc;
		final FxRootControl fxmlData;
		fxmlData = FxTools.load(AppFace.get().getFxml("FiltersPanelCutSection"));
		fpc = (FiltersPanelCutSection)fxmlData.controller;
		fpc.setEditor(editor);
		
		fpc.setCutSection(this.cutSectModel);
		fxContainer.getChildren().add((Node)fxmlData.root);
		
		
		// Called last because setJob hands getJobParts to the sub-panels, and that is null until
		// setCutSection has run.
		fpc.setJob(this.cutSectModel.getJob());
	 }
	
	
	
	@Override
	public Pos getAlignOverride()
	 {
		return(Pos.CENTER_RIGHT);
	 }
	
	@Override
	public String getOverlayCssOverride()
	 {
		return("-fx-background-color: transparent;");
	 }
	
	@FXML public void fxHandleBtnOk()
	 {
		close();
	 }
	
	
	
 }
