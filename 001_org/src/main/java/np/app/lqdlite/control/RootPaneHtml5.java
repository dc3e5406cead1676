/*
 * Root pane that adds HTML5 export options to the single-job editor. initExportPane loads an
 * Html5Pane, moves the output settings into its format row, and puts the quality controls in a row
 * of their own among its codec options. At export it forces merged sections, sets codecs and a
 * post-processor, and shows a finish dialog with the output folder and the written HTML. Images
 * are not handled.
 */
package np.app.lqdlite.control;

import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import np.app.fixflick.control.ExportProgressDialog;
import np.app.fixflick.control.Html5Pane;
import np.app.fixflick.control.VideoEditor;
import np.app.fixflick.control.filterpanels.OutPanelOutput;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;

public class RootPaneHtml5 extends RootPane {

	@FXML public HBox fxHbH5Opts;
	
	/**
	 * The section mode buttons are hidden because export always merges sections. The cast relies
	 * on initEditor producing a VideoEditor.
	 */
	@Override protected void additionalEditorInit() {
		VideoEditor videoEditor = (VideoEditor)editor;
		videoEditor.fxRbSectIndividual.setVisible(false);
		videoEditor.fxRbSectMerged.setVisible(false);
	}
	
	/**
	 * Runs just before the progress dialog is shown.
	 */
	@Override protected void additionalExportProgDialogInit(ExportProgressDialog exProgDlg) {
		html5Pane.setCodecs();
		html5Pane.setPostProcessor(exProgDlg);
		job.getOutputSettings().setCutSectionsExportIndividually(false);
		
		// The runnable reads the output folder and the written HTML when it runs, not when it is
		// created.
		exProgDlg.setRunShowExportFinishedDialog(new Runnable() { @Override public void run() {
			try {
				String title = JavaApplication.getLabel("export");
				FxRootControl dlgBindings = FxTools.load( AppFace.get().getFxml("ExportFinishedDialogHtml5") );
				ExportFinishedDialogHtml5 exportFinishedDialog = (ExportFinishedDialogHtml5)dlgBindings.controller;
				exportFinishedDialog.setData(job.getOutputSettings().getOutputFolder(), 
						html5Pane.getHtml5CodeWriter().getWrittenHtml());
				exportFinishedDialog.show(dlgBindings, title, false, null);
			} catch (Exception ex) { JavaApplication.log(ex); }
		}});
	}
	
	/**
	 * Replaced on each initExportPane call, so it always belongs to the current job.
	 */
	Html5Pane html5Pane = null;
	
	/**
	 * super runs first to rebuild the bottom bar; setJobs has already filled fxHboxOutputSettings
	 * when this runs.
	 */
	@Override protected void initExportPane() { 
		super.initExportPane();
		
		fxHbH5Opts.getChildren().clear();
		FxRootControl htmlRoot = FxTools.load( AppFace.get().getFxml("Html5Pane") );
		fxHbH5Opts.getChildren().add((Node)htmlRoot.root);
		
		html5Pane = (Html5Pane)htmlRoot.controller;
		html5Pane.setJob(job);
		html5Pane.showBrowserCompatibility();
		
		//get stuff from lqdLite output panel
		OutPanelOutput opOutput = editor.getFiltersPanel().opOutput;
		// The output bar leaves the layout and its children are moved into the HTML5 format row.
		FxTools.removeControlFromParent(fxHboxOutputSettings);
		
		html5Pane.fxHbFormat.getChildren().add(new Label("   "));
		html5Pane.fxHbFormat.getChildren().addAll(fxHboxOutputSettings.getChildren());
		
		// The quality label, quality box and expected-size label are then taken back out into
		// their own row.
		FxTools.removeControlFromParent(opOutput.fxLabelQuality);
		FxTools.removeControlFromParent(opOutput.fxHbQuality);
		FxTools.removeControlFromParent(lbExpectedSize);

		HBox hbQualContainer = new HBox();
		hbQualContainer.setAlignment(Pos.CENTER_LEFT);
		hbQualContainer.setSpacing(5d);
		hbQualContainer.getChildren().addAll(opOutput.fxLabelQuality, opOutput.fxHbQuality, lbExpectedSize);
		FxTools.setAllHeights(hbQualContainer, 30);
		// Index 1 places the quality row second in the codec options box.
		html5Pane.fxVbCodecOpts.getChildren().add(1, hbQualContainer); 
		VBox.setVgrow(hbQualContainer, Priority.NEVER);
	}
	
	@Override public boolean isHandleImage() { return false; }
}
