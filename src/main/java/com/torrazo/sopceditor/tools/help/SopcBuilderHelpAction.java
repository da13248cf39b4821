/*
 * Menu action that launches help on the fixed topic "SOPC_Builder", using the install root
 * directory path it was given at construction. Its label and its manual icon come from editor
 * resources.
 */
package com.torrazo.sopceditor.tools.help;

import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.ui.quartus.QuartusHelpUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SopcBuilderHelpAction extends AbstractAction {
   private String quartusRootdir;

   public SopcBuilderHelpAction(String quartusRootdir) {
      super(EditorResource.QUARTUS_SOPC_BUILDER_HELP.toString(), SystemEditorIconFactory
         .getEditorIcon(SystemEditorIconFactory.IconType.MANUAL));
      this.quartusRootdir = quartusRootdir;
   }

   public void actionPerformed(ActionEvent e) {
      // The directory string was fixed at construction, so every launch uses that same path.
      QuartusHelpUtils.launchHelp(quartusRootdir, "SOPC_Builder");
   }
}
