// Stand-in for the UI components: selects the previous tab; disabled on the first tab.
package com.torrazo.ui.components;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public class PreviousTabAction extends TabStepAction {
    public PreviousTabAction(JTabbedPane tabs, String name, Icon icon) {
        super(tabs, name, icon, -1);
    }
}
