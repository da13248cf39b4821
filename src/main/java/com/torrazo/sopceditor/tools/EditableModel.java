package com.torrazo.sopceditor.tools;

/**
 * Model that can report whether it currently accepts edits.
 */
public interface EditableModel {

    /**
     * @return whether this model is editable
     */
    public boolean isEditable();
}
