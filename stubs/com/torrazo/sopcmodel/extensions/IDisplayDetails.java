// Stand-in for the system model's extension interfaces: display name and description of an element.
package com.torrazo.sopcmodel.extensions;

public interface IDisplayDetails {
    /** An empty name means "use getName()". */
    String getDisplayName();

    String getDescription();
}
