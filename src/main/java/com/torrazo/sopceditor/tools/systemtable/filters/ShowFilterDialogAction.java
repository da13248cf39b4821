/*
 * Shows and drives a dialog where the user picks, creates, renames and deletes rule filters for
 * the system table, and edits each filter's match-any and match-all rule lists. The dialog is
 * built on first use and kept in a field until its window is closed. The action's current filter
 * is the shared state: setFilter installs it on the tool, and updateFilterEditor then pushes it
 * into the name field, the button states and both rule table models. Adding and removing filters
 * and rules goes through undoable edits handed to the owning tool, while a rename changes the
 * filter directly.
 */
package com.torrazo.sopceditor.tools.systemtable.filters;

import com.torrazo.sopceditor.actions.AddFilterEdit;
import com.torrazo.sopceditor.actions.AddFilterRuleEdit;
import com.torrazo.sopceditor.actions.RemoveFilterEdit;
import com.torrazo.sopceditor.actions.RemoveFilterRuleEdit;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.systemtable.ModuleTableModel;
import com.torrazo.sopceditor.tools.systemtable.SystemTableAction;
import com.torrazo.sopceditor.tools.systemtable.SystemTableTool;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.FilterRule;
import com.torrazo.sopceditor.util.IEnsembleGetter;
import com.torrazo.sopceditor.util.SystemTableRuleFilter;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.missing.MissingConnection;
import com.torrazo.ui.app.IUndoableEditExecutor;
import com.torrazo.ui.app.UndoableCommandEdit;
import com.torrazo.ui.components.columntable.ColumnTable;
import com.torrazo.ui.components.columntable.ColumnTableModel;
import com.torrazo.ui.components.columntable.TableColumnInfo;
import com.torrazo.ui.quartus.QuartusHelpUtils;
import com.torrazo.ui.util.UiUtils;
import com.torrazo.ui.widgets.systemtable.ISystemTableFilter;
import com.torrazo.ui.widgets.systemtable.SystemTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * This action displays the 'Filter System Table' dialog
 */
public class ShowFilterDialogAction extends SystemTableAction implements IUndoableEditExecutor, IEnsembleGetter {
    /** The filter dialog (if it is visible). */
    private JDialog filterDialog;

    /** Data model for the filter list combo box. */
    private DefaultComboBoxModel model;

    /** The filter name field. */
    private JTextField filterNameField;

    /** The filter currently being edited. */
    private SystemTableRuleFilter filter;
    /** Handles the 'match any' table in the filter editor. */
    private ColumnTableModel<SystemTableRuleFilter, FilterRule> anyTableModel;
    /** Handles the 'match all' table in the filter editor. */
    private ColumnTableModel<SystemTableRuleFilter, FilterRule> allTableModel;
    /** 'Add match any rule' button. */
    private JButton addAnyRuleButton;
    /** 'Add match all rule' button. */
    private JButton addAllRuleButton;
    /** 'Remove Filter' button. */
    private JButton removeFilterButton;
    /** 'Remove match any rule' button. */
    JButton removeAnyRuleButton;
    /** 'Remove match all rule' button. */
    JButton removeAllRuleButton;

    /** identifier for the 'What' column in either the 'Match Any' or 'Match All' tables. */
    private static String WHAT_ID = "what";

    /** identifier for the 'How' column in either the 'Match Any' or 'Match All' tables. */
    private static String HOW_ID = "how";

    /** identifier for the 'Value' column in either the 'Match Any' or 'Match All' tables. */
    private static String VALUE_ID = "value";

    /**
     * @param table where to show system table.
     * @param tool  owning tool
     */
    public ShowFilterDialogAction(final SystemTable table, final SystemTableTool tool) {
        // Label and action id come from the editor resources, and the table and tool are kept by
        // the superclass for getTable and getTool.
        super(EditorResource.FILTER_TABLE.toString(), ActionId.FILTER_TABLE, table, tool);
        setAcceleratorKey(EditorResource.FILTER_TABLE_ACCELERATOR);
        setMnemonic(EditorResource.FILTER_TABLE_MNEMONIC);
    }

    /**
     * @return the module table model.
     */
    ModuleTableModel getModuleTableModel() {
        // The cast assumes the table was given a ModuleTableModel; any other system table model
        // type raises ClassCastException here.
        return (ModuleTableModel) getTable().getSystemTableModel();
    }

    /**
     * @return the current ensemble model.
     */
    EnsembleModel getModel() {
        return getTool().getModel();
    }

    /**
     * @return the underlying QSYS Ensemble model.
     */
    @Override
    public Ensemble getEnsemble() {
        // This action is passed to the wranglers built in createDialog, so this is the ensemble
        // they receive through IEnsembleGetter.
        return getModel().getEnsemble();
    }

    @Override
    public void executeUndoableEdit(final UndoableCommandEdit edit) {
        // Every filter and rule edit in the dialog funnels through here, so the tool alone decides
        // how the edit is run and recorded for undo.
        getTool().executeUndoableEdit(edit);
    }

    /** Connection types that we disallow. */
    private static final List<String> excludedTypes = Arrays.asList("conduit", MissingConnection.MISSING_CONNECTION_TYPE);

    /**
     * @param library the component library
     * @return A sorted list of the allowed connection types. These are obtained from the library data model, filtering out certain types.
     */
    private List<String> getConnectionTypes(final Conan library) {
        // The map is keyed by display name, so its values give the internal type names that the
        // list is built from.
        final Map<String, String> displayToInternalMap = EditorLibrary.getConnectionTypes(library);
        final List<String> list = new ArrayList<String>();

        // Start with the internal connection type names.
        list.addAll(displayToInternalMap.values());

        // Strip out stuff we don't want.
        for (final String excluded : excludedTypes) {
            // List.remove(Object) drops the first equal entry and does nothing when the excluded
            // type is absent from the library.
            list.remove(excluded);
        }
        // Sort.
        Collections.sort(list);
        // Natural String order, so the value column offers the types alphabetically and
        // case-sensitively.
        return list;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Called before the dialog is shown or brought back.
        removeEditor();
        // A dialog that is still open is reused; windowClosing clears this field, so the next
        // invocation builds a fresh one.
        if (filterDialog == null) {
            filterDialog = createDialog();
        }
        filterDialog.setVisible(true);
    }

    /**
     * @return the 'edit filter' dialog.
     */
    private JDialog createDialog() {
        // One column grid: each component gets its own row unless a constraint splits the row.
        final JPanel panel = new JPanel(new MigLayout("fill,wrap 1"));

        // Step 1: the list of filters and the filter buttons.
        this.model = new DefaultComboBoxModel();
        final JComboBox filterCombo = new JComboBox(this.model);
        filterCombo.setName("filter_list");
        // Without this renderer the combo would show each filter's toString; rule filters are
        // shown by their name, and any other value falls through to the default rendering.
        filterCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(final JList list, Object value, final int index, final boolean isSelected,
                final boolean cellHasFocus) {

                if (value instanceof SystemTableRuleFilter) {
                    SystemTableRuleFilter filterValue = (SystemTableRuleFilter) value;
                    value = filterValue.getName();
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        // The combo is filled before selecting, since selecting an item the model does not hold
        // would not match any listed entry.
        updateFilters();
        // The table's active filter becomes the initial selection. Only a SystemTableRuleFilter
        // can be edited here, so another ISystemTableFilter leaves this.filter as it was. At this
        // point the name field, buttons and table models are still null, so the updateFilterEditor
        // run by setFilter skips them.
        final ISystemTableFilter currentFilter = getTable().getSystemTableModel().getFilter();
        filterCombo.setSelectedItem(currentFilter);
        if (currentFilter instanceof SystemTableRuleFilter) {
            setFilter((SystemTableRuleFilter) currentFilter);
        }
        // Registered after the initial setSelectedItem, so that first selection does not go
        // through this listener.
        filterCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final Object o = filterCombo.getSelectedItem();
                if (o instanceof SystemTableRuleFilter) {
                    SystemTableRuleFilter filterValue = (SystemTableRuleFilter) o;
                    setFilter(filterValue);
                }
            }
        });
        // split 5 puts this label, the combo, a growing spacer and the two filter buttons on one
        // row. sizegroup 1 gives this label the same width as the filter name label below, so the
        // two rows line up.
        panel.add(new JLabel(EditorResource.FILTER_LIST_LABEL.toString()), "split 5, sizegroup 1");
        panel.add(filterCombo, "");
        // The empty label takes the spare width, pushing the create and remove buttons to the
        // right end of the row.
        panel.add(new JLabel(""), "growx");
        final JButton newFilterButton = new JButton(EditorResource.CREATE_FILTER.toString());
        newFilterButton.setName("add_filter");
        newFilterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Names are taken from the project's filter list, so a new name never repeats an
                // existing filter's name.
                final ProjectProperties props = getModel().getProjectProperties();

                // Figure out the new name for this filter.
                List<String> names = new ArrayList<String>();
                for (final SystemTableRuleFilter f : props.getFilters()) {
                    names.add(f.getName());
                }
                String name = EditorResource.CUSTOM_FILTER_NAME.toString();
                int i = 1;

                // Tries the bare base name first, then the base name with " 1", " 2" and so on.
                // For example, if the base name and the base name plus " 1" are both taken, the
                // loop runs twice and ends on the base name plus " 2".
                while (names.contains(name)) {
                    name = EditorResource.CUSTOM_FILTER_NAME.toString() + " " + i;
                    i++;
                }

                final SystemTableRuleFilter f = new SystemTableRuleFilter(name);
                AddFilterEdit edit = new AddFilterEdit(props, f);
                // Order matters: the edit adds the filter to the project properties, setFilter
                // makes it the active and edited filter, and updateFilters then rebuilds the combo
                // and selects it.
                executeUndoableEdit(edit);
                setFilter(f);
                updateFilters();
            }
        });
        this.removeFilterButton = new JButton(EditorResource.REMOVE_FILTER.toString());
        this.removeFilterButton.setName("remove_filter");
        this.removeFilterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Non-editable filters cannot be removed; the button is also disabled for them by
                // updateFilterEditor.
                if (!getFilter().isEditable()) {
                    return;
                }
                ProjectProperties props = getModel().getProjectProperties();
                RemoveFilterEdit edit = new RemoveFilterEdit(props, getFilter());
                executeUndoableEdit(edit);
                final List<SystemTableRuleFilter> filters = props.getFilters();
                // The first remaining filter becomes current. If no filters remain, the current
                // filter is left unchanged and the combo is still rebuilt.
                if (filters.size() > 0) {
                    setFilter(props.getFilters().get(0));
                }
                updateFilters();
            }
        });
        panel.add(newFilterButton);
        panel.add(this.removeFilterButton);

        // Step 2: the filter name editor.
        final JLabel filterNameLabel = new JLabel(EditorResource.FILTER_NAME_LABEL.toString());
        this.filterNameField = new JTextField();
        this.filterNameField.setName("filter_name");
        // The name is saved both on Enter and when the field loses focus, so leaving the field by
        // clicking elsewhere also keeps the typed name.
        this.filterNameField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                saveFilterName();
            }
        });
        this.filterNameField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                saveFilterName();
            }
        });
        panel.add(filterNameLabel, "gaptop 15, split 2, sizegroup 1");
        panel.add(this.filterNameField, "gaptop 15, growx, wrap");

        // Step 3: the 'Match ANY' rule table editor.
        panel.add(new JLabel(EditorResource.FILTER_MATCH_ANY_LABEL.toString()), "wrap, gaptop 10");

        // The table model.
        final SystemTableRuleFilter f = new SystemTableRuleFilter("");
        // f is a placeholder with an empty name, used only so the table model is built with a
        // filter. updateFilterEditor later replaces it with the current filter through setModel.
        final List<TableColumnInfo<SystemTableRuleFilter, FilterRule>> anyInfos =
            new ArrayList<TableColumnInfo<SystemTableRuleFilter, FilterRule>>();
        // What and How cells edit through enum combos over FilterRule.What and FilterRule.How. The
        // value cell is given the allowed connection types from the library; the numbers 50, 30
        // and 100 are the column widths passed to TableColumnInfo.
        anyInfos.add(new TableColumnInfo<SystemTableRuleFilter, FilterRule>(WHAT_ID, EditorResource.FILTER_WHAT_COLUMN.toString(), 50,
            true, new EnumComboUiWrangler(FilterRule.What.class), new FilterWhatDataWrangler(this)));
        anyInfos.add(new TableColumnInfo<SystemTableRuleFilter, FilterRule>(HOW_ID, EditorResource.FILTER_HOW_COLUMN.toString(), 30,
            true, new EnumComboUiWrangler(FilterRule.How.class), new FilterHowDataWrangler(this)));
        anyInfos.add(new TableColumnInfo<SystemTableRuleFilter, FilterRule>(VALUE_ID, EditorResource.FILTER_VALUE_COLUMN.toString(),
            100, true, new FilterValueUiWrangler(this, getConnectionTypes(getModel().getLibrary())), new FilterValueDataWrangler(this)));
        // Rows are the shown filter's any rules. The listener is held in a field so the same
        // instance that was added to a filter is the one removed from it.
        this.anyTableModel = new ColumnTableModel<SystemTableRuleFilter, FilterRule>(f, anyInfos) {

            /** Listens for changes in the filter and rebuilds the table. */
            private ISystemTableFilter.IFilterChangeListener listener = new ISystemTableFilter.IFilterChangeListener() {
                @Override
                public void filterChanged() {
                    rebuildTablePlease();
                }

            };

            @Override
            protected List<FilterRule> createTableEntries() {
                final List<FilterRule> list = new ArrayList<FilterRule>();
                // Inside this anonymous class getModel resolves to ColumnTableModel's own model,
                // the shown filter, not to the action's EnsembleModel getter.
                final SystemTableRuleFilter shownFilter = getModel();
                if (shownFilter != null) {
                    // The rules are copied into a new list; a null filter, as set on window close,
                    // yields an empty table.
                    list.addAll(shownFilter.getAnyRules());
                }
                return list;
            }

            @Override
            protected void removeModelChangeListeners() {
                final SystemTableRuleFilter m = getModel();
                if (m != null) {
                    m.removeFilterChangeListener(this.listener);
                }
            }

            @Override
            protected void registerModelChangeListeners() {
                final SystemTableRuleFilter m = getModel();
                if (m != null) {
                    m.addFilterChangeListener(this.listener);
                }
            }
        };
        final ColumnTable<SystemTableRuleFilter, FilterRule> anyTable =
            new ColumnTable<SystemTableRuleFilter, FilterRule>(this.anyTableModel);
        anyTable.setEmptyTableMessage(EditorResource.FILTER_TABLE_NO_RULES.toString());
        anyTable.setName("match_any_table");
        panel.add(new JScrollPane(anyTable), "growx, width 400, height 150");

        // Buttons to add and remove 'match any' rules.
        this.addAnyRuleButton = new JButton(EditorResource.FILTER_ADD_RULE.toString());
        this.addAnyRuleButton.setName("add_match_any_rule");
        this.addAnyRuleButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // A new rule starts as TAG IS with the first tag not yet used by this filter. The
                // edit goes to getFilter, the same filter that updateFilterEditor binds to both
                // tables.
                final FilterRule rule = new FilterRule(FilterRule.What.TAG, FilterRule.How.IS, getNewTagRuleValue());
                final AddFilterRuleEdit edit = new AddFilterRuleEdit(getFilter(), AddFilterRuleEdit.FilterSet.ANY, rule);
                executeUndoableEdit(edit);
            }
        });
        this.removeAnyRuleButton = new JButton(EditorResource.FILTER_REMOVE_RULE.toString());
        this.removeAnyRuleButton.setName("remove_match_any_rule");
        // Remove is enabled only when at least one row is selected and the filter shown by the
        // table exists and is editable.
        anyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent e) {
                final ColumnTableModel<SystemTableRuleFilter, FilterRule> ctm = anyTable.getColumnTableModel();
                final SystemTableRuleFilter f = ctm != null ? ctm.getModel() : null;
                final boolean editable = f != null && f.isEditable();
                final List<FilterRule> selected = anyTable.getSelectedEntries();
                final boolean enableRemove = selected.size() > 0;
                ShowFilterDialogAction.this.removeAnyRuleButton.setEnabled(enableRemove && editable);
            }
        });
        this.removeAnyRuleButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final List<FilterRule> selected = anyTable.getSelectedEntries();
                // An empty selection creates no edit.
                if (selected.size() > 0) {
                    final RemoveFilterRuleEdit edit = new RemoveFilterRuleEdit(getFilter(), AddFilterRuleEdit.FilterSet.ANY, selected);
                    executeUndoableEdit(edit);
                }
            }
        });
        panel.add(this.addAnyRuleButton, "split 2");
        panel.add(this.removeAnyRuleButton);

        // Step 4: the 'Match ALL' rule table editor.
        panel.add(new JLabel(EditorResource.FILTER_MATCH_ALL_LABEL.toString()), "wrap, gaptop 10");

        // The table model.
        final SystemTableRuleFilter f2 = new SystemTableRuleFilter("");
        final List<TableColumnInfo<SystemTableRuleFilter, FilterRule>> allInfos =
            new ArrayList<TableColumnInfo<SystemTableRuleFilter, FilterRule>>();
        // Same three columns as the match-any table, but with their own wrangler instances.
        allInfos.add(new TableColumnInfo<SystemTableRuleFilter, FilterRule>(WHAT_ID, EditorResource.FILTER_WHAT_COLUMN.toString(), 50,
            true, new EnumComboUiWrangler(FilterRule.What.class), new FilterWhatDataWrangler(this)));
        allInfos.add(new TableColumnInfo<SystemTableRuleFilter, FilterRule>(HOW_ID, EditorResource.FILTER_HOW_COLUMN.toString(), 30,
            true, new EnumComboUiWrangler(FilterRule.How.class), new FilterHowDataWrangler(this)));
        allInfos.add(new TableColumnInfo<SystemTableRuleFilter, FilterRule>(VALUE_ID, EditorResource.FILTER_VALUE_COLUMN.toString(),
            100, true, new FilterValueUiWrangler(this, getConnectionTypes(getModel().getLibrary())), new FilterValueDataWrangler(
                this)));
        // Mirrors the match-any model, but its rows come from the filter's all rules.
        this.allTableModel = new ColumnTableModel<SystemTableRuleFilter, FilterRule>(f2, allInfos) {

            /** Listens for changes in the filter and rebuilds the table. */
            private ISystemTableFilter.IFilterChangeListener listener = new ISystemTableFilter.IFilterChangeListener() {
                @Override
                public void filterChanged() {
                    rebuildTablePlease();
                }

            };

            @Override
            protected List<FilterRule> createTableEntries() {
                final List<FilterRule> list = new ArrayList<FilterRule>();
                // As above, getModel here is the shown filter, and null gives an empty table.
                final SystemTableRuleFilter shownFilter = getModel();
                if (shownFilter != null) {
                    list.addAll(shownFilter.getAllRules());
                }
                return list;
            }

            @Override
            protected void removeModelChangeListeners() {
                final SystemTableRuleFilter m = getModel();
                if (m != null) {
                    m.removeFilterChangeListener(this.listener);
                }
            }

            @Override
            protected void registerModelChangeListeners() {
                final SystemTableRuleFilter m = getModel();
                if (m != null) {
                    m.addFilterChangeListener(this.listener);
                }
            }
        };
        final ColumnTable<SystemTableRuleFilter, FilterRule> allTable =
            new ColumnTable<SystemTableRuleFilter, FilterRule>(this.allTableModel);
        allTable.setEmptyTableMessage(EditorResource.FILTER_TABLE_NO_RULES.toString());
        allTable.setName("match_all_table");
        panel.add(new JScrollPane(allTable), "growx, width 400, height 150");

        // Buttons to add and remove 'match all' rules.
        this.addAllRuleButton = new JButton(EditorResource.FILTER_ADD_RULE.toString());
        this.addAllRuleButton.setName("add_match_all_rule");
        this.addAllRuleButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final FilterRule rule = new FilterRule(FilterRule.What.TAG, FilterRule.How.IS, getNewTagRuleValue());
                // Same starting TAG IS rule as the match-any button, but added to the ALL set of
                // the current filter.
                final AddFilterRuleEdit edit = new AddFilterRuleEdit(getFilter(), AddFilterRuleEdit.FilterSet.ALL, rule);
                executeUndoableEdit(edit);
            }
        });
        this.removeAllRuleButton = new JButton(EditorResource.FILTER_REMOVE_RULE.toString());
        this.removeAllRuleButton.setName("remove_match_all_rule");
        // Same enabling rule as for the match-any remove button: a selection in this table and an
        // editable shown filter.
        allTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent e) {
                final ColumnTableModel<SystemTableRuleFilter, FilterRule> ctm = allTable.getColumnTableModel();
                final SystemTableRuleFilter f = ctm != null ? ctm.getModel() : null;
                final boolean editable = f != null && f.isEditable();
                final List<FilterRule> selected = allTable.getSelectedEntries();
                final boolean enableRemove = selected.size() > 0;
                ShowFilterDialogAction.this.removeAllRuleButton.setEnabled(enableRemove && editable);
            }
        });
        this.removeAllRuleButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final List<FilterRule> selected = allTable.getSelectedEntries();
                // The selected rules are removed from the ALL set of the current filter in a
                // single edit.
                final RemoveFilterRuleEdit edit = new RemoveFilterRuleEdit(getFilter(), AddFilterRuleEdit.FilterSet.ALL, selected);
                executeUndoableEdit(edit);
            }
        });
        panel.add(this.addAllRuleButton, "split 2");
        panel.add(this.removeAllRuleButton);

        // Set the initial button states.
        updateFilterEditor();

        final JDialog dialog =
            UiUtils.createDialog(getTool().getEditor(), EditorResource.FILTER_TABLE_DIALOG_TITLE.toString(), false);
        dialog.getContentPane().add(panel);
        // Pressing F1 in the panel opens the help topic "sopc_db_filter" found under the project's
        // Quartus root directory.
        QuartusHelpUtils.addF1HelpToComponent(panel, getModel().getProjectProperties().getQuartusRootdir(), "sopc_db_filter");

        // Packing first gives the dialog its size, which the placement next to the editor uses.
        dialog.pack();
        UiUtils.placeDialogOnRight(getTool().getEditor(), dialog);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                // Clearing the table models lets them stop showing the current filter. Nulling the
                // dialog field makes actionPerformed build a new dialog on the next use.
                ShowFilterDialogAction.this.anyTableModel.setModel(null);
                ShowFilterDialogAction.this.allTableModel.setModel(null);
                ShowFilterDialogAction.this.filterDialog = null;
            }
        });
        // The closed window is disposed rather than hidden, matching the field being dropped
        // above.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        return dialog;
    }

    /**
     * @return the default starting value for newly added tag rules.
     */
    protected String getNewTagRuleValue() {
        // Start with all the ensemble's unique tags.
        final List<String> tags = EditorUtils.getTags(getEnsemble());

        // Step through all the rules, removing any used tags listed with IS or IS_NOT.
        final SystemTableRuleFilter f = getFilter();
        // Rules from both the match-all and the match-any sets are checked.
        final List<FilterRule> rules = new ArrayList<FilterRule>();
        rules.addAll(f.getAllRules());
        rules.addAll(f.getAnyRules());
        for (final FilterRule rule : rules) {
            // Only TAG rules with IS or IS_NOT use up a tag; other How values leave it available.
            // For example, with tags [a, b, c] and rules TAG IS a and TAG IS_NOT c, the result is
            // b.
            if (rule.getWhat() == FilterRule.What.TAG
                && (rule.getHow() == FilterRule.How.IS || rule.getHow() == FilterRule.How.IS_NOT)) {
                // List.remove(Object) removes one matching entry and ignores values that are not
                // ensemble tags.
                tags.remove(rule.getValue());
            }
        }

        // Now return the first of the available unused tags. If no unused
        // tags remain, return the default
        if (tags.size() > 0) {
            // The first unused tag in the order getTags returned; when every tag is used, or there
            // are none, the resource default tag is used.
            return tags.get(0);
        } else {
            return EditorResource.FILTER_DEFAULT_TAG.toString();
        }
    }

    /**
     * Saves the filter name.
     */
    protected void saveFilterName() {
        // Surrounding spaces are trimmed, and a blank name is ignored, so the filter keeps its old
        // name.
        final String name = this.filterNameField.getText().trim();
        if (name.length() == 0) {
            return;
        }
        setFilterName(name);
    }

    /**
     * Update the filter name.
     * @param name new name for this filter
     */
    protected void setFilterName(final String name) {
        // Renames of non-editable filters are ignored without notice.
        if (this.filter.isEditable()) {
            // The rename goes straight to the filter rather than through an undoable edit. The
            // filter is installed again, so the label and the saved active filter name follow it.
            this.filter.setName(name);
            ((SystemTableTool) getTool()).setFilter(this.filter);
        }
    }

    /**
     * Update the list of active filters.
     */
    protected void updateFilters() {
        // The current filter is remembered because removeAllElements clears the combo's selection;
        // it is selected again once the project's filters are back in the model.
        Object selected = getFilter();
        this.model.removeAllElements();
        final List<SystemTableRuleFilter> list = getModel().getProjectProperties().getFilters();
        for (final SystemTableRuleFilter f : list) {
            this.model.addElement(f);
        }
        this.model.setSelectedItem(selected);
    }

    /**
     *
     * @param filter the filter we should work with.
     */
    protected void setFilter(final SystemTableRuleFilter filter) {
        ((SystemTableTool) getTool()).setFilter(filter);
        // The field must be set before updateFilterEditor, which reads it to fill the name field,
        // set the buttons and rebind both tables.
        this.filter = filter;
        updateFilterEditor();
    }

    /**
     * @return the current filter (and the one being edited).
     */
    protected SystemTableRuleFilter getFilter() {
        return this.filter;
    }

    /**
     * Reflect the current filter edit state properly in the editor.
     */
    private void updateFilterEditor() {
        // Are we editable?
        final boolean editable = this.filter != null && this.filter.isEditable();

        // Filter name.
        if (this.filterNameField != null) {
            this.filterNameField.setText(this.filter == null ? "" : this.filter.getName());
            this.filterNameField.setEditable(editable);
        }

        // Filter Add/Remove buttons.
        if (this.removeFilterButton != null) {
            this.removeFilterButton.setEnabled(editable);
        }
        if (this.addAllRuleButton != null) {
            this.addAllRuleButton.setEnabled(editable);
        }
        if (this.removeAllRuleButton != null) {
            // Both remove-rule buttons start disabled whenever the filter changes; the table
            // selection listeners enable them again once rows are selected.
            this.removeAllRuleButton.setEnabled(false);
        }
        if (this.addAnyRuleButton != null) {
            this.addAnyRuleButton.setEnabled(editable);
        }
        if (this.removeAnyRuleButton != null) {
            this.removeAnyRuleButton.setEnabled(false);
        }

        // The current table model.
        if (this.anyTableModel != null) {
            // Both tables show the same current filter, and a null filter gives them empty tables.
            this.anyTableModel.setModel(this.filter);
        }
        if (this.allTableModel != null) {
            this.allTableModel.setModel(this.filter);
        }
    }

    /**
     * Does nothing: the widget states come only from the current filter's isEditable in
     * updateFilterEditor.
     */
    @Override
    public void setEditable(boolean editable) {
    }
}
