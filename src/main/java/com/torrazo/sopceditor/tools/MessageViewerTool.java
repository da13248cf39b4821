/*
 * Shows the model's validation messages in a list and reruns ensemble validation in the background
 * whenever the ensemble or its elements change. Each change calls requestValidation, which sets a
 * pending flag and, through revalidate, starts at most one waiter thread and interrupts any
 * running validator. The waiter joins the running validator, then starts a new ValidatorRunner if
 * work is still pending. The validator collects messages while a glass pane shows a validating
 * icon, then hands them to the model on the event thread. The list is rebuilt, sorted by severity,
 * whenever the model reports a VALIDATION_MESSAGES change.
 */
package com.torrazo.sopceditor.tools;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopceditor.tools.systemtable.EditModuleTask;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.EnsembleValidator;
import com.torrazo.sopceditor.widgets.MessageListCellRenderer;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.components.LogMessageListTransferHandler;
import com.torrazo.ui.ientity.messages.BasicMessageFormatter;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;
import com.torrazo.ui.util.UiUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.LogRecord;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class MessageViewerTool extends SopcEditorTool {

    private JScrollPane scrollPane;

    private JList messageList;

    /**
     * Created in the constructor so it exists before the list component is built; it holds one
     * LogRecord per shown validation message.
     */
    private DefaultListModel listModel;

    /**
     * One listener object is shared by the element and ensemble channels and by setModel's first
     * call, and any event it gets just requests validation.
     */
    private PropertyChangeListener changeListener;

    /**
     * Constructs a new <code>MessageViewerTool</code> object.
     */
    public MessageViewerTool()
    {
        listModel = new DefaultListModel();
    }

    /** {@inheritDoc} */
    public void setModel(EnsembleModel model)
    {
        // Captured before super.setModel replaces it, so the event fired below carries both the
        // old and the new model.
        EnsembleModel oldValue = getModel();
        super.setModel(model);
        // When the whole ensemble is replaced, the shared listener is added to the new ensemble
        // and that ensemble is validated.
        model.addChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (evt.getPropertyName().equals("ensemble")) {
                    registerEnsembleListeners();
                    requestValidation();
                }
            }
        });
        registerEnsembleListeners();
        // Calls the shared listener directly, so one validation is requested for the newly set
        // model.
        getChangeListener().propertyChange(
            new PropertyChangeEvent(this, "model", oldValue, model));

        // Now, respond to validation messages produced by the model
        model.addChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (evt.getPropertyName().equals(EnsembleModel.VALIDATION_MESSAGES)) {
                    // The list model backs a Swing JList, so the refill is moved onto the event
                    // thread.
                    EventQueue.invokeLater(new Runnable() {
                        public void run()
                        {
                            List<IMessage> messages = getModel().getValidationMessages();
                            // Cleared first so the list shows only the latest validation's
                            // messages.
                            getListModel().clear();
                            // Sorts the model's own list in place, highest severity first;
                            // messages rejected by shouldAddMessage are skipped, so the list can
                            // be shorter than the model's.
                            Collections.sort(messages, new MessageLevelComparator());
                            for (IMessage message : messages) {
                                if (EditorUtils.shouldAddMessage(getModel(), message)) {
                                    LogRecord record =
                                        MessageLoggerAdapter.createLogRecord(message);
                                    getListModel().addElement(record);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Called from setModel and on each "ensemble" change; adds the shared listener to both change
     * channels of the current ensemble.
     */
    protected void registerEnsembleListeners()
    {
        Ensemble ensemble = getModel().getEnsemble();
        ensemble.addElementChangeListener(getChangeListener());
        ensemble.addEnsembleChangeListener(getChangeListener());
    }

    /**
     * Package-private accessor used by the inner classes.
     */
    DefaultListModel getListModel()
    {
        return listModel;
    }

    JList getList()
    {
        return messageList;
    }

    /** {@inheritDoc} */
    public JComponent getComponent()
    {
        // Builds the list and scroll pane once; later calls return the same scroll pane.
        if (scrollPane == null) {
            messageList = new JList(listModel);
            messageList.setCellRenderer(new MessageListCellRenderer());
            // Records copied or dragged out of the list are turned into text by a
            // BasicMessageFormatter.
            messageList.setTransferHandler(new LogMessageListTransferHandler(
                new BasicMessageFormatter(false, true)));
            UiUtils.addDragSelectionListener(messageList);
            scrollPane = new JScrollPane(messageList);
            messageList.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // Only a double-click opens an editor.
                    if (e.getClickCount() != 2) {
                        return;
                    }
                    int index = getList().locationToIndex(e.getPoint());
                    // locationToIndex returns -1 when the list is empty.
                    if (index == -1) {
                        return;
                    }
                    LogRecord record = (LogRecord) getListModel().get(index);
                    Object[] params = record.getParameters();
                    // Only records whose single parameter is an IMessage can lead to an editor;
                    // all others are ignored.
                    if (params.length != 1 || !(params[0] instanceof IMessage)) {
                        return;
                    }
                    IMessage message = (IMessage) params[0];
                    Object o = message.getObject();
                    // A message about a connection point is sent on to the module that owns it.
                    if (o instanceof IConnectionPoint) {
                        o = ((IConnectionPoint) o).getModule();
                    }
                    // Right now we can only edit modules
                    if (!(o instanceof IModule)) {
                        return;
                    }
                    IModule module = (IModule) o;
                    // Modules without an editor are ignored, so the double-click does nothing.
                    if (!EditorUtils.hasEditor(module)) {
                        return;
                    }
                    EditModuleTask task =
                        new EditModuleTask(MessageViewerTool.this, module,
                            EditModuleTask.EditorStyle.Normal, false, null);
                    getEditor().runTask(task);
                }
            });
        }
        return scrollPane;
    }

    /**
     * Created once so the same object is added to every ensemble.
     */
    private PropertyChangeListener getChangeListener()
    {
        if (changeListener == null) {
            changeListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e)
                {
                    requestValidation();
                }
            };
        }
        return changeListener;
    }

    /**
     * Starts true. requestValidation sets it, and the waiter clears it just before starting a
     * validator, so a change during a run leaves it set for the next run.
     */
    boolean needToValidate = true;

    /**
     * The running validator, or null when none runs; the validator clears it under the lock when
     * it ends.
     */
    Thread validationThread;

    /**
     * The pending waiter; set by revalidate and cleared by the waiter itself when it finishes.
     */
    Thread waitThread;

    /**
     * Called from ensemble listeners, which may be on any thread.
     */
    void requestValidation()
    {
        synchronized (this) {
            needToValidate = true;
        }
        revalidate();
    }

    void revalidate()
    {
        synchronized (this) {
            // Nothing to do if no validation is pending
            if (!needToValidate) {
                return;
            }
            // Start a waiter unless one is already waiting
            if (waitThread == null) {
                // If a waiter already exists, later requests only keep the flag set, so several
                // quick changes lead to one validation run.
                waitThread = new Thread(new ValidationStarter(), "Waiting for validation");
                waitThread.start();
            }
            if (validationThread != null) {
                // Sets the running validator's interrupt status because its results are now stale;
                // the waiter still joins it before a new run starts.
                validationThread.interrupt();
            }
        }
    }

    private class ValidationStarter implements Runnable {

        /** {@inheritDoc} */
        public void run()
        {
            // Wait for the running validation to finish. The field is read once, under the lock,
            // because the validator clears it when it ends.
            Thread running;
            synchronized (MessageViewerTool.this) {
                running = validationThread;
            }
            if (running != null) {
                try {
                    // The join runs outside the lock because the validator must take the same lock
                    // to clear validationThread; holding it here would block both threads.
                    running.join();
                } catch (InterruptedException e) {
                    // Do nothing
                }
            }
            synchronized (MessageViewerTool.this) {
                // No validation thread, and we still need to validate
                if (validationThread == null && needToValidate) {
                    // Cleared before the new run starts, so requests made during that run set it
                    // again.
                    needToValidate = false;
                    // First, we start the validation thread
                    validationThread =
                        new Thread(new ValidatorRunner(), "System Validation");
                    validationThread.start();
                }
                // Now, we have no wait thread
                waitThread = null;
            }
        }
    }

    /**
     * Draws the validating icon in the bottom-right corner; for an 800x600 pane and a 16x16 icon
     * it paints at (784, 584).
     */
    JComponent myGlassPane = new JComponent() {

        @Override
        protected void paintComponent(Graphics gr)
        {
            Dimension bounds = getSize();
            Icon icon =
                SystemEditorIconFactory
                    .getEditorIcon(SystemEditorIconFactory.IconType.VALIDATING);
            icon.paintIcon(this, gr, bounds.width - icon.getIconWidth(), bounds.height
                - icon.getIconHeight());
        }

    };

    private class ValidatorRunner implements Runnable {

        /** {@inheritDoc} */
        public void run()
        {
            // Filled by the logger below during validation; final so the anonymous classes can
            // reach it.
            final ArrayList<IMessage> messages = new ArrayList<IMessage>();
            IMessageLogger logger = new IMessageLogger() {
                public void receiveMessage(IMessage message)
                {
                    messages.add(message);
                }
            };
            Component oldGlassPane =
                getEditor().getComponent().getRootPane().getGlassPane();
            // Installs this tool's glass pane only when a different one is present.
            if (oldGlassPane != myGlassPane) {
                getEditor().getComponent().getRootPane().setGlassPane(myGlassPane);
            }
            // Shown while validation runs; the finally block hides it even when validation throws.
            getEditor().getComponent().getRootPane().getGlassPane().setVisible(true);
            boolean updateMessages = true;
            try {
                EnsembleValidator.validate(getModel(), logger);
            } catch (Exception e) {
                // A failed run publishes nothing; revalidate starts a retry only if another
                // request set the pending flag in the meantime.
                updateMessages = false;
                revalidate();
            } finally {
                getEditor().getComponent().getRootPane().getGlassPane().setVisible(false);
            }
            // Cleared under the lock before publishing, so a waiter joining this thread can start
            // the next run.
            synchronized (MessageViewerTool.this) {
                validationThread = null;
            }
            if (!updateMessages) {
                return;
            }
            // Messages are handed to the model on the event thread.
            EventQueue.invokeLater(new Runnable() {
                public void run()
                {
                    getModel().setValidationMessages(messages);
                }
            });
        }
    }

    /**
     * Orders messages by level, highest severity first. For severities 3 and 1, 1 - 3 = -2, which
     * gives -1, so the severity-3 message comes first. The result is reduced to -1, 0 or 1, and
     * Collections.sort keeps equal levels in input order.
     */
    protected static class MessageLevelComparator implements Comparator<IMessage> {

        /** {@inheritDoc} */
        public int compare(IMessage m1, IMessage m2)
        {
            // Put highest severity first
            int severity = m2.getLevel().getSeverity() - m1.getLevel().getSeverity();
            if (severity < 0) {
                return -1;
            } else if (severity > 0) {
                return 1;
            } else {
                return 0;
            }
        }

    }
}
