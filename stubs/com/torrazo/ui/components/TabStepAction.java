// Stand-in for the UI components: shared base of the next/previous tab actions.
package com.torrazo.ui.components;

import java.awt.event.ActionEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Moves the selection by a step, and is enabled only while such a tab exists. */
@SuppressWarnings("serial")
abstract class TabStepAction extends AbstractAction {
    private final JTabbedPane tabs;
    private final int step;

    TabStepAction(JTabbedPane tabs, String name, Icon icon, int step) {
        super(name, icon);
        this.tabs = tabs;
        this.step = step;
        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateEnabled();
            }
        });
        tabs.addContainerListener(new ContainerAdapter() {
            public void componentAdded(ContainerEvent e) {
                updateEnabled();
            }

            public void componentRemoved(ContainerEvent e) {
                updateEnabled();
            }
        });
        updateEnabled();
    }

    private int target() {
        return tabs.getSelectedIndex() + step;
    }

    private void updateEnabled() {
        setEnabled(tabs.getSelectedIndex() >= 0 && target() >= 0 && target() < tabs.getTabCount());
    }

    public void actionPerformed(ActionEvent e) {
        if (target() >= 0 && target() < tabs.getTabCount()) {
            tabs.setSelectedIndex(target());
        }
    }
}
