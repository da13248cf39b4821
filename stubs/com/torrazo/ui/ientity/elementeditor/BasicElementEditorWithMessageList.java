// Stand-in for the element editors: the parameter form plus the module's validation messages.
package com.torrazo.ui.ientity.elementeditor;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.util.Message;
import com.torrazo.ui.ientity.components.GradientPanel;
import com.torrazo.ui.ientity.messages.MessageIconProvider;
import com.torrazo.ui.ientity.messages.MessageLoggerUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A header (icon, class and instance name) above the form and a list of the messages of
 * {@code module.validate}, refreshed after every written value, most severe first. Debug messages
 * are listed only with showDebugMessages.
 */
public class BasicElementEditorWithMessageList extends BasicElementEditor {
    private final IModule module;
    private final Icon icon;
    private final boolean showDebugMessages;
    private final DefaultListModel<IMessage> messages = new DefaultListModel<IMessage>();

    public BasicElementEditorWithMessageList(IModule module, VisibilityMode mode, Icon icon,
            boolean showDebugMessages, boolean useValueStringEditor) {
        super(module, mode, useValueStringEditor);
        this.module = module;
        this.icon = icon;
        this.showDebugMessages = showDebugMessages;
    }

    @Override
    protected JComponent createComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel header = new GradientPanel();
        header.setLayout(new FlowLayout(FlowLayout.LEFT));
        IElementClass<?> ec = module.getElementClass();
        String name = (ec != null && ec.getDisplayName() != null ? ec.getDisplayName() + " - " : "") + module.getName();
        header.add(new JLabel(name, icon, JLabel.LEFT));
        panel.add(header, BorderLayout.NORTH);
        panel.add(super.createComponent(), BorderLayout.CENTER);
        JList<IMessage> list = new JList<IMessage>(messages);
        list.setName("validation_messages");
        list.setVisibleRowCount(4);
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected,
                    boolean focus) {
                super.getListCellRendererComponent(l, value, index, selected, focus);
                IMessage message = (IMessage) value;
                setIcon(MessageIconProvider.getInstance().getIcon(message));
                setText(MessageLoggerUtils.formatErrorMessage(message, false));
                setToolTipText(message.getSuggestion());
                return this;
            }
        });
        panel.add(new JScrollPane(list), BorderLayout.SOUTH);
        updateMessages();
        return panel;
    }

    @Override
    protected void valueWritten() {
        updateMessages();
    }

    private void updateMessages() {
        final List<IMessage> found = new ArrayList<IMessage>();
        try {
            module.validate(new IMessageLogger() {
                public void receiveMessage(IMessage message) {
                    if (showDebugMessages || message.getLevel() != EMessageLevel.Debug) {
                        found.add(message);
                    }
                }
            });
        } catch (RuntimeException e) {
            Message m = Message.create(EMessageID.Other);
            m.setLevel(EMessageLevel.Error);
            m.setObject(module);
            m.setObjectName(module.getName());
            m.setProblemDescription("Validation failed: " + e);
            found.add(m);
        }
        found.sort((a, b) -> b.getLevel().getSeverity() - a.getLevel().getSeverity());
        messages.clear();
        for (IMessage message : found) {
            messages.addElement(message);
        }
    }
}
