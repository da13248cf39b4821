// Stand-in for the editor framework: base class of editor tools (model, editor, action and menu lists).
package com.torrazo.ui.app.base;

import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.IToolPreferencesUi;
import com.torrazo.ui.app.UndoableCommandEdit;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;

public abstract class AbstractEditorTool<T> implements IEditorTool<T> {
    private IEditor<T> editor;
    private T model;
    private final List<Action> actions = new ArrayList<Action>();
    private final List<JMenu> menus = new ArrayList<JMenu>();

    /** Stores the editor and takes its model; the editor then hands the model over with {@link #setModel}. */
    public void initialize(IEditor<T> editor) {
        this.editor = editor;
        this.model = editor.getModel();
    }

    public IEditor<T> getEditor() {
        return editor;
    }

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }

    public JComponent getComponent() {
        return null;
    }

    /** The live list filled by {@link #addAction}. */
    public List<Action> getActions() {
        return actions;
    }

    /** The live list filled by {@link #addMenu}. */
    public List<JMenu> getMenus() {
        return menus;
    }

    protected void addAction(Action action) {
        actions.add(action);
    }

    protected void addMenu(JMenu menu) {
        menus.add(menu);
    }

    public IToolPreferencesUi getPreferencesUi() {
        return null;
    }

    public void executeUndoableEdit(UndoableCommandEdit edit) {
        getEditor().executeUndoableEdit(edit);
    }
}
