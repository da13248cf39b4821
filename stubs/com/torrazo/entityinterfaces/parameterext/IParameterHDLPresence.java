// Stand-in for the system model's parameter extensions: whether a parameter changes generated files.
package com.torrazo.entityinterfaces.parameterext;

public interface IParameterHDLPresence {
    boolean isAffectsGeneratedFiles();
}
