// Stand-in for the system model's wizard extension: receives wizard events.
package com.torrazo.entityinterfaces.moduleext.megawizard;

public interface IMegaWizardEventHandler {
    void processEvent(IMegaWizardEvent event);
}
