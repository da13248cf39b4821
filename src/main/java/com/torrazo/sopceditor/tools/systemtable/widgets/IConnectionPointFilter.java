package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnectionPoint;

/**
 * Filters in or out a connection point, depending on whatever criteria the implementation decides.
 */
public interface IConnectionPointFilter {
    /**
     * Determines whether a connection point is in or out.
     *
     * @param cp    connection point to filter
     * @return true if in, otherwise false
     */
    boolean includes(IConnectionPoint cp);
}
