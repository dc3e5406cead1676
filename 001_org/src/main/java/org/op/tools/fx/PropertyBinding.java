/*
 * Keeps JavaFX properties and NpProperty values in step in both directions for several type
 * pairings, and remembers each pairing's listeners so the link can be removed. Each
 * bindBidirectional overload first copies the NpProperty value into the JavaFX property. It then
 * attaches a ChangeListener that writes into the NpProperty and an NpPropertyListener that writes
 * back. Both are stored in the static bindings map under a PropertyPair key. unbindBidirectional
 * rebuilds that key from the same two objects, takes the list out of the map and detaches each
 * listener from its own side.
 */
package org.op.tools.fx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

import org.PropertyPair;
import org.op.tools.properties.NpProperty;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.tools.properties.NpPropertyDouble;
import org.op.tools.properties.NpPropertyInteger;
import org.op.tools.properties.NpPropertyListener;
import org.op.tools.properties.NpPropertyString;

public class PropertyBinding
{ 
  /**
   * HashMap is not synchronized, so bind and unbind from a single thread. Each value list holds
   * the two listeners of one pairing.
   */
  private static HashMap<PropertyPair,List<Object>> bindings = new HashMap<>();

  /**
   * UI values are truncated by intValue, so 2.7 stores 2 and -2.7 stores -2; integer values widen
   * exactly into the double property.
   */
  public static void bindBidirectional (final DoubleProperty property, final NpPropertyInteger npProperty)
  { ArrayList<Object> listener = new ArrayList<>();

    ChangeListener<Number> propChangeListener = new ChangeListener<Number>()
    { @Override
      public final void changed(ObservableValue<? extends Number> value, Number propOldValue, Number propNewValue)
      { npProperty.set (propNewValue.intValue());
      }
    };
    listener.add(propChangeListener);


    NpPropertyListener npPropListener = new NpPropertyListener()
    { @Override
      public final void invoke(NpProperty npProperty, Object newNpPropValue)
      { property.set ((int) newNpPropValue);
      }
    };
    listener.add(npPropListener);


    // The initial copy is made before the listeners are attached, so it is not written back into
    // the NpProperty; every overload follows this order.
    property.set(npProperty.get());
    property.addListener(propChangeListener);
    npProperty.addListener(npPropListener);

    PropertyPair propertyPair = new PropertyPair(property,npProperty);
    bindings.put(propertyPair, listener);
  }


  /**
   * Same scheme for doubles, with nothing lost by conversion in either direction.
   */
  public static void bindBidirectional (final DoubleProperty property, final NpPropertyDouble npProperty)
  { ArrayList<Object> listener = new ArrayList<>();

    ChangeListener<Number> propChangeListener = new ChangeListener<Number>()
    { @Override
      public final void changed(ObservableValue<? extends Number>value, Number propOldValue, Number propNewValue)
      { npProperty.set (propNewValue.doubleValue());
      }
    };
    listener.add(propChangeListener);


    NpPropertyListener npPropListener = new NpPropertyListener()
    { @Override
      public final void invoke(NpProperty npProperty, Object newNpPropValue)
      { property.set ((double) newNpPropValue);
      }
    };
    listener.add(npPropListener);


    property.set(npProperty.get());
    property.addListener(propChangeListener);
    npProperty.addListener(npPropListener);

    PropertyPair propertyPair = new PropertyPair(property,npProperty);
    bindings.put(propertyPair, listener);
  }

  public static void bindBidirectional (final BooleanProperty property, final NpPropertyBoolean npProperty)
  { ArrayList<Object> listener = new ArrayList<>();

    ChangeListener<Boolean> propChangeListener = new ChangeListener<Boolean>()
    { @Override
      public final void changed(ObservableValue<? extends Boolean>value, Boolean propOldValue, Boolean propNewValue)
      { Boolean newValBool = propNewValue;
        // BooleanProperty reports primitive values boxed, so propNewValue is never null and
        // unboxing cannot fail here.
        npProperty.set (newValBool.booleanValue());
      }
    };
    listener.add(propChangeListener);


    NpPropertyListener npPropListener = new NpPropertyListener()
    { @Override
      public final void invoke(NpProperty npProperty, Object newNpPropValue)
      { property.set((Boolean) newNpPropValue);
      }
    };
    listener.add(npPropListener);

    property.set(npProperty.get());
    property.addListener(propChangeListener);
    npProperty.addListener(npPropListener);

    PropertyPair propertyPair = new PropertyPair(property,npProperty);
    bindings.put(propertyPair, listener);
  }


  /**
   * Any object set on the UI side is stored as its String.valueOf text, so null becomes "null". In
   * the other direction the NpProperty's value is set as is, so the ObjectProperty ends up holding
   * a String.
   */
  public static void bindBidirectional (final ObjectProperty property, final NpPropertyString npProperty)
  { ArrayList<Object> listener = new ArrayList<>();

    ChangeListener<Object> propChangeListener = new ChangeListener<Object>()
    { @Override
      public final void changed(ObservableValue<? extends Object>value, Object propOldValue, Object propNewValue)
      { npProperty.set (String.valueOf(propNewValue));
      }
    };
    listener.add(propChangeListener);


    NpPropertyListener npPropListener = new NpPropertyListener()
    { @Override
      public final void invoke(NpProperty npProperty, Object newNpPropValue)
      { property.set(newNpPropValue);
      }
    };
    listener.add(npPropListener);

    property.set(npProperty.get());
    property.addListener(propChangeListener);
    npProperty.addListener(npPropListener);

    PropertyPair propertyPair = new PropertyPair(property,npProperty);
    bindings.put(propertyPair, listener);
  }


  public static void bindBidirectional (final StringProperty property, final NpPropertyString npProperty)
  { ArrayList<Object> listener = new ArrayList<>();

    ChangeListener<String> propChangeListener = new ChangeListener<String>()
    { @Override
      public final void changed(ObservableValue<? extends String>value, String propOldValue, String propNewValue)
      { String newValString = propNewValue;
        npProperty.set (newValString);
      }
    };
    listener.add(propChangeListener);


    NpPropertyListener npPropListener = new NpPropertyListener()
    { @Override
      public final void invoke(NpProperty npProperty, Object newNpPropValue)
      { property.set((String) newNpPropValue);
      }
    };
    listener.add(npPropListener);

    property.set(npProperty.get());
    property.addListener(propChangeListener);
    npProperty.addListener(npPropListener);

    PropertyPair propertyPair = new PropertyPair(property,npProperty);
    bindings.put(propertyPair, listener);
  }
  /**
   * UI text is parsed with the converter before it is stored, and the reverse direction formats
   * through the same converter. With a two-decimal converter, for example, the value 3.14159 shows
   * as 3.14.
   */
  public static void bindBidirectional (final StringProperty property, final NpPropertyDouble npProperty, final StringConverter<Number> converter)
  { ArrayList<Object> listener = new ArrayList<>();

    ChangeListener<String> propChangeListener = new ChangeListener<String>()
    { @Override
      public final void changed(ObservableValue<? extends String>value, String propOldValue, String propNewValue)
      { String newValString = propNewValue;
        Double newDouble    = converter.fromString(newValString).doubleValue();
        npProperty.set (newDouble);
      }
    };
    listener.add(propChangeListener);


    NpPropertyListener npPropListener = new NpPropertyListener()
    { @Override
      public final void invoke(NpProperty npProperty, Object newNpPropValue)
      { property.set((String) converter.toString((double) newNpPropValue));
      }
    };
    listener.add(npPropListener);

    double value  = npProperty.get();
    property.set(converter.toString(value));
    property.addListener(propChangeListener);
    npProperty.addListener(npPropListener);

    PropertyPair propertyPair = new PropertyPair(property,npProperty);
    bindings.put(propertyPair, listener);
  }

  /**
   * The int passed to converter.toString is boxed to Integer, which the Number converter accepts.
   */
  public static void bindBidirectional (final StringProperty property, final NpPropertyInteger npProperty, final StringConverter<Number> converter)
  { ArrayList<Object> listener = new ArrayList<>();

    ChangeListener<String> propChangeListener = new ChangeListener<String>()
    { @Override
      public final void changed(ObservableValue<? extends String>value, String propOldValue, String propNewValue)
      { String newValString  = propNewValue;
        // Empty or non-numeric text, which the converter answers with null or an exception,
        // leaves the property at its last valid value.
        Number newNumber     = null;
        try { newNumber = converter.fromString(newValString); } catch (RuntimeException e) {}
        if (newNumber != null) npProperty.set (newNumber.intValue());
      }
    };
    listener.add(propChangeListener);


    NpPropertyListener npPropListener = new NpPropertyListener()
    { @Override
      public final void invoke(NpProperty npProperty, Object newNpPropValue)
      { property.set((String) converter.toString((int) newNpPropValue));
      }
    };
    listener.add(npPropListener);

    int value  = npProperty.get();
    property.set(converter.toString(value));
    property.addListener(propChangeListener);
    npProperty.addListener(npPropListener);

    PropertyPair propertyPair = new PropertyPair(property,npProperty);
    bindings.put(propertyPair, listener);
  }

  /**
   * Does nothing when the pair was never bound or is already unbound. The instanceof checks route
   * each stored listener back to the side it was added to.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static void unbindBidirectional(Property property,NpProperty npProperty)
  { PropertyPair          objPair  = new PropertyPair(property,npProperty);
    List<Object>          listener = bindings.remove(objPair);
    if (listener == null) return;

    for (Object obj: listener)
    { if (obj instanceof ChangeListener<?>)
      { property.removeListener((ChangeListener)obj); continue;}

      if (obj instanceof NpPropertyListener)
      { npProperty.removeListener((NpPropertyListener)obj); continue;}
    }
  }
}
