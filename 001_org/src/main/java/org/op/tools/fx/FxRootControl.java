package org.op.tools.fx;

/**
 * Root and controller combination.
 */
public class FxRootControl<C> {
	
	/**
	 * Held as Object, so callers cast the root to the type the loaded FXML declares; the controller
	 * takes the type argument.
	 */
	public final Object root;
	public final C controller;
	
	public FxRootControl(Object root, C controller) {
		this.root = root;
		this.controller = controller;
	}
	
}
