// Stand-in for the system model's element interfaces: a link from a start point to an end point.
package com.torrazo.entityinterfaces;

public interface IConnection extends IElement {
    IConnectionPoint getStart();

    IConnectionPoint getEnd();

    void setStart(IConnectionPoint start);

    void setEnd(IConnectionPoint end);

    String getType();
}
