/*
 * Builds and shows a modal dialog that gives each editor tool's preferences UI its own page. A
 * category list on the left chooses which card of a CardLayout settings panel is visible, and a
 * message list below it gathers the messages each preferences UI reports. startEditor builds the
 * widgets and wires the list listeners, then calls populateSettings to fill the list and the
 * cards, then blocks in the modal dialog until Finish is pressed or the window is closed. Reports
 * are stored in messageMap and rebuilt on the event thread by repopulateMessages, in list order.
 * Finishing hides and disposes the dialog, saves the project UI properties and notifies UIs that
 * need cleanup.
 */
package com.torrazo.sopceditor.tools;

import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.widgets.MessageListCellRenderer;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.IToolPreferencesUi;
import com.torrazo.ui.quartus.QuartusHelpUtils;
import com.torrazo.ui.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The helper methods read widget fields that only startEditor assigns, so getListModel and
 * updateSettingsPanel need startEditor to have created the list and the cards first.
 */
class AppPropertiesEditor {

    /**
     * Supplies the tools whose preferences are shown, the model whose project properties are
     * saved, and the parent for the dialog.
     */
    IEditor<EnsembleModel> editor;

    private JList list;
    private JList messageList;
    private DefaultListModel messageListModel;
    private CardLayout cards;
    private JPanel settingsPanel;
    /**
     * Assigned in startEditor and read by the finish listener to hide and dispose the window.
     */
    JDialog dialog;

    public AppPropertiesEditor(IEditor<EnsembleModel> editor) {
        this.editor = editor;
    }

    public void startEditor() {
        // Create list model
        DefaultListModel listModel = new DefaultListModel();

        // Create outer panel
        JPanel panel = new JPanel(new BorderLayout());

        // Create "categories" list
        list = new JList(listModel);
        list.setName("tool_list");
        // Shows a preferences UI by getName() rather than by toString(); any other value renders
        // unchanged.
        list.setCellRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList l, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                if (value instanceof IToolPreferencesUi) {
                    value = ((IToolPreferencesUi) value).getName();
                }
                return super.getListCellRendererComponent(l, value, index, isSelected, cellHasFocus);
            }

        });
        // Single selection, because only one settings card can be visible at a time.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane listPanel = new JScrollPane(list);
        String listTitle = EditorResource.SOPC_BUILDER_SETUP_CATEGORIES.toString();
        listPanel.setBorder(BorderFactory.createTitledBorder(listTitle));
        panel.add(listPanel, BorderLayout.WEST);

        // Create "settings" panel
        cards = new CardLayout();
        // Cards are keyed by each preferences UI's getName(), and updateSettingsPanel shows a card
        // by that same key.
        settingsPanel = new JPanel(cards);
        panel.add(settingsPanel, BorderLayout.CENTER);

        // Create navigation panel
        JPanel navPanel = new JPanel();
        FlowLayout navLayout = new FlowLayout();
        navLayout.setAlignment(FlowLayout.RIGHT);
        navPanel.setLayout(navLayout);

        messageListModel = new DefaultListModel();

        // Create message panel
        messageList = new JList(messageListModel);
        messageList.setName("message_list");
        // Three rows stay visible, and the scroll pane handles longer message lists.
        messageList.setVisibleRowCount(3);
        messageList.setCellRenderer(new MessageListCellRenderer());
        JScrollPane messagePane = new JScrollPane(messageList);

        // Add the button
        JButton finishButton = new JButton(EditorResource.MW_FINISH.toString());
        navPanel.add(finishButton);

        // Make the bottom panel
        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(messagePane, BorderLayout.CENTER);
        bottomPanel.add(navPanel, BorderLayout.SOUTH);
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2));

        // Add it to main panel
        panel.add(bottomPanel, BorderLayout.SOUTH);

        // Any add, remove or change in the category list schedules updateSelectedIndex. This is
        // how the first category gets selected while populateSettings adds its elements.
        list.getModel().addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                updateSelectedIndex();
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                updateSelectedIndex();
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                updateSelectedIndex();
            }
        });
        // A selection change swaps in the card for the newly chosen category.
        list.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateSettingsPanel();
            }
        });

        // Initialize with settings
        populateSettings();
        // The listeners are attached before populateSettings so that its additions trigger the
        // deferred selection. When this call runs, that selection may not be set yet, and then the
        // deferred selection event shows the card later.
        updateSettingsPanel();

        // Create dialog
        dialog = UiUtils.createDialog(editor, EditorResource.SOPC_BUILDER_SETUP_TITLE.toString(), true);
        dialog.getContentPane().add(panel);
        // Closing the window does nothing by itself, so the window listener below can run the same
        // finish steps as the button.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        // Add quit behavior to the button
        final ActionListener finishListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Hide the dialog
                dialog.setVisible(false);
                // The modal setVisible(true) at the end of startEditor returns once the dialog is
                // hidden.
                dialog.dispose();

                ProjectProperties props = editor.getModel().getProjectProperties();
                // Preferences are written to the relative path as given, then also saved in the
                // legacy form.
                props.saveUiProperties(".sopc_builder/preferences.xml");
                props.saveLegacyUiProperties();

                // Inform UI widgets that editing is finished
                DefaultListModel models = getListModel();
                // Every category element is checked, but only those implementing
                // IToolPreferencesUiWithCleanup receive editingFinished().
                for (int i = 0; i < models.getSize(); i++) {
                    Object element = models.getElementAt(i);
                    if (element instanceof IToolPreferencesUiWithCleanup) {
                        IToolPreferencesUiWithCleanup postProcessor = (IToolPreferencesUiWithCleanup) element;
                        postProcessor.editingFinished();
                    }
                }
            }

        };

        // Hook up finish
        finishButton.addActionListener(finishListener);

        // Intercept the window closing event also
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Passing null works because the finish listener never reads its event.
                finishListener.actionPerformed(null);
            }
        });

        // Makes Enter trigger Finish. getRootPane resolves here because the button is already
        // inside the dialog's content pane.
        finishButton.getRootPane().setDefaultButton(finishButton);

        // Binds F1 on the panel to the help topic key, looked up under the project's Quartus root
        // directory.
        QuartusHelpUtils.addF1HelpToComponent(panel, (editor.getModel()).getProjectProperties().getQuartusRootdir(),
                "sopc_db_options");

        // Present dialog
        dialog.pack();
        // Records the packed size as the preferred size.
        dialog.setPreferredSize(dialog.getPreferredSize());
        UiUtils.centerDialog(editor, dialog);

        // Because the dialog is modal, this call blocks until the finish steps hide it.
        dialog.setModal(true);
        dialog.setVisible(true);
    }

    /**
     * Holds the latest messages reported by each preferences UI. A new report replaces that UI's
     * previous list rather than adding to it. Reports may come from other threads, so the map is
     * synchronized.
     */
    Map<IToolPreferencesUi, List<LogRecord>> messageMap =
        Collections.synchronizedMap(new HashMap<IToolPreferencesUi, List<LogRecord>>());

    /**
     * Gathers the non-null preferences UIs of all tools and gives each a reporter. It sorts them,
     * then adds each one to the category list and, under its name, as a card. The list model must
     * exist first, so this runs only from startEditor.
     */
    private void populateSettings() {
        // Load preferences
        final List<IToolPreferencesUi> allPrefs = new ArrayList<IToolPreferencesUi>();
        for (IEditorTool<EnsembleModel> tool : editor.getTools()) {
            final IToolPreferencesUi prefs = tool.getPreferencesUi();
            if (prefs != null) {
                allPrefs.add(prefs);
                // The reporter captures its own prefs, so each report replaces only that UI's
                // entry in messageMap.
                final IToolPreferencesUi.IMessageReporter reporter = new IToolPreferencesUi.IMessageReporter() {

                    @Override
                    public void setMessages(List<LogRecord> messages) {
                        messageMap.put(prefs, messages);
                        // The map update happens on the caller's thread. The Swing list is rebuilt
                        // later on the event thread.
                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                repopulateMessages();
                            }

                        });
                    }
                };
                prefs.setMessageReporter(reporter);
            }
        }

        // Move debug properties to the end of the list
        Collections.sort(allPrefs, new Comparator<IToolPreferencesUi>() {
            // The debug label is read once, when the comparator is created.
            String debug = EditorResource.DEBUG_TOOL_PREFERENCES_LABEL.toString();

            @Override
            public int compare(IToolPreferencesUi o1, IToolPreferencesUi o2) {
                final String n1 = o1.getName();
                final String n2 = o2.getName();
                if (n1.equals(n2)) {
                    return 0;
                } else if (n1.equals(debug)) {
                    return 1;
                } else if (n2.equals(debug)) {
                    return -1;
                } else {
                    return n1.compareToIgnoreCase(n2);
                }
            }

        });

        // Add the sorted preferences to the UI
        for (IToolPreferencesUi prefs : allPrefs) {
            // Add to the list
            getListModel().addElement(prefs);

            // Add to the settings panel
            JComponent comp = prefs.getComponent();
            settingsPanel.add(comp, prefs.getName());
        }
    }

    /**
     * Rebuilds the message list from scratch by walking the categories in displayed order, so
     * messages are grouped by category order rather than by arrival. UIs that have not reported
     * are skipped. It touches Swing models, which is why reporters call it through invokeLater.
     */
    void repopulateMessages() {
        List<LogRecord> allMessages = new ArrayList<LogRecord>();
        for (int i = 0; i < getListModel().size(); i++) {
            IToolPreferencesUi prefs = (IToolPreferencesUi) getListModel().getElementAt(i);
            List<LogRecord> messages = messageMap.get(prefs);
            if (messages != null) {
                allMessages.addAll(messages);
            }
        }

        // Insert new messages
        messageListModel.clear();
        for (LogRecord message : allMessages) {
            messageListModel.addElement(message);
        }
    }

    JList getList() {
        return list;
    }

    DefaultListModel getListModel() {
        // The cast holds because startEditor creates the list over a DefaultListModel.
        return (DefaultListModel) getList().getModel();
    }

    /**
     * Deferred so that it runs after the model change that triggered it has finished. Example:
     * size 3 with no selection gives index 0. If the list is empty or an item is already selected,
     * the current index is passed back unchanged.
     */
    void updateSelectedIndex() {
        // Ensure an item is selected whenever the list is not empty
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                int size = getListModel().getSize();
                int index = getList().getSelectedIndex();
                if ((size > 0) && (index < 0)) {
                    index = 0;
                }
                getList().setSelectedIndex(index);
            }

        });
    }

    /**
     * Does nothing while nothing is selected. Otherwise it titles the panel from the selected name
     * and shows the card keyed by that name.
     */
    void updateSettingsPanel() {
        // Now, set the panel
        int selection = getList().getSelectedIndex();
        if (selection >= 0) {
            IToolPreferencesUi prefs = (IToolPreferencesUi) getListModel().getElementAt(selection);
            String format = EditorResource.SOPC_BUILDER_SETTINGS_FORMAT.toString();
            // Fills the resource pattern with the selected preferences name.
            String title = MessageFormat.format(format, prefs.getName());
            settingsPanel.setBorder(BorderFactory.createTitledBorder(title));
            cards.show(settingsPanel, prefs.getName());
        }
    }
}
