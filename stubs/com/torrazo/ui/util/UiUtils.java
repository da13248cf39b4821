// Stand-in for the UI utilities: dialogs, window placement, text dialogs, EDT helpers, mnemonics.
package com.torrazo.ui.util;

import com.torrazo.ui.app.IEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class UiUtils {
    /** The window holding the component (the component itself if it is one), or null. */
    public static Window getWindow(Component c) {
        if (c == null) {
            return null;
        }
        if (c instanceof Window) {
            return (Window) c;
        }
        return SwingUtilities.getWindowAncestor(c);
    }

    /** Runs r on the event thread and waits; runs it at once when already there. */
    public static void invokeAndWait(Runnable r) {
        if (EventQueue.isDispatchThread()) {
            r.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(r);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    private static Window getEditorWindow(IEditor<?> editor) {
        return editor == null ? null : getWindow(editor.getComponent());
    }

    /** A dialog owned by the editor's window (ownerless when the editor has none yet). */
    public static JDialog createDialog(IEditor<?> editor, String title, boolean modal) {
        return new JDialog(getEditorWindow(editor), title,
            modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
    }

    public static void centerDialog(IEditor<?> editor, Window dialog) {
        Window owner = getEditorWindow(editor);
        centerDialog(owner != null && owner.isShowing() ? owner.getBounds() : null, dialog);
    }

    /** Centres the dialog over the bounds, or on the screen when they are null. */
    public static void centerDialog(Rectangle ownerBounds, Window dialog) {
        if (ownerBounds == null) {
            dialog.setLocationRelativeTo(null);
            return;
        }
        int x = ownerBounds.x + (ownerBounds.width - dialog.getWidth()) / 2;
        int y = ownerBounds.y + (ownerBounds.height - dialog.getHeight()) / 2;
        dialog.setLocation(clamp(x, dialog.getWidth(), true), clamp(y, dialog.getHeight(), false));
    }

    /** Puts the dialog against the right edge of the editor window, level with its top. */
    public static void placeDialogOnRight(IEditor<?> editor, Window dialog) {
        Window owner = getEditorWindow(editor);
        if (owner == null || !owner.isShowing()) {
            dialog.setLocationRelativeTo(null);
            return;
        }
        Rectangle b = owner.getBounds();
        dialog.setLocation(clamp(b.x + b.width - dialog.getWidth(), dialog.getWidth(), true),
            clamp(b.y, dialog.getHeight(), false));
    }

    private static int clamp(int pos, int size, boolean horizontal) {
        if (GraphicsEnvironment.isHeadless()) {
            return pos;
        }
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        int min = horizontal ? screen.x : screen.y;
        int max = horizontal ? screen.x + screen.width - size : screen.y + screen.height - size;
        return Math.max(min, Math.min(pos, max));
    }

    /** A non-modal window with the text, read-only and scrollable. */
    public static void showTextDialog(IEditor<?> editor, String title, String text) {
        showText(editor, title, text, false);
    }

    /** Like showTextDialog, but modal: returns when the user closes it. */
    public static void showModalTextDialog(IEditor<?> editor, String title, String text) {
        showText(editor, title, text, true);
    }

    private static void showText(final IEditor<?> editor, final String title, final String text,
            final boolean modal) {
        Runnable r = new Runnable() {
            public void run() {
                final JDialog dialog = createDialog(editor, title, modal);
                dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                JTextArea area = new JTextArea(text, 25, 80);
                area.setEditable(false);
                area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, area.getFont().getSize()));
                area.setCaretPosition(0);
                AbstractAction close = new AbstractAction("Close") {
                    public void actionPerformed(ActionEvent e) {
                        dialog.dispose();
                    }
                };
                JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                JButton closeButton = new JButton(close);
                buttons.add(closeButton);
                JComponent content = (JComponent) dialog.getContentPane();
                content.setLayout(new BorderLayout());
                content.add(new JScrollPane(area), BorderLayout.CENTER);
                content.add(buttons, BorderLayout.SOUTH);
                content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
                content.getActionMap().put("close", close);
                dialog.getRootPane().setDefaultButton(closeButton);
                dialog.pack();
                centerDialog(editor, dialog);
                dialog.setVisible(true);
            }
        };
        if (modal) {
            invokeAndWait(r);
        } else if (EventQueue.isDispatchThread()) {
            r.run();
        } else {
            EventQueue.invokeLater(r);
        }
    }

    public static String getStackTrace(Throwable t) {
        StringWriter s = new StringWriter();
        t.printStackTrace(new PrintWriter(s));
        return s.toString();
    }

    /** The logical sans-serif font, present on every Java platform. */
    public static String getDefaultSansSerifFontName() {
        return Font.SANS_SERIF;
    }

    /**
     * The key code for a mnemonic text: a number ("70"), a key name ("VK_F" or "F") or else the
     * first character's key. Null for empty text.
     */
    public static Integer createMnemonic(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        String t = text.trim();
        try {
            return Integer.valueOf(t);
        } catch (NumberFormatException e) {
            // not a number
        }
        String name = t.toUpperCase().startsWith("VK_") ? t.toUpperCase() : "VK_" + t.toUpperCase();
        try {
            return KeyEvent.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            int code = KeyEvent.getExtendedKeyCodeForChar(t.charAt(0));
            return code == KeyEvent.VK_UNDEFINED ? null : code;
        }
    }

    /** Dragging over the list extends the selection (drag-and-drop of rows stays off). */
    public static void addDragSelectionListener(JList list) {
        list.setDragEnabled(false);
    }
}
