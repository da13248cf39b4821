/*
 * Builds and runs the Systems tab editor: a table of modules with configurable columns, a button
 * bar, right-click menus and the actions behind them. setModel ties the table model to the
 * ensemble and to validation-message changes. getComponent builds the panel, table and every
 * action once and caches them, and getActions and getMenus call it first so the action fields they
 * read are set. Column descriptors are created with the tool, and getColumns loads each column's
 * visibility and width from project properties and writes later changes back under
 * "systemtable/columns/<id>/<property>". Popup menus are rebuilt on every click, so their filter
 * entries, check marks and version items reflect the current state.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.InsertStreamingAdaptersAction;
import com.torrazo.sopceditor.tools.SopcEditorTool;
import com.torrazo.sopceditor.tools.systemtable.filters.FilterAction;
import com.torrazo.sopceditor.tools.systemtable.filters.ShowConnectedAction;
import com.torrazo.sopceditor.tools.systemtable.filters.ShowFilterDialogAction;
import com.torrazo.sopceditor.tools.systemtable.widgets.BaseAddressDataWrangler;
import com.torrazo.sopceditor.tools.systemtable.widgets.BaseAddressUiWrangler;
import com.torrazo.sopceditor.tools.systemtable.widgets.ConnectionColumnComponent;
import com.torrazo.sopceditor.tools.systemtable.widgets.ConnectionsUiWrangler;
import com.torrazo.sopceditor.tools.systemtable.widgets.DescriptionDataWrangler;
import com.torrazo.sopceditor.tools.systemtable.widgets.EndAddressDataWrangler;
import com.torrazo.sopceditor.tools.systemtable.widgets.EndAddressUiWrangler;
import com.torrazo.sopceditor.tools.systemtable.widgets.InputClockDataWrangler;
import com.torrazo.sopceditor.tools.systemtable.widgets.InputClockUiWrangler;
import com.torrazo.sopceditor.tools.systemtable.widgets.IrqConnectionMatrixModel;
import com.torrazo.sopceditor.tools.systemtable.widgets.ModuleEditingUiWrangler;
import com.torrazo.sopceditor.tools.systemtable.widgets.ModuleEnabledDataWrangler;
import com.torrazo.sopceditor.tools.systemtable.widgets.NameColumnUiWrangler;
import com.torrazo.sopceditor.tools.systemtable.widgets.NameDataWrangler;
import com.torrazo.sopceditor.tools.systemtable.widgets.TagDataWrangler;
import com.torrazo.sopceditor.tools.systemtable.widgets.TagUiWrangler;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.EditorUiUtils;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.SystemTableFilterUtils;
import com.torrazo.sopceditor.util.SystemTableRuleFilter;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.extensions.ICatalogCard2;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.ui.components.MousePopupAdapter;
import com.torrazo.ui.widgets.systemtable.DefaultUiWrangler;
import com.torrazo.ui.widgets.systemtable.ISystemTableFilter;
import com.torrazo.ui.widgets.systemtable.IUiWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;
import com.torrazo.ui.widgets.systemtable.TableColumnInfo;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

/**
 * Editor tool for the module table; the lists of actions and menus it hands to the base class are
 * filled lazily on first request.
 */
public class SystemTableTool extends SopcEditorTool {
    /**
     * Column ids; each also forms part of a project-property path, e.g. "irq" gives
     * "systemtable/columns/irq/visible".
     */
    private static final String NAME_ID = "name";
    private static final String ENABLED_ID = "enabled";
    private static final String IRQ_ID = "irq";
    private static final String ENDADDRESS_ID = "endaddress";
    private static final String BASEADDRESS_ID = "baseaddress";
    private static final String INPUTCLOCK_ID = "inputclock";
    private static final String DESCRIPTION_ID = "description";
    private static final String CONNECTIONS_ID = "connections";
    private static final String TAGS_ID = "tags";

    /**
     * An action that also reports a checked state, which ShowOrHideCheckBoxMenuItem reads each
     * time it asks whether it is selected.
     */
    public interface ToggleAction extends Action {
        public boolean isSelected();
    }


    /**
     * Assigned only inside getComponent and null until then, which is why setModel and
     * updateModuleTableWithCurrentValidationMessages check for null first.
     */
    private SystemTable table;
    private JPanel editorPanel;
    /**
     * Also created in getComponent; setFilter skips the label update while it is still null.
     */
    private JLabel filterLabel;

    private Action showConnectedAction;
    private Action editAction, renameAction, duplicateAction, removeAction;
    private Action lockBaseAddressAction;
    private Action moveToTopAction, moveUpAction, moveDownAction, moveToBottomAction;
    private Action autoAddressAction, autoIrqAction;
    /**
     * Created in getComponent; menus wrap them in fresh ShowOrHideCheckBoxMenuItem objects, so one
     * action can back the header popup and the View menu at once.
     */
    private ToggleAction showConnectionsAction, showArbitrationAction,  showClockSourceAction,
            showDescriptionAction, showTagsAction, showBaseAddressAction, showEndAddressAction, showIrqAction;
    private Action setFilterAction;
    private Action setColorAction;

    private Action expandAllAction;
    private Action collapseAllAction;
    private Action removeDanglingConnectionsAction;

    private ShowAddressMapAction showAddressMapAction;

    private Action insertStreamingAdaptersAction;

    /**
     * Adds a new listener to the model on every call, then re-points an already built table at the
     * model's ensemble and filter.
     */
    @Override
    public void setModel(EnsembleModel model) {
        super.setModel(model);
        model.addChangeListener(
        	new PropertyChangeListener() {
        		@Override
				public void propertyChange(PropertyChangeEvent evt) {
        			// A new ensemble is pushed into the table model so its rows come from the
        			// current system.
        			if(evt.getPropertyName().equals(EnsembleModel.ENSEMBLE)) {
        		        getTable().getSystemTableModel().setEnsemble(getEnsemble());
        			}
        			// Validation messages are copied into the table model whenever the model
        			// reports that they changed.
        			if(evt.getPropertyName().equals(EnsembleModel.VALIDATION_MESSAGES)) {
        				updateModuleTableWithCurrentValidationMessages();
        			}
		    		
        		}
        	});

        // Before the first getComponent there is no table yet, and getComponent applies the
        // ensemble and default filter itself when it builds one.
        if(getTable() != null) {
            getTable().getSystemTableModel().setEnsemble(getEnsemble());

            // The default filter is chosen from the project's properties and is given this tool as
            // its ensemble getter.
            SystemTableRuleFilter filter =  SystemTableFilterUtils.getDefaultFilter(getModel().getProjectProperties());
            filter.setEnsembleGetter(this);
            setFilter(filter);
        }
    }

	/**
	 * Does nothing before the table exists; otherwise casts the model to ModuleTableModel, the
	 * type getComponent installs, and hands it the model's current messages.
	 */
	protected void updateModuleTableWithCurrentValidationMessages() {
		
		SystemTable t = getTable();
		
		if(t == null) return;
		
		ModuleTableModel model = (ModuleTableModel) t.getSystemTableModel();
		model.setValidationMessages(getModel().getValidationMessages());
		
	}

	public SystemTable getTable() {
        return table;
    }

    /**
     * Needs the table to exist, because it dereferences getTable() at once. A non-null filter's
     * name is stored under "systemtable/filter"; a null filter leaves the stored name as it was
     * and shows the label with an empty name.
     */
    public void setFilter(SystemTableRuleFilter filter) {
        getTable().getSystemTableModel().setFilter(filter);

        if(filter != null) {
            getModel().getProjectProperties().setUiProperty("systemtable/filter", filter.getName());
        }

        if(filterLabel != null) {
            String name = filter != null ? filter.getName() : "";
            // The filter name fills the first argument of the resource format string.
            String text = MessageFormat.format(EditorResource.CURRENT_FILTER_FORMAT.toString(), name);
            filterLabel.setText(text);
        }
    }

    /**
     * Builds the panel on the first call and returns the cached panel on every later call.
     * getColumns reads project properties through the editor, so the editor and model must already
     * be set.
     */
    public JComponent getComponent() {

        if(editorPanel == null) {
            // Panel for Systems tab: the table and the buttons below it
            JPanel modulePanel = new JPanel(new BorderLayout());
            ModuleTableModel model = new ModuleTableModel(getEnsemble(), getColumns(), this);

            // The filter goes straight into the model here, so filterLabel stays empty until
            // setFilter is called.
            SystemTableRuleFilter filter =  SystemTableFilterUtils.getDefaultFilter(getModel().getProjectProperties());
            filter.setEnsembleGetter(this);
            model.setFilter(filter);
            // From here on the actions below can be built, since each one receives this table.
            table = new ModuleTable(model);

            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); // Keep column sizes the same, but show the scroll bar

            modulePanel.add(new JScrollPane(table), BorderLayout.CENTER);
            modulePanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

            JPanel buttonPanel = new JPanel(new MigLayout());
            // removeAction gets a button here and is also bound to the Delete key further down.
            removeAction = new RemoveModuleAction(table, this);
            JButton button = new JButton(removeAction);
            button.setName("remove_module_button");
            buttonPanel.add(button);
            showConnectedAction = new ShowConnectedAction(this);

            editAction = new EditModuleAction(table, this);
            JButton editButton = new JButton(editAction);
            editButton.setName("edit_module_button");
            buttonPanel.add(editButton);

            EditorUiUtils.setNarrowMargin(editButton);
            EditorUiUtils.setNarrowMargin(button);

            duplicateAction = new DuplicateModuleAction(table, this);

            // These two wranglers were created with the tool, before any action existed, so
            // editAction can only be attached once it has been built just above.
            nameColumnUiWrangler.setEditAction(editAction);
            moduleEditingUiWrangler.setEditAction(editAction);

            buttonPanel.add(Box.createHorizontalStrut(10));

            moveToTopAction = new MoveToTopAction(table, this);
            JButton moveToTopButton = new JButton(moveToTopAction);
            moveToTopButton.setName("move_to_top_button");
            buttonPanel.add(moveToTopButton);

            moveUpAction = new MoveUpAction(table, this);
            JButton moveUpButton = new JButton(moveUpAction);
            moveUpButton.setName("move_up_button");
            buttonPanel.add(moveUpButton);

            moveDownAction = new MoveDownAction(table, this);
            JButton moveDownButton = new JButton(moveDownAction);
            moveDownButton.setName("move_down_button");
            buttonPanel.add(moveDownButton);

            moveToBottomAction = new MoveToBottomAction(table, this);
            JButton moveToBottomButton = new JButton(moveToBottomAction);
            moveToBottomButton.setName("move_to_bottom_button");
            buttonPanel.add(moveToBottomButton);


            // Clears only the buttons' own text; the actions keep their names, so the same actions
            // still show labels in menus.
            moveUpButton.setText("");
            moveDownButton.setText("");
            moveToTopButton.setText("");
            moveToBottomButton.setText("");

            EditorUiUtils.setNarrowMargin(moveUpButton);
            EditorUiUtils.setNarrowMargin(moveDownButton);
            EditorUiUtils.setNarrowMargin(moveToTopButton);
            EditorUiUtils.setNarrowMargin(moveToBottomButton);

            buttonPanel.add(Box.createHorizontalStrut(10));

            showAddressMapAction = new ShowAddressMapAction(table, this);
            JButton showAddressMapButton = new JButton(showAddressMapAction);

            buttonPanel.add(showAddressMapButton);

            buttonPanel.add(Box.createHorizontalStrut(10));
            setFilterAction = new ShowFilterDialogAction(table, this);
            JButton setFilterButton = new JButton(setFilterAction);
            setFilterButton.setName("set_filter_button");
            buttonPanel.add(setFilterButton);
            filterLabel = new JLabel();
            // MigLayout constraint that puts a 10-pixel gap to the left of the filter label.
            buttonPanel.add(filterLabel, "gapleft 10");

            EditorUiUtils.setNarrowMargin(showAddressMapButton);
            EditorUiUtils.setNarrowMargin(setFilterButton);

            modulePanel.add(buttonPanel, BorderLayout.SOUTH);

            editorPanel = modulePanel;

            // Delete with no modifiers, on key press; the binding uses the table's default input
            // map, so it only fires while the table has focus.
            KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false);
            table.getInputMap().put(delete, "remove_module");
            table.getActionMap().put("remove_module", removeAction);

            lockBaseAddressAction = new LockBaseAddressAction(table, this);
            expandAllAction = new ExpandAllAction(table, this);
            collapseAllAction = new CollapseAllAction(table, this);
            renameAction = new RenameModuleAction(table, this);
            autoAddressAction = new AutoAddressAction(table, this);
            autoIrqAction = new AutoIrqAction(table, this);
            // The connections column backs two toggles: this one shows or hides it, and
            // showArbitrationAction changes what it displays.
            showConnectionsAction = new ShowOrHideTableColumnAction(ActionId.SHOW_CONNECTIONS, connectionsColumn);
            // ShowArbitrationAction's constructor initializes the connections column's UI wrangler
            // with this table and stores its column component.
            showArbitrationAction = new ShowArbitrationAction(table, connectionsColumn);
            showClockSourceAction = new ShowOrHideTableColumnAction(ActionId.SHOW_CLOCK_SOURCE, inputClockColumn);
            showBaseAddressAction = new ShowOrHideTableColumnAction(baseAddressColumn);
            showEndAddressAction = new ShowOrHideTableColumnAction(endAddressColumn);
            showIrqAction = new ShowOrHideTableColumnAction(irqColumn);
            showDescriptionAction = new ShowOrHideTableColumnAction(descriptionColumn);
            showTagsAction = new ShowOrHideTableColumnAction(tagsColumn);
            setColorAction = new SetColorAction(this);
            removeDanglingConnectionsAction = new RemoveDanglingConnectionsAction(this);
            insertStreamingAdaptersAction = new InsertStreamingAdaptersAction(this);

            // The tag data wrangler was created with the tool, before the table existed, so it is
            // given the table here.
            tagDataWrangler.setTable(table);

            // Right-clicking the header offers column show/hide toggles; right-clicking the body
            // opens the module context menu.
            table.getTableHeader().addMouseListener(new MousePopupAdapter() {
                public void showPopup(MouseEvent e) {
                    showHeaderPopupMenu(e);
                }
            });

            table.addMouseListener(new MousePopupAdapter() {
                public void showPopup(MouseEvent e) {
                    showPopupMenu(e);
                }
            });
        }

        return editorPanel;
    }

    /**
     * The menu is rebuilt on each click, and each item asks its action for its checked state, so
     * the check marks match current column visibility.
     */
    protected void showHeaderPopupMenu(MouseEvent e) {
        JPopupMenu menu = new JPopupMenu();

        menu.add(new ShowOrHideCheckBoxMenuItem(showConnectionsAction));
        menu.add(new ShowOrHideCheckBoxMenuItem(showClockSourceAction));
        menu.add(new ShowOrHideCheckBoxMenuItem(showDescriptionAction));
        menu.add(new ShowOrHideCheckBoxMenuItem(showBaseAddressAction));
        menu.add(new ShowOrHideCheckBoxMenuItem(showEndAddressAction));
        menu.add(new ShowOrHideCheckBoxMenuItem(showTagsAction));
        menu.add(new ShowOrHideCheckBoxMenuItem(showIrqAction));

        int x = e.getX();
        int y = e.getY();
        menu.show(e.getComponent(), x, y);
    }

    /**
     * Right-clicking below the last row gives row -1, so currentModule stays null and the
     * component-details and version entries are left out.
     */
    protected void showPopupMenu(MouseEvent e) {

        // Find the module in the row under the mouse
        IModule currentModule = null;
        int row = table.rowAtPoint(e.getPoint());
        if (row >= 0) {
            SystemTableEntry entry = table.getSystemTableModel().getRowEntry(row);
            if (entry != null) {
                currentModule = entry.getModule();
            }
        }

        JPopupMenu menu = new JPopupMenu();

        ISystemTableFilter selectedFilter = getTable().getSystemTableModel().getFilter();

        // The menu always starts with show-connected and then one entry per filter saved in the
        // project.
        menu.add(showConnectedAction);

        // filters
        List<SystemTableRuleFilter> filters = getModel().getProjectProperties().getFilters();
        for(SystemTableRuleFilter filter : filters) {
            JMenuItem item;
            // Only the same instance as the active filter gets a check mark; another object with
            // the same name gets a plain item.
            if(selectedFilter == filter) { // yes, check identity
                item = new JCheckBoxMenuItem(new FilterAction(this, filter));
                item.setSelected(true);
            }
            else {
                item = new JMenuItem(new FilterAction(this, filter));
            }
            menu.add(item);
        }

        menu.addSeparator();
        menu.add(editAction);
        menu.add(renameAction);

        // Component details, if available
        ICatalogCard2 card = EditorUtils.getCatalogCard2(getLibrary(), currentModule);
        if (currentModule != null) {
            JMenu detailsPopup = new JMenu(EditorResource.COMPONENT_DETAILS.toString());
            // Disabled item, so the class information is shown but cannot be clicked.
            JMenuItem item = new JMenuItem(EditorUtils.getElementClassInfo(card));
            item.setEnabled(false);
            detailsPopup.add(item);
            menu.add(detailsPopup);

            // Offer other versions the module can be replaced with, if any
            addModuleUpgradeMenuItems(menu, getLibrary(), card, currentModule);
        }

        menu.addSeparator();
        // Arbitration is offered only here and in the View menu, not in the header popup.
        menu.add(new ShowOrHideCheckBoxMenuItem(showArbitrationAction));

        menu.addSeparator();
        menu.add(lockBaseAddressAction);

        menu.addSeparator();
        menu.add(expandAllAction);
        menu.add(collapseAllAction);

        menu.addSeparator();
        menu.add(setColorAction);

        int x = e.getX();
        int y = e.getY();
        menu.show(e.getComponent(), x, y);
    }

    /**
     * Adds one "replace with version" item for each library class of the module's card name whose
     * version is not the card's own. Example: current version 1.0 with 1.0, 1.1 and 2.0 in the
     * library gives items for 1.1 and 2.0, so downgrades are offered as well as upgrades.
     */
    private void addModuleUpgradeMenuItems(JPopupMenu menu, Conan conan, ICatalogCard2 card,
                                           IModule module) {

        // Without a catalog card there are no versions to offer
        if(card == null) return;

        // Get all card versions
        IVersion currentVersion = card.getVersion();
        List<IElementClass<? extends IModule>> classes =
                EditorLibrary.getAllModuleClassVersions(conan, card.getName());

        // For "_classic" cards, also include the classes of the name without that suffix
        if (card.getName().endsWith("_classic")) {
            // The "$" anchor strips the suffix only at the end, e.g. "uart_classic" becomes
            // "uart", and the classes of that name are added to the candidates.
            String upgradeName = card.getName().replaceAll("_classic$", "");
            List<IElementClass<?extends IModule>> moreClasses = EditorLibrary.getAllModuleClassVersions(conan, upgradeName);
            classes.addAll(moreClasses);
        }

        // Keep every class whose version differs from the current one, older or newer
        List<IElementClass<? extends IModule>> upgradeClasses = new ArrayList<>();
        for(IElementClass<? extends IModule> ec : classes) {
            IVersion v = ec.getVersion();
            // Version.compare returning 0 means the same version, which is excluded; any other
            // result, older or newer, is kept.
            if(Version.compare(currentVersion, v) != 0) {
                upgradeClasses.add(ec);
            }
        }

        // With no other versions no items are added, so the menu gets no empty group.
        if (upgradeClasses.size() == 0) {
            return;
        }

        // Each action captures the module and its own target class; clicking it runs a
        // ReplaceModuleTask through the editor.
        for (final IElementClass<?> c : upgradeClasses) {
            String name = MessageFormat.format(EditorResource.REPLACE_WITH_DIFFERENT_VERSION_FORMAT.toString(),
                    c.getVersion().getShortString());
            Action upgradeAction = new AbstractAction(name) {
                public void actionPerformed(ActionEvent e) {
                    ReplaceModuleTask task = new ReplaceModuleTask(getEditor(), getEnsemble(), module, c);
                    getEditor().runTask(task);
                }
            };

            menu.add(new JMenuItem(upgradeAction));
        }
    }

    /**
     * Check-box item whose selected state is read live from its ToggleAction instead of from the
     * button model, so it stays right even after the column changes elsewhere.
     */
    public static class ShowOrHideCheckBoxMenuItem extends JCheckBoxMenuItem {
        private ToggleAction action;

        public ShowOrHideCheckBoxMenuItem(ToggleAction action) {
            super(action);
            this.action = action;
            // Also sets the button model to match, so the initial state agrees with the overridden
            // getter.
            this.setSelected(this.action.isSelected());
        }

        @Override
        public boolean isSelected() {
            // The field is still null while the superclass constructor runs, so any isSelected
            // call made then returns false.
            if (action == null) {
                return false;
            }
            return action.isSelected();
        }
    }

    /**
     * Toggles a column's visibility. Its menu name is built from the column's display name on
     * every read instead of being stored.
     */
    public static class ShowOrHideTableColumnAction extends AbstractAction implements ToggleAction {

        private TableColumnInfo info;
        public ShowOrHideTableColumnAction(TableColumnInfo info) {
            this.info = info;
        }
        public ShowOrHideTableColumnAction(ActionId id, TableColumnInfo info) {
            super(id.toString());
            this.info = info;
        }
        /**
         * Flips the visibility; the change listener added in getColumns then saves the new value
         * to project properties.
         */
        public void actionPerformed(ActionEvent e) {
            boolean visible = !info.isVisible();
            info.setVisible(visible);
        }

        @Override
        public Object getValue(String key) {
            // Every key but NAME uses the stored values; NAME is always formatted from
            // SHOW_COLUMN_FORMAT and the column's display name, so both constructors give the same
            // visible name.
            if(!key.equals(NAME)) return super.getValue(key);

            String format =  EditorResource.SHOW_COLUMN_FORMAT.toString();
            String name = MessageFormat.format(format, info.getDisplayName());
            return name;
        }

        @Override
        public boolean isSelected() {
            return info.isVisible();
        }
    }

    /**
     * Switches the connections column between plain display and showing each connection's
     * "arbitrationPriority" attribute, and enables itself only while that column is visible.
     */
    private class ShowArbitrationAction extends AbstractAction implements PropertyChangeListener,
            ToggleAction {
        ConnectionColumnComponent component;

        public ShowArbitrationAction(SystemTable table,
                                     TableColumnInfo info) {
            super(EditorResource.SHOW_ARBITRATION.toString());
            info.addChangeListener(this);
            IUiWrangler wrangler = info.getUiWrangler();
            // Initializes the column's UI wrangler here, so the cast below needs that wrangler's
            // column component to be a ConnectionColumnComponent.
            wrangler.initialize(table, info);
            component = (ConnectionColumnComponent) wrangler.getColumnComponent();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String label = EditorResource.SHOW_ARBITRATION.toString();
            String attributeName;
            // Toggles the state: an attribute already shown is cleared with null; otherwise
            // arbitration priority is shown.
            if (component.isDisplayingAttribute()) {
                attributeName = null;
            } else {
                attributeName = "arbitrationPriority";
            }
            component.setDisplayedAttributeName(attributeName);
            // Sets the name back to the fixed label, then repaints so the column redraws with the
            // new attribute at once.
            putValue(NAME, label);
            component.repaint();
        }

        @Override
        public boolean isSelected() {
            return component.isDisplayingAttribute();
        }

        /**
         * Follows the column's "visible" property: hiding connections disables this action and
         * showing them enables it again.
         */
        public void propertyChange(PropertyChangeEvent e) {
            if ("visible".equals(e.getPropertyName())) {
                setEnabled(((TableColumnInfo) e.getSource()).isVisible());
            }
        }
    }

    /**
     * An empty list means the first call: getComponent is run first so the action fields are
     * non-null, and the order of the addAction calls is the order of the list.
     */
    @Override
    public java.util.List<Action> getActions() {
        if (super.getActions().size() == 0) {
            getComponent();
            addAction(removeAction);
            addAction(editAction);
            addAction(showConnectedAction);
            addAction(duplicateAction);
            addAction(lockBaseAddressAction);
            addAction(expandAllAction);
            addAction(collapseAllAction);

            addAction(renameAction);
            addAction(moveToTopAction);
            addAction(moveUpAction);
            addAction(moveDownAction);
            addAction(moveToBottomAction);
            addAction(autoAddressAction);
            addAction(autoIrqAction);

            addAction(removeDanglingConnectionsAction);

            addAction(insertStreamingAdaptersAction);
        }

        return super.getActions();
    }

    /**
     * Same lazy pattern as getActions: the first call builds the Edit, Module, System and View
     * menus from the actions getComponent created, and later calls return them unchanged.
     */
    @Override
    public java.util.List<JMenu> getMenus() {
        if (super.getMenus().size() == 0) {
            getComponent();

            JMenu menu;

            menu = new JMenu(EditorResource.EDIT_MENU_NAME.toString());
            menu.add(removeDanglingConnectionsAction);
            addMenu(menu);


            menu = new JMenu(EditorResource.MODULE_MENU_NAME.toString());
            menu.add(editAction);
            menu.add(renameAction);
            menu.add(duplicateAction);
            menu.add(removeAction);
            menu.add(lockBaseAddressAction);
            menu.addSeparator();
            menu.add(moveToTopAction);
            menu.add(moveUpAction);
            menu.add(moveDownAction);
            menu.add(moveToBottomAction);

            addMenu(menu);

            menu = new JMenu(EditorResource.SYSTEM_MENU_NAME.toString());
            menu.add(autoAddressAction);
            menu.add(autoIrqAction);
            menu.add(insertStreamingAdaptersAction);
            addMenu(menu);

            menu = new JMenu(EditorResource.VIEW_MENU_NAME.toString());
            menu.add(showConnectedAction);
            menu.addSeparator();
            // Each View item is a new check-box wrapper around the same toggle action used by the
            // popups.
            menu.add(new ShowOrHideCheckBoxMenuItem(showConnectionsAction));
            menu.add(new ShowOrHideCheckBoxMenuItem(showArbitrationAction));
            menu.addSeparator();
            menu.add(new ShowOrHideCheckBoxMenuItem(showDescriptionAction));
            menu.add(new ShowOrHideCheckBoxMenuItem(showClockSourceAction));
            menu.add(new ShowOrHideCheckBoxMenuItem(showBaseAddressAction));
            menu.add(new ShowOrHideCheckBoxMenuItem(showEndAddressAction));
            menu.add(new ShowOrHideCheckBoxMenuItem(showTagsAction));
            menu.add(new ShowOrHideCheckBoxMenuItem(showIrqAction));
            menu.addSeparator();
            menu.add(expandAllAction);
            menu.add(collapseAllAction);
            menu.addSeparator();
            menu.add(setColorAction);

            addMenu(menu);
        }
        return super.getMenus();
    }

    /**
     * Created with the tool and given editAction later in getComponent; the description column
     * shares moduleEditingUiWrangler.
     */
    private NameColumnUiWrangler nameColumnUiWrangler = new NameColumnUiWrangler(this);
    private ModuleEditingUiWrangler moduleEditingUiWrangler = new ModuleEditingUiWrangler();


    /**
     * The connections and IRQ columns pass null as their last argument and both use a
     * ConnectionsUiWrangler; the IRQ one adds an IRQ matrix model and the "irqNumber" attribute.
     */
    private TableColumnInfo connectionsColumn = new TableColumnInfo(CONNECTIONS_ID,
            EditorResource.COLUMN_CONNECTIONS.toString(),
            75, true,
            new ConnectionsUiWrangler(this, null, true, null), null);

    private TableColumnInfo descriptionColumn = new TableColumnInfo(DESCRIPTION_ID,
            EditorResource.COLUMN_DESCRIPTION.toString(),
            200, true, moduleEditingUiWrangler, new DescriptionDataWrangler());

    private TableColumnInfo inputClockColumn = new TableColumnInfo(INPUTCLOCK_ID, EditorResource.COLUMN_CLOCK.toString(),
            75, true, new InputClockUiWrangler(), new InputClockDataWrangler(this));

    private TableColumnInfo baseAddressColumn = new TableColumnInfo(BASEADDRESS_ID,
            EditorResource.COLUMN_BASEADDRESS.toString(),
            100, true, new BaseAddressUiWrangler(this), new BaseAddressDataWrangler(this));

    private TableColumnInfo endAddressColumn = new TableColumnInfo(ENDADDRESS_ID,
            EditorResource.COLUMN_ENDADDRESS.toString(),
            100, true, new EndAddressUiWrangler(), new EndAddressDataWrangler());

    private TableColumnInfo irqColumn = new TableColumnInfo(IRQ_ID,
            EditorResource.COLUMN_AVALON_IRQ.toString(),
            75, true, new ConnectionsUiWrangler(this, new IrqConnectionMatrixModel(this),
            false, "irqNumber"), null);

    /**
     * Kept in a field of its own so getComponent can hand it the table once the table exists.
     */
    private TagDataWrangler tagDataWrangler = new TagDataWrangler(this);
    private TableColumnInfo tagsColumn = new TableColumnInfo(TAGS_ID,
            EditorResource.COLUMN_TAGS.toString(), 150,
            true,
            new TagUiWrangler(this),
            tagDataWrangler);

    /**
     * Runs once, from the first getComponent, so each column gets exactly one persistence
     * listener. List order is display order: enabled, connections, name, description, clock, base
     * address, end address, tags, IRQ.
     */
    private List<TableColumnInfo> getColumns() {
        ArrayList<TableColumnInfo> columns = new ArrayList<>();
        TableColumnInfo tci = new TableColumnInfo(ENABLED_ID, EditorResource.COLUMN_ENABLED.toString(),
                38, true, new DefaultUiWrangler(), new ModuleEnabledDataWrangler(this), Boolean.class);
        // Min and max both 38 pin the check-box column to that width.
        tci.setMinWidth(38); 	// fixed width
        tci.setMaxWidth(38);
        columns.add(tci);
        columns.add(connectionsColumn);
        columns.add(new TableColumnInfo(NAME_ID, EditorResource.COLUMN_NAME.toString(), 150,
                true, nameColumnUiWrangler, new NameDataWrangler(this)));

        columns.add(descriptionColumn);
        columns.add(inputClockColumn);
        columns.add(baseAddressColumn);
        columns.add(endAddressColumn);
        columns.add(tagsColumn);
        // The loop below reads "visible" with the column's own setting as the default, so a project
        // with no stored value keeps this column hidden.
        tagsColumn.setVisible(false); // tags off by default
        // Lets the IRQ column shrink to 34 even though it is given 75 like the connections column.
        irqColumn.setMinWidth(34);
        columns.add(irqColumn);

        // Default to the column's own visibility, but override with project properties
        for(final TableColumnInfo info : columns) {
            // Stored visibility wins, and the column's current setting is used when none is
            // stored, e.g. "systemtable/columns/description/visible".
            String path = getColumnUiPropertyPath(info, "visible");
            boolean visible = getEditor().getModel().getProjectProperties().getUiPropertyBoolean(path, info.isVisible());
            info.setVisible(visible);

            path = getColumnUiPropertyPath(info, "preferredWidth");
            // -1 marks "no stored width", leaving the width given at construction in place.
            int width = getEditor().getModel().getProjectProperties().getUiPropertyInt(path, -1);
            if(width != -1) {
                info.setPreferredWidth(width);
            }

            // Listen for changes to attributes so that we can save them
            info.addChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent e) {
                    TableColumnInfo i = (TableColumnInfo) e.getSource();
                    if("visible".equals(e.getPropertyName())){
                        boolean vis = i.isVisible();
                        getEditor().getModel().getProjectProperties().setUiProperty(getColumnUiPropertyPath(i, "visible"),
                                vis);
                    }
                    if("preferredWidth".equals(e.getPropertyName())) {
                        int w = i.getPreferredWidth();
                        getEditor().getModel().getProjectProperties().setUiProperty(getColumnUiPropertyPath(i, "preferredWidth"),
                                w);
                    }
                }
            });
        }

        return columns;
    }

    /**
     * E.g. the base address column and "preferredWidth" give
     * "systemtable/columns/baseaddress/preferredWidth".
     */
    String getColumnUiPropertyPath(TableColumnInfo info, String propertyName) {
        return "systemtable/columns/" + info.getId() + "/" + propertyName;
    }

    /**
     * Table that shows a per-row tooltip with the name and class of the module or connection point
     * under the mouse.
     */
    class ModuleTable extends SystemTable {
        public ModuleTable(SystemTableModel model) {
            super(model);
            // A non-null tooltip registers the table with Swing's tooltip manager, so the
            // overridden getToolTipText below is consulted.
            setToolTipText(" ");
        }

        @Override
        public String getToolTipText() {

            // Locate the row
            Point p = this.getMousePosition();
            // The mouse can be outside the table, in which case the plain tooltip text is used.
            if(p == null) {
                return super.getToolTipText();
            }

            // Row from the y position divided by row height, e.g. y 40 with 16-pixel rows gives
            // row 2; no entry there means no tooltip.
            int row = p.y / getRowHeight();
            SystemTableEntry entry = getSystemTableModel().getRowEntry(row);
            if(entry == null) return null;

            StringBuilder s = new StringBuilder();

            // HTML formatting
            s.append("<html>");

            // Name of the connection point or module
            IConnectionPoint cp = entry.getConnectionPoint();
            // Starts as the connection point and is replaced by the module for module rows, so
            // class details come from whichever element the row shows.
            IElement element = cp;
            if (entry.isConnectionPoint() && cp != null) {
                String name = com.torrazo.sopceditor.util.EditorUtils.getConnectionPointDescription(cp);
                s.append("<b>" + name + "</b>");
            } else {
                IModule module = entry.getModule();
                String name = module.getName();
                s.append("<b>" + name + "</b>");
                element = module;
            }

            String displayName = element.getElementClass().getDisplayName();
            String internalName = element.getElementClass().getName();
            // Example result: "<html><b>cpu</b><br>&nbsp;&nbsp;Display Name [class_name 1.0]".
            s.append("<br>&nbsp;&nbsp;" + displayName +
                    " [" + internalName + " " + element.getElementClass().getVersion().getShortString() +
                    "]");

            return s.toString();
        }

        /**
         * Reads the project's debug-menu flag through EditorUtils.
         */
        private boolean isDebug() {
            ProjectProperties props = SystemTableTool.this.getModel().getProjectProperties();
            boolean debug = EditorUtils.isDebugMenuEnabled(props);
            return debug;
        }

        /**
         * Keeps at most i characters and appends "..." when cut, e.g. ("abcdef", 3) gives
         * "abc...".
         */
        private String truncate(String string, int i) {
            if (string.length() > i) {
                string = string.substring(0, i) + "...";
            }
            return string;
        }
    }
}
