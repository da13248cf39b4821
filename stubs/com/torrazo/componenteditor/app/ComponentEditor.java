// Stand-in for the component editor program: a window editing one component's _hw.tcl file as text.
package com.torrazo.componenteditor.app;

import com.torrazo.ui.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Save writes the text to the component file: for an existing component the file it was opened
 * on; for a new one {@code <projectDir>/<name>/<name>_hw.tcl}, the name taken from the text's
 * {@code set_module} command. Close ends the editor (asking first when there are unsaved changes).
 */
public class ComponentEditor {
    private static final Pattern MODULE_NAME = Pattern.compile("(?m)^\\s*set_module\\s+([A-Za-z_][A-Za-z0-9_]*)\\s*$");

    private final ComponentModel model;
    private final File projectDir;
    private final CountDownLatch finished = new CountDownLatch(1);
    private JDialog window;
    private JLabel status;

    private ComponentEditor(ComponentModel model, File projectDir) {
        this.model = model;
        this.projectDir = projectDir;
    }

    /**
     * Opens the editor window (on the event thread) over the component file, or over a template
     * for a new component when the file is null or missing.
     */
    public static ComponentEditor open(final Window owner, File projectDir, File file, String name,
            String defaultInterface) {
        String text = null;
        if (file != null && file.isFile()) {
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                text = null;
            }
        }
        boolean existing = text != null;
        ComponentModel model = new ComponentModel(file,
            existing ? text : createTemplate(name == null ? "my_component" : name, defaultInterface), existing);
        final ComponentEditor editor = new ComponentEditor(model, projectDir);
        UiUtils.invokeAndWait(new Runnable() {
            public void run() {
                editor.createWindow(owner);
            }
        });
        return editor;
    }

    /** A small component description with a clock input and one interface of the given kind. */
    static String createTemplate(String name, String defaultInterface) {
        String kind = defaultInterface == null ? "avalon_slave" : defaultInterface;
        int cut = kind.lastIndexOf('_');
        String role = cut < 0 ? "slave" : kind.substring(cut + 1);
        String type = cut < 0 ? kind : kind.substring(0, cut);
        boolean start = role.equals("master") || role.equals("source") || role.equals("start")
            || role.equals("receiver") || role.equals("output");
        StringBuilder s = new StringBuilder();
        s.append("# A component made in the component editor.\n");
        s.append("set_module ").append(name).append('\n');
        s.append("set_module_property DISPLAY_NAME \"").append(name).append("\"\n");
        s.append("set_module_property VERSION 1.0\n");
        s.append("set_module_property GROUP \"User Logic\"\n");
        s.append("set_module_property EDITABLE true\n");
        s.append("add_interface clk clock end\n");
        if (!type.equals("clock")) {
            s.append("add_interface ").append(role).append(' ').append(type).append(start ? " start" : " end")
                .append(" clk\n");
            if (!start && (type.equals("avalon") || type.equals("avalon_tristate"))) {
                s.append("set_interface_property ").append(role).append(" addressSpan 16\n");
            }
        }
        return s.toString();
    }

    public Object getModel() {
        return model;
    }

    /** Blocks the calling thread until the window closes (returns at once on the event thread). */
    public void waitForFinish() {
        if (EventQueue.isDispatchThread()) {
            return;
        }
        try {
            finished.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private String targetDescription() {
        if (model.getFile() != null) {
            return model.getFile().getPath();
        }
        return new File(projectDir, "<name>/<name>_hw.tcl").getPath() + "  (name from set_module)";
    }

    @SuppressWarnings("serial")
    private void createWindow(Window owner) {
        window = new JDialog(owner, "Component Editor", Dialog.ModalityType.MODELESS);
        window.setName("component_editor");
        window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        final JTextArea area = new JTextArea(model.getText(), 24, 80);
        area.setName("component_text");
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, area.getFont().getSize()));
        area.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                model.setText(area.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                model.setText(area.getText());
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        status = new JLabel(targetDescription());
        JButton save = new JButton(new AbstractAction("Save") {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        save.setName("save");
        JButton close = new JButton(new AbstractAction("Close") {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        close.setName("close");
        window.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }

            public void windowClosed(WindowEvent e) {
                finished.countDown();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(save);
        buttons.add(close);
        JPanel south = new JPanel(new BorderLayout());
        south.add(status, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.EAST);
        window.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
        window.getContentPane().add(south, BorderLayout.SOUTH);
        window.pack();
        window.setLocationRelativeTo(owner);
        window.setVisible(true);
    }

    /** Saves to the component file; a new component's file comes from its set_module name. */
    boolean save() {
        File target = model.getFile();
        if (target == null) {
            Matcher m = MODULE_NAME.matcher(model.getText());
            if (!m.find()) {
                status.setText("Not saved: the text needs a line \"set_module <name>\"");
                return false;
            }
            String name = m.group(1);
            target = new File(new File(projectDir, name), name + "_hw.tcl");
            if (target.exists() && JOptionPane.showConfirmDialog(window, target.getPath() + " exists. Replace it?",
                "Component Editor", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        try {
            model.save(target);
            status.setText("Saved " + target.getPath());
            return true;
        } catch (IOException e) {
            status.setText("Not saved: " + e.getMessage());
            return false;
        }
    }

    private void close() {
        if (model.hasUnsavedChanges() && JOptionPane.showConfirmDialog(window,
            "Close without saving the component?", "Component Editor",
            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        window.dispose();
    }
}
