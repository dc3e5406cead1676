/*
 * An NpProperty holding a Double; the double initial is autoboxed.
 */
package org.op.tools.properties;

public class NpPropertyDouble extends NpProperty<Double> {

	public NpPropertyDouble(NpPropertyListener onChange, double initial) {
		super(onChange, initial);
	}
}
