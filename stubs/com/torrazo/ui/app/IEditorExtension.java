// Stand-in for the editor framework: a panel contributed to the editor by a model or library object.
package com.torrazo.ui.app;

import javax.swing.JComponent;

public interface IEditorExtension {
    /** The extension's panel; must return the same instance on repeated calls. */
    JComponent getComponent(Object projectModel);
}
