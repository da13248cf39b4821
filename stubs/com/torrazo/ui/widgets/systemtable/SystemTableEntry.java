// Stand-in for the UI library's system table: one row, a module or one of its interfaces.
package com.torrazo.ui.widgets.systemtable;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a {@link SystemTableModel}: a module row, or an interface row whose primary connection
 * point comes first in {@link #getConnectionPoints()}. More points (hidden ones) can be merged in.
 */
public class SystemTableEntry {
    private final IModule module;
    private final IConnectionPoint connectionPoint;
    private final List<IConnectionPoint> connectionPoints = new ArrayList<IConnectionPoint>();

    public SystemTableEntry(IModule module) {
        this(module, null);
    }

    public SystemTableEntry(IModule module, IConnectionPoint cp) {
        this.module = module;
        this.connectionPoint = cp;
        if (cp != null) {
            connectionPoints.add(cp);
        }
    }

    /** The module of the row (the owner for interface rows). */
    public IModule getModule() {
        return module;
    }

    /** The primary interface, null for module rows. */
    public IConnectionPoint getConnectionPoint() {
        return connectionPoint;
    }

    /** Every interface shown by this row, the primary one first. */
    public List<IConnectionPoint> getConnectionPoints() {
        return connectionPoints;
    }

    public void addConnectionPoint(IConnectionPoint cp) {
        if (cp != null && !connectionPoints.contains(cp)) {
            connectionPoints.add(cp);
        }
    }

    /** The interface of an interface row, else the module. */
    public IElement getElement() {
        return connectionPoint != null ? connectionPoint : module;
    }

    public boolean isModule() {
        return connectionPoint == null;
    }

    public boolean isConnectionPoint() {
        return connectionPoint != null;
    }

    public boolean isMaster() {
        return connectionPoint != null && connectionPoint.isStart();
    }

    public boolean isSlave() {
        return connectionPoint != null && !connectionPoint.isStart();
    }
}
