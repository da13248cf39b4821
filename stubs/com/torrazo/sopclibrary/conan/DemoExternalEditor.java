// Stand-in for a component's outside editor program: a small modal dialog over the module's parameters.
package com.torrazo.sopclibrary.conan;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.extensions.IExternalModuleEditor;
import com.torrazo.ui.ientity.elementeditor.BasicElementEditor;
import com.torrazo.ui.util.UiUtils;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * Shows the module's parameters (written at once, as the program would write its settings) in a
 * modal OK/Cancel dialog titled with the kind of edit, the module and the project, and answers OK or CANCEL.
 */
public class DemoExternalEditor implements IExternalModuleEditor {
    private final IModule module;

    public DemoExternalEditor(IModule module) {
        this.module = module;
    }

    public Status launchEditor(final EditorType type, File projectDir, String projectName, IMessageLogger logger) {
        final String title = (type == EditorType.ADD ? "New " : "Edit ") + module.getName() + " - " + projectName
                + " in " + projectDir;
        final Status[] status = {Status.CANCEL};
        UiUtils.invokeAndWait(() -> {
            BasicElementEditor form = new BasicElementEditor(module, BasicElementEditor.VisibilityMode.DEFAULT, false);
            int answer = JOptionPane.showConfirmDialog(null, form.getComponent(), title,
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (answer == JOptionPane.OK_OPTION) {
                form.editingFinished();
                status[0] = Status.OK;
            }
        });
        return status[0];
    }
}
