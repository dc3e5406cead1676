package org.op.tools.fx;

import java.util.List;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

/**
 * Menu entries supplied by the app wrapper, shown as a context menu.
 */
public class AppWrapMenuFx
{
	private final List<MenuItem> items;

	public AppWrapMenuFx(List<MenuItem> items)
	{
		// Kept by reference, so menus built later show later changes to the list.
		this.items = items;
	}

	public ContextMenu getContextMenu()
	{
		// A new menu on each call, from the items as they are then.
		return new ContextMenu(items.toArray(new MenuItem[items.size()]));
	}
}
