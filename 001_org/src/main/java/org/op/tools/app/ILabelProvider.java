package org.op.tools.app;

/**
 * Supplies the user interface text for a label key.
 */
public interface ILabelProvider {

	String getLabel(String id);
}
