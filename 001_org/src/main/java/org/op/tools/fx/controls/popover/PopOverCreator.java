/*
 * Shows ControlsFX pop overs anchored to a node or following the mouse, and keeps every shown pop
 * in one static list shared by all creator instances. createPopOver checks that the anchor is on
 * screen and, by default, first closes other non-hint pops. It then builds the PopOver, wires the
 * content's buttons and window events to hide runnables, shows it, styles it and records it. The
 * hide runnables hide the pop, remove its tracking entry and run the caller's callback. An
 * instance-level closing flag is shared by every hide runnable and window handler that instance
 * creates.
 */
package org.op.tools.fx.controls.popover;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.FxTools;
import org.op.tools.observers.Delegs;
import org.op.tools.os.OsTools;
import org.op.tools.threading.SemaphoreTools;

/**
 * Creates pop overs as children of a specific node.
 * Takes care to not display them more than once. 
 */
public class PopOverCreator
{
	/**
	 * Guards only the sweep in closeAllPops(Node); the other methods that change openPops do not
	 * acquire it.
	 */
	private static Semaphore popLock = new Semaphore (1);
	/**
	 * Copy-on-write, so the loops iterate over a snapshot while entries are removed through
	 * removeIf or removeAll.
	 */
	private static List<TrackedPopOver> openPops =new CopyOnWriteArrayList<TrackedPopOver> ();

	/**
	 * Set by the first hide action of this instance that runs; while it is true, later hide
	 * actions and window handlers of this instance do nothing.
	 */
	boolean closing = false;
	
	public static void closeAllPops()
	{
		closeAllPops (null);
	}

	/**
	 * Closes every pop only when the OS is macOS and mac is true, or the OS is Windows and windows
	 * is true; otherwise nothing happens.
	 */
	public static void closeAllPops (boolean windows, boolean mac)
	{
		if ((OsTools.isOsMac() && mac) || (OsTools.isOsWindows () && windows))
			closeAllPops();
	}
	
	/**
	 * Closes all open popups except those of given owner.
	 */
	public static void closeAllPops (Node owner)
	{
		try
		{
			SemaphoreTools.acquire (popLock);
			
			List<TrackedPopOver> removePops = new ArrayList<TrackedPopOver>();
			
			for (TrackedPopOver pp : openPops)
			{
				try
				{
					PopOverHolder ph = pp.popHolder;
					if (ph != null)
					{
						// A null owner closes everything; otherwise entries anchored to the same
						// node object, compared by reference, are kept.
						if (pp.anchor != owner || owner == null)
							if (ph.popOver != null)
							{
								// Entries are collected here and removed after the loop; a pop
								// that is no longer showing is untracked without calling close.
								removePops.add(pp);
								if (ph.popOver.isShowing())
									ph.close();
							}
					}
						
				}
				catch( Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
			openPops.removeAll(removePops);
			
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Released in finally, so an exception during the sweep still frees the permit.
			popLock.release();
		}
	}

	public static boolean hasOpenPops() 
	{
		if (openPops.size () > 0)
			return true;
		return false;
	}
		
	/**
	 * Closes and untracks every pop except those whose content is a HintPopOver, so hints survive
	 * when a new pop opens; exceptions are swallowed.
	 */
	protected void closePops()
	{
		try
		{
			ArrayList<TrackedPopOver> del = new ArrayList<TrackedPopOver>();
			
			for (TrackedPopOver ph : openPops)
			{
				if (!(ph.popHolder.closeable instanceof HintPopOver))
				{	
					ph.popHolder.close();
					del.add (ph);
				}
			}
				
			openPops.removeAll(del);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Delegates with closeOpenPops true, so other non-hint pops are closed first.
	 */
	public synchronized boolean createPopOver(Node anchor, Node root, IPopOverCloseable closeable, Runnable closeAction, Runnable cancelAction) 
	{
		return createPopOver (anchor, root, closeable, closeAction, cancelAction, true);
	}
	
	public synchronized boolean createPopOver(Node anchor, Node root, IPopOverCloseable closeable, Runnable closeAction, Runnable cancelAction, boolean closeOpenPops) 
	{
		try
		{

			// localToScreen gives null when the anchor is not in a shown scene; then nothing is
			// shown and false is returned.
			if (anchor.localToScreen (anchor.getBoundsInLocal()) == null)
				return false;
			
			if (closeOpenPops)
				closePops();

			PopOver popUp = new PopOver(root);

			// Both runnables share the same teardown but run different callbacks: closer runs
			// closeAction and cancler runs cancelAction.
			final Runnable closer = createHideAction (anchor, closeAction, closeable, popUp);
			final Runnable cancler = createHideAction (anchor, cancelAction, closeable, popUp);

			closeable.getCloseButton().setOnAction(createActionHandler(closer));
			// For a hint, Cancel uses createCloseAction, which also stores the app version under
			// the no-hints option, and it still runs closeAction rather than cancelAction.
			if (closeable instanceof HintPopOver)
			{
				final Runnable canceler = createCloseAction (anchor, closeAction, closeable, popUp);
				((HintPopOver) closeable).getCancelButton().setOnAction(createActionHandler(canceler));
			}
			else
				if (closeable.getCancelButton() != null)
					closeable.getCancelButton().setOnAction(createActionHandler(cancler));

			popUp.setDetachable(false);
			popUp.setAutoHide(false);

			// Hiding by other means counts as OK when there is no Cancel button or the content is
			// a hint; otherwise it counts as Cancel.
			if (closeable.getCancelButton() == null || closeable instanceof HintPopOver)
				popUp.setOnHidden(createWindowHandler(closer));
			else
				popUp.setOnHidden(createWindowHandler(cancler));

			popUp.setArrowLocation(closeable.getArrowLocation());
			if (closeable.isNoArrow())
				popUp.setArrowSize(0.0);

			popUp.show(anchor);

			// Styled after show, so the skin node read here belongs to the displayed pop.
			FxTools.setStyleSheetsFromApp((Parent) popUp.getSkin().getNode());

			// Tracked by anchor, so hide actions and closeAllPops(Node) can find it later.
			openPops.add (new TrackedPopOver (anchor, new PopOverHolder(popUp, closeable)));

			return true;
		}
		catch (Exception ex)
		{
			JavaApplication.log(ex);
			return false;
		}

	}

	/**
	 * Always closes other non-hint pops first, shows a detachable pop on the follower's window and
	 * tracks it with a null anchor.
	 */
	public synchronized boolean createPopOverFollowingMouse (final IMouseMove follower, Node root, IPopOverCloseable closeable, Runnable closeAction) 
	{
		try
		{
			closePops();

			final PopOver popOver = new PopOver (root);

			final Runnable closer = createHideAction (null, closeAction, closeable, popOver);

			closeable.getCloseButton().setOnAction(createActionHandler(closer));
			if (closeable instanceof HintPopOver)
			{
				final Runnable canceler = createCloseAction (null, closeAction, closeable, popOver);
				((HintPopOver) closeable).getCancelButton().setOnAction(createActionHandler(canceler));
			}

			popOver.setDetachable(true);
			popOver.setAutoHide(false);
			
			// Uses onHiding, unlike the onHidden handler in createPopOver.
			popOver.setOnHiding(createWindowHandler (closer));

			popOver.setArrowLocation(closeable.getArrowLocation());
			if (closeable.isNoArrow())
				popOver.setArrowSize(0.0);

			popOver.show(follower.getScene().getWindow());

			FxTools.setStyleSheetsFromApp((Parent) popOver.getSkin().getNode());

			// A null anchor makes the hide action match this entry by its PopOver instead of by
			// its anchor.
			openPops.add(new TrackedPopOver(null, new PopOverHolder(popOver, closeable)));
			
			follower.addObserver (new Delegs.DoubleDoubleObserver ()
			{
				@Override
				public void invoke(double newX, double newY) 
				{
					if (popOver != null)
					{
						try
						{
							Window win = follower.getScene().getWindow();
							// Offsets the pop 15 px right and 25 px below the pointer; for a
							// window at x=100 and a move to newX=40, setX gets 155.
							popOver.setX(win.getX() + newX + 15);
							popOver.setY(win.getY() + newY + 25);
						}
						catch (Exception ex)
						{
							
						}
					}
					
				}
			});
			
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Runs once per runnable through its own done flag, independent of the creator's closing flag,
	 * and stores the app version under OPT_SHOWNOHINTS before hiding.
	 */
	private static Runnable createCloseAction(final Node anchor, final Runnable closeAction, final IPopOverCloseable closeable, final PopOver popUp) 
	{
		return new Runnable() 
		{
			private boolean done = false;

			@Override
			public void run() 
			{
				if (!done)
				{
					AppOptionsStore.getInstance().setOption (AppOptionsStore.OPT_SHOWNOHINTS, JavaApplication.getApp().getAppDesc().appVersion);

					done = true;
					closeable.closePopOver();
					popUp.hide();

					if (anchor != null)
						openPops.removeIf(pop -> pop.anchor == anchor);

					if (closeAction != null)
						closeAction.run();
				}
			}
		};
	}

	private static EventHandler<ActionEvent> createActionHandler (final Runnable action)
	{
		return new EventHandler<ActionEvent>() 
		{
			@Override
			public void handle(ActionEvent event) 
			{
				action.run();
			}
		};
	}

	/**
	 * The closing guard makes a button press and the following window event run the teardown only
	 * once.
	 */
	private Runnable createHideAction (final Node anchor, final Runnable closeAction, final IPopOverCloseable popUpVisibility, final PopOver popUp) 
	{
		return new Runnable() 
		{
			@Override
			public void run() 
			{
				if (!closing)
				{
					closing = true;
					
					popUpVisibility.closePopOver();
					popUp.hide();

					// Removes every entry on this anchor, not just this pop; without an anchor,
					// the entry is found by its PopOver.
					if (anchor != null)
						openPops.removeIf(pop -> pop.anchor == anchor);
					else
						openPops.removeIf(pop -> pop.popHolder != null && pop.popHolder.popOver == popUp);
					
					if (closeAction != null)
						closeAction.run();
				}
			}
		};
	}

	/**
	 * If the creator is already closing, the handler marks itself done so the window event does
	 * not run the hide action again.
	 */
	private EventHandler<WindowEvent> createWindowHandler (final Runnable closer)
	{
		return new EventHandler<WindowEvent> ()
		{
			private boolean done;
			
			@Override
			public void handle(WindowEvent event) 
			{
				if(closing)
					done = true;
				
				if (!done)
				{
					done = true;
					closer.run();
				}
			}
		};
	}
	
	/**
	 * close hides the pop, tells the content, and nulls both references.
	 */
	final class PopOverHolder
	{
		public PopOver popOver;
		public IPopOverCloseable closeable;
		
		public PopOverHolder (PopOver popOver, IPopOverCloseable closeable)
		{
			this.popOver = popOver;
			this.closeable = closeable;
		}
		
		public final void close()
		{
			popOver.hide();
			closeable.closePopOver();
			popOver = null;
			closeable = null;
		}
	}

	/**
	 * anchor is null for mouse-following pops.
	 */
	final class TrackedPopOver
	{
		public final Node anchor;
		public final PopOverHolder popHolder; 
		
		public TrackedPopOver (Node anchor, PopOverHolder popHolder)
		{
			this.anchor = anchor;
			this.popHolder = popHolder;
		}
	}
}
