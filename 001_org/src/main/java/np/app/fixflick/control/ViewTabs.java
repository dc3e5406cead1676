/*
 * Hosts a basic and an advanced jobs view in two tabs, both loaded from FXML in initialize and
 * both given the same observable job list and binders. Every change to that list is saved through
 * JobPersistor and toggles an overlay pane that is visible only while the list is empty. Selection
 * in either view is mirrored into the other. Switching tabs stops playback, closes popovers,
 * refreshes the export pane and records an undo step unless the tab pane's user data is Boolean
 * true.
 */
package np.app.fixflick.control;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;
import np.app.fixflick.db.JobPersistor;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.ValueRestore;
import org.op.tools.fx.controls.popover.PopOverCreator;
import org.op.tools.fx.controls.undo.UndoRedoTabSelection;
import org.op.tools.observers.Delegs;
import org.op.video.job.Job;
import org.op.video.player.VideoPlayerC;

public class ViewTabs extends AnchorPane {

	/**
	 * Single list shared by both views; the constructor's listener saves it and updates the
	 * overlay on every change.
	 */
	private final ObservableList<Job> jobs = FXCollections
			.observableArrayList();
	private JobsViewAdvanced advancedJobsView;
	/**
	 * Despite the FXML annotation, initialize replaces this with the controller loaded from the
	 * JobsViewBasic FXML.
	 */
	@FXML
	private JobsViewBasic basicJobsView;
	private JobsPaneJobsBinder jobsBinder = new JobsPaneJobsBinder();
	private JobsPaneSectionsBinder sectionsBinder = new JobsPaneSectionsBinder();

	public ViewTabs() {

		jobs.addListener(new ListChangeListener<Job>() {

			@Override
			public void onChanged(Change<? extends Job> arg0) {
				JobPersistor.getInstance().saveFilesList(jobs);
				// FXML fields are injected only after the constructor runs, so an early change may
				// find the overlay still null.
				if (null != fxPaneOverlay) {
					fxPaneOverlay.setVisible(jobs.size() == 0);
				}
			}
		});

	}

	public void addJobs(List<Job> jobs) {
		advancedJobsView.addJobs(jobs);
		basicJobsView.addJobs(jobs);
	}

	@FXML
	public void fxHandleClickToOpen() {
		// Reaches the open action through the main stage's scene, which is cast to RootScene; any
		// exception is silently ignored.
		try {
			((RootScene) FxApp.getApp().getMainStage().getScene()).getToolbar()
					.fxHandleBtnOpen();
		} catch (Exception es) {
		}
	}

	@FXML
	public Label fxLblDragHere;

	public JobsView getActiveJobsview() {
		if (fxTabBasic.isSelected())
			return this.basicJobsView;
		if (fxTabAdvanced.isSelected())
			return this.advancedJobsView;
		// Reached only when neither of the two tabs is selected.
		return null;
	}

	public JobsViewAdvanced getAdvancedView() {
		return advancedJobsView;
	}

	public ObservableList<Job> getAllJobs() {
		return getActiveJobsview().getAllJobs();
	}

	public ObservableList<Job> getSelectedJobs() {
		return getActiveJobsview().getSelectedJobs();
	}

	@FXML
	public Pane fxPaneOverlay;

	@FXML
	public Tab fxTabBasic;
	@FXML
	public Tab fxTabAdvanced;

	@FXML
	public AnchorPane fxTpBasic;
	@FXML
	public AnchorPane fxTpAdvanced;

	@FXML
	public ImageView fxImageDragHere;
	@FXML
	public TabPane fxTabPane;

	/**
	 * Runs deferred from the tab listener; passing false keeps this switch out of the undo
	 * history.
	 */
	protected void handleTabSelectionChangedRun(boolean addToUndoList) {
		// stop current viewer
		VideoPlayerC.getInstance().stop();

		PopOverCreator.closeAllPops();

		RootScene scene = (RootScene) FxApp.getApp().getMainStage().getScene();

		// Pushes the scene's current job selection into the export pane after each switch.
		scene.getExportPane().updateSelectedItems(scene.getSelectedJobs());

		// update selected visual components
		if (fxTabAdvanced.isSelected()) {

			advancedJobsView.setShowing(true);
			basicJobsView.setShowing(false);

			// Refreshes the open editor's filter controls and cached frame; any exception is
			// swallowed so the switch still completes.
			try {
				advancedJobsView.getOpenEditor().getFiltersPanel()
						.updateUiFromJob();
				advancedJobsView.getOpenEditor()
						.updateFilterCacheAndShowCurrentFrame();
			} catch (Exception E) {
			}
			if (addToUndoList) {
				// The entry records the tab left and the tab entered, here basic then advanced.
				pushTabSelectionUndo(fxTabBasic, fxTabAdvanced);
			}
		} else {
			advancedJobsView.setShowing(false);
			basicJobsView.setShowing(true);
			if (addToUndoList) {
				pushTabSelectionUndo(fxTabAdvanced, fxTabBasic);
			}
		}
	}

	@FXML
	public void initialize() {
		// Moves each tab's text into a Label graphic and clears the text, so only the graphic
		// draws the title.
		fxTabAdvanced.setGraphic(new Label(fxTabAdvanced.getText()));
		fxTabBasic.setGraphic(new Label(fxTabBasic.getText()));
		fxTabAdvanced.setText("");
		fxTabBasic.setText("");

		// Each subview is loaded from FXML, given the shared list and binders, and anchored at
		// zero on all four sides so it fills its tab's content pane.
		FxRootControl ret = FxTools.load(AppFace.get().getFxml(
				"JobsViewBasic"));
		AnchorPane root = (AnchorPane) ret.root;
		basicJobsView = (JobsViewBasic) ret.controller;
		basicJobsView.setJobList(jobs);
		basicJobsView.setJobsBinder(jobsBinder, sectionsBinder);
		root.setMaxHeight(Double.MAX_VALUE);
		root.setMaxWidth(Double.MAX_VALUE);
		AnchorPane.setBottomAnchor(root, 0d);
		AnchorPane.setTopAnchor(root, 0d);
		AnchorPane.setLeftAnchor(root, 0d);
		AnchorPane.setRightAnchor(root, 0d);
		fxTpBasic.getChildren().add(root);
		ret = FxTools.load(AppFace.get().getFxml(
				"JobsViewAdvanced"));
		root = (AnchorPane) ret.root;
		advancedJobsView = (JobsViewAdvanced) ret.controller;
		advancedJobsView.setJobsBinder(jobsBinder, sectionsBinder);
		advancedJobsView.setJobList(jobs);
		root.setMaxHeight(Double.MAX_VALUE);
		root.setMaxWidth(Double.MAX_VALUE);
		AnchorPane.setBottomAnchor(root, 0d);
		AnchorPane.setTopAnchor(root, 0d);
		AnchorPane.setLeftAnchor(root, 0d);
		AnchorPane.setRightAnchor(root, 0d);
		fxTpAdvanced.getChildren().add(root);

		// Linking in both directions keeps the same job selected in whichever tab is shown.
		linkSelection(basicJobsView, advancedJobsView);
		linkSelection(advancedJobsView, basicJobsView);

		// Raising the overlay above the tab pane lets it cover the tabs while the job list is
		// empty.
		fxPaneOverlay.toFront();
		fxTabPane.toBack();

		basicJobsView.setShowing(true);
		fxTabPane.getSelectionModel().selectedIndexProperty()
				.addListener(new ChangeListener<Number>() {
					@Override
					public void changed(
							ObservableValue<? extends Number> observable,
							Number oldValue, Number newValue) {
						// Null or non-Boolean user data means record undo; Boolean true turns
						// recording off, Boolean false keeps it on.
						final Object ud = fxTabPane.getUserData();
						final boolean fAddToUndobuffer = (ud == null) ? true
								: ((ud instanceof Boolean) ? !((Boolean) ud)
										: true);
						// Handling runs later on the FX application thread, after the selection
						// change has finished.
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								handleTabSelectionChangedRun(fAddToUndobuffer);
							}
						});
					}
				});

		// Registered after the tab listener, so any tab selection made through this binding also
		// goes through the handler.
		ValueRestore.bind(fxTabPane, "fxModulesTabPane");

		// Deferred so the tutorial is requested only after initialization has returned.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				FxApp.getApp().showTutorial(false);
			}
		});
	}

	/**
	 * Whenever source reports a list change, its currently selected job is selected in target; any
	 * exception is ignored.
	 */
	private static void linkSelection(final JobsView source,
			final JobsView target) {
		source.observersListChanged.add(new Delegs.VoidObserver() {
			@Override
			public void invoke() {
				try {
					Job selected = source.fxListJobs.getSelectionModel().getSelectedItem();
					target.doSelect(selected);
				} catch (Exception es) {
				}
			}
		});
	}

	/**
	 * Pushes onto the application-wide undo stack an entry holding the pane and both tabs.
	 */
	private void pushTabSelectionUndo(Tab before, Tab after) {
		JavaApplication.getApp().getUndoRedo()
				.push(new UndoRedoTabSelection(fxTabPane, before, after));
	}
}
