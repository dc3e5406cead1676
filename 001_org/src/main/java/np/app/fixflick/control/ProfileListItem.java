/*
 * Holds a name and an on flag as JavaFX properties, so list cells or bindings can watch them
 * change; toString returns the name for display.
 */
package np.app.fixflick.control;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ProfileListItem {
	private final StringProperty	nameValue			= new SimpleStringProperty();
	private final BooleanProperty	onValue				= new SimpleBooleanProperty();

	public ProfileListItem(String name, boolean on) {
		setName(name);
		setOn(on);
	}

	public final String getName() {
		return nameProperty().get();
	}

	public final boolean isOn() {
		return onProperty().get();
	}

	public final StringProperty nameProperty() {
		return nameValue;
	}

	public final BooleanProperty onProperty() {
		return onValue;
	}

	public final void setName(String value) {
		nameProperty().set(value);
	}

	public final void setOn(boolean on) {
		onProperty().set(on);
	}

	@Override
	public String toString() {
		// Returns null when the name is null.
		return getName();
	}
}
