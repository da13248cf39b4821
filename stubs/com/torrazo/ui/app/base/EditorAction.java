// Stand-in for the editor framework: a menu proxy for the tool action with a given ACTION_ID.
package com.torrazo.ui.app.base;

import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTool;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Mirrors name, icon, mnemonic, accelerator, tooltip and enabled state of the tool action whose
 * "ACTION_ID" value equals the id, and forwards actionPerformed to it. The tool action may be
 * added to the editor after this proxy is made: the proxy looks it up whenever tools are added
 * (BasicEditor) or when first used. Until then it is disabled and named by its id.
 */
@SuppressWarnings("serial")
public class EditorAction extends AbstractAction {
    public static final String ACTION_ID = "ACTION_ID";
    private static final String[] MIRRORED = { NAME, SMALL_ICON, MNEMONIC_KEY, ACCELERATOR_KEY,
        SHORT_DESCRIPTION };

    private final IEditor<?> editor;
    private final String actionId;
    private Action target;
    private final PropertyChangeListener mirror = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            copyFromTarget();
        }
    };

    public EditorAction(IEditor<?> editor, String actionId) {
        super(actionId);
        this.editor = editor;
        this.actionId = actionId;
        putValue(ACTION_ID, actionId);
        setEnabled(false);
        if (editor instanceof BasicEditor) {
            ((BasicEditor<?>) editor).registerEditorAction(this);
        }
        resolve();
    }

    /** The bound tool action, looked up if not bound yet; null when no tool offers the id. */
    public Action getTarget() {
        resolve();
        return target;
    }

    void resolve() {
        if (target != null || editor == null) {
            return;
        }
        for (IEditorTool<?> tool : editor.getTools()) {
            for (Action action : tool.getActions()) {
                if (action != null && actionId.equals(action.getValue(ACTION_ID))) {
                    target = action;
                    target.addPropertyChangeListener(mirror);
                    copyFromTarget();
                    return;
                }
            }
        }
    }

    private void copyFromTarget() {
        for (String key : MIRRORED) {
            putValue(key, target.getValue(key));
        }
        setEnabled(target.isEnabled());
    }

    public void actionPerformed(ActionEvent e) {
        Action action = getTarget();
        if (action != null && action.isEnabled()) {
            action.actionPerformed(e);
        }
    }
}
