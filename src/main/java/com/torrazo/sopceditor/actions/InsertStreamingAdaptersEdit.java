package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.extensions.ITransformer;
import com.torrazo.ui.app.UndoableCommandEdit;

import java.util.ArrayList;
import java.util.List;

/**
 * Undo/redo support for automatically inserting streaming adapters into a
 * system.
 *
 */
public class InsertStreamingAdaptersEdit extends UndoableCommandEdit
{

  /**
   * Creates a new InsertStreamingAdaptersEdit object.
   */
  public InsertStreamingAdaptersEdit(Ensemble ensemble, ITransformer transformer, IMessageLogger logger)
  {
    super();

    this.ensemble = ensemble;
    this.transformer = transformer;
    this.logger = logger;
  }

  private ITransformer transformer;

  private IMessageLogger logger;

  private Ensemble ensemble;

  /**
   * @see com.torrazo.ui.app.UndoableCommandEdit#execute()
   */
  public void execute()
  {
    List<IElement> addedElements = new ArrayList<IElement>();
    List<IElement> removedElements = new ArrayList<IElement>();
    List<IElement> oldElements = new ArrayList<IElement>();

    // get the initial model
    oldElements.addAll(ensemble.getConnections());
    // The transformer gets connections and modules together as one list.
    oldElements.addAll(ensemble.getModules());

    // The transformer returns the complete new element list. The added and removed sets are found
    // by contains(), which compares with equals.
    List<IElement> newElements = transformer.transform(oldElements, logger);

    // figure out what was added
    for (IElement newElement : newElements)
      if (!oldElements.contains(newElement))
        addedElements.add(newElement);

    // figure out what was removed
    for (IElement element : oldElements)
      if (!newElements.contains(element))
        removedElements.add(element);

    // Each execute, including a redo, transforms the current model again and builds a fresh diff.
    addRemoveEdit = new AddAndRemoveElementsEdit(ensemble, addedElements, removedElements);

    addRemoveEdit.execute();

  }

  /**
   * Undo/redo support edit for adding and removing the elements.
   */
  private AddAndRemoveElementsEdit addRemoveEdit;

  /**
   * @see com.torrazo.ui.app.UndoableCommandEdit#unexecute()
   */
  public void unexecute()
  {
    // This requires execute to have run. Before that, addRemoveEdit is null.
    addRemoveEdit.unexecute();
  }
}
