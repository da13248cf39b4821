// Stand-in for the UI library's system table: decides which modules and interfaces get rows.
package com.torrazo.ui.widgets.systemtable;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;

/**
 * Row filter of a {@link SystemTableModel}. The model listens to the filter and rebuilds its rows
 * when the filter reports a change.
 */
public interface ISystemTableFilter {

    /** Told when the rules of a filter change. */
    interface IFilterChangeListener {
        void filterChanged();
    }

    boolean includes(IModule module);

    boolean includes(IConnectionPoint cp);

    /** Whether the interfaces of the module get rows of their own (false: module row only). */
    boolean considersConnectionPoints(IModule module);

    void addFilterChangeListener(IFilterChangeListener listener);

    void removeFilterChangeListener(IFilterChangeListener listener);
}
