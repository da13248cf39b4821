/*
 * Inserts Avalon streaming adapters into the ensemble and then moves each inserted module to sit
 * just after its upstream module in the sort order. run snapshots the existing modules, creates
 * the transformer from the library, applies it as one undoable edit, and queues SortAdapters on
 * the event thread. SortAdapters starts from streaming sources on the snapshot modules, follows
 * connections downstream, moves each new module it reaches to its upstream module's index plus
 * one, and bundles those moves into one compound edit.
 */
package com.torrazo.sopceditor.tools;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.actions.CompoundEdit;
import com.torrazo.sopceditor.actions.InsertStreamingAdaptersEdit;
import com.torrazo.sopceditor.actions.MoveModuleEdit;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.extensions.ITransformer;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.UndoableCommandEdit;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class InsertStreamingAdaptersTask implements IEditorTask {

  private IEditorTool<EnsembleModel> tool;
  /**
   * Name of the transformer looked up in the model's library.
   */
  private final static String TRANSFORMER_NAME = "avalon_st_transformer";

  public InsertStreamingAdaptersTask(IEditorTool<EnsembleModel> tool) {
    this.tool = tool;
  }

  /**
   * @see com.torrazo.ui.app.IEditorTask#getDescription()
   */
  @Override
  public String getDescription() {
    return EditorResource.INSERT_STREAMING_ADAPTERS_TASK_DESCRIPTION.toString();
  }

  IEditorTool<EnsembleModel> getTool() {
    return tool;
  }

  /**
   * @see com.torrazo.ui.app.IEditorTask#run(Logger)
   */
  @Override
  public void run(Logger logger) {
    IMessageLogger messageLogger = new MessageLoggerAdapter(logger);
    Ensemble ensemble = getTool().getModel().getEnsemble();
    // Copied before the edit so modules added by the transformer can be told apart; modules in
    // this list are never moved.
    List<IModule> fixedModules = new ArrayList<IModule>();
    fixedModules.addAll(ensemble.getModules());
    
    ITransformer transformer = EditorLibrary.createTransformer(TRANSFORMER_NAME,
        getTool().getModel().getLibrary());
    // Without the transformer nothing is changed: an error message is logged and the task ends.
    if (transformer == null) {
      IMessage message = Messages.createError(EditorResource.DEBUG_ERROR_CANT_FIND_STREAMING_TRANSFORMER.toString());
      messageLogger.receiveMessage(message);
      return;
    }

    InsertStreamingAdaptersEdit edit = new InsertStreamingAdaptersEdit(ensemble, transformer, messageLogger);
    getTool().executeUndoableEdit(edit);

    // Sorting is queued to run later on the event thread, using the pre-edit snapshot.
    EventQueue.invokeLater(new SortAdapters(ensemble, fixedModules));

  }

  private class SortAdapters implements Runnable {
    private Ensemble ensemble;
    private List<IModule> fixedModules;

    SortAdapters(Ensemble ensemble, List<IModule> fixedModules) {
      this.fixedModules = fixedModules;
      this.ensemble = ensemble;
    }

    @Override
    public void run() {
    	    	
    	List <UndoableCommandEdit> edits = new ArrayList<UndoableCommandEdit>();
    	
      // Sort indexes are normalised first so the getSortIndex reads below have values to work
      // from.
      EditorUtils.ensureValidSortIndexes(ensemble);
      
      for (IModule module: fixedModules) {    	  
        for (IConnectionPoint source: getAtlanticSources(module)) {
          descendAndSetSortIndex(source, edits);
        }
      }
      
    	// The moves have already been applied one by one; they are bundled here so they can be
    	// undone as one step.
    	CompoundEdit edit = new CompoundEdit(null, edits, EditorResource.EDIT_MODULE_UNDONAME
    	        .toString(), true);
        getTool().executeUndoableEdit(edit);

    }

    /**
     * Recursion stops at a source with no connected module or at a snapshot module. Example: fixed
     * A at index 3 feeds adapter X, which moves to 4; X then feeds adapter Y, which moves to 5.
     */
    void descendAndSetSortIndex(IConnectionPoint source, List <UndoableCommandEdit> edits) {
      
      IModule module = getDownstreamModule(source);
      if (module == null) {
        return;
      }
      boolean isFixed = fixedModules.contains(module);
      if (isFixed) {
        return;
      }
      // Read after any upstream move has been applied, so chained adapters end up at consecutive
      // positions.
      int prevIndex = EditorUtils.getSortIndex(ensemble, source.getModule()); 
      
      int moduleIndex = prevIndex + 1;
      MoveModuleEdit edit = new MoveModuleEdit(ensemble, module, moduleIndex, "");
      // Executed immediately so the next level of recursion reads the updated index.
      edit.execute();
      edits.add(edit);
      
      for (IConnectionPoint downstreamSource : getAtlanticSources(module)) {
        descendAndSetSortIndex(downstreamSource, edits);
      }
    }

    private IModule getDownstreamModule(IConnectionPoint source) {
      // Only the first connection with a non-null end is followed; any further connections from
      // the same source are ignored.
      for (IConnection c : EditorUtils.getConnections(ensemble, source)) {
        IConnectionPoint end = c.getEnd();
        if (end != null) {
          return end.getModule();
        }
      }
      return null;
    }

    private List<IConnectionPoint> getAtlanticSources(IModule module) {
      List<IConnectionPoint> sources = new ArrayList<IConnectionPoint>();
      for (IConnectionPoint cp : module.getConnectionPoints()) {
        // A streaming source is a connection point of type "avalon_streaming" that is the start of
        // its connections.
        boolean isAtlanticSource = "avalon_streaming".equals(cp.getType()) && cp.isStart();
        if (isAtlanticSource) {
          sources.add(cp);
        }
      }
      return sources;
    }

  }

  @Override
  public boolean showProgress() {
    return true;
  }

}
