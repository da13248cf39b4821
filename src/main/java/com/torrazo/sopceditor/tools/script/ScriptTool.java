package com.torrazo.sopceditor.tools.script;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopceditor.app.ActionWithId;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tcl.RunTclScriptTask;
import com.torrazo.sopceditor.tcl.SaveTclScriptTask;
import com.torrazo.sopceditor.tools.SopcEditorTool;
import com.torrazo.sopceditor.util.EditorFileUtils;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IToolPreferencesUi;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;
import com.torrazo.ui.util.UiUtils;
import com.torrazo.utilities.AltString;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import net.miginfocom.swing.MigLayout;

public class ScriptTool extends SopcEditorTool {

    private Action runTclScriptAction;
    private Action saveTclScriptAction;

    @Override
    public void initialize(IEditor<EnsembleModel> editor) {
        super.initialize(editor);
        runTclScriptAction = new PromptAndRunTclScriptAction();
        saveTclScriptAction = new SaveAsTclScriptAction();
    }

    @Override
    public void setModel(EnsembleModel model) {
        super.setModel(model);
        // The debug-menu listener is attached to one ProjectProperties instance. When the model
        // swaps in new properties, it must be attached again or visibility stops following the
        // setting.
        model.addChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("projectProperties")) //$NON-NLS-1$
                    registerListener();
            }
        });
        registerListener();
        updateScriptMenuVisible();
    }

    protected void registerListener() {
        ProjectProperties properties = getModel().getProjectProperties();
        properties.addChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the debug-menu flag affects this tool's menu. Other property changes are
                // ignored.
                if (evt.getPropertyName().equals("uiProperties.debug/showDebugMenu")) { //$NON-NLS-1$
                    updateScriptMenuVisible();
                }
            }
        });
    }

    @Override
    public IToolPreferencesUi getPreferencesUi() {

        // Without the debug menu there are no script preferences to show.
        if (!EditorUtils.isDebugMenuEnabled(getModel().getProjectProperties()))
            return null;

        return new ScriptPreferences();
    }

    @Override
    public List<JMenu> getMenus() {
        // Builds the Script menu once. Later calls return the menus already added.
        if (super.getMenus().size() == 0) {
            JMenu scriptMenu = createScriptMenu();
            addMenu(scriptMenu);
            // Hidden unless the debug menu is enabled. updateScriptMenuVisible keeps this in step
            // when the flag changes.
            scriptMenu.setVisible(EditorUtils.isDebugMenuEnabled(getModel().getProjectProperties()));
        }
        return super.getMenus();
    }

    private JMenu createScriptMenu() {
        // We have to wait for the editor to really show up. Then we can associate
        // a menu listener with the Script menu that will rebuild the menu items
        // when the menu is opened
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Find the Script menu to attach a menu listener
                JMenu scriptMenu = null;
                JMenuBar menuBar = getEditor().getComponent().getRootPane().getJMenuBar();
                for (int i = 0; i < menuBar.getMenuCount(); i++) {
                    JMenu menu = menuBar.getMenu(i);
                    if (menu.getText().equals(EditorResource.SCRIPT_MENU_NAME.toString())) {
                        scriptMenu = menu;
                        break;
                    }
                }

                final JMenu theMenu = scriptMenu;
                if (theMenu != null) {
                    theMenu.addMenuListener(new MenuListener() {
                        @Override
                        public void menuSelected(MenuEvent e) {
                            // Runs each time the menu opens, so scripts added to the directory
                            // appear without restarting. The modification-time check keeps this
                            // cheap when nothing changed.
                            rebuildScriptMenu(theMenu);
                        }

                        @Override
                        public void menuDeselected(MenuEvent e) {
                        }

                        @Override
                        public void menuCanceled(MenuEvent e) {
                        }
                    });

                }
            }
        });

        JMenu menu = new JMenu(EditorResource.SCRIPT_MENU_NAME.toString());

        rebuildScriptMenu(menu);

        return menu;
    }

    /**
     * Modification time of the script directory at the last rebuild. It is shared by every menu
     * passed to rebuildScriptMenu.
     */
    private long scriptDirLastModified = -1;

    void rebuildScriptMenu(JMenu menu) {

        // Determine the script directory. Use the user value if it exists, or
        // the default value otherwise.
        String path = getModel().getProjectProperties().getScriptDir();
        // A null or empty user setting falls back to the default script directory.
        if (path == null || path.length() == 0)
            path = getModel().getProjectProperties().getDefaultScriptDir();
        final File scriptDir = new File(path);
        // Rebuild only when the directory's modification time changes. The -1 start value forces
        // the first build. A missing directory reports 0, so it is built once and then skipped
        // until it appears.
        if (scriptDir.lastModified() == scriptDirLastModified)
            return; // it hasn't changed
        scriptDirLastModified = scriptDir.lastModified();

        menu.removeAll();

        // Add the One Off items to the top of the menu
        menu.add(runTclScriptAction);
        menu.add(saveTclScriptAction);
        menu.addSeparator();

        // Add a menu item for every .tcl script file in the script directory.
        File[] files = scriptDir.listFiles(new FileFilter() {
            public boolean accept(File f) {
                String suffix = EditorFileUtils.getSuffix(f.getName()).toLowerCase();
                return suffix.equals(EditorResource.TCL_FILE_SUFFIX.toString());
            }
        });

        // listFiles returns null when the path does not exist, is not a directory, or cannot be
        // read. An empty array means no matching files. Both cases show one disabled item naming
        // the path.
        if (files == null || files.length == 0) {
            // If the scriptDir is empty, or the scriptDir doesn't exist then
            // warn the user.
            String format = EditorResource.NO_SCRIPTS_IN_SCRIPT_DIR_FORMAT.toString();
            String label = MessageFormat.format(format, path);
            JMenuItem item = new JMenuItem(label);
            item.setEnabled(false);
            menu.add(item);
        } else {
            // Add a menu item for each *.tcl file found in the script dir.
            for (File file : files) {
                // Make a title out of the file name
                String text = file.getName();
                // Drop the ".tcl" suffix in any letter case. For example, "make_sopc_system.TCL"
                // becomes "make_sopc_system", then "make sopc system", then "Make Sopc System".
                text = text.replaceAll("(?i).tcl$", ""); //$NON-NLS-1$ //$NON-NLS-2$
                text = text.replaceAll("_", " "); //$NON-NLS-1$ //$NON-NLS-2$
                text = makeTitleCase(text);
                RunTclScriptAction action = new RunTclScriptAction(text, file.getAbsolutePath());
                JMenuItem item = new JMenuItem(action);
                menu.add(item);
            }
        }
    }

    private String makeTitleCase(String text) {
        // "SOPC" should stay all capital letters
        // "sopc" should be capitalized - "Sopc"
        // all other words should be capitalized on the first letter.
        // So, "foo bar" -> "Foo Bar"
        String[] words = text.split(" +"); //$NON-NLS-1$
        for (int i = 0; i < words.length; i++) {
            if (words[i].length() == 0)
                continue;
            // Only the first character is upper-cased and the rest of the word is kept. So "SOPC"
            // stays "SOPC" and "sopc" becomes "Sopc". It is quoted, so a "$" or "\" stays as it is.
            words[i] = words[i].replaceFirst("^.", //$NON-NLS-1$
                Matcher.quoteReplacement(words[i].substring(0, 1).toUpperCase()));
        }
        text = AltString.join(words, " "); //$NON-NLS-1$
        return text;
    }

    /**
     * Update the visible state of the script menu(s) to reflect the current debug menu settings.
     */
    void updateScriptMenuVisible() {
        // Note that some menu creation happens asynchronously in
        // createScriptMenu(). If this runs too soon, then the script menu
        // hasn't been created yet, therefore no menu will get hidden.
        boolean enable = EditorUtils.isDebugMenuEnabled(getModel().getProjectProperties());
        List<String> debugMenuNames = new ArrayList<String>();
        debugMenuNames.add(EditorResource.SCRIPT_MENU_NAME.toString());
        JMenuBar menuBar = getEditor().getComponent().getRootPane().getJMenuBar();
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenu menu = menuBar.getMenu(i);
            if (debugMenuNames.contains(menu.getText()))
                menu.setVisible(enable);
        }

    }

    /*
     * =========================================================
     * ACTIONS
     * =========================================================
     */

    private class PromptAndRunTclScriptAction extends ActionWithId {
        /**
         * Create an action that prompts for a Tcl script and runs it.
         */
        public PromptAndRunTclScriptAction() {
            // No ActionId is given, so this action is identified only by its text and key
            // bindings.
            super(EditorResource.DEBUG_RUN_TCL_SCRIPT.toString(), (ActionId) null);
            setAcceleratorKey(EditorResource.DEBUG_RUN_TCL_SCRIPT_ACCELERATOR);
            setMnemonic(EditorResource.DEBUG_RUN_TCL_SCRIPT_MNEMONIC);
        }

        @SuppressWarnings("synthetic-access")
        public void actionPerformed(ActionEvent e) {
            File scriptFile = null;
            final JFileChooser chooser = new JFileChooser(
                    getModel().getProjectProperties().getProjectDirectory());
            int result = chooser.showOpenDialog(UiUtils.getWindow(getEditor().getComponent()));
            // Cancel or an error leaves scriptFile null, so nothing runs.
            if (result == JFileChooser.APPROVE_OPTION)
                scriptFile = chooser.getSelectedFile();

            if (scriptFile != null) {
                RunTclScriptTask task = new RunTclScriptTask(
                        getEditor(), scriptFile.getAbsolutePath());
                getEditor().runTask(task);
            }
        }
    }

    private class RunTclScriptAction extends ActionWithId {

        private String path;

        /**
         * Create a runTclScriptAction
         * 
         * @param text
         *            the text of the menu item
         * @param script
         *            the full path of the script to run
         */
        public RunTclScriptAction(String text, String script) {
            super(text, (ActionId) null);
            path = script;
        }

        @SuppressWarnings("synthetic-access")
        public void actionPerformed(ActionEvent e) {
            File scriptFile = new File(path);
            // The file may have been removed since the menu was built. In that case the click does
            // nothing.
            if (scriptFile.isFile()) {
                RunTclScriptTask task = new RunTclScriptTask(
                        getEditor(), scriptFile.getAbsolutePath());
                getEditor().runTask(task);
            }
        }

    }

    private class SaveAsTclScriptAction extends ActionWithId {

        /**
         * Create an action that prompts for a file and saves a Tcl script to it.
         */
        public SaveAsTclScriptAction() {
            super(EditorResource.DEBUG_SAVE_AS_TCL_SCRIPT.toString(), (ActionId) null);
            setAcceleratorKey(EditorResource.DEBUG_SAVE_AS_TCL_SCRIPT_ACCELERATOR);
            setMnemonic(EditorResource.DEBUG_SAVE_AS_TCL_SCRIPT_MNEMONIC);
        }

        @SuppressWarnings("synthetic-access")
        public void actionPerformed(ActionEvent e) {
            File scriptFile = null;
            final JFileChooser chooser = new JFileChooser(
                    getModel().getProjectProperties().getProjectDirectory());
            int result = chooser.showSaveDialog(UiUtils.getWindow(getEditor().getComponent()));
            // Cancel or an error leaves scriptFile null, so nothing is saved.
            if (result == JFileChooser.APPROVE_OPTION)
                scriptFile = chooser.getSelectedFile();

            if (scriptFile != null) {
                SaveTclScriptTask task = new SaveTclScriptTask(
                        getEditor(), scriptFile.getAbsolutePath());
                getEditor().runTask(task);
            }
        }
    }

    class ScriptPreferences implements IToolPreferencesUi {

        private JPanel panel;
        private IToolPreferencesUi.IMessageReporter reporter;

        public String getName() {
            return EditorResource.SCRIPT_TOOL_PREFERENCES_LABEL.toString();
        }

        public JComponent getComponent() {
            // The panel is built once and reused. The field shows the value current at that time.
            if (panel == null) {
                panel = new JPanel(new MigLayout("wrap 2", "[right,pref!][left]")); //$NON-NLS-1$ //$NON-NLS-2$
                JLabel label = new JLabel(EditorResource.SCRIPT_DIRECTORY_LABEL.toString());
                panel.add(label);
                final JTextField field = new JTextField(25);
                String path = getModel().getProjectProperties().getScriptDir();
                // A null setting is shown as an empty field, which means the default directory is
                // used.
                if (path == null) {
                    path = ""; //$NON-NLS-1$
                }
                field.setText(path);
                panel.add(field);

                field.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyTyped(KeyEvent e) {
                        // Do validation checks, but only after the key-press
                        // completes
                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                reportErrors(field.getText());
                            }
                        });
                    }
                });

                // When Enter is pressed, save the script directory
                // Also save it when the field loses key focus
                field.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        String scriptDir = field.getText();
                        // Enter and loss of focus both save, so leaving the field without pressing
                        // Enter still keeps the edit.
                        saveScriptDir(scriptDir);
                    }
                });
                field.addFocusListener(new FocusListener() {

                    @Override
                    public void focusGained(FocusEvent e) {
                    }

                    @Override
                    public void focusLost(FocusEvent e) {
                        String scriptDir = field.getText();
                        saveScriptDir(scriptDir);
                    }

                });
            }
            return panel;
        }

        protected void saveScriptDir(String scriptDir) {
            getModel().getProjectProperties().setScriptDir(scriptDir);
            // Also save it to the persisted value
            getModel().getProjectProperties().setUiProperty("scripting/directory", //$NON-NLS-1$
                    scriptDir);
            reportErrors(scriptDir);
        }

        public void setMessageReporter(IToolPreferencesUi.IMessageReporter reporter) {
            this.reporter = reporter;
        }

        protected void reportErrors(String scriptDir) {
            List<LogRecord> messages = new ArrayList<LogRecord>();
            // An empty path selects the default directory, so it produces no warning.
            if (scriptDir != null && scriptDir.length() > 0) {
                File dir = new File(scriptDir);
                if (!dir.exists()) {
                    String format = EditorResource.SCRIPT_DIRECTORY_DOES_NOT_EXIST_FORMAT.toString();
                    String text = MessageFormat.format(format, scriptDir);
                    IMessage msg = Messages.createWarning(text);
                    LogRecord record = MessageLoggerAdapter.createLogRecord(msg);
                    messages.add(record);
                }
            }
            // setMessageReporter must have been called first. An empty list clears any earlier
            // warning.
            reporter.setMessages(messages);
        }

    }

}
