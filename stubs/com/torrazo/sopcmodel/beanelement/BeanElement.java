// Stand-in for the system model's bean elements: the common base holding name, typed parameters and listeners.
package com.torrazo.sopcmodel.beanelement;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterDescriptor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BeanElement implements IElement {
    private String name;
    private final IElementClass<?> elementClass;
    private final Map<String, IParameterDescriptor<?>> descriptors = new LinkedHashMap<>();
    private final Map<String, Object> values = new HashMap<>();
    private final Map<Class<?>, Object> extensions = new HashMap<>();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    protected BeanElement(String name, IElementClass<?> elementClass) {
        this.name = name;
        this.elementClass = elementClass;
    }

    /** Declares a parameter and sets it to its default value (no event). */
    public void addParameter(IParameterDescriptor<?> pd) {
        descriptors.put(pd.getName(), pd);
        values.put(pd.getName(), pd.getDefaultValue());
    }

    public String getName() {
        return name;
    }

    /** Renames; fires a "name" change event. */
    public void setName(String name) {
        String old = this.name;
        this.name = name;
        changes.firePropertyChange("name", old, name);
    }

    @SuppressWarnings("unchecked")
    public <C extends IElement> IElementClass<C> getElementClass() {
        return (IElementClass<C>) elementClass;
    }

    public List<IParameterDescriptor> getParameterDescriptors() {
        return new ArrayList<>(descriptors.values());
    }

    protected IParameterDescriptor<?> descriptor(String parameter) {
        IParameterDescriptor<?> pd = descriptors.get(parameter);
        if (pd == null) {
            throw new IllegalArgumentException(getName() + " has no parameter " + parameter);
        }
        return pd;
    }

    public Object getValue(String parameter, Class<?> type) {
        descriptor(parameter);
        return values.get(parameter);
    }

    /** Sets the value, converted to the parameter's type; fires (element, parameter, old, new). */
    public void setValue(String parameter, Object value) {
        Object v = BeanParameterDescriptor.convert(descriptor(parameter).getType(), value);
        Object old = values.put(parameter, v);
        changes.firePropertyChange(parameter, old, v);
    }

    public String getValueString(String parameter) {
        descriptor(parameter);
        return BeanParameterDescriptor.format(values.get(parameter));
    }

    public void setValueString(String parameter, String text) {
        setValue(parameter, BeanParameterDescriptor.parse(descriptor(parameter).getType(), text));
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    /** Fires a change event from this element to its listeners. */
    protected void fireChange(String property, Object old, Object value) {
        changes.firePropertyChange(property, old, value);
    }

    /** Gives this element a capability object, returned by getExtension(key). */
    public <X> void putExtension(Class<X> key, X value) {
        extensions.put(key, value);
    }

    public <X> X getExtension(Class<X> type) {
        Object x = extensions.get(type);
        return x != null ? type.cast(x) : findExtension(type);
    }

    /** Hook for extensions that are not stored on the element itself. */
    protected <X> X findExtension(Class<X> type) {
        return null;
    }

    public boolean hasExtension(Class<?> type) {
        return getExtension(type) != null;
    }

    @Override
    public String toString() {
        return name;
    }
}
