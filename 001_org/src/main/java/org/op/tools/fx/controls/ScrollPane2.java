package org.op.tools.fx.controls;

import javafx.scene.control.ScrollPane;
import javafx.scene.control.Skin;

import org.NoCacheScrollPaneSkin;

/**
 * ScrollPane that uses NoCacheScrollPaneSkin as its default skin.
 */
public class ScrollPane2 extends ScrollPane {
    /**
     * Installed as the default skin so every instance uses it without extra setup.
     */
    @Override
    protected Skin<?> createDefaultSkin() {
	return new NoCacheScrollPaneSkin(this);
    }
}
