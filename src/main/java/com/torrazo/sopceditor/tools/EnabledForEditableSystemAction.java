/*
 * Base for actions whose enabled state follows an editable flag pushed in through setEditable. The
 * flag starts true, and each call reapplies it through updateEnabled, which subclasses can
 * override to combine isEditable() with other conditions.
 */
package com.torrazo.sopceditor.tools;

import com.torrazo.sopceditor.app.ActionWithId;
import com.torrazo.sopceditor.resources.ActionId;

public abstract class EnabledForEditableSystemAction extends ActionWithId implements EditableListener {

    private boolean editable = true;

    public EnabledForEditableSystemAction(String name, ActionId actionId) {
        super(name, actionId);
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        updateEnabled();
    }

    protected void updateEnabled() {
        setEnabled(editable);
    }

    protected boolean isEditable() {
        return editable;
    }
}
