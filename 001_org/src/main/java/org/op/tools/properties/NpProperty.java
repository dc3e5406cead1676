package org.op.tools.properties;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value that tells its listeners when it changes.
 */
public class NpProperty<T> {

	/**
	 * volatile, so a value set on one thread is seen by get on another.
	 */
	private volatile T value;
	/**
	 * Copy-on-write: a listener may add or remove listeners during set; the loop goes on over the
	 * list as it was.
	 */
	private final List<NpPropertyListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * @param onChange added as the first listener, may be null
	 */
	public NpProperty(NpPropertyListener onChange, T initial) {
		value = initial;
		if (onChange != null) {
			listeners.add(onChange);
		}
	}

	public T get() {
		return value;
	}

	/**
	 * Sets the value; the listeners are called only when it differs from the held one.
	 */
	@SuppressWarnings("unchecked")
	public void set(Object newValue) {
		// Equal values, two nulls included, notify nobody.
		if (Objects.equals(value, newValue)) {
			return;
		}
		// Unchecked: a value of another type is stored and fails only where a caller reads it as
		// T.
		value = (T) newValue;
		for (NpPropertyListener listener : listeners) {
			// Listeners run on the setting thread after the value is stored.
			listener.invoke(this, newValue);
		}
	}

	public void addListener(NpPropertyListener listener) {
		listeners.add(listener);
	}

	public void removeListener(NpPropertyListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Compares the held value, with another property's value or with a plain value. hashCode stays
	 * the identity's: PropertyBinding keys its map on the property while the value changes.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof NpProperty) {
			return Objects.equals(value, ((NpProperty<?>) obj).value);
		}
		return Objects.equals(value, obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
