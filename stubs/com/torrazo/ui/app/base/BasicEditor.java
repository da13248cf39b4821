// Stand-in for the editor framework: the editor frame with tools, merged menus, undo and a task thread.
package com.torrazo.ui.app.base;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorExtension;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IEditorTaskWithOwner;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.UndoableCommandEdit;
import com.torrazo.ui.components.IMessageIconProvider;
import com.torrazo.ui.ientity.messages.BasicMessageFormatter;
import com.torrazo.ui.ientity.messages.MessageIconFactory;
import com.torrazo.ui.ientity.messages.MessageIconFactory.IconType;
import com.torrazo.ui.ientity.messages.MessageIconProvider;
import com.torrazo.ui.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Subclasses build the frame (setRootPane, setComponent, menus, addTool) and call {@link #start}.
 * Tasks run one at a time on a daemon worker thread. A task's log records (filtered by
 * {@link #getMessageFilter()}) go to a modal progress dialog when it shows progress; the dialog
 * stays open when anything but progress was logged. Such records of a task without progress are
 * shown in a message window after it ends. Without a display, records are printed to System.err.
 */
public class BasicEditor<T> implements IEditor<T> {
    private T model;
    private JRootPane rootPane;
    private JComponent component;
    private String title;
    private final List<IEditorTool<T>> tools = new ArrayList<IEditorTool<T>>();
    private final List<EditorAction> editorActions = new ArrayList<EditorAction>();
    private final UndoManager undoManager = new UndoManager();
    private final Action undoAction = new UndoRedoAction(true);
    private final Action redoAction = new UndoRedoAction(false);
    private ExecutorService taskRunner;

    public BasicEditor(T model) {
        undoManager.setLimit(1000);
        setModel(model);
    }

    public T getModel() {
        return model;
    }

    /** Stores the model and hands it to every tool. */
    public void setModel(T model) {
        this.model = model;
        for (IEditorTool<T> tool : new ArrayList<IEditorTool<T>>(tools)) {
            tool.setModel(model);
        }
    }

    protected void setRootPane(JRootPane rootPane) {
        this.rootPane = rootPane;
        applyTitle();
    }

    protected void setComponent(JComponent component) {
        this.component = component;
    }

    public JComponent getComponent() {
        return component;
    }

    private Window getWindow() {
        return rootPane != null ? UiUtils.getWindow(rootPane) : UiUtils.getWindow(component);
    }

    public void setTitle(String title) {
        this.title = title;
        applyTitle();
    }

    private void applyTitle() {
        Window window = getWindow();
        if (title == null || window == null) {
            return;
        }
        if (window instanceof Frame) {
            ((Frame) window).setTitle(title);
        } else if (window instanceof Dialog) {
            ((Dialog) window).setTitle(title);
        }
    }

    /** Shows the editor frame. */
    public void start() {
        UiUtils.invokeAndWait(new Runnable() {
            public void run() {
                applyTitle();
                Window window = getWindow();
                if (window != null) {
                    window.setVisible(true);
                    window.toFront();
                }
            }
        });
    }

    /** The menu of that text already in the bar, else a new menu (not added to the bar). */
    protected JMenu getMenu(JMenuBar bar, String name, String mnemonic) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            if (menu != null && name.equals(menu.getText())) {
                return menu;
            }
        }
        JMenu menu = new JMenu(name);
        Integer key = UiUtils.createMnemonic(mnemonic);
        if (key != null) {
            menu.setMnemonic(key);
        }
        return menu;
    }

    /**
     * Registers and initialises the tool, then merges its menus into the menu bar by title and
     * binds its actions' accelerators in the frame; EditorActions waiting for one of its actions
     * are bound. Last, the tool is handed the editor's model with setModel.
     */
    public void addTool(IEditorTool<T> tool) {
        tools.add(tool);
        tool.initialize(this);
        List<Action> actions = tool.getActions();
        List<JMenu> menus = tool.getMenus();
        JMenuBar bar = rootPane == null ? null : rootPane.getJMenuBar();
        if (bar != null && menus != null) {
            for (JMenu menu : menus) {
                mergeMenu(bar, menu);
            }
        }
        if (bar != null) {
            refreshOnOpen(bar);
        }
        if (rootPane != null && actions != null) {
            bindAccelerators(actions);
        }
        for (EditorAction action : editorActions) {
            action.resolve();
        }
        tool.setModel(model);
    }

    private void mergeMenu(JMenuBar bar, JMenu menu) {
        JMenu target = null;
        for (int i = 0; i < bar.getMenuCount() && target == null; i++) {
            JMenu m = bar.getMenu(i);
            if (m != null && m.getText() != null && m.getText().equals(menu.getText())) {
                target = m;
            }
        }
        if (target == null) {
            bar.add(menu);
            return;
        }
        if (target == menu) {
            return;
        }
        Component[] items = menu.getMenuComponents();
        if (items.length > 0 && target.getMenuComponentCount() > 0) {
            target.addSeparator();
        }
        for (Component item : items) {
            target.add(item);
        }
    }

    /** Items show their actions' name and enabled state as they are when the menu opens (some actions work them out when asked). */
    private static void refreshOnOpen(JMenuBar bar) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            final JMenu menu = bar.getMenu(i);
            if (menu == null || menu.getClientProperty("editor-refresh") != null) {
                continue;
            }
            menu.putClientProperty("editor-refresh", Boolean.TRUE);
            menu.addMenuListener(new MenuListener() {
                public void menuSelected(MenuEvent e) {
                    for (Component c : menu.getMenuComponents()) {
                        Action a = c instanceof JMenuItem ? ((JMenuItem) c).getAction() : null;
                        a = a instanceof EditorAction ? ((EditorAction) a).getTarget() : a;
                        if (a != null) {
                            c.setEnabled(a.isEnabled());
                            if (a.getValue(Action.NAME) instanceof String) {
                                ((JMenuItem) c).setText((String) a.getValue(Action.NAME));
                            }
                        }
                    }
                }

                public void menuDeselected(MenuEvent e) {
                }

                public void menuCanceled(MenuEvent e) {
                }
            });
        }
    }

    private void bindAccelerators(List<Action> actions) {
        for (Action action : actions) {
            Object key = action == null ? null : action.getValue(Action.ACCELERATOR_KEY);
            if (key instanceof KeyStroke) {
                String name = "editor-action-" + System.identityHashCode(action);
                rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put((KeyStroke) key, name);
                rootPane.getActionMap().put(name, action);
            }
        }
    }

    void registerEditorAction(EditorAction action) {
        editorActions.add(action);
    }

    public List<IEditorTool<T>> getTools() {
        return Collections.unmodifiableList(tools);
    }

    /** The editor window shows an extension's component; this base keeps none. */
    public void addExtension(IEditorExtension extension) {
    }

    public void removeExtension(IEditorExtension extension) {
    }

    // ---------------------------------------------------------------- undo

    public Action getUndoAction() {
        return undoAction;
    }

    public Action getRedoAction() {
        return redoAction;
    }

    /** Runs the edit and records it; an edit that cannot be undone (canUndo false) is not recorded. */
    public void executeUndoableEdit(UndoableCommandEdit edit) {
        edit.execute();
        if (edit.canUndo()) {
            undoManager.addEdit(edit);
        }
        updateUndoActions();
    }

    public void clearUndoHistory() {
        undoManager.discardAllEdits();
        updateUndoActions();
    }

    private void updateUndoActions() {
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    updateUndoActions();
                }
            });
            return;
        }
        undoAction.setEnabled(undoManager.canUndo());
        undoAction.putValue(Action.NAME, undoManager.getUndoPresentationName());
        redoAction.setEnabled(undoManager.canRedo());
        redoAction.putValue(Action.NAME, undoManager.getRedoPresentationName());
    }

    @SuppressWarnings("serial")
    private class UndoRedoAction extends AbstractAction {
        private final boolean undo;

        UndoRedoAction(boolean undo) {
            super(undo ? undoManager.getUndoPresentationName() : undoManager.getRedoPresentationName());
            this.undo = undo;
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(undo ? "control Z" : "control Y"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            try {
                if (undo && undoManager.canUndo()) {
                    undoManager.undo();
                } else if (!undo && undoManager.canRedo()) {
                    undoManager.redo();
                }
            } catch (CannotUndoException | CannotRedoException ex) {
                ex.printStackTrace();
            }
            updateUndoActions();
        }
    }

    // ---------------------------------------------------------------- tasks

    /** Icons for message records in task windows. */
    protected IMessageIconProvider getMessageIconProvider() {
        return MessageIconProvider.getInstance();
    }

    /** Filter applied to every task's logger; null accepts all records. */
    protected Filter getMessageFilter() {
        return null;
    }

    public void runTask(final IEditorTask task) {
        synchronized (this) {
            if (taskRunner == null) {
                taskRunner = Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r, "Editor tasks");
                    t.setDaemon(true);
                    return t;
                });
            }
        }
        taskRunner.execute(new Runnable() {
            public void run() {
                runNow(task);
            }
        });
    }

    private void runNow(IEditorTask task) {
        final boolean gui = !GraphicsEnvironment.isHeadless();
        final List<LogRecord> records = Collections.synchronizedList(new ArrayList<LogRecord>());
        final TaskDialog[] dialog = new TaskDialog[1];
        if (gui && task.showProgress()) {
            UiUtils.invokeAndWait(new Runnable() {
                public void run() {
                    dialog[0] = new TaskDialog(getWindow(), task.getDescription(), true, getMessageIconProvider());
                }
            });
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    dialog[0].setVisible(true);   // modal: returns when the task's dialog closes
                }
            });
        }
        if (task instanceof IEditorTaskWithOwner) {
            ((IEditorTaskWithOwner) task).setOwner(dialog[0]);
        }
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        logger.setFilter(getMessageFilter());
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                records.add(record);
                if (dialog[0] != null) {
                    dialog[0].addRecord(record);
                }
            }

            public void flush() {
            }

            public void close() {
            }
        });
        try {
            task.run(logger);
        } catch (Throwable t) {
            t.printStackTrace();
            logger.log(Level.SEVERE, "Task \"" + task.getDescription() + "\" failed: " + t);
        }
        if (gui) {
            // a task may have locked and unlocked the model: views show its state again
            EventQueue.invokeLater(() -> {
                if (getWindow() != null) {
                    getWindow().repaint();
                }
            });
        }
        final List<LogRecord> logged = new ArrayList<LogRecord>(records);
        // Progress lines show while the task runs; any other record is a result to keep shown.
        final boolean results = logged.stream().map(BasicMessageFormatter::getMessage)
                .anyMatch(m -> m == null || m.getLevel() != EMessageLevel.Progress);
        if (dialog[0] != null) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    dialog[0].finished(results);
                }
            });
        } else if (results && gui) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    TaskDialog d = new TaskDialog(getWindow(), task.getDescription(), false, getMessageIconProvider());
                    for (LogRecord record : logged) {
                        d.addRecord(record);
                    }
                    d.finished(true);
                    d.setVisible(true);
                }
            });
        } else {
            BasicMessageFormatter formatter = new BasicMessageFormatter(false, false);
            for (LogRecord record : logged) {
                System.err.println(formatter.format(record));
            }
        }
    }

    /** Progress and message window of one task. */
    @SuppressWarnings("serial")
    private static class TaskDialog extends JDialog {
        private final DefaultListModel<LogRecord> listModel = new DefaultListModel<LogRecord>();
        private final JProgressBar progress = new JProgressBar();
        private final JButton closeButton;

        TaskDialog(Window owner, String description, boolean modal, final IMessageIconProvider icons) {
            super(owner, description, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            final BasicMessageFormatter formatter = new BasicMessageFormatter(false, false);
            JList<LogRecord> list = new JList<LogRecord>(listModel);
            list.setName("task_messages");
            list.setCellRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList<?> l, Object value, int index,
                        boolean selected, boolean focus) {
                    super.getListCellRendererComponent(l, value, index, selected, focus);
                    LogRecord record = (LogRecord) value;
                    IMessage message = BasicMessageFormatter.getMessage(record);
                    setIcon(message != null && icons != null ? icons.getIcon(message) : levelIcon(record.getLevel()));
                    setText(formatter.format(record));
                    return this;
                }
            });
            list.setVisibleRowCount(8);
            progress.setIndeterminate(true);
            closeButton = new JButton(new AbstractAction("Close") {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
            closeButton.setEnabled(false);
            JPanel top = new JPanel(new BorderLayout(5, 5));
            top.add(new JLabel(description), BorderLayout.NORTH);
            top.add(progress, BorderLayout.CENTER);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(closeButton);
            JPanel content = new JPanel(new BorderLayout(5, 5));
            content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            content.add(top, BorderLayout.NORTH);
            content.add(new JScrollPane(list), BorderLayout.CENTER);
            content.add(buttons, BorderLayout.SOUTH);
            setContentPane(content);
            setSize(520, 300);
            if (owner != null && owner.isShowing()) {
                UiUtils.centerDialog(owner.getBounds(), this);
            } else {
                setLocationRelativeTo(null);
            }
        }

        private static Icon levelIcon(Level level) {
            int v = level.intValue();
            return MessageIconFactory.getEditorIcon(v >= Level.SEVERE.intValue() ? IconType.ERROR
                : v >= Level.WARNING.intValue() ? IconType.WARNING : v >= Level.INFO.intValue() ? IconType.INFO
                : IconType.EMPTY);
        }

        void addRecord(final LogRecord record) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    listModel.addElement(record);
                }
            });
        }

        /** Closes the dialog, or keeps it open with Close enabled when asked to. */
        void finished(boolean keepOpen) {
            if (!keepOpen) {
                dispose();
                return;
            }
            progress.setIndeterminate(false);
            progress.setValue(progress.getMaximum());
            closeButton.setEnabled(true);
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            getRootPane().setDefaultButton(closeButton);
        }
    }
}
