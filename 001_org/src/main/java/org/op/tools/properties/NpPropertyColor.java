/*
 * An NpProperty holding an AWT Color, with no further behavior.
 */
package org.op.tools.properties;

import java.awt.Color;

public class NpPropertyColor extends NpProperty<Color> {

	public NpPropertyColor(NpPropertyListener onChange, Color initial) {
		super(onChange, initial);
	}
}
