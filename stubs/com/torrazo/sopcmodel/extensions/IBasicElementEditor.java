// Stand-in for the system model's extension interfaces: the generic property panel of a module.
package com.torrazo.sopcmodel.extensions;

import javax.swing.JComponent;

public interface IBasicElementEditor {
    JComponent getComponent();

    void editingFinished();
}
