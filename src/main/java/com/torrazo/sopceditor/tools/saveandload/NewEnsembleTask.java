/*
 * Builds and shows a dialog where the user enters a name for a new system and picks Verilog or
 * VHDL, then replaces the editor's model with a newly created ensemble. The radio buttons store
 * the choice in hdlLanguage, and an HdlNameDocumentListener watches the name field, holding the OK
 * button (which starts disabled), this task and the project directory. setMessages and
 * clearMessages fill the message list shown under the inputs. Pressing OK disposes the dialog and
 * calls createNewSystem, which reads systemName and hdlLanguage, so both must be set by then.
 */
package com.torrazo.sopceditor.tools.saveandload;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.DeviceFamilyUtil;
import com.torrazo.sopceditor.util.EditorFileUtils;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.widgets.MessageListCellRenderer;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.quartus.QuartusHelpUtils;
import com.torrazo.ui.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class NewEnsembleTask implements IEditorTask
{

    private File projectDir;
    /**
     * Written only through setSystemName; createNewSystem names the ensemble with whatever value
     * it holds when OK is pressed.
     */
    private String systemName;
    /**
     * Set to VERILOG while the dialog is built, matching the preselected radio button, and changed
     * only by the buttons' listeners.
     */
    private HDLLanguage hdlLanguage;
    private IEditor<EnsembleModel> editor;
    /**
     * Created in run, so setMessages or clearMessages called before run would throw a
     * NullPointerException.
     */
    private DefaultListModel messageListModel;
    private JList messageList;
    public NewEnsembleTask(IEditor<EnsembleModel> editor, File projectDir)
    {
        this.editor = editor;
        this.projectDir = projectDir;
    }

    public String getDescription()
    {
        return EditorResource.NEW_SYSTEM_WINDOW_TITLE.toString();
    }


    public boolean showProgress()
    {
        return false;
    }

    public void run(Logger logger)
    {

        final JDialog dialog =
                UiUtils.createDialog(editor, EditorResource.NEW_SYSTEM_WINDOW_TITLE.toString(), true);

        JPanel panel =new JPanel(new BorderLayout());
        JPanel topPanel = new JPanel(new BorderLayout());
        //
        //top panel contains the system name and the target HDL
        // the systemPanel contains the name of the system
        //
        JPanel systemPanel = new JPanel(new BorderLayout());
        systemPanel.add(new JLabel(EditorResource.SYSTEM_NAME_LABEL.toString()),
                BorderLayout.WEST);
        // Starts with the default name at 25 columns; the text is set again once the listener is
        // attached.
        JTextField nameField =new JTextField(EditorResource.DEFAULT_SYSTEM_NAME.toString(), 25);
        nameField.selectAll();
        systemPanel.add(nameField, BorderLayout.CENTER);
        systemPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        topPanel.add(systemPanel, BorderLayout.NORTH);


        //
        // the HDLPanel contains the target HDL
        //

        JPanel hdlPanel = new JPanel(new GridBagLayout());

        // GridBagLayout copies the constraints on each add, so this one object is reused with
        // changed fields for every cell: label at (0,0) aligned right, Verilog at (1,0), VHDL at
        // (1,1) under it.
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        JLabel targetHdl = new JLabel(EditorResource.TARGET_HDL.toString());
        hdlPanel.add(targetHdl, c);


        final JRadioButton verilogButton = new JRadioButton(EditorResource.VERILOG.toString(), true);
        // Sets the field directly because no button event fires for the preselected state; without
        // it hdlLanguage would stay null if the user never clicks a button.
        setHdlLanguage(HDLLanguage.VERILOG);
        verilogButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
               setHdlLanguage(HDLLanguage.VERILOG);

            }

        });

        final JRadioButton  vhdlButton = new JRadioButton(EditorResource.VHDL.toString(), false);
        vhdlButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                setHdlLanguage(HDLLanguage.VHDL);

            }

        });
        // The group makes the two buttons mutually exclusive; the listeners alone would not
        // deselect the other button.
        ButtonGroup group = new ButtonGroup(); // gather the radio buttons
        group.add(verilogButton);
        group.add(vhdlButton);

        c.gridx = 1;
        c.gridy = 0;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_START;
        hdlPanel.add(verilogButton, c);

        c.gridx = 1;
        c.gridy = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        hdlPanel.add(vhdlButton, c);


        JPanel wrapper = new JPanel(new FlowLayout(FlowLayout.LEADING));
        wrapper.add(hdlPanel);
        topPanel.add(wrapper, BorderLayout.CENTER);

        messageListModel = new DefaultListModel();
        messageList = new JList(messageListModel);
        messageList.setCellRenderer(new MessageListCellRenderer());

        // Two rows are visible; longer message lists scroll inside the pane built next.
        messageList.setVisibleRowCount(2);
        messageList.setBackground(new Color(0xdcdcdc)); // todo: system color


        JScrollPane pane = new JScrollPane(messageList);
        Border border = BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5,5,5,5),pane.getBorder());
        pane.setBorder(border);

        topPanel.add(pane, BorderLayout.SOUTH);




        JPanel buttonPanel = new JPanel(new FlowLayout());


        final JButton okButton = new JButton(EditorResource.OK.toString());
        buttonPanel.add(okButton);
        // Disabled until the name listener enables it.
        okButton.setEnabled(false);
        okButton.setDefaultCapable(true);



        JButton cancelButton = new JButton(EditorResource.CANCEL.toString());
        buttonPanel.add(cancelButton);

        panel.add(topPanel, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);


        // control activation for ok button
        HdlNameDocumentListener listener = new HdlNameDocumentListener(okButton, this, projectDir);

        nameField.getDocument().addDocumentListener(listener);
        // Setting the text after the listener is attached fires document events, so the listener
        // checks the default name at once; the text given to the constructor fired none.
        nameField.setText(EditorResource.DEFAULT_SYSTEM_NAME.toString());
        // setText leaves the caret at the end, so the text is selected again and typing replaces
        // the default name.
        nameField.selectAll(); 


        // Enter in the name field clicks OK; doClick fires nothing while OK is disabled, because
        // the button model ignores presses then.
        nameField.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        okButton.doClick();
                    }
                }
        );


        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // The dialog is disposed before createNewSystem runs, so the model swap happens
                // with the dialog gone.
                dialog.dispose();
                createNewSystem();
            }

        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                dialog.dispose();
            }

        });

        // Binds F1 on the panel to the help topic given by this id, resolved from the Quartus root
        // directory.
        QuartusHelpUtils.addF1HelpToComponent(panel,
                getEditor().getModel().getProjectProperties().getQuartusRootdir(),
                "sopc_db_new_system");

        dialog.setContentPane(panel);
        // Makes OK the root pane's default button, so Enter in other focused components triggers
        // it as well.
        okButton.getRootPane().setDefaultButton(okButton);


        dialog.pack();
        // This affects only the window's close box. OK and Cancel dispose the dialog themselves.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        UiUtils.centerDialog(editor, dialog);
        dialog.setVisible(true);

    }

    /**
     * Replaces the whole list; an empty list just clears it.
     */
    void setMessages(List<IMessage> messages) {
      messageListModel.clear();
      for (IMessage message : messages) {
        messageListModel.addElement(message);
      }
    }


    void clearMessages() {
      messageListModel.clear();
    }

    //
    // create a new system
    //
    protected void createNewSystem()
    {
        // fetch the device family from the quartus project properties
        EDeviceFamily family = 
            DeviceFamilyUtil.getQuartusDeviceFamily(
                    getEditor().getModel().getProjectProperties().getQuartusDeviceFamily());

        // The new ensemble already contains a clock, which is why the undo history is cleared
        // after the model is installed.
        Ensemble ensemble = EditorUtils.createNewEnsembleWithClock(
                hdlLanguage,
                family,
                getEditor().getModel().getLibrary());

        ensemble.setName(systemName);
        // now that we have an ensemble, we can update the quartus project
        // info
        Conan library =  getEditor().getModel().getLibrary();
        ProjectProperties properties =  getEditor().getModel().getProjectProperties();

        // now that it's named, we know where to store it. 
        File file =  EditorFileUtils.getDefaultEnsembleFile(properties.getProjectDirectory(), ensemble);
        // The file path depends on the ensemble, so it can only be computed after the name is set
        // above.
        properties.setEnsembleFile(file);

        EditorUtils.setQuartusProjectInfo(ensemble, properties);       
        
        // The new model shares the current model's library and ProjectProperties objects, which
        // setEnsembleFile has just updated.
        EnsembleModel model = new EnsembleModel(ensemble, library, properties);
        getEditor().setModel(model);
        getEditor().clearUndoHistory(); // lose the latest clock additions etc.
    }


    private IEditor<EnsembleModel> getEditor()
    {
        return editor;
    }


    /** 
     * sets the name of the new system */
    protected void setSystemName(String name)
    {
        this.systemName = name;
    }

    /**
     * set by the action listeners on the radio buttons
     */
    protected void setHdlLanguage(HDLLanguage language)
    {
        this.hdlLanguage = language;
    }     
}
