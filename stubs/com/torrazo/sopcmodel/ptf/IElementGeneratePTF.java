// Stand-in for the system model's legacy export: writes a system as a PTF tree.
package com.torrazo.sopcmodel.ptf;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.utilities.altNode.AltNode;

public interface IElementGeneratePTF {
    AltNode generatePTF(IMessageLogger logger);
}
