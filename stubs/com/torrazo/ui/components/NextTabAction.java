// Stand-in for the UI components: selects the next tab; disabled on the last tab.
package com.torrazo.ui.components;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public class NextTabAction extends TabStepAction {
    public NextTabAction(JTabbedPane tabs, String name, Icon icon) {
        super(tabs, name, icon, 1);
    }
}
