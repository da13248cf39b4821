/*
 * Duplicates a set of modules in an ensemble. The first execute builds a copy of each original
 * with the same parameter values and a new name, and wraps each copy in an AddModuleEdit with
 * auto-connect off. Later executes replay those same edits, and unexecute undoes them in reverse
 * order.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DuplicateModuleEdit extends UndoableEnsembleEdit {
   private List<IModule> originalModules;
   private List<AddModuleEdit> edits;
   private Conan library;
   
   public DuplicateModuleEdit(Ensemble ensemble, Conan library, Collection<IModule> modules) {
      super(ensemble);
      // The collection is copied here, so later changes to the caller's collection do not change
      // which modules get duplicated.
      this.originalModules = new ArrayList<IModule>(modules);
      this.library = library;
   }

   @Override
   public void execute() {
      // Copies are built only on the first execute, so redo adds the same module objects again
      // instead of creating new ones with new names.
      if (edits == null) {
         edits = new ArrayList<AddModuleEdit>();
         List<String> names = EditorUtils.getModuleNames(getEnsemble());

         // create all the new modules. Don't auto connect them because that would mash up 
         // all the connections that we want to preserve.
         for (IModule original : originalModules) {
            IModule copy = createCopy(names, original);
            // Each new name joins the list so that the later copies in the same batch are named
            // against it as well.
            names.add(copy.getName());
            AddModuleEdit edit = new AddModuleEdit(getEnsemble(), copy, library, false);
            edits.add(edit);
         }
      }

      // do them
      for (AddModuleEdit edit : edits) {
         edit.execute();
      }
   }

   @SuppressWarnings("unchecked")
   private IModule createCopy(List<String> names, IModule original) {
      IModule copy = null;
      // No copy is made when the module has no element class.
      IElementClass<IModule> ec = original.getElementClass();
      if (ec != null) {
         copy = ec.newInstance();
      }
      
      if (copy != null) {
         for (IParameterDescriptor pd : original.getParameterDescriptors()) {
            // Every parameter is copied by name, read back using its descriptor's type.
            copy.setValue(pd.getName(), original.getValue(pd.getName(), pd.getType()));
         }
         
         // get the copy a unique name
         String name = original.getName();
         // first remove any trailing digits and/or underscore:
         name =  name.replaceAll("[_0-9]*$", "");
         // The regex above strips any trailing run of underscores and digits, so 'uart_0' becomes
         // 'uart', 'cpu12' becomes 'cpu' and 'a_b_1' becomes 'a_b'. The stripped base and the
         // names already taken then go to createUniqueModuleName.
         name = EditorUtils.createUniqueModuleName(name, names);
         copy.setName(name);
      }
      
      return copy;
   }
   
   @Override
   public void unexecute() {
      List<AddModuleEdit> list = new ArrayList<AddModuleEdit>(edits);
      Collections.reverse(list);
      for (AddModuleEdit edit : list) {
         edit.unexecute();
      }
   }
   
   @Override
   public String getPresentationName() {
      return EditorResource.DUPLICATE_MODULE_UNDONAME.toString();
   }
}
