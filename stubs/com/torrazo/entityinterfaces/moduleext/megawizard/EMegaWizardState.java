// Stand-in for the system model's wizard extension: how a wizard session ended.
package com.torrazo.entityinterfaces.moduleext.megawizard;

public enum EMegaWizardState {
    Canceled, Finished, Terminated
}
