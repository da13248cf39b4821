/*
 * Shows a panel with a device-family combo box kept in step with the ensemble in both directions.
 * Picking a family applies it through an undoable SetDeviceFamilyEdit. Ensemble changes reach
 * setComponentValues on the event thread, which selects the ensemble's family in the box. When the
 * ensemble has no usable family, setComponentValues applies the editor's default through an
 * undoable edit. The panel is built on the first getComponent, and setComponentValues does nothing
 * before that.
 */
package com.torrazo.sopceditor.tools;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.sopceditor.actions.SetDeviceFamilyEdit;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.DeviceFamily;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.app.IEditor;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SystemPropertiesTool extends SopcEditorTool {

    /**
     * Name set on the combo box so it can be found by name.
     */
    static final String DEVICE_FAMILY = "device_family";

    private JComponent component;

    private JComboBox deviceFamilyComboBox;

    private PropertyChangeListener ensembleChangeListener;

    /** {@inheritDoc} */
    public void initialize(IEditor<EnsembleModel> editor)
    {
        super.initialize(editor);
        // Both initialize and setModel register the same listener; setModel first takes it off
        // the ensemble it was on.
        registerEnsembleChangeListeners();
    }

    /** {@inheritDoc} */
    public void setModel(EnsembleModel model)
    {
        // Must run before super.setModel, since getEnsemble still returns the old model's ensemble
        // here.
        getEnsemble().removeEnsembleChangeListener(getEnsembleChangeListener());
        super.setModel(model);
        registerEnsembleChangeListeners();
        // Refreshes the box for the new ensemble; does nothing if the panel is not built yet.
        setComponentValues();
    }

    private void registerEnsembleChangeListeners()
    {
        Ensemble ensemble = getEnsemble();
        ensemble.addEnsembleChangeListener(getEnsembleChangeListener());
    }

    private PropertyChangeListener getEnsembleChangeListener()
    {
        // Created once, so the same instance can be taken off again. Updates are deferred to the
        // event thread.
        if (ensembleChangeListener == null) {
            ensembleChangeListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e)
                {
                    EventQueue.invokeLater(new Runnable() {
                        public void run()
                        {
                            setComponentValues();
                        }
                    });
                }
            };
        }
        return ensembleChangeListener;
    }

    void setComponentValues()
    {
        if (component == null) {
            return;
        }
        // Default the device family, if it isn't set
        IDeviceFamily.EDeviceFamily familyid = getEnsemble().getDeviceFamily();
        // UNKNOWN, NONE and null are all replaced by the editor's default family, applied as an
        // undoable edit.
        if (familyid == IDeviceFamily.EDeviceFamily.UNKNOWN
            || familyid == IDeviceFamily.EDeviceFamily.NONE || familyid == null) {
            // Did not read a device family from the system; set a default
            familyid = EditorUtils.getDefaultDeviceFamily();
            SetDeviceFamilyEdit edit = new SetDeviceFamilyEdit(getEnsemble(), familyid);
            executeUndoableEdit(edit);
        }
        // Now set the values in the device family combo box
        IDeviceFamily family = DeviceFamily.getDeviceFamily(familyid);
        Object selectedItem = deviceFamilyComboBox.getSelectedItem();
        // Setting the selection fires the box's action listener, which then finds the family equal
        // to the ensemble's and does nothing; skipping an equal selection avoids that round trip.
        if (selectedItem == null || !selectedItem.equals(family)) {
            deviceFamilyComboBox.setSelectedItem(family);
        }
    }

    /** {@inheritDoc} */
    public JComponent getComponent()
    {
        // Built once; later calls return the same panel.
        if (component == null) {
            JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(BorderFactory.createTitledBorder(EditorResource.SYSTEM_PROPERTIES_TITLE
                .toString()));
            JPanel familyPanel = new JPanel(new BorderLayout());
            familyPanel.add(new JLabel(EditorResource.DEVICE_FAMILY.toString()), BorderLayout.WEST);
            File projectDir = getModel().getProjectProperties().getProjectDirectory();
            // The families offered depend on the project directory.
            List<IDeviceFamily> devices = EditorUtils.getDisplayableDeviceFamilies(projectDir);
            deviceFamilyComboBox = new JComboBox(devices.toArray());
            deviceFamilyComboBox.setName(DEVICE_FAMILY);
            deviceFamilyComboBox.addActionListener(new ActionListener() {
                /** {@inheritDoc} */
                public void actionPerformed(ActionEvent e)
                {
                    Object source = e.getSource();
                    if (!(source instanceof JComboBox)) {
                        // This should not be possible
                        return;
                    }
                    JComboBox box = (JComboBox) source;
                    Object selectedItem = box.getSelectedItem();
                    if (!(selectedItem instanceof IDeviceFamily)) {
                        // This should not be possible
                        return;
                    }
                    DeviceFamily value = (DeviceFamily) selectedItem;
                    IDeviceFamily.EDeviceFamily family = value.getId();
                    // No edit is made when the family has not changed, so choosing the current
                    // family adds no undo step.
                    if (family == null || family.equals(getEnsemble().getDeviceFamily())) {
                        // Nothing changed
                        return;
                    }
                    SetDeviceFamilyEdit edit =
                        new SetDeviceFamilyEdit(getEnsemble(), family);
                    executeUndoableEdit(edit);
                }
            });
            familyPanel.add(deviceFamilyComboBox, BorderLayout.CENTER);
            panel.add(familyPanel, BorderLayout.NORTH);
            // The wrapper's default FlowLayout keeps the titled panel at its preferred size
            // instead of stretching it.
            JPanel wrapper = new JPanel();
            wrapper.add(panel);
            // Assigned before setComponentValues runs, since that method returns early while
            // component is null.
            component = wrapper;
            // Set the correct values
            setComponentValues();
        }
        return component;
    }
}
