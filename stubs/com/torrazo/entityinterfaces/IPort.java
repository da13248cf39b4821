// Stand-in for the system model's element interfaces: an HDL port of an interface.
package com.torrazo.entityinterfaces;

public interface IPort {
    enum Direction { Input, Output, Bidir }

    String getName();

    String getRole();

    int getWidth();

    Direction getDirection();
}
