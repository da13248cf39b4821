// Stand-in for the system model's wizard extension: how a wizard run ended.
package com.torrazo.entityinterfaces.moduleext.megawizard;

public enum EMegaWizardState {
    Canceled, Finished, Terminated
}
