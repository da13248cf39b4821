// Stand-in for the system model's extension interfaces: decides whether auto-connect links two points.
package com.torrazo.sopcmodel.extensions;

import com.torrazo.entityinterfaces.IConnectionPoint;

public interface IAutoConnector {
    boolean shouldConnect(IConnectionPoint start, IConnectionPoint end);
}
