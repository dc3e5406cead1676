/*
 * An NpProperty holding an Integer; the int initial is autoboxed.
 */
package org.op.tools.properties;

public class NpPropertyInteger extends NpProperty<Integer> {

	public NpPropertyInteger(NpPropertyListener onChange, int initial) {
		super(onChange, initial);
	}
}
