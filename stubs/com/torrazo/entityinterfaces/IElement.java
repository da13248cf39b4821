// Stand-in for the system model's element interfaces: anything placed in a system.
package com.torrazo.entityinterfaces;

import com.torrazo.librarianinterfaces.IExtensible;

import java.beans.PropertyChangeListener;
import java.util.List;

public interface IElement extends IExtensible {
    String getName();

    void setName(String name);

    /** The class this element was made from, or null. */
    <C extends IElement> IElementClass<C> getElementClass();

    /** The parameters in declaration order. */
    List<IParameterDescriptor> getParameterDescriptors();

    /** The typed value; throws IllegalArgumentException for an unknown parameter. */
    Object getValue(String name, Class<?> type);

    /** Sets a typed value and fires a change event; throws IllegalArgumentException for an unknown parameter. */
    void setValue(String name, Object value);

    String getValueString(String name);

    void setValueString(String name, String value);

    void addChangeListener(PropertyChangeListener listener);

    void removeChangeListener(PropertyChangeListener listener);
}
