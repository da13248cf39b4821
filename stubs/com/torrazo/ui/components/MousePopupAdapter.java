// Stand-in for the UI components: calls showPopup on the platform's popup-menu mouse gesture.
package com.torrazo.ui.components;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** The popup trigger comes on press on some platforms and on release on others; both are checked. */
public abstract class MousePopupAdapter extends MouseAdapter {
    public MousePopupAdapter() {
    }

    public abstract void showPopup(MouseEvent e);

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }
}
