/*
 * Editor tool that shows generation messages in a scrolling list. getComponent builds the list,
 * model, renderer, copy handler and scroll pane on first call, and getList and getListModel call
 * it first so their fields are set. The logger from getMessageLogger filters each message against
 * the model and appends it on the event thread, scrolling to the new last row. setModel clears the
 * list through resetMessages, also on the event thread.
 */
package com.torrazo.sopceditor.tools;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.widgets.MessageListCellRenderer;
import com.torrazo.ui.components.LogMessageListTransferHandler;
import com.torrazo.ui.ientity.messages.BasicMessageFormatter;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;
import com.torrazo.ui.util.UiUtils;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.util.logging.LogRecord;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class GenerationMessagesTool extends SopcEditorTool {

    private JScrollPane scrollPane;
    private JList list;
    private DefaultListModel listModel;
    private IMessageLogger logger;

    /* (non-Javadoc)
     * @see com.torrazo.sopceditor.tools.SopcEditorTool#setModel(com.torrazo.sopceditor.app.EnsembleModel)
     */
    @Override
    public void setModel(EnsembleModel model) {
        super.setModel(model);
        resetMessages();
    }

    @Override
    public JComponent getComponent() {
        // Built once, keyed on list being null. Later calls return the same scroll pane.
        if (list == null) {
            listModel = new DefaultListModel();
            list = new JList(listModel);
            list.setCellRenderer(new MessageListCellRenderer());
            // Copied or dragged records are formatted as text by BasicMessageFormatter with the
            // flags shown.
            list.setTransferHandler(new LogMessageListTransferHandler(new BasicMessageFormatter(false, true)));
            UiUtils.addDragSelectionListener(list);
            scrollPane = new JScrollPane(list);
        }
        return scrollPane;
    }

    JList getList() {
        getComponent();
        return list;
    }

    DefaultListModel getListModel() {
        getComponent();
        return listModel;
    }

    public IMessageLogger getMessageLogger() {
        // One logger instance is kept and returned on every call.
        if (logger == null) {
            logger = new IMessageLogger() {

                @Override
                public void receiveMessage(final IMessage message) {
                    // The list update is deferred to the event thread, where the Swing model is
                    // changed.
                    EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // The filter uses the model current when the task runs, not when the
                            // message arrived.
                            if (EditorUtils.shouldAddMessage(getModel(), message)) {
                                LogRecord record = MessageLoggerAdapter.createLogRecord(message);
                                getListModel().addElement(record);
                                // The new record is the last row. For example, after the fifth
                                // record is added, index 4 is scrolled into view.
                                int lastIndex = getListModel().getSize() - 1;
                                Rectangle rect = getList().getCellBounds(lastIndex, lastIndex);
                                getList().scrollRectToVisible(rect);
                            }

                        }
                    });
                }
            };
        }
        return logger;
    }

    public void resetMessages() {
        // Queued like the appends, so appends queued before it run first and are then cleared.
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                getListModel().clear();
            }

        });
    }
}
