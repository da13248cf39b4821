package com.torrazo.sopceditor.tools.hdlviewer;

import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopceditor.app.ActionWithId;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.util.UiUtils;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ShowHdlAction extends ActionWithId
{
   private IEditorTool<EnsembleModel> tool;

   public ShowHdlAction(IEditorTool<EnsembleModel> tool)
   {
      super(EditorResource.DEBUG_SHOW_GENERATED_HDL.toString());
      setAcceleratorKey(EditorResource.DEBUG_SHOW_GENERATED_HDL_ACCELERATOR);
      setMnemonic(EditorResource.DEBUG_SHOW_GENERATED_HDL_MNEMONIC);
      this.tool = tool;
   }

   /**
    * Any exception while finding the frame or model, or while opening the viewer, is shown in a
    * text window instead of the viewer. A missing JFrame ancestor gives a null owner, which
    * JDialog accepts.
    */
   @Override
   public void actionPerformed(ActionEvent event)
   {
      try
      {
         JFrame ownerFrame =
               (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class,
                                                         tool.getEditor().getComponent());
         ILibrarian librarian = tool.getModel().getLibrary();
         Ensemble ensemble = tool.getModel().getEnsemble();
         GeneratedHdlViewer.showViewer(ownerFrame, librarian, ensemble);
      }
      catch (Exception e)
      {
         UiUtils.showTextDialog(tool.getEditor(), getValue(NAME).toString(),
               UiUtils.getStackTrace(e));
      }
   }
}
