/*
 * Gives IRQ numbers to interrupt connections across an ensemble. The constructor takes each
 * interrupt master point and asks for the slave points it can connect to. It has autoIrqAvalon
 * choose a number for each slave and stores one SetIrqNumberEdit per master and slave pair.
 * Execute runs those edits in order and unexecute undoes them in reverse.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AutoAssignIrqsEdit extends UndoableEnsembleEdit {
   List<UndoableEnsembleEdit> edits;
   /**
    * Used only to build each SetIrqNumberEdit in the constructor.
    */
   private ILibrarian library;
   
   public AutoAssignIrqsEdit(Ensemble ensemble, ILibrarian library) {
      super(ensemble);
      this.library = library;
      edits = new ArrayList<UndoableEnsembleEdit>();

      // First get a list of all master IRQ ports. 
      List<IConnectionPoint> masters = EditorUtils.getConnectionPoints(ensemble, "interrupt", true);
      
      // Then, for each master port, get the list of all candidate slave ports.
      for (IConnectionPoint master : masters) {
         List<IConnectionPoint> slaves = EditorUtils.getConnectable(ensemble, master);
         // autoIRQ those ports, by finding the lowest unused number.
         Map<IConnectionPoint,Integer> map = EnsembleUtils.autoIrqAvalon(master, slaves, null);
         for (IConnectionPoint slave : map.keySet()) {
            int irqNumber = map.get(slave);
            SetIrqNumberEdit edit = new SetIrqNumberEdit(ensemble, this.library, master,
                  slave, irqNumber);
            edits.add(edit);
         }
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
      return EditorResource.AUTO_ASSIGN_IRQS.toString();
   }
}
