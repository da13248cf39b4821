/*
 * Shows the editor's component library as a Swing tree of catalog cards, with a search field,
 * new/edit/add buttons and right-click menus for sorting and for adding a chosen version of a
 * component. createTree takes the latest module cards from the librarian, drops excluded or
 * filtered ones in getCatalogCards, asks getCategories where each card belongs under the current
 * sort method, hangs a node for it under each such CategoryNode, and sorts the whole tree. Filter
 * edits, sort changes, the hidden-contents toggle, a new library on the model and catalog updates
 * all call libraryChanged. It rebuilds the tree later on the event queue and reopens the
 * categories saved in a project UI property, which ExpandedCategoryListener rewrites on every
 * expand or collapse. For grouping by location, doModuleLibraryByFiles turns card file directories
 * into an AltNode tree, folds away directory levels that hold a single entry and reads back a
 * slash-joined path per card.
 */
package com.torrazo.sopceditor.tools.library;

import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogListener;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.LibraryFilters;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopceditor.tools.SopcEditorTool;
import com.torrazo.sopceditor.tools.library.preferences.LibraryPreferencesUi;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.EditorUiUtils;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.OpenUrlAction;
import com.torrazo.sopclibrary.conan.Catalog;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.extensions.ICatalogCard2;
import com.torrazo.sopcmodel.util.CatalogCard;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.ui.app.IToolPreferencesUi;
import com.torrazo.ui.components.MousePopupAdapter;
import com.torrazo.ui.util.weblauncher.WebBrowserLauncher;
import com.torrazo.utilities.AltConsole;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.altNode.AltNode;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * The Swing parts are built lazily by getComponent; getActions and the rebuild runnable in
 * libraryChanged both call it first, so theTree, treeModel and addAction exist before they are
 * used.
 */
public class ModuleLibraryTool extends SopcEditorTool {

    /**
     * getCategories switches on this value; NAME has no case of its own, so every card gets the
     * empty category and lands directly under the root, giving a flat list sorted by display name.
     */
    private static enum LibrarySort {CATEGORY_PATH, CATEGORY_TOP_LEVEL, LOCATION, NAME}

    /**
     * Replaced in setModel by the name stored under PROPERTY_SORT_METHOD when that name parses.
     */
    private LibrarySort sortMethod = LibrarySort.CATEGORY_PATH;
    private JComponent libraryPanel;
    private JTree theTree;
    /**
     * Created once in getComponent; rebuilds swap only its root, so the JTree keeps the same model
     * and listeners.
     */
    DefaultTreeModel treeModel;


    /**
     * Null until getComponent has run; the double-click handler and getActions rely on it having
     * been created there.
     */
    AddSelectedModuleAction addAction;
    /**
     * When true, getCatalogCards skips both the excluded-class check and the hidden-category
     * check; the filter text still applies.
     */
    boolean showHidden = false;

    /**
     * Matched case-insensitively as a substring of each card's display name; an empty or null
     * value lets every card through.
     */
    private String filterString = "";

    @Override
    public List<Action> getActions() {
        // The action list is filled only on the first call, while it is still empty; getComponent
        // runs first because addAction is only created there, and without it a null action would
        // be registered.
        if (super.getActions().size() == 0) {
            getComponent();
            addAction(addAction);
            addAction(new CreateNewComponentAction(this, false));
        }
        return super.getActions();
    }

    JTree getTree() {
        return theTree;
    }

    @Override
    public JComponent getComponent() {
        // Builds the panel once; every later call returns the same panel.
        if (libraryPanel == null) {
            JPanel panel = new JPanel(new MigLayout("fill,wrap 1"));
            // The tree model must exist before expandCategories, which looks up category nodes
            // through tree.getModel().
            TreeNode root = createTree(getLibrary());
            treeModel = new DefaultTreeModel(root);
            theTree = new JTree(treeModel);
            theTree.setRootVisible(true);
            theTree.setShowsRootHandles(false);
            getTree().setName("module_library");
            // Restores the categories saved in the project UI properties, so this needs a model
            // already set on the tool.
            expandCategories(getTree());
            panel.add(new JScrollPane(getTree()), "growx,growy");
            panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            // The add action is given the tree so it can act on the current selection.
            addAction = new AddSelectedModuleAction(EditorResource.ADD_MODULE.toString(), getTree(), this);

            getTree().addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // Ensure that right-click also selects objects under the cursor
                    if (e.getButton() != MouseEvent.BUTTON3)
                        return;

                    // getClosestPathForLocation picks the nearest row even when the click lands
                    // below the last row, so a right-click in empty space still selects the
                    // closest node before the popup opens.
                    TreePath path = getTree().getClosestPathForLocation(e.getX(), e.getY());
                    if (path == null)
                        return;
                    // Select tree path that was under the cursor
                    getTree().setSelectionPath(path);
                }

                public void mouseClicked(MouseEvent e) {
                    // A double-click on a card node fires the add action as if its button were
                    // pressed, with command "add_module" and only while the action is enabled;
                    // category nodes are ignored.
                    if (e.getClickCount() == 2) {
                        TreePath path = getTree().getClosestPathForLocation(e.getX(), e.getY());
                        if (path == null) return;
                        Object object = path.getLastPathComponent();
                        if (object instanceof CategoryNode) {
                            return;
                        }
                        if (object == null) {
                            return;
                        }
                        int id = ActionEvent.ACTION_PERFORMED;
                        String command = "add_module";
                        ActionEvent ev = new ActionEvent(e.getSource(), id, command);
                        if (addAction.isEnabled()) {
                            addAction.actionPerformed(ev);
                        }
                    }
                }
            });
            // Popup handling is separate from the selection listener above, which has already
            // moved the selection to the clicked row by the time the menu is built.
            getTree().addMouseListener(new MousePopupAdapter() {
                public void showPopup(MouseEvent e) {
                    showPopupMenu(e);
                }
            });

            getTree().setCellRenderer(new LibraryTreeCellRenderer());

            JButton addButton = new JButton(addAction);
            EditorUiUtils.setNarrowMargin(addButton);
            addButton.setName("add_module_button");
            final JTextField filterField = new JTextField();
            filterField.setName("search_field");
            // Insertions and removals alike copy the whole field text into the filter, so each
            // keystroke queues a full tree rebuild.
            filterField.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    saveFilterText(e);
                }

                public void removeUpdate(DocumentEvent e) {
                    saveFilterText(e);
                }

                public void changedUpdate(DocumentEvent e) {
                    saveFilterText(e);
                }

                private void saveFilterText(DocumentEvent e) {
                    try {
                        Document d = e.getDocument();
                        // The range from 0 to the document length is always valid, so the catch
                        // block is left empty.
                        String text = d.getText(0, d.getLength());
                        setFilterString(text);
                    } catch (BadLocationException ex) {
                        // Can't happen
                    }
                }
            });

            filterField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    // Deferred so the select-all runs after the focus event has been handled.
                    EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            filterField.selectAll();
                        }
                    });
                }
            });

            final JLabel label = new JLabel(SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.FIND));
            label.setName("search_label");
            // Clicking the search icon empties the field, which through the document listener
            // clears the filter and rebuilds the tree, then focuses the field, whose focus
            // listener selects all.
            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            filterField.setText("");
                            filterField.requestFocus();
                        }
                    });
                }
            });
            // In the one-column layout, "split 2" keeps the icon and the field on one row, with
            // the field taking the spare width.
            panel.add(label, "split 2,gapleft 0");
            panel.add(filterField, "growx");

            JButton newButton = new JButton(new CreateNewComponentAction(this, true));

            JButton editButton = new JButton(new EditSelectedComponentAction(this, getTree()));

            // "split 4" puts new, edit, an empty growing label and add on one row; the growing
            // label pushes the add button to the right edge.
            panel.add(newButton, "split 4,gaptop 10,left");
            panel.add(editButton, "gaptop 10");
            panel.add(new JLabel(""), "growx");
            panel.add(addButton, "gaptop 10");

            EditorUiUtils.setNarrowMargin(addButton);
            EditorUiUtils.setNarrowMargin(newButton);
            EditorUiUtils.setNarrowMargin(editButton);
            // Single selection gives the add and edit actions exactly one node to act on.
            getTree().getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            // This listener also fires on the expansions made by expandCategories and by the
            // filter, so those are saved as well.
            getTree().addTreeExpansionListener(new ExpandedCategoryListener(getTree()));
            panel.setPreferredSize(new Dimension(200, 400));
            libraryPanel = panel;
        }
        return libraryPanel;
    }

    /**
     * Stores the raw field text and rebuilds; an empty string turns the filter off.
     */
    protected void setFilterString(String text) {
        filterString = text;
        fireFilterChange();

    }


    /**
     * libraryChanged queues the rebuild first, and the expand runnable is queued after it, so the
     * rows it walks are those of the new filtered tree.
     */
    private void fireFilterChange() {
        libraryChanged();
        String text = filterString;
        if (text != null && text.length() > 0) {
            // Expand the tree to reveal matching modules
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    JTree t = getTree();
                    // getRowCount grows as rows open, so the loop reaches the children it has just
                    // revealed and opens every nested category; row 0, the root, is skipped.
                    // Example: root, A and B give 3 rows; expanding A with two children makes 5,
                    // and the loop goes on through them.
                    for (int i = 1; i < t.getRowCount(); i++) {
                        t.expandRow(i);
                    }
                }
            });
        }
    }

    @Override
    public List<JMenu> getMenus() {
        // Builds the tools menu once, on the first call while the list is empty.
        if (super.getMenus().size() == 0) {
            JMenu menu = new JMenu(EditorResource.TOOLS_MENU_NAME.toString());
            menu.add(new OpenUrlAction(getEditor(),
                    ActionId.DOWNLOAD_COMPONENTS,
                    EditorResource.DOWNLOAD_COMPONENTS.toString(),
                    EditorResource.DOWNLOAD_COMPONENTS_URL.toString(),
                    SystemEditorIconFactory.IconType.EMPTY,
                    EditorResource.DOWNLOAD_COMPONENTS_ACCELERATOR,
                    EditorResource.DOWNLOAD_COMPONENTS_MNEMONIC));
            menu.add(new LaunchIpMegaStoreAction(this));
            addMenu(menu);
        }
        return super.getMenus();
    }

    /**
     * Saves the whole set of expanded categories, not just the one event's path, as a comma-joined
     * string under PROPERTY_EXPANDED_CATEGORIES.
     */
    private class ExpandedCategoryListener implements TreeExpansionListener {

        private JTree tree;

        public ExpandedCategoryListener(JTree tree) {
            this.tree = tree;
        }

        public void treeExpanded(TreeExpansionEvent event) {
            saveExpandedPaths();
        }

        public void treeCollapsed(TreeExpansionEvent event) {
            saveExpandedPaths();
        }

        private void saveExpandedPaths() {
            String expandedPaths = "";
            TreeModel model = tree.getModel();
            // createTree always returns a CategoryNode root, even when building fails, so this
            // cast holds.
            CategoryNode root = (CategoryNode) model.getRoot();
            TreePath rootPath = new TreePath(root);
            Enumeration<TreePath> e = tree.getExpandedDescendants(rootPath);
            if (e != null) {
                while (e.hasMoreElements()) {
                    TreePath path = e.nextElement();
                    String category = getCategoryFromPath(path);
                    // A path that is only the root yields an empty category and is left out of the
                    // saved list.
                    if (category.length() > 0) {
                        if (expandedPaths.length() > 0) {
                            expandedPaths += ",";
                        }
                        expandedPaths += category;
                    }
                }
            }
            getModel().getProjectProperties().setUiProperty(
                    PROPERTY_EXPANDED_CATEGORIES,
                    expandedPaths);
        }

        /**
         * Returns a string representation of the category for the given {@link TreePath}.
         * Strips the Root Node element from the path.
         */
        private String getCategoryFromPath(TreePath path) {
            // Only category nodes are given children in createTree, so each component after the
            // root is a CategoryNode. Example: a path Library > Communication > Serial gives
            // "Communication/Serial".
            String category = "";
            for (int i = 1; i < path.getPathCount(); i++) {
                if (category.length() > 0) {
                    category += "/";
                }
                category += ((CategoryNode) path.getPathComponent(i)).getName();
            }
            return category;
        }

    }

    /**
     * Reads the saved list, falling back to the default resource, and opens each entry. Example:
     * "Communication,Communication/Serial" opens Communication, then Serial inside it.
     */
    void expandCategories(JTree tree) {
        ProjectProperties props = getModel().getProjectProperties();
        String value = props.getUiProperty(PROPERTY_EXPANDED_CATEGORIES,
                EditorResource.DEFAULT_EXPANDED_CATEGORIES.toString());
        String[] categories = value.split(",");
        for (String category : Arrays.asList(categories)) {
            expandCategory(tree, category);
        }
    }

    private void expandCategory(JTree tree, String category) {
        // Levels are trimmed, so "Communication / Serial" finds the same nodes as
        // "Communication/Serial".
        String[] levels = category.split("/");
        CategoryNode node = (CategoryNode) tree.getModel().getRoot();
        TreePath path = new TreePath(node);
        for (String level : Arrays.asList(levels)) {
            level = level.trim();
            // The false argument is passed so the lookup is made on the live tree; a null result
            // for any level ends the method with nothing expanded, so saved categories that are
            // not in the current tree are skipped.
            node = node.findOrCreateCategoryNode(level, false);
            if (node != null) {
                path = path.pathByAddingChild(node);
            } else {
                return;
            }
        }
        // A category of "/" splits into no levels and leaves only the root path, which is not
        // expanded here.
        if (path.getPathCount() > 1) {
            tree.expandPath(path);
        }
    }

    @Override
    public void setModel(EnsembleModel model) {
        super.setModel(model);
        try {
            // valueOf throws for a name that is not one of the constants; the catch then keeps the
            // current sort method.
            String sort = model.getProjectProperties().getUiProperty(PROPERTY_SORT_METHOD, LibrarySort.CATEGORY_PATH.name());
            sortMethod = LibrarySort.valueOf(sort);
        } catch (Exception e) {
            // Ignore, use the default sort method
        }
        model.addChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // A new library on the model needs a listener of its own, then a rebuild from its
                // contents.
                if (evt.getPropertyName().equals("library")) {
                    registerCatalogListener();
                    libraryChanged();
                }
            }
        });
        // Registers with the library present now and queues the first rebuild.
        registerCatalogListener();
        libraryChanged();
    }

    private LibrarySort getSortMethod() {
        return sortMethod;
    }

    /**
     * Persists the choice by enum name so setModel can restore it, then rebuilds with the new
     * grouping.
     */
    protected void setSortMethod(LibrarySort method) {
        sortMethod = method;
        getModel().getProjectProperties().setUiProperty(
                PROPERTY_SORT_METHOD,
                method.name());
        libraryChanged();
    }

    protected void registerCatalogListener() {
        // Each call adds a new listener; any card or catalog update queues a rebuild.
        getModel().getLibrary().addCatalogListener(new ICatalogListener() {
            public void entityUpdated(ICatalogCard entity, CatalogChange change) {
                libraryChanged();
            }

            public void catalogUpdated() {
                libraryChanged();
            }
        });
    }

    protected void libraryChanged() {
        // Runs on the event queue, so it is safe to call from catalog callbacks; each call queues
        // its own full rebuild.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                getComponent();
                ILibrarian library = getEditor().getModel().getLibrary();
                TreeNode node = createTree(library);
                // setRoot replaces the whole tree structure, which closes every category, so
                // expandCategories reopens the saved ones right after.
                ModuleLibraryTool.this.treeModel.setRoot(node);
                expandCategories(getTree());
            }
        });

    }

    /**
     * Shows the popup menu for the library tree.
     */
    public void showPopupMenu(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        // The event's component is cast to JTree, so this method expects events from the library
        // tree.
        JTree tree = (JTree) e.getComponent();
        TreePath path = tree.getClosestPathForLocation(x, y);

        if (path == null) return;
        Object object = path.getLastPathComponent();
        // Category rows get the sort menu; the toggle for hidden contents appears only when the
        // debug menu is enabled in the project properties.
        if (object instanceof CategoryNode || object == null) {

            JPopupMenu menu = new JPopupMenu();
            menu.add(new SortMethodAction(LibrarySort.CATEGORY_PATH,
                    EditorResource.SORT_BY_CATEGORY_PATH.toString()));
            menu.add(new SortMethodAction(LibrarySort.CATEGORY_TOP_LEVEL,
                    EditorResource.SORT_BY_CATEGORY_TOP_LEVEL.toString()));
            menu.add(new SortMethodAction(LibrarySort.NAME,
                    EditorResource.SORT_BY_NAME.toString()));
            if (EditorUtils.isDebugMenuEnabled(getModel().getProjectProperties())) {
                menu.addSeparator();
                menu.add(new ShowAllLibraryElementsAction());
            }
            menu.show(e.getComponent(), x, y);
            return;
        }
        {
            // A node whose user object is not a card, such as the error node createTree adds when
            // building fails, gets an empty menu.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) object;

            JPopupMenu menu = new JPopupMenu();
            menu.setName("library_right_click_popup_menu");
            Object userObject = node.getUserObject();
            if (userObject instanceof ICatalogCard) {
                ICatalogCard card = (ICatalogCard) userObject;
                // Create menu title
                String label = MessageFormat.format(EditorResource.ADD_MODULE_MENU_TITLE_FORMAT.toString(),
                        getDescription(card));
                JMenuItem item = new JMenuItem(label);
                item.setEnabled(false);
                menu.add(item);
                // Every matching version gets its own section, split off by separators, built by
                // addCardToMenu.
                List<ICatalogCard> theCards = getMatchingCards(card.getName());
                for (ICatalogCard c : theCards) {
                    menu.addSeparator();
                    addCardToMenu(tree, menu, c);
                }
            }
            menu.show(e.getComponent(), x, y);
        }
    }

    /**
     * Looks up cards both under the name and under the name plus "_classic", sorts them by
     * isClassic, and returns all non-classic cards followed by at most one classic card, the first
     * found. Example: two "uart" cards and two "uart_classic" cards give the two uart cards plus
     * the first classic one.
     */
    private List<ICatalogCard> getMatchingCards(String componentName) {
        List<ICatalogCard> classic = new ArrayList<ICatalogCard>();
        List<ICatalogCard> newfangled = new ArrayList<ICatalogCard>();
        List<ICatalogCard> list1 = EditorLibrary.getAllModuleClassCards(getLibrary(), componentName);
        List<ICatalogCard> list2 = EditorLibrary.getAllModuleClassCards(getLibrary(), componentName + "_classic");
        List<ICatalogCard> all = new ArrayList<ICatalogCard>();
        all.addAll(list1);
        all.addAll(list2);
        for (ICatalogCard card : all) {
            if (isClassic(card)) {
                classic.add(card);
            } else {
                newfangled.add(card);
            }
        }
        List<ICatalogCard> matching = new ArrayList<ICatalogCard>();
        matching.addAll(newfangled);
        if (classic.size() > 0) {
            matching.add(classic.get(0));
        }
        return matching;
    }

    private void addCardToMenu(JTree tree, JPopupMenu menu, ICatalogCard card) {
        String addModuleTitle;
        // Classic cards use their own title format; both formats get the display name and the
        // short version string.
        boolean isClassic = isClassic(card);
        if (isClassic) {
            addModuleTitle = MessageFormat.format(EditorResource.ADD_CLASSIC_MODULE_FORMAT.toString(),
                    getDescription(card),
                    card.getVersion().getShortString());
        } else {
            addModuleTitle = MessageFormat.format(EditorResource.ADD_MODULE_FORMAT.toString(),
                    getDescription(card),
                    card.getVersion().getShortString());
        }
        AddParticularModuleAction action = new AddParticularModuleAction(addModuleTitle, card, this);
        // The add item follows the model's editable state.
        action.setEditable(getModel().isEditable());
        menu.add(action);
        if (card instanceof ICatalogCard2) {
            ICatalogCard2 card2 = (ICatalogCard2) card;
            boolean isUpgradeable = AltString.stringToBoolean(card2.getTag2(ElementUtils.ECommonTags.COMPONENT_UPGRADEABLE.name()));
            boolean isEditable = AltString.stringToBoolean(card2.getTag2(ElementUtils.ECommonTags.COMPONENT_EDITABLE.name()));

            // One item is added when either tag is set; when both are, the upgrade title wins.
            if (isUpgradeable || isEditable) {
                String title;
                if (isUpgradeable) {
                    title = EditorResource.UPGRADE_COMPONENT.toString();
                } else {
                    title = EditorResource.EDIT_COMPONENT.toString();
                }
                JMenuItem item = new JMenuItem(new EditComponentAction(this, title, card2));
                menu.add(item);
            }
        }


        JMenu detailsPopup = new JMenu(EditorResource.COMPONENT_DETAILS.toString());
        // The details submenu starts with a disabled item holding the element class info.
        JMenuItem item = new JMenuItem(EditorUtils.getElementClassInfo(card));
        item.setEnabled(false);
        detailsPopup.add(item);
        ICatalogCard2 card2 = null;
        if (card instanceof ICatalogCard2) {
            card2 = (ICatalogCard2) card;
        }
        if (card2 != null && card2.getCardFile() != null) {
            String filepath = card2.getCardFile();
            File file = new File(filepath);
            // When the card file is an existing file, its parent directory is opened; otherwise
            // the stored path is used as it is.
            if (file.isFile()) {
                file = file.getAbsoluteFile().getParentFile();
            }
            final File dir = file;
            detailsPopup.addSeparator();
            JMenuItem menuItem = new JMenuItem(EditorResource.OPEN_COMPONENT_DIRECTORY.toString(),
                    SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.FOLDER));
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    String url = "file://" + dir.getAbsolutePath();
                    WebBrowserLauncher.openUrl(url);
                }
            });
            detailsPopup.add(menuItem);
        }
        menu.add(detailsPopup);
        // card2 is null here for cards that are not ICatalogCard2.
        EditorUiUtils.addDocumentationLinksToMenu(getEditor(), menu, card2);
    }

    private boolean isClassic(ICatalogCard card) {
        // A name ending in "_classic" counts as classic even without the tag.
        if (card.getName().endsWith("_classic")) {
            return true;
        }
        boolean classic = CatalogCard.getTag2Boolean(card, ElementUtils.ECommonTags.COMPONENT_CLASSIC.toString());
        return classic;
    }


    /**
     * Any Throwable while building, including a librarian that is not a Conan, is printed and kept
     * as a node under the root, so the tree shows the error instead of being left empty; nodes
     * added before the failure stay.
     */
    TreeNode createTree(ILibrarian iLibrarian) {
        CategoryNode root = new CategoryNode(EditorResource.LIBRARY_TITLE.toString());

        try {
            Conan library = (Conan) iLibrarian;
            List<ICatalogCard> list = getCatalogCards(library);

            // The location map is computed on every build, whatever the sort method.
            Map<ICatalogCard, String> cardToLocation = doModuleLibraryByFiles(library, list);

            // For each ModuleClass,
            // 1.) Find the ModuleClass's categories & create any intermediate CategoryNodes, as needed
            // 2.) Create a DefaultMutableTreeNode and add it to each category
            for (ICatalogCard card : list) {
                Collection<String> categories = getCategories(card, cardToLocation);
                for (String category : categories) {
                    // Missing intermediate categories are created here; a card with two categories
                    // gets a separate node under each, since a tree node has only one parent.
                    CategoryNode categoryNode = findCategory(root, category);

                    MutableTreeNode node = createModuleClassNode(card);
                    categoryNode.add(node);
                }
            }
            // Sort the tree
            sortChildren(root);
        } catch (Throwable t) {
            t.printStackTrace();
            DefaultMutableTreeNode n = new DefaultMutableTreeNode(t);
            root.add(n);
        }
        return root;
    }

    /**
     * Starts from the latest module cards; the hidden category names come from a comma list,
     * trimmed, with blank entries dropped.
     */
    public List<ICatalogCard> getCatalogCards(Conan library) {
        List<ICatalogCard> list = new ArrayList<>();
        List<ICatalogCard> all = LibraryUtil.getLatestModuleCards(library);
        String hiddenCategoriesString = LibraryFilters.EXCLUDED_CATEGORIES.toString();
        final List<String> hiddenCategories = new ArrayList<>();
        for (String cat : hiddenCategoriesString.split(",")) {
            cat = cat.trim();
            if (cat.length() > 0) {
                hiddenCategories.add(cat);
            }
        }
        for (ICatalogCard card : all) {
            if (!showHidden && isExcludedElementClass(card)) {
                continue;
            }
            String text = getDescription(card);
            // Both sides are lower-cased, so a filter of "UART" matches "Uart Core".
            if (filterString != null && filterString.length() > 0 && !text.toLowerCase().contains(filterString.toLowerCase())) {
                continue;
            }
            Collection<String> categories = card.getCategories();
            boolean add = true;
            for (String category : categories) {
                // Matching is exact, so a hidden "Deprecated" drops a card in "Deprecated" but not
                // one in "Deprecated/Old".
                if (!showHidden && hiddenCategories.contains(category)) {
                    add = false;
                }
            }
            if (add) {
                list.add(card);
            }
        }
        return list;
    }

    private List<String> getCategories(ICatalogCard card, Map<ICatalogCard, String> cardToLocation) {
        List<String> categories = new ArrayList<>();
        // The categories returned here are slash paths that findCategory turns into nested nodes.
        switch (getSortMethod()) {
            case CATEGORY_PATH:
                categories.addAll(card.getCategories());
                break;
            case CATEGORY_TOP_LEVEL:
                final List<String> cardCats = new ArrayList<>(card.getCategories());
                for (int i = 0; i < cardCats.size(); i++) {
                    String cat = cardCats.get(i);
                    if (cat.contains("/")) {
                        // The regex removes the first slash and everything after it, since the
                        // match starts at the leftmost slash: "Communication/Serial" becomes
                        // "Communication".
                        cat = cat.replaceAll("/.*$", "");
                    }
                    cardCats.set(i, cat);
                }
                // Two categories under one top level give that name once, so the card is listed
                // once under it.
                categories.addAll(new LinkedHashSet<>(cardCats));
                break;
            // Uses the directory-based path from doModuleLibraryByFiles; a card without an entry
            // falls through to the empty category.
            case LOCATION:
                String aCategory = cardToLocation.get(card);
                if (aCategory != null) {
                    categories.add(aCategory);
                }
                break;
            default:
                break;
        }
        // The empty category makes findCategory return the root, so such cards sit directly under
        // it.
        if (categories.size() == 0) {
            categories.add("");
        }
        return categories;
    }

    /**
     * List of module classes which are restricted from adding to the editor.
     */
    final List<String> excludedModuleClasses = Arrays.asList(
            LibraryFilters.EXCLUDED_MODULE_CLASSES.toString().split(","));

    /**
     * List of connection types which are restricted from adding to the editor.
     */
    final List<String> excludedConnectionTypes = Arrays.asList(
            LibraryFilters.EXCLUDED_LIBRARY_CONNECTION_TYPES.toString().split(","));

    /**
     * Created on first use by getTreeNodeComparator and reused for every later sort.
     */
    private Comparator<MutableTreeNode> treeNodeComparator;

    /**
     * Section names are built as the prefix, a space and a name; the code reads them back with
     * getKey() equal to the prefix and getValue() as the directory or component name.
     */
    private static final String DIR = "DIR";
    private static final String PLUGIN = "PLUGIN";

    /**
     * Returns true if the given {@link ICatalogCard} represents a ModuleClass which should not be
     * added to the library.
     */
    private boolean isExcludedElementClass(ICatalogCard card) {
        // If the ModuleClass is in the excluded list, it should be excluded
        if (excludedModuleClasses.contains(card.getName())) {
            return true;
        }
        // Only the exact string "true" marks a card as internal.
        String internal = card.getTag(ECatalogCardTag.INTERNAL_COMPONENT);
        if ("true".equals(internal)) {
            return true;
        }

        // The tag holds a comma list; each entry is trimmed and blank entries are ignored.
        // Example: "a, b" checks "a" and "b", and either one being in the excluded list excludes
        // the card.
        String tagValue = card.getTag(ECatalogCardTag.CONNECTION_TYPES);
        boolean excluded = false;
        if (tagValue != null) {
            String[] values = tagValue.split(",");
            for (String type : values) {
                type = type.trim();
                if (type.length() > 0 && excludedConnectionTypes.contains(type)) {
                    excluded = true;
                }
            }
        }
        return excluded;
    }

    /**
     * An empty category returns the root itself; otherwise the method descends one level per
     * slash-separated name. Example: "Communication/Serial" ends at Serial under Communication.
     */
    private CategoryNode findCategory(CategoryNode root, String category) {
        CategoryNode node = root;
        if (category.length() > 0) {
            String[] path = category.split("/");
            for (String element : path) {
                node = node.findOrCreateCategoryNode(element);
            }
        }
        return node;
    }

    /**
     * Children are copied out, sorted, detached and re-added in order; each category child is then
     * sorted the same way, so the whole tree is ordered.
     */
    private void sortChildren(CategoryNode root) {
        ArrayList<MutableTreeNode> list = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            list.add((MutableTreeNode) root.getChildAt(i));
        }
        Collections.sort(list, getTreeNodeComparator());
        root.removeAllChildren();
        for (MutableTreeNode node : list) {
            root.add(node);
            if (node instanceof CategoryNode) {
                sortChildren((CategoryNode) node);
            }
        }
    }

    /**
     * Card nodes sort before category nodes; within each kind, order is by category name or card
     * display name, ignoring case. Example: cards "adc" and "Bus" come before any category.
     */
    private Comparator<MutableTreeNode> getTreeNodeComparator() {
        if (treeNodeComparator == null) {
            treeNodeComparator = new Comparator<MutableTreeNode>() {
                public int compare(MutableTreeNode o1, MutableTreeNode o2) {
                    if (o1 instanceof CategoryNode && !(o2 instanceof CategoryNode)) {
                        return 1;
                    }
                    if (!(o1 instanceof CategoryNode) && o2 instanceof CategoryNode) {
                        return -1;
                    }
                    String name1;
                    if (o1 instanceof CategoryNode) {
                        name1 = ((CategoryNode) o1).getName();
                    } else {
                        Object userObject = ((DefaultMutableTreeNode) o1).getUserObject();
                        name1 = getDescription((ICatalogCard) userObject);
                    }
                    String name2;
                    if (o2 instanceof CategoryNode) {
                        name2 = ((CategoryNode) o2).getName();
                    } else {
                        Object userObject = ((DefaultMutableTreeNode) o2).getUserObject();
                        name2 = getDescription((ICatalogCard) userObject);
                    }
                    return name1.compareToIgnoreCase(name2);
                }
            };
        }
        return treeNodeComparator;
    }

    /**
     * Returns the display name for the given {@link ICatalogCard}.
     *
     * @param card The {@link ICatalogCard} of interest.
     * @return The display name String.
     */
    protected static String getDescription(ICatalogCard card) {
        // This one name is used for filtering, sorting and menu titles, so they all agree.
        String description = EditorUtils.getDisplayName(card);
        return description;
    }

    private MutableTreeNode createModuleClassNode(ICatalogCard card) {
        // A fresh node per call, since one card can appear under several categories.
        return new DefaultMutableTreeNode(card);
    }

    /**
     * Property used to save and restore the set of expanded categories in the library.
     * The value of the property contains a comma-delimited list of category paths, where each path
     * consits of a slash-delimited list of category names.  e.g:
     * <code>
     * Communication,Communication/Serial
     * </code>
     */
    public static final String PROPERTY_EXPANDED_CATEGORIES = "library/expandedCategories";


    /**
     * Holds a LibrarySort constant's name; setModel reads it back with valueOf.
     */
    public static final String PROPERTY_SORT_METHOD = "library/sortMethod";

    public IToolPreferencesUi getPreferencesUi() {
        return new LibraryPreferencesUi(this);
    }

    private class SortMethodAction extends AbstractAction {

        /**
         * The sort method this menu item applies when chosen.
         */
        private LibrarySort method;

        public SortMethodAction(LibrarySort sortMethod, String label) {
            putValue(Action.NAME, label);
            method = sortMethod;
        }

        public void actionPerformed(ActionEvent e) {
            setSortMethod(method);
        }
    }

    private class ShowAllLibraryElementsAction extends AbstractAction {

        public ShowAllLibraryElementsAction() {
            String name;
            // The label is fixed from the current state when the popup is built, and the popup is
            // rebuilt on every right-click, so it always offers the opposite of the current state.
            if (showHidden) {
                name = EditorResource.HIDE_HIDDEN_LIBRARY_CONTENTS.toString();
            } else {
                name = EditorResource.SHOW_HIDDEN_LIBRARY_CONTENTS.toString();
            }
            putValue(Action.NAME, name);
        }

        public void actionPerformed(ActionEvent e) {
            // Flips the flag first; the rebuild it queues then reads the new value in
            // getCatalogCards.
            showHidden = !showHidden;
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    libraryChanged();
                }
            });
        }
    }

    /**
     * Returns, for each card, its category path derived from the directory of its card file. A
     * card without a file is placed under "in-memory/" plus its name, and a non-empty path-info
     * description is put in front of the directory as an extra top level.
     */
    private static Map<ICatalogCard, String> doModuleLibraryByFiles(Conan conan, List<ICatalogCard> cards) {
        AltNode catalogA = new AltNode("library");    // Everything goes under a section called "library"
        int cardCount = cards.size();
        for (int cardIndex = 0; cardIndex < cardCount; cardIndex++) {
            ICatalogCard card = cards.get(cardIndex);
            Catalog.CardInfo ci = conan.getCardInfo(card);
            String path = ci.getCardFile();
            if (path == null) {
                path = "in-memory/" + card.getName();
            }
            String dir = AltFile.getParent(path);
            Conan.PathInfo pi = ci.getPathInfo();
            String reason = null;
            if (pi != null) {
                reason = pi.getDescription();
            }
            if (reason != null && reason.length() > 0) {
                dir = reason + "/" + dir;
            }
            String displayName = card.getDisplayName();
            String name = card.getName();
            String version = Version.toString(card.getVersion());

            // Each directory part becomes a nested DIR section, and the card a PLUGIN section at
            // the bottom holding its path, display name, version and its index in the cards list.
            String[] dirParts = AltFile.quellTrailingSlash(dir).split("/");
            AltNode node = catalogA;
            for (String dirPart : dirParts) {
                AltNode dirNode = node.getSection(DIR + " " + dirPart);
                node = dirNode;
            }
            // Now create the Component itself
            node = node.getSection(PLUGIN + " " + name);
            node.setValue("Path", path);
            node.setValue("DisplayName", displayName);
            node.setValue("Version", version);
            node.setValue("CardIndex", cardIndex);
        }
        // Reducing first means the category paths worked out next are based on the folded tree.
        // Example: files in ip/a/x1, ip/a/x2 and ip/b/y give a for x1 and x2, and the empty path
        // for y.
        reduceAltNode(catalogA);
        // Fix up CategoryPaths:
        figgerPluginCategoryPaths(catalogA, "");

        // get the PLUGIN nodes, which have categories in them
        List<AltNode> pluginNodes = getPluginNodes(catalogA, null);
        Map<ICatalogCard, String> result = new HashMap<ICatalogCard, String>();
        for (AltNode p : pluginNodes) {
            // CardIndex is the position in the cards list, which ties each plugin node back to its
            // card.
            int cardIndex = p.getValueInt("CardIndex");
            String categoryPath = p.getValue("CategoryPath");
            ICatalogCard card = cards.get(cardIndex);

            String already = result.get(card);
            // A card seen a second time is logged at debug level 4, and the later path replaces
            // the earlier one.
            if (already != null) {
                AltConsole.dprintf(4, "adding %s=>%s again?", card.getName(), already);
            }
            result.put(card, categoryPath);

        }
        return result;
    }

    /**
     * Collects PLUGIN nodes depth-first into one list, created on the first call; any other child
     * is searched, and a PLUGIN node's own children are not visited.
     */
    private static List<AltNode> getPluginNodes(AltNode catalogA, List<AltNode> pluginNodes) {
        if (pluginNodes == null) pluginNodes = new ArrayList<AltNode>();
        List<AltNode> children = catalogA.getChildren();
        for (AltNode child : children) {
            String key = child.getKey();
            if (PLUGIN.equals(key)) {
                pluginNodes.add(child);
            } else {
                getPluginNodes(child, pluginNodes);
            }
        }
        return pluginNodes;
    }

    /*
     * Using the current CategoryPath, set the category path for any plugin nodes we find (we also add that node's value
     * to the category path.  If done correctly, we should end up with a CategoryPath on all the PLUGIN nodes.
     */
    private static void figgerPluginCategoryPaths(AltNode a, String pathSoFar) {
        // PLUGIN nodes get the path of the DIR sections above them, joined with "/"; the top call
        // passes "", so plugins left at the top get the empty path and land under the root. Other
        // keys are not searched.
        List<AltNode> children = a.getChildren();
        for (AltNode child : children) {
            String key = child.getKey();
            if (PLUGIN.equals(key)) {
                child.setValue("CategoryPath", pathSoFar);
            } else if (DIR.equals(key)) {
                String pathNext = pathSoFar;
                String value = child.getValue();
                if (pathNext.length() > 0) {
                    pathNext += "/";
                }
                pathNext += value;
                figgerPluginCategoryPaths(child, pathNext);
            }
        }
    }

    private static boolean leaveAsIs(AltNode a) {
        // Directory names starting with "-" are kept as their own level and are neither folded nor
        // searched below.
        String dir = a.getValue();
        boolean result = false;
        if (dir.startsWith("-")) {
            result = true;
        }
        return result;
    }

    // Node has a directory key. The child DIR sections are reduced first. If there's a single chile section,
    // we hoist its chillun up to our level and delete the middle man.
    // Otherwise, any chile section with a single chile is replaced by that chile.
    private static void reduceAltNode(AltNode a) {
        if (leaveAsIs(a)) {
            return;
        }
        List<AltNode> chillun = a.getChildren();
        List<AltNode> chileSections = new ArrayList<>();
        for (AltNode child : chillun) {
            if (leaveAsIs(child)) continue;
            final int kind = child.getKind();
            String key = child.getKey();
            // Only DIR sections are reduced and counted; PLUGIN entries and other keys
            // stay where they are. Children are reduced before this level decides, so the
            // reduction works bottom-up.
            if (kind == AltNode.KIND_SECTION && DIR.equals(key)) {
                // The reduced child is counted even if its own contents changed while it was
                // reduced.
                reduceAltNode(child);
                // note we get here with the node being reduced already
                chileSections.add(child);
            }
        }
        int chileSectionCount = chileSections.size();
        // With one DIR section at this level, its children move up beside any PLUGIN nodes already
        // here. Example: library holding only DIR ip, which holds DIR a and PLUGIN y, becomes
        // library holding DIR a and PLUGIN y.
        if (chileSectionCount == 1) {
            AltNode section = chileSections.get(0);
            a.removeChild(section);
            List<AltNode> granchillun = section.getChildren();
            for (AltNode grandChild : granchillun) {
                a.addChild(grandChild);
            }
        } else {
            // With zero or several sections, each one holding exactly one child is swapped for
            // that child. Example: DIR b holding only PLUGIN y becomes PLUGIN y at this level.
            for (AltNode section : chileSections) {
                int granChileCount = section.getChildCount();
                if (granChileCount == 1) {
                    AltNode grandChild = section.getChild(0);
                    a.removeChild(section);
                    a.addChild(grandChild);
                }
            }
        }
    }
}
