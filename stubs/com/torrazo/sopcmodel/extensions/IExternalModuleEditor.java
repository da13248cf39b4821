// Stand-in for the system model's extension interfaces: an editor program outside the system editor.
package com.torrazo.sopcmodel.extensions;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.File;

public interface IExternalModuleEditor {
    enum EditorType { ADD, EDIT }

    enum Status { OK, CANCEL }

    /** Blocks until the editor closes. */
    Status launchEditor(EditorType type, File projectDir, String projectName, IMessageLogger logger);
}
