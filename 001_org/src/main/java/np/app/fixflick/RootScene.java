/*
 * Builds the main window's scene and finds its panes by child index in a fixed node tree. It loads
 * the toolbar, the view tabs and the export pane from FXML into those panes. Files dropped onto
 * the scene become jobs through an import progress dialog, and the jobs are then added to the
 * tabs. Ctrl or Meta with Z or Y calls the app's undo or redo. Every mouse move is forwarded to
 * registered observers, which is how the hints are shown. The drop path depends on two shared
 * values: a modal-dialog flag that blocks drops, and an optional override handler that replaces
 * the default drop handling.
 */
package np.app.fixflick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import np.app.fixflick.control.ExportPane;
import np.app.fixflick.control.IEditor;
import np.app.fixflick.control.IToolbarDataProvider;
import np.app.fixflick.control.ImportProgressDialog;
import np.app.fixflick.control.JobsView;
import np.app.fixflick.control.JobsViewAdvanced;
import np.app.fixflick.control.Toolbar;
import np.app.fixflick.control.ViewTabs;
import np.app.fixflick.hints.FxAppHint;
import np.app.fixflick.hints.HintAppMail;
import np.app.fixflick.hints.HintAppRating;
import np.app.fixflick.hints.HintAppSettings;
import np.app.fixflick.hints.HintButtonMerge;
import np.app.fixflick.hints.HintButtonStart;
import np.app.fixflick.hints.HintDragHere;
import np.app.fixflick.hints.HintTabAdvanced;
import np.app.fixflick.hints.HintTabBasic;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.IDragDropEventHandler;
import org.op.tools.fx.controls.popover.IMouseMove;
import org.op.tools.files.FileTools;
import org.op.tools.logging.Logger;
import org.op.tools.observers.Delegs;
import org.op.video.job.Job;

public class RootScene extends Scene implements IToolbarDataProvider, IMouseMove
	{
	protected Toolbar toolbar;
	private ViewTabs viewTabs;

	private ExportPane exportPane;

	/**
	 * The drop handler reads this flag without taking a lock, so it is volatile to make a value
	 * written by setShowingModalDialog from another thread visible.
	 */
	private volatile boolean showingModalDialog = false;

	public final Pane rootPane;

	private Pane exportContainer;

	private Pane toolbarContainer;
	private Pane tabsContainer;

	public Pane fxOverlayPane;

	/**
	 * Filled through addObserver; each entry gets the scene x and y of every mouse move, and null
	 * entries are skipped.
	 */
	private final ArrayList<Delegs.DoubleDoubleObserver> mouseMoveObservers = new ArrayList<>();

	public RootScene(Parent rootNode)
		{
		super(rootNode);
		// The root must be a Pane whose first child is the StackPane that initControls looks for.
		rootPane = (Pane) rootNode;

		final RootScene scene = this;
		setOnDragOver(new EventHandler<DragEvent>()
		{
			public final void handle(DragEvent event)
				{
				try
					{
					Dragboard db = event.getDragboard();
					// Copy is offered only when the dragboard carries files; any other drag is
					// consumed, so no drop is accepted for it.
					if (db != null && db.hasFiles())
						event.acceptTransferModes(TransferMode.COPY);
					else
						event.consume();
					}
				catch (Exception e)
					{
					JavaApplication.log(e);
					event.consume();
					}
				}
		});

		// Dropping over surface
		scene.setOnDragDropped(new EventHandler<DragEvent>()
		{
			public final void handle(DragEvent event)
				{
				// When an override is set, it receives every drop, and the default import is
				// skipped along with its modal-dialog check.
				if (dragDropOverride != null)
					{
					dragDropOverride.handleDragDropped(event);
					return;
					}

				try
					{
					// Drops are ignored while a modal dialog shows; the finally block below still
					// consumes the event.
					if (scene.isShowingModalDialog())
						return;
					Dragboard db = event.getDragboard();
					boolean success = false;

					if (db != null && db.hasFiles())
						{
						success = true;
						final List<File> files = db.getFiles();
						// Job creation is deferred to a later FX turn so this drop event finishes
						// first; sorting by name makes the jobs arrive in name order.
						Platform.runLater(new Runnable()
						{
						public void run()
							{
							FileTools.sortByName(files);
							scene.createJobs(files);
							}
						});
						}
					event.setDropCompleted(success);
					event.consume();
					}
				catch (Exception e)
					{
					JavaApplication.log(e);
					}
				finally
					{
					event.consume();
					}
				}
		});

		// Runs after the drag handlers are set; the hint observer it registers is only called once
		// the mouse filter below is installed.
		initControls();
		setOnKeyPressed(new EventHandler<Event>()
		{
			public void handle(final Event e)
				{
				if (e instanceof KeyEvent)
					{
					final KeyEvent k = (KeyEvent) e;
					// With Alt also held nothing happens, so Ctrl+Alt+Z does not undo.
					if (k.isControlDown() || k.isMetaDown())
						{
						if (k.isAltDown())
							{}
						else if (k.getEventType().equals(KeyEvent.KEY_PRESSED))
							{
							if (k.getCode() == KeyCode.Z)
								JavaApplication.getApp().getUndoRedo().undo();
							else if (k.getCode() == KeyCode.Y)
								JavaApplication.getApp().getUndoRedo().redo();
							}
						}
					}
				}
		});

		// Installed as a filter, so observers still see moves that a child node consumes.
		addEventFilter(MouseEvent.MOUSE_MOVED, new EventHandler<MouseEvent>()
		{
		public void handle(MouseEvent event)
			{
			final MouseEvent m = event;
			for (Delegs.DoubleDoubleObserver o : mouseMoveObservers) if (o != null) o.invoke(m.getX(), m.getY());
			}
		});
		}

	@Override
	public void addObserver(Delegs.DoubleDoubleObserver o)
		{
		mouseMoveObservers.add(o);
		}

	/**
	 * An empty list does nothing; otherwise the callback passed to show adds the dialog's jobs to
	 * the tabs, and a null result adds none.
	 */
	public void createJobs(final List<File> files)
		{
		if (files.size() > 0)
			{
			final FxRootControl<ImportProgressDialog> r = FxTools.load(AppFace.get().getFxml("ImportProgressDialog"));
			final ImportProgressDialog dialog = r.controller;
			dialog.setFiles(files);
			dialog.show(r, JavaApplication.getLabel("importing"), false, new Runnable()
			{
			public void run()
				{
				List<Job> jobs = dialog.getJobs();
				if (jobs != null) viewTabs.addJobs(jobs);
				}
			});
			}
		}

	/**
	 * Requires initControls to have run, because viewTabs is dereferenced without a check.
	 */
	public void disposePlayers()
		{
		if (null != viewTabs.getAdvancedView().getOpenEditor())
			viewTabs.getAdvancedView().getOpenEditor().dispose();
		}

	@Override
	public IEditor getActiveEditor()
		{
		final JobsView t = getActiveJobsview();
		// Only the advanced view holds an editor; any other view yields null.
		if (t instanceof JobsViewAdvanced) return ((JobsViewAdvanced) t).getOpenEditor();
		return null;
		}

	public JobsView getActiveJobsview()
		{
		return viewTabs.getActiveJobsview();
		}

	public ObservableList<Job> getAllJobs()
		{
		return viewTabs.getAllJobs();
		}

	public ExportPane getExportPane()
		{
		return exportPane;
		}

	public Pane getOverlayPane()
		{
		return fxOverlayPane;
		}

	public Pane getRootPane()
		{
		return rootPane;
		}

	@Override
	public Scene getScene()
		{
		return this;
		}

	@Override
	public Job getSelectedJobForCopy()
		{
		final JobsView t = getActiveJobsview();
		// In the advanced view the job comes from the open editor's filters panel; otherwise the
		// first selected job is used, so at least one job must be selected or get(0) throws.
		if (t instanceof JobsViewAdvanced) return ((JobsViewAdvanced) t).getOpenEditor().getFiltersPanel().getJob();
		return (Job) t.getSelectedJobs().get(0);
		}

	public ObservableList<Job> getSelectedJobs()
		{
		return viewTabs.getSelectedJobs();
		}

	@Override
	public List<Job> getSelectedJobsForPasteReset()
		{
		return getActiveJobsview().getSelectedJobs();
		}

	public Stage getStage()
		{
		return (Stage) getWindow();
		}

	public Toolbar getToolbar()
		{
		return toolbar;
		}

	public ViewTabs getViewTabs()
		{
		return viewTabs;
		}

	public void initControls()
		{
		// Expected tree: the root's child 0 is a StackPane with the overlay at 0 and a VBox at 1;
		// the VBox holds an HBox at 0 and the export container at 1; the HBox's first child is a
		// StackPane with the toolbar container at 0 and the tabs container at 1. Reordering the
		// FXML breaks these casts.
		final StackPane root = (StackPane) rootPane.getChildren().get(0);
		fxOverlayPane = (Pane) root.getChildren().get(0);

		final VBox vbox = (VBox) root.getChildren().get(1);
		exportContainer = (Pane) vbox.getChildren().get(1);

		final HBox hbox = (HBox) vbox.getChildren().get(0);
		final StackPane stackpane = (StackPane) hbox.getChildren().get(0);
		toolbarContainer = (Pane) stackpane.getChildren().get(0);
		tabsContainer = (Pane) stackpane.getChildren().get(1);

		// The toolbar must be created here, because the hints below use its buttons.
		final Pane toolbarPane = initToolbar();
		toolbarContainer.getChildren().add(toolbarPane);

		final FxRootControl<ViewTabs> f2 = FxTools.load(AppFace.get().getFxml("ViewTabs"));
		viewTabs = f2.controller;
		final Pane tabsPane = (Pane) f2.root;
		// Setting the minimum height to the preferred height keeps the tab strip from shrinking.
		tabsPane.setMinHeight(tabsPane.getPrefHeight());
		HBox.setHgrow(tabsPane, Priority.ALWAYS);
		tabsContainer.getChildren().add(tabsPane);

		// Export Pane
		final Pane exportPane = initControlsExportPane();
		exportContainer.getChildren().add(exportPane);

		// The hints of the main window's controls; the next one due shows when the mouse moves.
		FxAppHint.create(new HintDragHere(viewTabs), new HintTabBasic(viewTabs), new HintTabAdvanced(viewTabs), new HintButtonStart(this.exportPane),
				new HintButtonMerge(this.exportPane), new HintAppSettings(toolbar.fxBtnSettings), new HintAppMail(toolbar.fxBtnMail), new HintAppRating(toolbar.fxBtnRating));
		// Each mouse move asks for the next due hint.
		addObserver((x, y) -> FxAppHint.showNextHint());

		// Puts the toolbar container above the tabs container in their shared StackPane, and moves
		// the overlay behind the VBox.
		toolbarContainer.toFront();
		fxOverlayPane.toBack();
		}

	protected Pane initControlsExportPane()
		{
		final FxRootControl<ExportPane> r2 = FxTools.load(AppFace.get().getFxml("ExportPane"));
		final AnchorPane exportPane = (AnchorPane) r2.root;
		this.exportPane = r2.controller;
		this.exportPane.setRootScene(this);
		// A large maximum lets the pane grow with its HBox.
		this.exportPane.setMaxWidth(50000);

		// Seeds the pane with the current selection, so viewTabs must already be loaded, which the
		// order in initControls ensures.
		this.exportPane.updateSelectedItems(getSelectedJobs());
		HBox.setHgrow(exportPane, Priority.ALWAYS);
		return exportPane;
		}

	protected Pane initToolbar()
		{
		final FxRootControl<Toolbar> r = FxTools.load(AppFace.get().getFxml("Toolbar"));
		toolbar = r.controller;
		toolbar.setRootScene(this);
		// The toolbar pulls the active editor and the selected jobs back through this scene's
		// IToolbarDataProvider methods.
		toolbar.setDataProvider(this);
		final Pane toolbarPane = (Pane) r.root;
		toolbarPane.setMinHeight(toolbarPane.getPrefHeight());
		HBox.setHgrow(toolbarPane, Priority.ALWAYS);
		return toolbarPane;
		}

	public boolean isShowingModalDialog()
		{
		return showingModalDialog;
		}

	public void loadFilesList(String[] files)
		{
		try
			{
			// Any exception while restoring the list is logged, and no jobs are created.
			createJobs(new JobsListRestore().getFilesList(files));
			}
		catch (Exception e)
			{
			Logger.getLogger().log(e);
			}
		}

	public void resumePlayers()
		{
		// Returns without doing anything when the tabs, the advanced view or an open editor is
		// missing, so it can be called before setup or with no editor open.
		if (viewTabs == null || null == viewTabs.getAdvancedView() || null == viewTabs.getAdvancedView().getOpenEditor()) return;
		viewTabs.getAdvancedView().getOpenEditor().resume();
		}

	IDragDropEventHandler dragDropOverride = null;

	/**
	 * Passing null restores the default drop handling.
	 */
	public void setDragDropHandleOverride(IDragDropEventHandler handler)
		{
		dragDropOverride = handler;
		}

	/**
	 * Writers are synchronized; readers rely on the volatile field.
	 */
	public synchronized void setShowingModalDialog(boolean showingModalDialog)
		{
		this.showingModalDialog = showingModalDialog;
		}

	public void stopPlayers()
		{
		if (viewTabs == null || null == viewTabs.getAdvancedView() || null == viewTabs.getAdvancedView().getOpenEditor()) return;
		viewTabs.getAdvancedView().getOpenEditor().stop();
		}
	}
