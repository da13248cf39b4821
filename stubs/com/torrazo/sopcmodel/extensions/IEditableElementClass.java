// Stand-in for the system model's extension interfaces: a component class whose definition can be edited.
package com.torrazo.sopcmodel.extensions;

import java.io.File;

public interface IEditableElementClass {
    boolean displayAsUpgrade();

    /** The definition file, or null. */
    File getClassFile();

    Object getObject(Class<?> type);
}
