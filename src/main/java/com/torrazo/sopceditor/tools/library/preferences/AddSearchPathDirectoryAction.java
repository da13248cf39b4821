package com.torrazo.sopceditor.tools.library.preferences;

import com.torrazo.componenteditor.tools.ActionForTool;
import com.torrazo.sopceditor.actions.SetIpSearchPathEdit;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.util.UiUtils;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.altNode.AltNode;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JList;

/**
 * Add a directory to the search path.
 */
public class AddSearchPathDirectoryAction extends ActionForTool<EnsembleModel>
{
    /**
     * The list whose model receives the new entries; a model of any other type makes the cast in
     * actionPerformed throw ClassCastException.
     */
    private JList list;

    public AddSearchPathDirectoryAction(
            IEditorTool<EnsembleModel> tool,
            JList list)
    {
        super(EditorResource.ADD_SEARCH_PATH_DIRECTORY.toString(), tool);
        this.list = list;
        putValue(SMALL_ICON, SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.FOLDER));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        File dir = this.getTool().getModel().getProjectProperties().getProjectDirectory();
        final JFileChooser openDialog = new JFileChooser(dir);

        openDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // With multi-selection, several directories arrive in one edit rather than one edit per
        // directory.
        openDialog.setMultiSelectionEnabled(true);
        final int result =
                openDialog.showOpenDialog(UiUtils.getWindow(this.getTool().getEditor().getComponent()));
        // Cancel, close or a dialog error returns here, leaving the model untouched and creating
        // no edit.
        if (result != JFileChooser.APPROVE_OPTION)
        {
            return;
        }
        final List<File> files = new ArrayList<File>(Arrays.asList(openDialog.getSelectedFiles()));
        List<AltNode> nodesToAdd = new ArrayList<>(files.size());
        
        SearchPathListModel model = (SearchPathListModel) list.getModel();
        for (File f : files)
        {
            // The absolute path is passed through AltFile.goodSlash before the suffix is added.
            String filename = AltFile.goodSlash(f.getAbsolutePath());
            AltNode node = new AltNode();
            node.setKey("path");
            node.setValue("path", filename + "/**/*");
            nodesToAdd.add(node);
        }
        // A null removal list makes this edit add-only; nothing is added to the model here, and
        // the nodes reach it only through the edit the tool executes.
        SetIpSearchPathEdit edit = new SetIpSearchPathEdit(model, nodesToAdd, null);
        this.getTool().executeUndoableEdit(edit);
    }
}
