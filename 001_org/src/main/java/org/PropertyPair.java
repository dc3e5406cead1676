/*
 * Pairs a JavaFX Property with an NpProperty so that equality and hashing cover both members.
 */
package org;

import javafx.beans.property.Property;

import org.op.tools.properties.NpProperty;

public final class PropertyPair
{
    private Property property;
    private NpProperty npProperty;
    
    public PropertyPair(Property property, NpProperty npProperty)
    {
        this.property = property;
        this.npProperty = npProperty;
    }
    
    @Override
    final public boolean equals(Object obj)
    {
        PropertyPair pair = (PropertyPair)obj;
        // Both members are compared by reference, so two pairs are equal only when they hold the
        // very same two objects.
        if (this.property == pair.property && this.npProperty == pair.npProperty)
            return true;
        return false;
    }
    
    @Override
    final public int hashCode()
    {
        // The two hash codes are added together, so both members must be non-null.
        return this.property.hashCode() + this.npProperty.hashCode();
    }
}
