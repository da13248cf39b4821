/*
 * Assigns base addresses to every addressable connection point of an ensemble except those the
 * user has locked. The assignment is worked out once in the constructor and stored as one
 * SetAvalonBaseAddressEdit per point. Execute and unexecute only replay those child edits, forward
 * and then backward.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.util.MessageLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AutoAssignBaseAddressesEdit extends UndoableEnsembleEdit {
   /**
    * Child edits, in the order the address map gives its keys; unexecute walks them from last to
    * first.
    */
   List<UndoableEnsembleEdit> edits;
   
   public AutoAssignBaseAddressesEdit(Ensemble ensemble) {
      super(ensemble);
      
      edits = new ArrayList<UndoableEnsembleEdit>();
      
      List<IConnectionPoint> ensemblePoints = EnsembleUtils.getEnsembleAddressableConnectionPoints(ensemble);
      
      // Can't auto-set connection points that have already been locked down by the user
      // So pre-remove them from consideration!
      Map<IConnectionPoint, Long> dontTouch = EditorUtils.getLockedConnectionPoints(getEnsemble());
      // Locked points are taken out of the candidate list, and the same map, with their addresses,
      // is then passed to autoAddress as dontTouch.
      for (IConnectionPoint lockedPoint : dontTouch.keySet()) {
         ensemblePoints.remove(lockedPoint);
      }      

      // autoAddress module connection points by finding an empty space in the addressBlock
      Map<IConnectionPoint, Long> map = EnsembleUtils.autoAddress(ensemble, ensemblePoints,
                                                        dontTouch, MessageLogger.create());
      for (IConnectionPoint cp : map.keySet()) {
         long address = map.get(cp);
         SetAvalonBaseAddressEdit edit = new SetAvalonBaseAddressEdit(ensemble, cp, address);
         edits.add(edit);
      }
   }
   
   @Override
   public void execute() {
      for (UndoableEnsembleEdit edit : edits) {
         edit.execute();
      }
   }

   @Override
   public void unexecute() {
      // do this in reverse order
      for (int i = edits.size() - 1; i >= 0; i--) {
         UndoableEnsembleEdit edit = edits.get(i);
         edit.unexecute();
      }
   }
   
   @Override
   public String getPresentationName() {
      return EditorResource.AUTO_ASSIGN_BASE_ADDRESSES.toString();
   }
}
