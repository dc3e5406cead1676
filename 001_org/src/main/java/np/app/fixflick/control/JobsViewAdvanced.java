/*
 * Adds an editor area and two preset lists to the jobs list view. When the list selection changes,
 * the open editor is closed and a photo or video editor for the newly selected job is loaded into
 * fxHbox. If the panel is hidden at that moment, the work is deferred through pendingLink until
 * setShowing(true). Presets are read from storage, sorted and split by isFromLpl into the two
 * observable lists behind the preset ListViews; adding or importing presets writes them and then
 * rereads storage. The left side collapses and expands with an animated width and opacity.
 */
package np.app.fixflick.control;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import np.app.fixflick.FxApp;
import np.app.fixflick.db.PresetReader;
import np.app.fixflick.db.PresetWriter;
import np.app.fixflick.hints.FxAppHint;
import np.app.fixflick.hints.HintCutSect;
import np.app.fixflick.hints.HintCutSectMerge;
import np.app.fixflick.hints.HintCutSectStartEnd;
import np.app.fixflick.hints.HintFiltersPaneAdvanced;
import np.app.fixflick.hints.HintPresets;
import np.app.fixflick.hints.HintPreview;
import np.app.fixflick.tools.PresetExportImport;
import np.app.fixflick.view.ListCellJobsViewAdvanced;
import np.app.fixflick.view.PresetListCell;

import org.op.tools.app.AppFace;
import org.op.tools.app.IAppFeatures;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.animate.FxAnimations;
import org.op.tools.fx.controls.ValueRestore;
import org.op.tools.fx.dialogs.InputDialogOkHandler;
import org.op.video.job.Job;
import org.op.video.job.copypaste.SettingsCopyChoice;
import org.op.video.job.presets.Preset;

/**Advanced editor panel, including the editor itself and the preset panels.
 */
public class JobsViewAdvanced extends JobsView {
	/**
	 * The collapse button swaps between these icons when it has a graphic; without a graphic, its
	 * style id is switched instead.
	 */
	public static Image IMG_COLLAPSE_LEFT  = new Image(AppFace.get().getImageResource("icon-tutprev.png").toExternalForm());
	public static Image IMG_COLLAPSE_RIGHT = new Image(AppFace.get().getImageResource("icon-tutnext.png").toExternalForm());

	@FXML
	public ListView<Preset> fxLstPresets;

	@FXML
	public ListView<Preset> fxLstPresetsLqd;

	/**
	 * presetList holds presets whose isFromLpl is false and lplPresetList holds the rest;
	 * reloadPresets refills both from storage.
	 */
	private final ObservableList<Preset> presetList    = FXCollections.observableArrayList();
	private final ObservableList<Preset> lplPresetList = FXCollections.observableArrayList();

	@FXML
	public Button fxBtnCollapse;

	@FXML
	public Button fxBtnAddPreset;

	@FXML
	public HBox fxHbox;

	@FXML
	public ScrollPane fxSpLeftSide;

	@FXML
	public VBox fxVbLeftSide;

	/**
	 * Editor for editedJob, or null when none is open.
	 */
	private IEditor editor = null;

	Job editedJob = null;	// job currently being edited 
	
	/**
	 * Set when the selection changes while the panel is hidden, so that setShowing runs the
	 * deferred link and editor sync once.
	 */
	private boolean pendingLink = false;

	@FXML
	public TitledPane fxTpFiles;

	@FXML
	public TitledPane fxTpPresets;

	@FXML
	public TitledPane fxTpPresetsLqd;
	
	private boolean collapsed = false;

	/**
	 * Stops and disposes the editor before dropping the reference, then empties fxHbox so that no
	 * editor root stays in the scene, even when editor was already null.
	 */
	protected void closeEditor() {
		if (editor!=null) {
			editor.stop();
			editor.dispose();
			editor = null;
		}
		fxHbox.getChildren().clear();
	}

	/**
	 * Asks for a preset name, then lets a FiltersCopy dialog pick which settings to keep, and
	 * saves a Preset built from the open filters panel's job; any exception along the way is only
	 * logged.
	 */
	@FXML
	public void fxHandleBtnAddPreset() {
		try {
			if (editor.getFiltersPanel()==null) return;
			final String label = JavaApplication.getLabel("csavepresetname");
			FxDialogs.input(JavaApplication.getLabel("csavepreset"),label,new InputDialogOkHandler() {
				@Override
				public void handleOkResponse(HashMap<String, String> resultMap) {
					final String presetName;
					// A missing or empty name ends the flow before the copy dialog is loaded.
					if ((presetName=resultMap.get(label))==null) return; 
					if (presetName.length()<=0) return;
					FxRootControl fxRoot = FxTools.load(AppFace.get().getFxml("FiltersCopy"));
					final FiltersCopy controller = (FiltersCopy) fxRoot.controller;
					controller.setDoCopy(false);
					controller.show(fxRoot, JavaApplication.getLabel("copy"), true, new Runnable() {
						@Override
						public void run() {
							SettingsCopyChoice choice = controller.getMadeChoice();
							// A null choice saves nothing.
							if (choice==null) return;
							// getOpenEditor() is read when the copy dialog finishes, so the preset
							// takes the job of whichever editor is open at that moment.
							Preset preset = new Preset(presetName,"",getOpenEditor().getFiltersPanel().getJob(),choice);
							new PresetWriter().writeSettings(preset);
							reloadPresets();
						}
					});
				}
			},75);
		} catch (Exception ex) {
			JavaApplication.log(ex);
		}
	}
	
	@FXML
	public void fxHandleBtnCollapse() {
		// Collapsing animates the left side to width 0 and opacity 0, and expanding animates it
		// back to 282 and 1; the button then points right when collapsed and left when expanded.
		collapsed = !collapsed;
		double width = 282.0;
		double opacity = 1;
		if (collapsed) {
			width = 0;
			opacity = 0;
			if (fxBtnCollapse.getGraphic()!=null) {
				FxTools.setButtonImage(fxBtnCollapse, IMG_COLLAPSE_RIGHT);
			} else {
				fxBtnCollapse.setId("btncollapseadvlist_right");
			} 
		} else {
			if (fxBtnCollapse.getGraphic()!=null) {
				FxTools.setButtonImage(fxBtnCollapse, IMG_COLLAPSE_LEFT);
			} else {
				fxBtnCollapse.setId("btncollapseadvlist_left");
			}
		}
		FxAnimations.animatePrefWidthAndOpacity(fxSpLeftSide,width,opacity);
	}

	@FXML
	public void fxHandleBtnExportAll() {
		new PresetExportImport().exportPresets(presetList);
	}

	@FXML
	public void fxHandleBtnImport() {
		// Each imported preset is written to storage, and reloadPresets then rebuilds both lists
		// from what storage holds.
		List<Preset> imported = new PresetExportImport().importPresetsFromFile(presetList);
		final PresetWriter writer = new PresetWriter();
		for (Preset preset : imported) {
			writer.writeSettings(preset);
		}
		presetList.addAll(imported);
		reloadPresets();
	}

	@FXML
	public void fxHandleBtnPresetsLqdBrowse() {
		FxRootControl fxRoot = FxTools.load(AppFace.get().getFxml("LplPreviewDialog"));
		LplPreviewDialog controller = (LplPreviewDialog) fxRoot.controller;
		// Passes the current editor, which may be null, together with the lpl preset list and this
		// view.
		controller.setData(editor,null,lplPresetList,this);
		controller.show(fxRoot, JavaApplication.getLabel("presetslqd"), false, null);
	}

	@Override
	public Collection<ListWidgetJobsView> getAllWidgets() {
		return ListCellJobsViewAdvanced.getAllWidgets();
	}

	@Override
	public ListCell<Job> getListCellFactory() {
		return new ListCellJobsViewAdvanced(this);
	}

	@Override
	public SelectionMode getListSelectionMode() {
		return SelectionMode.MULTIPLE;
	}

	/**Gets the current editor or null if an editor is not open. 
	 * @return an IEditor instance or null
	 */
	public IEditor getOpenEditor() {
		return editor;
	}

	@Override
	public ListWidgetJobsView getWidget(Job job) {
		return ListCellJobsViewAdvanced.getWidget(job);
	}

	/**Handle list selection changed.
	 */
	@Override
	synchronized protected void handleListSelectionChanged() {
		super.handleListSelectionChanged();
		// While hidden, only the flag is set; setShowing later runs linkNavigator and
		// syncEditorWithSelection.
		if (isShowing) {
			linkNavigator();
			syncEditorWithSelection();	// sync editor's job with the one selected in the list
		} else {
			pendingLink = true;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	@FXML
	public void initialize() {
		// Both preset lists get PresetListCell cells and single selection and are bound to their
		// backing lists before reloadPresets fills them. The panes are then bound to ValueRestore
		// keys and are removed from their parents when the "lpl" or "userpresets" feature is
		// missing.
		super.initialize();
		final JobsViewAdvanced advanced = this;
		if (fxLstPresets!=null) {
			fxLstPresets.setCellFactory(new Callback<ListView<Preset>, ListCell<Preset>>() {
				@Override
				public ListCell<Preset> call(ListView<Preset> param) {
					return new PresetListCell(advanced);
				}
			});
			fxLstPresets.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
			fxLstPresets.setItems(presetList);
		}
		if (fxLstPresetsLqd!=null) {
			fxLstPresetsLqd.setCellFactory(new Callback<ListView<Preset>, ListCell<Preset>>() {
				@Override
				public ListCell<Preset> call(ListView<Preset> param) {
					return new PresetListCell(advanced);
				}
			});
			fxLstPresetsLqd.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
			fxLstPresetsLqd.setItems(lplPresetList);
		}
		reloadPresets();
		final JobsViewAdvanced panel = this;
		ValueRestore.bind(fxTpPresets,"JobsAdvancedPanel.fxTpPresets");
		ValueRestore.bind(panel.fxTpPresetsLqd,"JobsAdvancedPanel.fxTpPresetsLqd");
		IAppFeatures feat = FxApp.getApp().getFace().getFeatures();
		if (!feat.hasFeature("lpl")) {
			FxTools.removeControlFromParent(fxTpPresetsLqd);
		}
		if (!feat.hasFeature("userpresets")) {
			FxTools.removeControlFromParent(fxTpPresets);
		}
		try {
			// If the files pane is left as the only child of its parent, for example after both
			// preset panes are removed, it is made non-collapsible; any failure here, such as a
			// missing parent, is ignored.
			if (fxTpFiles.getParent().getChildrenUnmodifiable().size()==1) {
				fxTpFiles.setCollapsible(false);
			}
		} catch (Exception ex) {
			// ignore this
		}
	}

	@Override
	public boolean isShowing() {
		return isShowing;
	}

	/**When not showing, the first time the panel is shown, the links have to be restored calling this method.
	 */
	public void linkNavigator() {
		try {
			// Looks up the widget for the selected job and discards the result; any exception is
			// swallowed.
			Job job = (Job) fxListJobs.getSelectionModel().getSelectedItem();
			getWidget(job);
		} catch (Exception ex) {
		}
	}

	// reload the presets
	final void reloadPresets() {
		// Example: stored presets A (user), B (lpl) and C (user) give presetList [A, C] and
		// lplPresetList [B], each in Preset.sort order.
		List<Preset> presets = new PresetReader().readPresets();
		Preset.sort(presets);
		presetList.clear();
		lplPresetList.clear();
		for (Preset preset : presets) {
			if (!preset.isFromLpl()) {
				presetList.add(preset);
			} else {
				lplPresetList.add(preset);
			}
		}
	}

	protected void openEditor(Job job) {
		Pane editorRoot;
		// Image inputs get a PhotoEditor and all other inputs a VideoEditor; the field is assigned
		// before setJob runs.
		if (job.getInputFile().isImage()) {
			FxRootControl fxRoot = FxTools.load(AppFace.get().getFxml("PhotoEditor"));
			editor = (PhotoEditor) fxRoot.controller;
			editorRoot = (Pane) fxRoot.root;
		} else {
			FxRootControl vfxRoot = FxTools.load(AppFace.get().getFxml("VideoEditor"));
			editor = (VideoEditor) vfxRoot.controller;
			editorRoot = (Pane) vfxRoot.root;
		}
		editor.setJobsView(this);
		if (editor.setJob(job)) {
			// The unbounded max size and ALWAYS hgrow let the editor fill fxHbox.
			editorRoot.setMaxHeight(Double.MAX_VALUE);
			editorRoot.setMaxWidth (Double.MAX_VALUE);
			HBox.setHgrow(editorRoot,Priority.ALWAYS);
			fxHbox.getChildren().clear();
			fxHbox.getChildren().add(editorRoot);
			// Hints target the filters pane, the preview checkbox and the add-preset button; video
			// editors also get the cut-section hints.
			FxAppHint.create(new HintFiltersPaneAdvanced(editor.getFiltersPanel().fpColor.fxTpRoot), new HintPreview(editor.getPlayer().fxChkPreview), new HintPresets(fxBtnAddPreset));
			if (editor instanceof VideoEditor) {
				VideoEditor videoEditor = (VideoEditor) editor;
				FxAppHint.create(new HintCutSect(videoEditor.fxBtnAddCutSect), new HintCutSectStartEnd(videoEditor.fxListCutSections), new HintCutSectMerge(videoEditor.fxRbSectMerged));
			}
		} else {
			// When setJob rejects the job, the editor is disposed and the list selection is
			// cleared.
			editor.dispose();
			fxListJobs.getSelectionModel().clearSelection();
		}
	}

	@Override
	public void removeJob(Job job) {
		super.removeJob(job);
		// Clearing the selection and then calling selectFirst moves the selection to the first
		// remaining job after a removal.
		fxListJobs.getSelectionModel().select(-1);
		selectFirst();
	}

	/**Sets the current editor.
	 * @param editor the editor
	 */
	public void setEditor(IEditor editor) {
		this.editor = editor;
	}

	@Override
	public void setShowing(boolean showing) {
		super.setShowing(showing);
		// On each show, the list is scrolled to its selection, and any sync deferred while hidden
		// runs once.
		if (isShowing) {
			scrollListToSelectedItem();
			if (pendingLink) {
				pendingLink = false;
				linkNavigator();
				syncEditorWithSelection();
			}
		}
	}

	// open an editor for the currently selected job
	private void syncEditorWithSelection() {
		// Runs under a wait cursor. Jobs are compared by identity, so reselecting the edited job
		// keeps its editor. Example: selecting A while B is edited closes B's editor and opens
		// A's; clearing the selection only closes the editor.
		FxTools.runWithWaitCursor(new Runnable() {
			public void run() {
				Job job = (Job) fxListJobs.getSelectionModel().getSelectedItem();
				// if the 'current' job in the list has changed, update the editor
				if (job!=editedJob) {
					editedJob = job;
					closeEditor();
					if (editedJob!=null) {
						openEditor(editedJob);
					}
				}
			}
		});
	}

}
