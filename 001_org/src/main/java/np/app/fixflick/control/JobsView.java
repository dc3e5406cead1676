/*
 * Abstract pane that shows an observable job list in a ListView and passes each selection change
 * to several targets: the jobs and sections binders, the export pane, the toolbar, the selection
 * undo-redo history and registered observers. FXML injection triggers initialize, which configures
 * the list, and setJobList then attaches the jobs. Subclasses supply the selection mode, the cells
 * and the per-job widgets. Selection set through doSelect reaches none of those targets.
 */
package np.app.fixflick.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.util.Callback;

import np.app.fixflick.FxApp;
import np.app.fixflick.RootScene;

import org.op.tools.app.JavaApplication;
import org.op.tools.observers.Delegs;
import org.op.video.job.Job;

public abstract class JobsView extends AnchorPane {

	/**
	 * Each observer is called with no arguments at the end of every handled selection change.
	 */
	public ArrayList<Delegs.VoidObserver> observersListChanged = new ArrayList<>();
	@FXML public ListView<Job> fxListJobs;
	private JobsPaneJobsBinder jobsBinder = null;
	private JobsPaneSectionsBinder sectionsBinder = null;
	/**
	 * Set by setJobList and shared with fxListJobs; until then it is null, so addJobs cannot be
	 * used before it.
	 */
	protected ObservableList<Job> jobs;
	/**
	 * True while doSelect changes the selection, so that handleListSelectionChanged ignores the
	 * events this causes.
	 */
	protected boolean isAdjustingSelection = false;
	private JobsViewSelectionUndoRedo selectionUndoRedo = null;
	protected boolean isShowing = false;

	
	public JobsView() {
	}
	
	/**
	 * Adds only jobs not already present, so a job repeated in the argument is also added once.
	 */
	public void addJobs(List<Job> list) {
		for (Job job : list) {
			if (!jobs.contains(job)) {
				jobs.add(job);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void doSelect(Job job) {
		try {
			isAdjustingSelection = true;
			fxListJobs.getSelectionModel().clearSelection();
			fxListJobs.getSelectionModel().select(job);
		} finally {
			isAdjustingSelection = false;
		}
	}
	

	@FXML
	public void fxHandleListKeyRelease(KeyEvent evt) {
		KeyCombination kc = new KeyCodeCombination(KeyCode.D, KeyCombination.CONTROL_DOWN);
		// Reacts only when the event target's class is exactly ListView.
		if (evt.getTarget().getClass().equals(ListView.class)) {
			if (evt.getCode() == KeyCode.DELETE || evt.getCode() == KeyCode.BACK_SPACE) {
				final JobsView self = this;
				// Copies the selection first, because removing items changes the live
				// selected-items list.
				final ObservableList<Job> forDeletion = FXCollections.observableArrayList(this.fxListJobs.getSelectionModel().getSelectedItems());
				// Several jobs are removed from the items in one call. A single job goes through
				// JobRemover, which lets its widget remove it. An empty selection removes nothing.
				if (forDeletion.size() > 1) {
					fxListJobs.getItems().removeAll(forDeletion);
				}
				else {
					new JobRemover(self, forDeletion).run();
				}
			}
			else if (kc.match(evt)) {
				fxListJobs.getSelectionModel().clearSelection();
			}
		}
	}

	public abstract Collection<ListWidgetJobsView> getAllWidgets();

	
	public ObservableList<Job> getAllJobs() {
		return jobs;
	}

	public ObservableList<Job> getJobs() {
		return jobs;
	}

	public abstract SelectionMode getListSelectionMode();
	public abstract ListCell<Job> getListCellFactory();
	
	public ObservableList<Job> getSelectedJobs() {
		return fxListJobs.getSelectionModel().getSelectedItems();
	}

	public abstract ListWidgetJobsView getWidget(Job job);

	/**
	 * Deferred with runLater so the selection has settled after the list change; selection
	 * handling runs again only if an item is still selected.
	 */
	protected void handleListContentsChanged() {
		Runnable r = new Runnable() {
			@SuppressWarnings("unchecked")
			public final void run() {
				try {
					Job job = fxListJobs.getSelectionModel().getSelectedItem();
					if (job != null) {
						handleListSelectionChanged();
					}
				} 
				catch (Exception e) {
					JavaApplication.log(e);
				}
			}

		};
		Platform.runLater(r);
	}

	@SuppressWarnings("unchecked")
	protected void handleListSelectionChanged() {
		if (!isAdjustingSelection) {
			final ObservableList<Job> selectedItems = FXCollections.observableArrayList(fxListJobs.getSelectionModel().getSelectedItems());
			
			if (jobsBinder != null) {
				this.jobsBinder.doBinding(selectedItems);
			}
			if (sectionsBinder != null) {
				this.sectionsBinder.doBinding(selectedItems);
			}
			RootScene scene = (RootScene) FxApp.getApp().getMainStage().getScene();
			if (scene != null) {
				if (scene.getExportPane() != null) {
					scene.getExportPane().updateSelectedItems(selectedItems);
				}
				if (scene.getToolbar() != null) {
					scene.getToolbar().updateSelectedItems(selectedItems);
				}
			}
			if (selectionUndoRedo != null) {
				selectionUndoRedo.actionPerformed(selectedItems);
			}
			for (Delegs.VoidObserver listener : observersListChanged) {
				listener.invoke();
			}
		}
	}
	
	@FXML
	public void initialize() {
		// initLists runs first because the undo-redo helper is built on the configured list; until
		// it exists, selection changes skip the undo-redo step.
		initLists();
		selectionUndoRedo = new JobsViewSelectionUndoRedo(fxListJobs);
	}

	protected void initLists() {
		fxListJobs.getSelectionModel().setSelectionMode(this.getListSelectionMode());
		fxListJobs.setCellFactory(new Callback<ListView<Job>, ListCell<Job>>() {
			@Override
			public final ListCell<Job> call(ListView<Job> arg0) {
				return getListCellFactory();
			}
		});
		fxListJobs.getSelectionModel().getSelectedItems().addListener(new ListChangeListener<Job>() {
			@Override
			public void onChanged(ListChangeListener.Change<? extends Job> c) {
				handleListSelectionChanged();
			}
		});
	}
	
	public boolean isShowing() {
		return isShowing;
	}

	@SuppressWarnings("unchecked")
	public void removeJob(Job job) {
		boolean selectFirst = false;
		try {
			if (fxListJobs.getSelectionModel().getSelectedItems().contains(job)) {
				selectFirst = true;
			}
		}
		catch (Exception e) {}
		if (jobs != null) {
			jobs.remove(job);
		}
		if (selectFirst) {
			selectFirst();
		}
	}
	
	public void scrollListToSelectedItem() {
		try {
			fxListJobs.scrollTo(fxListJobs.getSelectionModel().getSelectedItem());
		}
		catch (Exception e) {
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void selectFirst() {
		if (fxListJobs.getItems().size() > 0) {
			if (fxListJobs.getSelectionModel().getSelectedItem() == null || fxListJobs.getSelectionModel().getSelectedIndices().size() == 0) {
				fxListJobs.getSelectionModel().select(0);
			}
		}
	}

	/**
	 * selectFirst runs once now for the initial contents and again on every later change, so a
	 * non-empty list always regains a selection.
	 */
	public void setJobList(ObservableList<Job> rank) {
		this.jobs = rank;
		this.jobs.addListener(new ListChangeListener<Job>() {
			public void onChanged(ListChangeListener.Change<? extends Job> c) {
				handleListContentsChanged();
			}
		});
		this.fxListJobs.setItems(jobs);
		this.jobs.addListener(new ListChangeListener<Job>() {
			public void onChanged(ListChangeListener.Change<? extends Job> c) {
				selectFirst();
			}
		});
		selectFirst();
	}

	@SuppressWarnings("unchecked")
	public void setJobsBinder(JobsPaneJobsBinder b, JobsPaneSectionsBinder sb) {
		jobsBinder = b;
		sectionsBinder = sb;
	}

	/**
	 * Each widget refreshes its thumbnail whenever this is called, even if the showing state did
	 * not change.
	 */
	public void setShowing(boolean showing) {
		this.isShowing = showing;
		for (ListWidgetJobsView w : this.getAllWidgets()) {
			if (w != null) {
				w.updateThumbnail();
			}
		}
	}

	
}
