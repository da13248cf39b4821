// Stand-in for the system model's wizard extension: a wizard event.
package com.torrazo.entityinterfaces.moduleext.megawizard;

public interface IMegaWizardEvent {
    EMegaWizardState getState();
}
