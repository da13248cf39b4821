/*
 * Editor tool that contributes the application-settings action and a Tools menu. initialize
 * creates both actions. getActions and getMenus then register them with the superclass on first
 * use, so initialize must run before either getter. The settings action opens a fresh
 * AppPropertiesEditor dialog for the current editor.
 */
package com.torrazo.sopceditor.tools;

import com.torrazo.sopceditor.app.ActionWithId;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.ui.app.IEditor;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;

public class ApplicationSettingsTool extends SopcEditorTool {
    private Action editAppPropertiesAction;
    private Action launchSystemConsoleAction;

    @Override
    public void initialize(IEditor<EnsembleModel> editor) {
        super.initialize(editor);

        // Initialize actions
        editAppPropertiesAction = new EditAppPropertiesAction();
        launchSystemConsoleAction = new LaunchSystemConsoleAction(this);
    }

    @Override
    public List<Action> getActions() {
        // The action is registered only while the superclass list is empty, so repeated calls add
        // no duplicates.
        if (super.getActions().size() == 0) {
            addAction(editAppPropertiesAction);
        }
        return super.getActions();
    }

    @Override
    public List<JMenu> getMenus() {
        // Same guard for the menu. It lists the system-console launcher first and the settings
        // action second.
        if (super.getMenus().size() == 0) {
            JMenu menu = new JMenu(EditorResource.TOOLS_MENU_NAME.toString());
            menu.add(launchSystemConsoleAction);
            menu.add(editAppPropertiesAction);
            addMenu(menu);
        }
        return super.getMenus();
    }

    /**
     * Takes its label, id, accelerator and mnemonic from the editor resources.
     */
    private class EditAppPropertiesAction extends ActionWithId {

        public EditAppPropertiesAction() {
            super(EditorResource.SOPC_BUILDER_SETUP.toString(), ActionId.SOPC_BUILDER_SETUP);
            setAcceleratorKey(EditorResource.SOPC_BUILDER_SETUP_ACCELERATOR);
            setMnemonic(EditorResource.SOPC_BUILDER_SETUP_MNEMONIC);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A new dialog each time means the category list reflects the editor's current tools.
            // startEditor blocks until the modal dialog closes.
            AppPropertiesEditor editor = new AppPropertiesEditor(getEditor());
            editor.startEditor();
        }
    }

}
