package com.torrazo.sopceditor.util;

import com.torrazo.ui.util.StringResource;
import com.torrazo.ui.widgets.systemtable.ISystemTableFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A filter, used to describe which modules should list in the system table, is
 * composed of one or more rules. This is one rule.
 */
public class FilterRule {
    
    /**
     * What part of a module is being filtered?
     */
    public enum What {
        /**
         * toString returns resource text, not the constant name. Use name() where a stable key is
         * needed.
         */
        TAG, INTERFACE_TYPE, CONNECTED_TO, MODULE_NAME;

        public String toString() {
            return StringResource.getResourceString(this);
        }
    }
    
    /**
     * What kind of string matching is being done?
     */
    public enum How {
        IS, IS_NOT, CONTAINS, STARTS_WITH, ENDS_WITH;

        public String toString() {
            return StringResource.getResourceString(this);
        }
    }
    
    /**
     * Construct a filter rule.
     * @param what Part of the module that is being matched.
     * @param how How to match it.
     * @param value String to match against.
     */
    public FilterRule(What what, How how, String value) {
        // The constructor notifies nobody. Only the setters fire a filter change.
        this.what = what;
        this.how = how;
        this.value = value;
    }

    public What getWhat() {
        return what;
    }

    /**
     * Each setter fires even when the new value equals the old one.
     */
    public void setWhat(What what) {
        this.what = what;
        fireFilterChange();
    }

    public How getHow() {
        return how;
    }

    public void setHow(How how) {
        this.how = how;
        fireFilterChange();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        fireFilterChange();
    }

    /**
     * Copy-on-write lets a listener add or remove listeners during fireFilterChange without
     * ConcurrentModificationException. The loop iterates a snapshot.
     */
    private List<ISystemTableFilter.IFilterChangeListener> listeners =
        new CopyOnWriteArrayList<ISystemTableFilter.IFilterChangeListener>();
    
    public void addFilterChangeListener(ISystemTableFilter.IFilterChangeListener listener) {
        // Duplicates are ignored, so each listener is notified once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    public void removeFilterChangeListener(ISystemTableFilter.IFilterChangeListener listener) {
        listeners.remove(listener);
    }
    
    private void fireFilterChange() {
        for (ISystemTableFilter.IFilterChangeListener listener : listeners) {
            listener.filterChanged();
        }
    }
    
    private What what;
    private How how;
    private String value;
}
