/*
 * Connects many controls or properties to one callback so that any user edit triggers the same
 * Runnable, such as a refresh or save. The node version checks each node's type and adds one
 * listener for it; a node of a type not listed gets none. The property version adds a listener to
 * every property unconditionally. setEventFilter attaches one shared handler to the given event
 * type on every control.
 */
package org.op.tools.fx.misc;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Control;
import javafx.scene.control.ListView;
import javafx.scene.control.Slider;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToggleButton;

import org.op.tools.fx.controls.controlsfx.RangeSlider3;

public class StandardEventsListener
{
	public static void initStandardEvents(Node[] components, final Runnable f)
	{
		for (Node component : components)
		{
			// This check is a separate if rather than part of the else chain below. The chain is
			// still evaluated for text inputs, but none of its types match them.
			if (component instanceof TextInputControl)
				((TextInputControl)component).textProperty().addListener(new ChangeListener<String>()
				{
					@Override
					public void changed(ObservableValue value, String oldValue, String newValue)
					{
						f.run();
					}
				});
			if (component instanceof CheckBox)
				((CheckBox)component).selectedProperty().addListener(new ChangeListener<Boolean>()
				{
					@Override
					public void changed(ObservableValue value, Boolean oldValue, Boolean newValue)
					{
						f.run();
					}
				});
			else
			if (component instanceof ToggleButton)
				((ToggleButton)component).selectedProperty().addListener(new ChangeListener<Boolean>()
				{
					@Override
					public void changed(ObservableValue value, Boolean oldValue, Boolean newValue)
					{
						f.run();
					}
				});
			else
			if (component instanceof Slider)
				((Slider)component).valueProperty().addListener(new ChangeListener<Number>()
				{
					@Override
					public void changed(ObservableValue value, Number oldValue, Number newValue)
					{
						// The callback runs only when the double values differ, so notifications
						// where the numeric value is the same are skipped.
						if (oldValue.doubleValue() != newValue.doubleValue())
							f.run();
					}
				});
			else
			if (component instanceof RangeSlider3)
			{
				((RangeSlider3)component).lowValueProperty().addListener(new ChangeListener<Number>()
				{
					@Override
					public void changed(ObservableValue value, Number oldValue, Number newValue)
					{
						if (oldValue.doubleValue() != newValue.doubleValue())
							f.run();
					}
				});
				((RangeSlider3)component).midValueProperty().addListener(new ChangeListener<Number>()
				{
					@Override
					public void changed(ObservableValue value, Number oldValue, Number newValue)
					{
						if (oldValue.doubleValue() != newValue.doubleValue())
							f.run();
					}
				});
				((RangeSlider3)component).highValueProperty().addListener(new ChangeListener<Number>()
				{
					@Override
					public void changed(ObservableValue value, Number oldValue, Number newValue)
					{
						if (oldValue.doubleValue() != newValue.doubleValue())
							f.run();
					}
				});
			}
			else
			if (component instanceof ChoiceBox)
				((ChoiceBox<?>)component).getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Object>()
				{
					@Override
					public void changed(ObservableValue<? extends Object> value, Object oldValue, Object newValue)
					{
						f.run();
					}
				});
			else
			if (component instanceof ListView)
				((ListView)component).getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Object>()
				{
					@Override
					public void changed(ObservableValue<? extends Object> value, Object oldValue, Object newValue)
					{
						f.run();
					}
				});
			else
			if (component instanceof ColorPicker)
				((ColorPicker)component).valueProperty().addListener(new ChangeListener<Object>()
				{
					@Override
					public void changed(ObservableValue<? extends Object> value, Object oldValue, Object newValue)
					{
						f.run();
					}
				});
		}
	}

	public static void initStandardEvents(Property[] properties, final Runnable f)
	{
		// Every property gets its own listener, and no equality filter is applied beyond JavaFX's
		// own change detection.
		for (Property property : properties)
		{
			property.addListener(new ChangeListener<Object>()
			{
				@Override
				public void changed(ObservableValue<? extends Object> value, Object oldValue, Object newValue)
				{
					f.run();
				}
			});
		}
	}

	@SuppressWarnings("rawtypes")
	public static <T> void setEventFilter(Control[] controls, EventType eventType, EventHandler handler)
	{
		// Event filters run in the capturing phase, before handlers on the control, and the same
		// handler instance is shared by all controls.
		for (Control control : controls)
			control.addEventFilter(eventType, handler);
	}
}
