// Stand-in for the column table: the description of one column (id, title, width, wranglers).
package com.torrazo.ui.components.columntable;

public class TableColumnInfo<R, E> {
    private final String id;
    private final String displayName;
    private final int preferredWidth;
    private final boolean resizable;
    private final DefaultUiWrangler<R, E> uiWrangler;
    private final IDataWrangler<R, E> dataWrangler;

    public TableColumnInfo(String id, String displayName, int preferredWidth, boolean resizable,
            DefaultUiWrangler<R, E> uiWrangler, IDataWrangler<R, E> dataWrangler) {
        this.id = id;
        this.displayName = displayName;
        this.preferredWidth = preferredWidth;
        this.resizable = resizable;
        this.uiWrangler = uiWrangler;
        this.dataWrangler = dataWrangler;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getPreferredWidth() {
        return preferredWidth;
    }

    public boolean isResizable() {
        return resizable;
    }

    public DefaultUiWrangler<R, E> getUiWrangler() {
        return uiWrangler;
    }

    public IDataWrangler<R, E> getDataWrangler() {
        return dataWrangler;
    }
}
