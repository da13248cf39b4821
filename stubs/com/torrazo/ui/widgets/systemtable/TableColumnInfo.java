// Stand-in for the UI library's system table: description of one column (title, width, visibility, wranglers).
package com.torrazo.ui.widgets.systemtable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Bean describing a column. Changes of "visible", "preferredWidth", "minWidth" and "maxWidth" are
 * sent to the change listeners (source = this info); the {@link SystemTable} follows them and
 * writes the user's column resizes back through {@link #setPreferredWidth(int)}.
 */
public class TableColumnInfo {
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final String id;
    private final String displayName;
    private final boolean resizable;
    private final IUiWrangler uiWrangler;
    private final IDataWrangler dataWrangler;
    private final Class<?> columnClass;
    private int preferredWidth;
    private int minWidth = 15;
    private int maxWidth = Integer.MAX_VALUE;
    private boolean visible = true;

    public TableColumnInfo(String id, String displayName, int preferredWidth, boolean resizable,
                           IUiWrangler ui, IDataWrangler data) {
        this(id, displayName, preferredWidth, resizable, ui, data, Object.class);
    }

    public TableColumnInfo(String id, String displayName, int preferredWidth, boolean resizable,
                           IUiWrangler ui, IDataWrangler data, Class<?> columnClass) {
        this.id = id;
        this.displayName = displayName;
        this.preferredWidth = preferredWidth;
        this.resizable = resizable;
        this.uiWrangler = ui != null ? ui : new DefaultUiWrangler();
        this.dataWrangler = data;
        this.columnClass = columnClass != null ? columnClass : Object.class;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isResizable() {
        return resizable;
    }

    public IUiWrangler getUiWrangler() {
        return uiWrangler;
    }

    /** May be null: the column then shows no values (it is drawn by its column component). */
    public IDataWrangler getDataWrangler() {
        return dataWrangler;
    }

    public Class<?> getColumnClass() {
        return columnClass;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        boolean old = this.visible;
        this.visible = visible;
        support.firePropertyChange("visible", old, visible);
    }

    public int getPreferredWidth() {
        return preferredWidth;
    }

    public void setPreferredWidth(int width) {
        int old = preferredWidth;
        preferredWidth = width;
        support.firePropertyChange("preferredWidth", old, width);
    }

    public int getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(int width) {
        int old = minWidth;
        minWidth = width;
        support.firePropertyChange("minWidth", old, width);
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int width) {
        int old = maxWidth;
        maxWidth = width;
        support.firePropertyChange("maxWidth", old, width);
    }

    public void addChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }
}
