// Stand-in for the system model's extension interfaces: a module's veto on a connection.
package com.torrazo.sopcmodel.extensions;

import com.torrazo.entityinterfaces.IConnectionPoint;

public interface IConnectable {
    boolean isConnectable(IConnectionPoint start, IConnectionPoint end);
}
