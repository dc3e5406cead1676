/*
 * Swaps in a scroll pane skin that reaches the base skin's private viewport pane by reflection and
 * turns its node caching off.
 */
package org;

import java.lang.reflect.Field;

import javafx.scene.control.ScrollPane;
import javafx.scene.control.skin.ScrollPaneSkin;
import javafx.scene.layout.StackPane;

public final class NoCacheScrollPaneSkin extends ScrollPaneSkin {

	private static Field viewRectField;

	static {
		try {
			viewRectField = ScrollPaneSkin.class.getDeclaredField("viewRect");
			viewRectField.setAccessible(true);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}


	private StackPane viewRect;

	public NoCacheScrollPaneSkin(ScrollPane scrollPane) {
		super(scrollPane);

		try {
			// Read only after super has run, because the base constructor builds the viewport
			// pane.
			viewRect = (StackPane) viewRectField.get(this);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);			
		}

		viewRect.setCache(false);
	};
}
