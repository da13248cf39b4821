// Stand-in for the system model's module extensions: a module whose HDL name is fixed.
package com.torrazo.entityinterfaces.moduleext;

public interface IGetFixedHdlName {
    /** Null means "derive a name". */
    String getFixedHdlName();
}
