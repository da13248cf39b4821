/*
 * Callback that is told whether editing is currently allowed.
 */
package com.torrazo.sopceditor.tools;

public interface EditableListener {

    void setEditable(boolean editable);

}
