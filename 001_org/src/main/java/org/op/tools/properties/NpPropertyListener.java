package org.op.tools.properties;

/**
 * Called after the value of a property changed.
 */
public interface NpPropertyListener {

	/**
	 * Called on the setting thread, after the new value is stored.
	 */
	@SuppressWarnings("rawtypes")
	void invoke(NpProperty property, Object newValue);
}
