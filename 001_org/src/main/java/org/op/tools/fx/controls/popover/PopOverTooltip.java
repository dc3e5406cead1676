/*
 * Base for hover tooltips shown as a PopOver beside an owner node; subclasses supply the content
 * node and its text. Mouse enter and exit are handled on the FX thread via runLater. Enter is
 * ignored while any PopOverCreator pop is open or within POPDELAY ms of the last show. Exit closes
 * at once unless the tooltip was shown less than POPDELAY ms ago. A focus ungrab sends one
 * synthetic mouse enter to the node set with setNodeToPressWhenClosing.
 */
package org.op.tools.fx.controls.popover;

import com.sun.javafx.stage.FocusUngrabEvent;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;

import org.controlsfx.control.PopOver;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxTools;
import org.op.tools.threading.ThreadTools;

public abstract class PopOverTooltip 
{
	public static final int POPDELAY = 50;

	long lastShownTime = 0;
	boolean mouseInside = false;
	/**
	 * Runs before the constructor body and before subclass fields are initialized, so subclasses
	 * build their content lazily in getPopOverNode and must not give those fields initializers,
	 * which would reset them after this call.
	 */
	private Node popOverNode = getPopOverNode();

	final PopOver popOver = new PopOver(popOverNode);

	Node owner;

	Node nodeToPressWhenClosing = null;

	private Runnable runBeforeShow = null;

	public PopOverTooltip (Node owner, PopOver.ArrowLocation location)
	{
		this.owner = owner;
		popOver.setArrowLocation (location);
		popOver.setCornerRadius (3);
		popOverNode.setStyle ("-fx-padding:5;");
		popOver.setDetachable(false);
		popOver.setAutoHide(false);

		popOver.addEventHandler(Event.ANY, new EventHandler<Event>() 
		{
			@Override
			public void handle(Event event)
			{
				// One-shot: the node is cleared before the mouse enter is generated.
				if(event.getEventType() == FocusUngrabEvent.FOCUS_UNGRAB)
				{
					if(nodeToPressWhenClosing != null)
					{
						Node toBePressed = nodeToPressWhenClosing;
						nodeToPressWhenClosing = null;
						FxTools.generateMouseEnter(toBePressed);
					}
				}
			}
		});
	}

	public void closePopTooltip()
	{
		popOver.hide();
	}

	protected abstract Node getPopOverNode();

	public void handleMouseEntered () 
	{
		Platform.runLater(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
					if (PopOverCreator.hasOpenPops())
						return;
					mouseInside = true;

					// mouseInside is already set, so an enter within 50 ms of the last show still
					// cancels a pending deferred close.
					if (System.currentTimeMillis()-lastShownTime < POPDELAY)
						return;

					closePopTooltip();

					if(runBeforeShow != null)
						runBeforeShow.run();

					popOver.show(owner);
					lastShownTime =  System.currentTimeMillis();
				}
				catch (Exception ex)
				{
					JavaApplication.log(ex);
				}
			}
		});
	}

	public void handleMouseExited () 
	{
		Platform.runLater(new Runnable()
		{
			@Override
			public void run() 
			{
				mouseInside = false;

				// A tooltip shown less than 50 ms ago, for example exited 20 ms after showing,
				// waits 500 ms in a worker and closes only if no enter has set mouseInside again.
				if (System.currentTimeMillis()-lastShownTime < POPDELAY)
				{
					FxTools.runInWorker(new Runnable()
					{
						@Override
						public void run() 
						{
							ThreadTools.sleep(500);
						}}, 
						new Runnable()
						{
							@Override
							public void run()
							{
								if (!mouseInside) 
									closePopTooltip();	
							}
						});
				}
				else
					closePopTooltip();
			}
		});
	}

	public void setNodeToPressWhenClosing(Node nodeToPressWhenClosing) 
	{
		this.nodeToPressWhenClosing = nodeToPressWhenClosing;
	}

	public abstract void setText (String text);
	public void setRunBeforeShow (Runnable runBeforeShow) 
	{
		this.runBeforeShow = runBeforeShow;
	}
}
