// Stand-in for the system model's extension interfaces: marks a classic component class.
package com.torrazo.sopcmodel.extensions;

public interface ILegacyModuleClass {
    boolean hasBindProgram();
}
