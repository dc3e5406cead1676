/*
 * Base for controls that return no user-agent stylesheet, which subclasses can't override.
 */
package org;

import javafx.scene.control.Control;

public abstract class StylelessControl extends Control {

	@Override public final String getUserAgentStylesheet() {
		return null;
	}

}
