// Stand-in for a component's editor extension: a panel above the generation messages naming the project folder and system.
package com.torrazo.sopclibrary.samples;

import com.torrazo.sopceditor.util.SopcProjectModel;
import com.torrazo.ui.app.IEditorExtension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/** One panel per extension, made on the first call; later calls refresh its labels from the given project model. */
public class SystemInfoExtension implements IEditorExtension {
    private JPanel panel;
    private final JLabel folder = new JLabel();
    private final JLabel system = new JLabel();

    public JComponent getComponent(Object projectModel) {
        if (panel == null) {
            panel = new JPanel(new MigLayout("wrap 2, insets 4", "[right][grow,fill]"));
            panel.setName("system_info_extension");
            panel.setBorder(BorderFactory.createTitledBorder("Stream Capture: project"));
            panel.add(new JLabel("Project folder:"));
            panel.add(folder);
            panel.add(new JLabel("System:"));
            panel.add(system);
        }
        if (projectModel instanceof SopcProjectModel) {
            SopcProjectModel model = (SopcProjectModel) projectModel;
            folder.setText(String.valueOf(model.getProjectDirectory()));
            system.setText(model.getProjectName());
        }
        return panel;
    }
}
