/*
 * An NpProperty holding a String, with no further behavior.
 */
package org.op.tools.properties;

public class NpPropertyString extends NpProperty<String> {

	public NpPropertyString(NpPropertyListener onChange, String initial) {
		super(onChange, initial);
	}
}
