// Stand-in for the element editors: a generic form editing an element's parameters.
package com.torrazo.ui.ientity.elementeditor;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopcmodel.extensions.IBasicElementEditor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * One row per parameter shown by the visibility mode (DEFAULT and EXPERIMENTAL: the visible
 * parameters, as the model has no experimental flag; ALL: every parameter). Booleans get a check
 * box, enums and parameters whose legal ranges are single values a combo box, everything else a
 * text field (numbers accept 0x hex). With useValueStringEditor every row is a text field over
 * getValueString/setValueString. Each valid change is written to the element at once with
 * setValue/setValueString; invalid text turns red and is not written. Derived parameters and a
 * read-only editor show values without editing.
 */
public class BasicElementEditor implements IBasicElementEditor {
    public enum VisibilityMode { DEFAULT, EXPERIMENTAL, ALL }

    private final IElement element;
    private final VisibilityMode mode;
    private final boolean useValueStringEditor;
    private final List<Row> rows = new ArrayList<Row>();
    private boolean readOnly;
    private JComponent component;

    public BasicElementEditor(IElement element, VisibilityMode mode, boolean useValueStringEditor) {
        this.element = element;
        this.mode = mode;
        this.useValueStringEditor = useValueStringEditor;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        for (Row row : rows) {
            row.updateEnabled();
        }
    }

    public JComponent getComponent() {
        if (component == null) {
            component = createComponent();
        }
        return component;
    }

    /** The form; subclasses may wrap it. */
    protected JComponent createComponent() {
        JPanel form = new JPanel(new MigLayout("wrap 2, fillx, insets 10", "[right][grow,fill]"));
        form.setName("basic_element_editor");
        for (Object o : element.getParameterDescriptors()) {
            IParameterDescriptor<?> pd = (IParameterDescriptor<?>) o;
            if (mode == VisibilityMode.ALL || pd.isVisible()) {
                Row row = createRow(pd);
                rows.add(row);
                row.editor.setName(pd.getName());
                form.add(new JLabel(pd.getName()));
                form.add(row.editor);
                row.load();
                row.updateEnabled();
            }
        }
        if (rows.isEmpty()) {
            form.add(new JLabel("No parameters"), "span 2");
        }
        JScrollPane scroll = new JScrollPane(form);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        return scroll;
    }

    /** Nothing to write: the form writes each valid change at once, so a revert made before this stays. */
    public void editingFinished() {
    }

    /** Called after a value was written to the element, before the other rows are reloaded. */
    protected void valueWritten() {
    }

    private Row createRow(IParameterDescriptor<?> pd) {
        Class<?> type = pd.getType();
        if (!useValueStringEditor && type != null) {
            if (type == Boolean.class || type == boolean.class) {
                return new CheckRow(pd);
            }
            List<Object> choices = getChoices(pd);
            if (choices != null) {
                return new ComboRow(pd, choices);
            }
        }
        return new TextRow(pd);
    }

    /** Enum constants, or the values of legal ranges that are all single values; else null. */
    private static List<Object> getChoices(IParameterDescriptor<?> pd) {
        List<Object> choices = new ArrayList<Object>();
        if (pd.getType().isEnum()) {
            for (Object c : pd.getType().getEnumConstants()) {
                choices.add(c);
            }
            return choices;
        }
        List<?> ranges = pd.getLegalRanges();
        if (ranges == null || ranges.isEmpty()) {
            return null;
        }
        for (Object r : ranges) {
            IParameterDescriptor.Range range = (IParameterDescriptor.Range) r;
            if (range.getLow() == null || !range.getLow().equals(range.getHigh())) {
                return null;
            }
            choices.add(range.getLow());
        }
        return choices;
    }

    private Object readValue(IParameterDescriptor<?> pd) {
        try {
            return element.getValue(pd.getName(), pd.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Writes the value when it differs and reloads the other rows; true when the element took it. */
    private boolean writeValue(Row source, Object value, boolean asString) {
        IParameterDescriptor<?> pd = source.pd;
        try {
            if (asString) {
                if (Objects.equals(value, element.getValueString(pd.getName()))) {
                    return true;
                }
                element.setValueString(pd.getName(), (String) value);
            } else {
                if (Objects.equals(value, readValue(pd))) {
                    return true;
                }
                element.setValue(pd.getName(), value);
            }
        } catch (RuntimeException e) {
            return false;
        }
        valueWritten();
        for (Row row : rows) {
            if (row != source) {
                row.load();
            }
        }
        return true;
    }

    /** One parameter's editor. */
    private abstract class Row {
        final IParameterDescriptor<?> pd;
        final JComponent editor;
        boolean loading;

        Row(IParameterDescriptor<?> pd, JComponent editor) {
            this.pd = pd;
            this.editor = editor;
        }

        void updateEnabled() {
            editor.setEnabled(!readOnly && !pd.isDerived());
        }

        boolean editable() {
            return !readOnly && !pd.isDerived();
        }

        final void load() {
            loading = true;
            try {
                show();
            } finally {
                loading = false;
            }
        }

        abstract void show();
    }

    private class CheckRow extends Row {
        CheckRow(IParameterDescriptor<?> pd) {
            super(pd, new JCheckBox());
            ((JCheckBox) editor).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (!loading && editable()) {
                        writeValue(CheckRow.this, ((JCheckBox) editor).isSelected(), false);
                    }
                }
            });
        }

        void show() {
            ((JCheckBox) editor).setSelected(Boolean.TRUE.equals(readValue(pd)));
        }
    }

    private class ComboRow extends Row {
        ComboRow(IParameterDescriptor<?> pd, List<Object> choices) {
            super(pd, new JComboBox<Object>(choices.toArray()));
            ((JComboBox<?>) editor).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Object selected = ((JComboBox<?>) editor).getSelectedItem();
                    if (!loading && editable() && selected != null) {
                        writeValue(ComboRow.this, selected, false);
                    }
                }
            });
        }

        @SuppressWarnings("unchecked")
        void show() {
            JComboBox<Object> combo = (JComboBox<Object>) editor;
            Object value = readValue(pd);
            if (value != null && ((DefaultComboBoxModel<Object>) combo.getModel()).getIndexOf(value) < 0) {
                combo.addItem(value);
            }
            combo.setSelectedItem(value);
        }
    }

    private class TextRow extends Row {
        private final Color normal = UIManager.getColor("TextField.foreground");

        TextRow(IParameterDescriptor<?> pd) {
            super(pd, new JTextField(20));
            ((JTextField) editor).getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    commit();
                }

                public void removeUpdate(DocumentEvent e) {
                    commit();
                }

                public void changedUpdate(DocumentEvent e) {
                    commit();
                }
            });
        }

        private boolean asString() {
            return useValueStringEditor || !PARSED_TYPES.contains(pd.getType());
        }

        @Override
        void updateEnabled() {
            ((JTextField) editor).setEditable(editable());
        }

        void show() {
            String text;
            if (asString()) {
                text = element.getValueString(pd.getName());
                if (Objects.equals(text, ((JTextField) editor).getText())) {
                    return;
                }
            } else {
                Object value = readValue(pd);
                text = value == null ? "" : String.valueOf(value);
                // Keep the user's spelling (e.g. hex) when it already means the element's value.
                if (Objects.equals(parse(((JTextField) editor).getText()), value)) {
                    return;
                }
            }
            ((JTextField) editor).setText(text == null ? "" : text);
            editor.setForeground(normal);
        }

        void commit() {
            if (loading || !editable()) {
                return;
            }
            String text = ((JTextField) editor).getText();
            Object value = asString() ? text : parse(text);
            boolean ok = value != NOT_A_VALUE && writeValue(this, value, asString());
            editor.setForeground(ok ? normal : Color.RED);
        }

        /** The typed value of the text, or NOT_A_VALUE when it does not parse. */
        private Object parse(String text) {
            Class<?> type = pd.getType();
            String t = text.trim();
            try {
                if (type == String.class) {
                    return text;
                } else if (type == Long.class || type == long.class) {
                    return Long.decode(t);
                } else if (type == Integer.class || type == int.class) {
                    return Integer.decode(t);
                } else if (type == Short.class || type == short.class) {
                    return Short.decode(t);
                } else if (type == Double.class || type == double.class) {
                    return Double.valueOf(t);
                } else if (type == Float.class || type == float.class) {
                    return Float.valueOf(t);
                }
            } catch (NumberFormatException e) {
                return NOT_A_VALUE;
            }
            return NOT_A_VALUE;
        }
    }

    private static final Object NOT_A_VALUE = new Object();
    private static final List<Class<?>> PARSED_TYPES = Arrays.<Class<?>>asList(String.class, Long.class,
        long.class, Integer.class, int.class, Short.class, short.class, Double.class, double.class, Float.class,
        float.class);
}
