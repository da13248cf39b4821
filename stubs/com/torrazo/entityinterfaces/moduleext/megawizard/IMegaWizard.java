// Stand-in for the system model's wizard extension: a module's parameter wizard.
package com.torrazo.entityinterfaces.moduleext.megawizard;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import javax.swing.JPanel;
import java.util.Collection;

public interface IMegaWizard {
    enum EToolContext { SOPC_BUILDER }

    void setToolContext(EToolContext context);

    void setDeviceFamily(IDeviceFamily family);

    void setAllowedDeviceFamilies(Collection<IDeviceFamily> families);

    void setPreferences(String preferences);

    String getPreferences();

    JPanel getMegaWizardRoot(IMessageLogger logger, IMegaWizardEventHandler handler);

    JPanel[] getMegaWizardSubPanels(IMessageLogger logger, IMegaWizardEventHandler handler);
}
