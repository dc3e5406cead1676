package org.op.tools.fx;

/**
 * Root and controller combination.
 */
public class FxRootControl {
	
	/**
	 * Held as Object, so callers cast root and controller to the types the loaded FXML declares.
	 */
	public final Object root;
	public final Object controller;
	
	public FxRootControl(Object root, Object controller) {
		this.root = root;
		this.controller = controller;
	}
	
}
