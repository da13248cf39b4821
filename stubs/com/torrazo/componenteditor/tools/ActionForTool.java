// Stand-in for the component editor's actions: an action that belongs to an editor tool.
package com.torrazo.componenteditor.tools;

import com.torrazo.ui.app.IEditorTool;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public abstract class ActionForTool<T> extends AbstractAction {
    private final IEditorTool<T> tool;

    public ActionForTool(String name, IEditorTool<T> tool) {
        super(name);
        this.tool = tool;
    }

    public IEditorTool<T> getTool() {
        return tool;
    }
}
