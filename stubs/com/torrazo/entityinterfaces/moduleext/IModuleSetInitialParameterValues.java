// Stand-in for the system model's module extensions: sets a new module's initial values.
package com.torrazo.entityinterfaces.moduleext;

public interface IModuleSetInitialParameterValues {
    enum EToolContext { SOPC_BUILDER }

    void setInitialParameterValues(EToolContext context);
}
