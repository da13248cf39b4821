// Stand-in for the editor framework: one tool (panel, actions, menus) plugged into an editor.
package com.torrazo.ui.app;

import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;

public interface IEditorTool<T> extends IUndoableEditExecutor {
    /** Binds the tool to its editor; the editor's model is the tool's model from then on. */
    void initialize(IEditor<T> editor);

    IEditor<T> getEditor();

    T getModel();

    void setModel(T model);

    /** The tool's panel, or null when it has none. */
    JComponent getComponent();

    List<Action> getActions();

    /** Menus merged into the editor's menu bar by title. */
    List<JMenu> getMenus();

    /** A page for the preferences dialog, or null. */
    IToolPreferencesUi getPreferencesUi();
}
