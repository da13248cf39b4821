// Stand-in for the system model's legacy import: applies an old module's PTF section to a module.
package com.torrazo.sopcmodel.ptf;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.utilities.altNode.AltNode;

public interface IModuleImportPTF {
    void importPTF(AltNode node, IMessageLogger logger);
}
