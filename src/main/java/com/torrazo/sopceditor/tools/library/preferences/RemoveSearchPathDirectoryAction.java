/*
 * Removes the list's selected entries from the search path in one undoable edit. It listens to the
 * list's selection model so that it stays enabled only while something is selected. Like the add
 * action, it expects the list to be backed by a SearchPathListModel whose elements are AltNode
 * entries.
 */
package com.torrazo.sopceditor.tools.library.preferences;

import com.torrazo.componenteditor.tools.ActionForTool;
import com.torrazo.sopceditor.actions.SetIpSearchPathEdit;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.utilities.altNode.AltNode;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RemoveSearchPathDirectoryAction extends ActionForTool<EnsembleModel>
{
    private JList list;

    public RemoveSearchPathDirectoryAction(
            IEditorTool<EnsembleModel> tool,
            JList list)
    {
        super(EditorResource.REMOVE_SEARCH_PATH_DIRECTORY.toString(),tool);
        this.list = list;
        this.list.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                updateEnabled();
                
            }
            
        });
        // Sets the initial enabled state, because the listener fires only on later selection
        // changes.
        updateEnabled();
    }

    protected void updateEnabled()
    {
        boolean anySelected = list.getSelectedValues().length > 0;
        setEnabled(anySelected);
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        SearchPathListModel model = (SearchPathListModel) list.getModel();
        // With a SearchPathListModel the elements come from getElementAt as AltNodes, so the cast
        // below holds.
        List<Object> selectedValues = Arrays.asList(list.getSelectedValues());
        List<AltNode> nodesToRemove = new ArrayList<>();
        for (Object o : selectedValues)
        {
            nodesToRemove.add((AltNode) o);
        }
        
        // A null add list makes this edit remove-only; the selected nodes leave the model only
        // when the tool executes the edit.
        SetIpSearchPathEdit edit = new SetIpSearchPathEdit(model, null, nodesToRemove);
        this.getTool().executeUndoableEdit(edit);
    }

}
