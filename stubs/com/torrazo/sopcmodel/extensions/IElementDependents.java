// Stand-in for the system model's extension interfaces: elements named after a module, renamed with it.
package com.torrazo.sopcmodel.extensions;

import com.torrazo.entityinterfaces.IElement;

import java.util.List;

public interface IElementDependents {
    List<IElement> getDependentElements();
}
