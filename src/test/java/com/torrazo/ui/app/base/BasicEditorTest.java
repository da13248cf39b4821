package com.torrazo.ui.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.UndoableCommandEdit;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;

import org.junit.Test;

/** Drives a real BasicEditor without showing a frame. */
public class BasicEditorTest {
    /** Sets box[0]; canUndo false imitates an edit that must stay off the undo stack. */
    @SuppressWarnings("serial")
    static class SetEdit extends UndoableCommandEdit {
        final int[] box;
        final int oldValue;
        final int newValue;
        final boolean undoable;

        SetEdit(int[] box, int newValue, boolean undoable) {
            this.box = box;
            this.oldValue = box[0];
            this.newValue = newValue;
            this.undoable = undoable;
        }

        public void execute() {
            box[0] = newValue;
        }

        public void unexecute() {
            box[0] = oldValue;
        }

        @Override
        public boolean canUndo() {
            return undoable && super.canUndo();
        }
    }

    /** One action with an ACTION_ID and two menus, built lazily as the project's tools do. */
    static class TestTool extends AbstractEditorTool<String> {
        int performed;
        String modelWhenMenusBuilt;
        final Action action = new AbstractAction("Save it") {
            public void actionPerformed(ActionEvent e) {
                performed++;
            }
        };

        @Override
        public List<Action> getActions() {
            if (super.getActions().isEmpty()) {
                action.putValue("ACTION_ID", "SAVE_SYSTEM");
                addAction(action);
            }
            return super.getActions();
        }

        @Override
        public List<JMenu> getMenus() {
            if (super.getMenus().isEmpty()) {
                modelWhenMenusBuilt = getModel();
                JMenu file = new JMenu("File");
                file.add(new JMenuItem("Tool file item"));
                addMenu(file);
                JMenu tools = new JMenu("Tools");
                tools.add(new JMenuItem("Tool tools item"));
                addMenu(tools);
            }
            return super.getMenus();
        }
    }

    private static void onEdt(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    @Test
    public void undoAndRedoActionsRestoreStateOfExecutedEdits() throws Exception {
        final BasicEditor<String> editor = new BasicEditor<String>("model");
        int[] box = { 0 };
        editor.executeUndoableEdit(new SetEdit(box, 5, true));
        assertEquals(5, box[0]);
        editor.executeUndoableEdit(new SetEdit(box, 7, false)); // executed, not recorded
        assertEquals(7, box[0]);
        onEdt(() -> { });
        assertTrue(editor.getUndoAction().isEnabled());
        assertFalse(editor.getRedoAction().isEnabled());

        onEdt(() -> editor.getUndoAction().actionPerformed(null));
        assertEquals(0, box[0]);
        assertFalse(editor.getUndoAction().isEnabled());
        assertTrue(editor.getRedoAction().isEnabled());

        onEdt(() -> editor.getRedoAction().actionPerformed(null));
        assertEquals(5, box[0]);

        editor.clearUndoHistory();
        onEdt(() -> { });
        assertFalse(editor.getUndoAction().isEnabled());
    }

    @Test
    public void runTaskRunsTasksInOrderOffTheEventThread() throws Exception {
        BasicEditor<String> editor = new BasicEditor<String>("model");
        final List<String> log = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            final int n = i;
            editor.runTask(new IEditorTask() {
                public String getDescription() {
                    return "task " + n;
                }

                public void run(Logger logger) {
                    assertNotNull(logger);
                    try {
                        Thread.sleep(n == 0 ? 150 : 0); // a slow first task must still finish first
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    log.add(n + (EventQueue.isDispatchThread() ? "@edt" : ""));
                    done.countDown();
                }

                public boolean showProgress() {
                    return false;
                }
            });
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("0", "1", "2"), log);
    }

    @Test
    public void editorActionFollowsTheToolActionWithItsId() throws Exception {
        BasicEditor<String> editor = new BasicEditor<String>("model");
        EditorAction proxy = new EditorAction(editor, "SAVE_SYSTEM"); // made before the tool, as in the project
        assertFalse(proxy.isEnabled());
        TestTool tool = new TestTool();
        editor.addTool(tool);

        assertSame(tool.action, proxy.getTarget());
        assertEquals("Save it", proxy.getValue(Action.NAME));
        assertTrue(proxy.isEnabled());
        tool.action.setEnabled(false);
        assertFalse(proxy.isEnabled());
        tool.action.setEnabled(true);
        proxy.actionPerformed(new ActionEvent(this, 0, "save"));
        assertEquals(1, tool.performed);
    }

    @Test
    public void addToolInitialisesThenMergesMenusByTitle() throws Exception {
        BasicEditor<String> editor = new BasicEditor<String>("model");
        JRootPane rootPane = new JRootPane();
        JMenuBar bar = new JMenuBar();
        rootPane.setJMenuBar(bar);
        editor.setRootPane(rootPane);
        JMenu file = editor.getMenu(bar, "File", "F");
        bar.add(file);
        file.add(new JMenuItem("Editor file item"));
        assertSame(file, editor.getMenu(bar, "File", "F"));

        TestTool tool = new TestTool();
        editor.addTool(tool);

        assertEquals("model", tool.modelWhenMenusBuilt);
        assertEquals(2, bar.getMenuCount());
        assertSame(file, bar.getMenu(0));
        assertEquals(3, file.getMenuComponentCount()); // editor item, separator, tool item
        assertEquals("Tool file item", file.getItem(2).getText());
        assertEquals("Tools", bar.getMenu(1).getText());
        assertEquals("Tool tools item", bar.getMenu(1).getItem(0).getText());
    }
}
