// Stand-in for a component's own parameter wizard (the wizard plug-in): a parameter page and a device page.
package com.torrazo.sopclibrary.conan;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.megawizard.EMegaWizardState;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEventHandler;
import com.torrazo.sopcmodel.beanelement.BeanElement;
import com.torrazo.sopcmodel.util.ISystemEditor;
import com.torrazo.ui.ientity.elementeditor.BasicElementEditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

/**
 * Pages "Settings:Parameters" (the module's parameters, written at once) and "Settings:Device" (the
 * system's device family, changed through the system accessor when the host gives one). The root
 * panel shows both as tabs with Cancel and Finish, which fire Canceled and Finished. The preferences
 * string "page=NAME" names the page last shown; the root panel opens on it.
 */
public class DemoWizard implements IMegaWizard, ISystemEditor {
    private final IModule module;
    private IDeviceFamily family;
    private Collection<IDeviceFamily> families = new ArrayList<IDeviceFamily>();
    private ISystemAccessor accessor;
    private String page = "Parameters";

    private DemoWizard(IModule module) {
        this.module = module;
    }

    /** The module's one wizard, made on first use and kept on the module, so the host's accessor reaches it. */
    public static DemoWizard attach(IModule module) {
        DemoWizard w = new DemoWizard(module);
        ((BeanElement) module).putExtension(IMegaWizard.class, w);
        ((BeanElement) module).putExtension(ISystemEditor.class, w);
        return w;
    }

    /** The only context there is; nothing differs by context. */
    public void setToolContext(EToolContext context) {
    }

    public void setDeviceFamily(IDeviceFamily family) {
        this.family = family;
    }

    public void setAllowedDeviceFamilies(Collection<IDeviceFamily> families) {
        this.families = families;
    }

    public void setPreferences(String preferences) {
        if (preferences != null && preferences.startsWith("page=")) {
            page = preferences.substring(5);
        }
    }

    public String getPreferences() {
        return "page=" + page;
    }

    public void setAccessor(ISystemAccessor accessor) {
        this.accessor = accessor;
    }

    public JPanel getMegaWizardRoot(IMessageLogger logger, final IMegaWizardEventHandler handler) {
        JTabbedPane tabs = new JTabbedPane();
        String first = page;
        for (JPanel p : getMegaWizardSubPanels(logger, handler)) {
            String title = p.getName().substring(p.getName().indexOf(':') + 1);
            tabs.addTab(title, p);
            if (title.equals(first)) {
                tabs.setSelectedComponent(p);
            }
        }
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> handler.processEvent(() -> EMegaWizardState.Canceled));
        JButton finish = new JButton("Finish");
        finish.addActionListener(e -> handler.processEvent(() -> EMegaWizardState.Finished));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cancel);
        buttons.add(finish);
        JPanel root = new JPanel(new BorderLayout());
        root.add(tabs, BorderLayout.CENTER);
        root.add(buttons, BorderLayout.SOUTH);
        return root;
    }

    public JPanel[] getMegaWizardSubPanels(IMessageLogger logger, IMegaWizardEventHandler handler) {
        JPanel params = page("Parameters", new BorderLayout());
        params.add(new BasicElementEditor(module, BasicElementEditor.VisibilityMode.DEFAULT, false).getComponent());

        JPanel device = page("Device", new MigLayout("wrap 2, insets 10", "[right][grow,fill]"));
        final JComboBox<String> combo = new JComboBox<String>();
        final java.util.List<IDeviceFamily> choices = new ArrayList<IDeviceFamily>(families);
        if (family != null && !choices.contains(family)) {
            choices.add(0, family);
        }
        for (IDeviceFamily f : choices) {
            combo.addItem(f.getDisplayName());
        }
        combo.setSelectedIndex(choices.indexOf(family));
        combo.setEnabled(accessor != null);
        combo.addActionListener(e -> {
            IDeviceFamily f = choices.get(combo.getSelectedIndex());
            if (f != family) {
                family = f;
                accessor.setValue(accessor.getSystem(), "deviceFamily", f.getDeviceFamily());
            }
        });
        device.add(new JLabel("System device family"));
        device.add(combo);
        return new JPanel[] {params, device};
    }

    /** A page named "Settings:NAME" that records itself as the page last shown. */
    private JPanel page(final String name, java.awt.LayoutManager layout) {
        JPanel p = new JPanel(layout);
        p.setName("Settings:" + name);
        p.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                page = name;
            }
        });
        return p;
    }
}
