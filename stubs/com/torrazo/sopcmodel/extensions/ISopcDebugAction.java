// Stand-in for the system model's extension interfaces: a debug-menu action from the catalog.
package com.torrazo.sopcmodel.extensions;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ILibrarian;

public interface ISopcDebugAction {
    String getName();

    void run(IModule module, ILibrarian library, IMessageLogger logger);
}
