/*
 * Creates the help actions and the help menu. initialize must run before getActions or getMenus,
 * because both read the action fields that it fills, and those fields are null until it runs.
 * getActions and getMenus fill the inherited lists on the first call, when they are still empty,
 * and return the stored lists after that, so each entry is added once. The two lists are not the
 * same: the menu holds the install help action but not the project-directory browse action, and
 * the action list holds the browse action but not the install help action.
 */
package com.torrazo.sopceditor.tools.help;

import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopceditor.tools.SopcEditorTool;
import com.torrazo.sopceditor.util.OpenUrlAction;
import com.torrazo.ui.app.IEditor;

import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;

public class HelpTool extends SopcEditorTool {
   private Action aboutSopcBuilderAction;
   private Action accessingHelpAction;
   private Action sopcBuilderHandbookAction;
   private Action onlineDocumentationAction;
   private Action alteraHomePageAction;
   private Action sopcBuilderHomePageAction;
   private Action browseProjectDirectoryAction;
   private Action quartusSopcBuilderHelpAction;

   public void initialize(IEditor<EnsembleModel> editor) {
      // super.initialize runs first so that getModel and getEditor return values for the lines
      // below.
      super.initialize(editor);
      aboutSopcBuilderAction = new AboutSopcBuilderAction(this);
      accessingHelpAction = new AccessingHelpAction(this);
      // The install root path is turned into a string once, here, and the action keeps that
      // string. A later change to the project properties does not reach this action.
      quartusSopcBuilderHelpAction = new SopcBuilderHelpAction(
         getModel().getProjectProperties().getQuartusRootdir().getAbsolutePath());
      // Each of the four URL actions gets a label, a URL, an icon, an accelerator and a mnemonic
      // from editor resources, under its own action id.
      sopcBuilderHandbookAction = new OpenUrlAction(getEditor(), ActionId.SOPC_BUILDER_HANDBOOK,
         EditorResource.SOPC_BUILDER_HANDBOOK.toString(), EditorResource.SOPC_BUILDER_HANDBOOK_URL.toString(), SystemEditorIconFactory.IconType.MANUAL,
         EditorResource.SOPC_BUILDER_HANDBOOK_ACCELERATOR, EditorResource.SOPC_BUILDER_HANDBOOK_MNEMONIC);
      onlineDocumentationAction = new OpenUrlAction(getEditor(), ActionId.ONLINE_DOCUMENTATION,
         EditorResource.ONLINE_DOCUMENTATION.toString(), EditorResource.ONLINE_DOCUMENTATION_URL.toString(), SystemEditorIconFactory.IconType.GLOBE,
         EditorResource.ONLINE_DOCUMENTATION_ACCELERATOR, EditorResource.ONLINE_DOCUMENTATION_MNEMONIC);
      alteraHomePageAction = new OpenUrlAction(getEditor(), ActionId.ALTERA_HOME_PAGE,
         EditorResource.ALTERA_HOME_PAGE.toString(), EditorResource.ALTERA_HOME_PAGE_URL.toString(), SystemEditorIconFactory.IconType.WEB_DOCUMENT,
         EditorResource.ALTERA_HOME_PAGE_ACCELERATOR, EditorResource.ALTERA_HOME_PAGE_MNEMONIC);
      sopcBuilderHomePageAction = new OpenUrlAction(getEditor(), ActionId.SOPC_BUILDER_HOME_PAGE,
         EditorResource.SOPC_BUILDER_HOME_PAGE.toString(), EditorResource.SOPC_BUILDER_HOME_PAGE_URL.toString(),
         SystemEditorIconFactory.IconType.WEB_DOCUMENT, EditorResource.SOPC_BUILDER_HOME_PAGE_ACCELERATOR, EditorResource.SOPC_BUILDER_HOME_PAGE_MNEMONIC);
      browseProjectDirectoryAction = new BrowseProjectDirectoryAction(this);
   }

   public JComponent getComponent() {
      // Returns null: the tool adds actions and a menu but no component of its own.
      return null;
   }

   public List<Action> getActions() {
      // Because of the empty-list check, the adds run only on the first call. The order of the
      // calls sets the order of the returned list.
      if (super.getActions().size() == 0) {
         addAction(accessingHelpAction);
         addAction(sopcBuilderHandbookAction);
         addAction(onlineDocumentationAction);
         addAction(alteraHomePageAction);
         addAction(sopcBuilderHomePageAction);
         addAction(aboutSopcBuilderAction);
         addAction(browseProjectDirectoryAction);
      }
      return super.getActions();
   }

   public List<JMenu> getMenus() {
      if (super.getMenus().size() == 0) {
         // The two separators split the menu into three groups: local help, web pages, and the
         // about entry.
         JMenu menu = new JMenu(EditorResource.HELP_MENU_NAME.toString());
         menu.add(accessingHelpAction);
         menu.add(quartusSopcBuilderHelpAction);
         menu.add(sopcBuilderHandbookAction);
         menu.addSeparator();
         menu.add(onlineDocumentationAction);
         menu.add(alteraHomePageAction);
         menu.add(sopcBuilderHomePageAction);
         menu.addSeparator();
         menu.add(aboutSopcBuilderAction);
         addMenu(menu);
      }
      return super.getMenus();
   }
}
