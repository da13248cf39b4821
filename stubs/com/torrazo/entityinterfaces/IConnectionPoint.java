// Stand-in for the system model's element interfaces: one interface of a module.
package com.torrazo.entityinterfaces;

import java.util.List;

public interface IConnectionPoint extends IElement {
    IModule getModule();

    String getType();

    /** True for master, source, clock output and interrupt receiver sides. */
    boolean isStart();

    boolean isFannable();

    boolean isConnectable(IConnectionPoint other);

    IConnectionPoint getAssociatedClockReset();

    List<IPort> getPorts();
}
