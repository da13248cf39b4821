// Stand-in for the system model's point extensions: points associated with a point.
package com.torrazo.entityinterfaces.connectionpointext;

import com.torrazo.entityinterfaces.IConnectionPoint;

import java.util.Collection;

public interface IConnectionPointAssociations {
    Collection<IConnectionPoint> getAssociatedConnectionPoint(String type);
}
