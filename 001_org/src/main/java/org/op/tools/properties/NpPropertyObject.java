/*
 * An NpProperty of Object, so any value may be held.
 */
package org.op.tools.properties;

public class NpPropertyObject extends NpProperty<Object> {

	public NpPropertyObject(NpPropertyListener onChange, Object initial) {
		super(onChange, initial);
	}
}
