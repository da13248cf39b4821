// Stand-in for the editor framework: a bean base class that fires property change events.
package com.torrazo.ui.app.base;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ObjectWithPropertyChangeListener {
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public ObjectWithPropertyChangeListener() {
    }

    public void addChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    /** Fires to all listeners with this object as source; nothing fires when old equals new. */
    protected void fireChange(String property, Object oldValue, Object newValue) {
        support.firePropertyChange(property, oldValue, newValue);
    }
}
