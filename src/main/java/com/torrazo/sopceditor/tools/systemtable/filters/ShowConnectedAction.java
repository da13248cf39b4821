/*
 * Action that builds a filter showing what the currently selected system table rows are connected
 * to. As the table selection changes, valueChanged gathers the connection points of the selected
 * modules and connection points, builds a label and updates the enabled state. actionPerformed
 * then turns those points into CONNECTED_TO rules on one reused filter, registers that filter with
 * the project once, and makes it the tool's active filter.
 */
package com.torrazo.sopceditor.tools.systemtable.filters;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.systemtable.SystemTableAction;
import com.torrazo.sopceditor.tools.systemtable.SystemTableTool;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.FilterRule;
import com.torrazo.sopceditor.util.SystemTableRuleFilter;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ShowConnectedAction extends SystemTableAction
        implements ListSelectionListener
{
    private List<IConnectionPoint> interfaces;
    private String label;
    /**
     * Created on first use and reused afterwards, so repeated runs update one project filter
     * instead of adding new ones.
     */
    private SystemTableRuleFilter filter;

    public ShowConnectedAction(SystemTableTool tool) {
        super(EditorResource.FILTER_CONNECTED.toString(),
              null,
              tool.getTable(),
              tool);
        getTable().getSelectionModel().addListSelectionListener(this);
        setAcceleratorKey(EditorResource.FILTER_CONNECTED_ACCELERATOR);
        setMnemonic(EditorResource.FILTER_CONNECTED_MNEMONIC);
    }

    public void actionPerformed(ActionEvent e) {
        // Null only before the first selection event, when there are no points to filter on yet.
        if (interfaces == null) {
            return;
        }

        if (filter == null) {
            filter = new SystemTableRuleFilter(label);
            filter.setEditable(false);
        }
        else {
            filter.setName(label);
        }

        // Clearing drops the rules from the previous run before the new selection's rules are
        // added.
        filter.clear();
        filter.setEnsembleGetter((SystemTableTool) getTool());
        for (IConnectionPoint cp : interfaces) {
            String name = EditorUtils.getConnectionPointDescription(cp);
            FilterRule rule = new FilterRule(FilterRule.What.CONNECTED_TO, FilterRule.How.IS, name);
            filter.addAnyRule(rule);
        }

        ProjectProperties props = getTool().getModel().getProjectProperties();
        // The contains check keeps the reused filter from being added to the project properties
        // twice.
        if (!props.getFilters().contains(filter)) {
            props.addFilter(filter);
        }

        ((SystemTableTool) getTool()).setFilter(filter);
    }

    public void valueChanged(ListSelectionEvent e) {
        interfaces = null;
        List<String> names = new ArrayList<String>();
        List<IConnectionPoint> list = new ArrayList<IConnectionPoint>();

        for (SystemTableEntry entry : getTable().getSelectedEntries()) {
            // A module row contributes every one of its connection points; a connection point row
            // contributes only itself.
            if (entry.isModule()) {
                names.add(entry.getModule().getName());
                for (IConnectionPoint cp : entry.getModule().getConnectionPoints()) {
                    list.add(cp);
                }
            }
            else if (entry.isConnectionPoint()) {
                names.add(EditorUtils.getConnectionPointDescription(entry.getConnectionPoint()));
                list.add(entry.getConnectionPoint());
            }
        }

        // Example: selecting module A and then another row gives the label "A, ..."; selecting
        // nothing gives an empty label.
        if (names.size() == 0) {
            label = "";
        }
        else if (names.size() > 0) {
            label = names.get(0);
        }

        if (names.size() > 1) {
            label += ", ...";
        }

        interfaces = list;

        updateEnabled();
    }

    protected void updateEnabled() {
        if (!isEditable()) {
            setEnabled(false);
            return;
        }

        // Enabled only when the action is editable and the selection yields at least one
        // connection point, so a selection made only of modules without connection points leaves
        // it disabled.
        boolean anySelected = (interfaces != null && interfaces.size() > 0);

        setEnabled(anySelected);
    }
}
