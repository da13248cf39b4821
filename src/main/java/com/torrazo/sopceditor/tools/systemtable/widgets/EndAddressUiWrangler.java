package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.ui.widgets.systemtable.DefaultUiWrangler;

/**
 * Responsible for ui elements of the end address column, which currently just tailors the cell renderer.
 */
public class EndAddressUiWrangler extends DefaultUiWrangler {
    /**
     * Only the renderer is tailored; editing behaviour stays as DefaultUiWrangler provides it.
     */
    public EndAddressUiWrangler() {
        setCellRenderer(new AddressCellRenderer());
    }
}
