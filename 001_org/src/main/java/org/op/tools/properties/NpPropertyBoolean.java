/*
 * An NpProperty holding a Boolean; the boolean initial value is autoboxed.
 */
package org.op.tools.properties;

public class NpPropertyBoolean extends NpProperty<Boolean> {

	public NpPropertyBoolean(NpPropertyListener onChange, boolean initial) {
		super(onChange, initial);
	}
}
