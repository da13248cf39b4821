/*
 * Builds the library search path preferences page: a help label, a list of the user's search path
 * entries loaded from the per-user search path file for the current version, and add and remove
 * buttons whose actions edit that list's model. A listener on the model marks the page dirty on
 * any add, remove or replace. When editing finishes, the dirty flag decides whether the model's
 * node is written back to the same file and a system refresh task is run. getComponent must run
 * before editingFinished, because listmodel is created only there.
 */
package com.torrazo.sopceditor.tools.library.preferences;

import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.IToolPreferencesUiWithCleanup;
import com.torrazo.sopceditor.tools.library.IpSearchPathUtils;
import com.torrazo.sopceditor.tools.saveandload.RefreshSystemTask;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.IToolPreferencesUi;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.version.AlteraVersion;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.miginfocom.swing.MigLayout;

public class LibraryPreferencesUi implements IToolPreferencesUiWithCleanup
{
    private final IEditorTool<EnsembleModel> tool;
    /**
     * Replaced on every getComponent call and null before the first one.
     */
    SearchPathListModel listmodel;
    /**
     * Set by the model listener and cleared after saving; if the page is shown and closed without
     * edits, it stays false and nothing is written.
     */
    boolean searchPathChanged = false;

    @Override
    public void setMessageReporter(IToolPreferencesUi.IMessageReporter reporter)
    {
        // Do nothing.
    }

    public LibraryPreferencesUi(
            final IEditorTool<EnsembleModel> tool)
    {
        this.tool = tool;
    }

    IEditorTool<EnsembleModel> getTool()
    {
        return this.tool;
    }

    @Override
    public String getName()
    {
        return EditorResource.LIBRARY_SEARCH_PATH_TITLE.toString();
    }

    @Override
    public JComponent getComponent()
    {
        // One column at least 400 wide; the middle row, which holds the list, takes the spare
        // height.
        JPanel panel = new JPanel(new MigLayout("wrap 1","[400,grow]","[][grow][]"));

        JLabel label = new JLabel(EditorResource.LIBRARY_SEARCH_PATH_HELP.toString());
        panel.add(label);

        // The file is found from the home directory and the current version string, the same pair
        // editingFinished saves to, so edits land in the file they came from.
        AltNode ipxFile = IpSearchPathUtils.loadUserSearchPathIpxFile(new File(getTool().getModel().getProjectProperties().getHomeDir()), AlteraVersion.VERSION.toString());
        listmodel = new SearchPathListModel(ipxFile);
        // Every event type counts as a change, including the contentsChanged fired by
        // setSearchPath, so replacing the node with identical content still marks the page dirty.
        listmodel.addListDataListener(new ListDataListener()
        {
            @Override
            public void intervalAdded(ListDataEvent e)
            {
                searchPathChanged = true;
            }

            @Override
            public void intervalRemoved(ListDataEvent e)
            {
                searchPathChanged = true;
            }

            @Override
            public void contentsChanged(ListDataEvent e)
            {
                searchPathChanged = true;
            }
            
        });
        JList list = new JList(listmodel);
        list.setCellRenderer(new SearchPathCellRenderer());
        list.setName("ip_search_path_list");
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        panel.add(scrollPane,"growx,growy");
        
        // Both actions share this JList and reach listmodel through list.getModel(), so their
        // edits trigger the listener above.
        JButton addButton = new JButton(new AddSearchPathDirectoryAction(this.tool, list));
        JButton removeButton = new JButton(new RemoveSearchPathDirectoryAction(this.tool, list));
        panel.add(addButton, "split");
        panel.add(removeButton);

        return panel;
    }

    List<String> getUserIpSearchPathFiles()
    {
        List<String> paths = new ArrayList<>();
        AltNode node = IpSearchPathUtils.loadUserSearchPathIpxFile(new File(getTool().getModel().getProjectProperties().getHomeDir()), AlteraVersion.VERSION.toString());
        for (AltNode child : node.getChildren())
        {
            if (child.getKind() == AltNode.KIND_COMMENT)
                continue;
            if ("component".equals(child.getKey()))
            {
                String path = child.getValue("file");
                if (path != null)
                {
                    paths.add(path);
                }
            }

            if ("path".equals(child.getKey()))
            {
                String path = child.getValue("path");
                if (path != null)
                {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    @Override
    public void editingFinished()
    {
        // invokeLater defers the save and refresh until after the current event has been
        // dispatched on the Swing event thread.
        EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (searchPathChanged)
                {
                    // This is the node the edits changed in place, or the replacement set through
                    // setSearchPath.
                    AltNode searchPath = listmodel.getSearchPath();
                    IpSearchPathUtils.saveUserSearchPathIpxFile(new File(getTool().getModel().getProjectProperties().getHomeDir()) , AlteraVersion.VERSION.toString(), searchPath);
                    // The flag is cleared before the refresh, so a later editingFinished with no
                    // new edits neither saves nor refreshes.
                    searchPathChanged = false;
                    // Refresh the system with the saved search path
                    RefreshSystemTask task = new RefreshSystemTask(getTool().getModel());
                    getTool().getEditor().runTask(task);
                }
            }
        });
    }
}
