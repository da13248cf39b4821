/*
 * Checks a system name as it is typed into a text document and keeps an OK button and a
 * NewEnsembleTask in step with the result. The constructor records the lowercase names of the
 * system files already in the project directory. After that, each document event re-reads the
 * whole text, runs every check into a counting logger and enables the button only when no errors
 * were counted. The trimmed name goes to the task only when it is valid. The collected messages,
 * whatever their level, are always handed to the task.
 */
package com.torrazo.sopceditor.tools.saveandload;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.CountingMessageLogger;
import com.torrazo.sopceditor.util.EditorFileUtils;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopcmodel.internal.util.HdlKeywords;
import com.torrazo.sopcmodel.util.MessageLogger;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

class HdlNameDocumentListener implements DocumentListener
{

   private JButton okButton;
   private NewEnsembleTask task;
   /**
    * Holds lowercase keys, so the duplicate check ignores case: an existing "CPU" blocks a typed
    * "cpu".
    */
   private List<String> systemNames;

   public HdlNameDocumentListener(JButton okButton, NewEnsembleTask task, File projectDir)
   {
      this.okButton = okButton;
      this.task     = task;
      // The directory is scanned once, so system files created after construction are not treated
      // as duplicates.
      createListOfSystemsInDirectory(projectDir);
   }

   private void createListOfSystemsInDirectory(File projectDir)
   {
      Map<String, File> systems = EditorFileUtils.getSopcSystemFiles(projectDir);
      systemNames = new ArrayList<String>();
      for (String name : systems.keySet()) {
         systemNames.add(name.toLowerCase());
      }
   }

   /* (non-Javadoc)
    * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
    */
   @Override
   public void insertUpdate(DocumentEvent e)
   {
      saveName(e);
   }

   /* (non-Javadoc)
    * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
    */
   @Override
   public void removeUpdate(DocumentEvent e)
   {
      saveName(e);
   }

   /* (non-Javadoc)
    * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
    */
   @Override
   public void changedUpdate(DocumentEvent e)
   {
      // All three event kinds revalidate, so the button state follows every change to the
      // document.
      saveName(e);
   }

   private void saveName(DocumentEvent e)
   {
      Document doc = e.getDocument();
      String name  = null;
      try {
         // Takes the full text rather than the event's change, so each check sees the complete
         // current name.
         name = doc.getText(0, doc.getLength());
         // Trimming means that " cpu " is checked and stored as "cpu" and does not trip the space
         // check.
         name = name.trim();
      } catch (BadLocationException ex) {
         // placate compiler
      }
      
      MessageLogger collector        = MessageLogger.create();
      // The checks log to the counter, which wraps the collector; the message list is read back
      // from the collector afterwards.
      CountingMessageLogger counter  = new CountingMessageLogger(collector);
      getMessages(counter, name);
      
      // While the name is invalid, the task keeps the last valid name it was given and the button
      // stays disabled.
      if (counter.getErrorCount() > 0) {
         okButton.setEnabled(false);
      } else {
         task.setSystemName(name);
         okButton.setEnabled(true);
      }
      List<IMessage> messages = collector.getMessages();
      // Messages are passed on valid input too, so the task's list always reflects the latest
      // text.
      task.setMessages(messages);
   }

   /**
    * Every check runs without stopping at the first failure, so one name can raise several errors.
    * For example, "a b/c" gets the slash, space and illegal-character errors.
    */
   private void getMessages(IMessageLogger results, String name)
   {
      warnIfDefaultName(results, name);
      warnIfEmptyName(results, name);
      warnIfExistingSystemName(results, name);
      warnIfReservedKeyword(results, name);
      warnIfBadForHdl(results, name);
   }

   private void addError(IMessageLogger results, String string)
   {
      IMessage message = Messages.createError(string);
      results.receiveMessage(message);
   }

   private void warnIfDefaultName(IMessageLogger results, String fileName)
   {
      // The default name produces only an info message asking for a real name; it does not go
      // through addError.
      if (fileName.equals(EditorResource.DEFAULT_SYSTEM_NAME.toString())) {
         IMessage message = Messages.createInfo(
                     EditorResource.SPECIFY_A_SYSTEM_NAME.toString());
         results.receiveMessage(message);
      }

   }
   
   private void warnIfEmptyName(IMessageLogger logger, String fileName)
   {
      if (fileName.length() == 0) {
         // An empty name is reported through createToDoError rather than addError.
         IMessage m = Messages.createToDoError(
            EditorResource.SPECIFY_A_SYSTEM_NAME.toString());
         logger.receiveMessage(m);
      }
   }

   private void warnIfBadForHdl(IMessageLogger logger, String fileName)
   {
      if (fileName.contains("/")) {
         addError(logger,
               EditorResource.NO_SLASHES_IN_SYSTEM_NAME.toString());
      }
      // Only a leading double underscore is caught here; "a__b" passes this test and the character
      // test below.
      if (fileName.startsWith("__")) {
         addError(logger,
               EditorResource.NO_DOUBLE_UNDERSCORE_IN_SYSTEM_NAME.toString());
      }
      if (fileName.contains(" ")) {
         addError(logger,
               EditorResource.NO_SPACES_IN_SYSTEM_NAME.toString());
      }
      // Deleting every run of letters, digits and underscores leaves only other characters. For
      // example, "cpu-0" leaves "-", which is an error.
      String text = fileName.replaceAll("[a-zA-Z0-9_]*", "");
      if (text.length() > 0) {
         addError(logger,
               EditorResource.ILLEGAL_CHARACTERS_IN_SYSTEM_NAME.toString());
      }
   }

   private void warnIfReservedKeyword(IMessageLogger results, String name)
   {
      // The name is passed as typed, so any handling of case is left to HdlKeywords.
      if (HdlKeywords.isHdlKeyword(name)) {
         addError(results,
                  EditorResource.NO_RESERVED_KEYWORDS_IN_SYSTEM_NAME.toString());
      }
   }
   
   private void warnIfExistingSystemName(IMessageLogger results, String name)
   {
      if (systemNames.contains(name.toLowerCase())) {
         String format = EditorResource.SYSTEM_NAME_ALREADY_EXISTS_FORMAT.toString();
         // The typed name, not its lowercase form, is put into the message.
         String string = MessageFormat.format(format, name);
         addError(results, string);
      }
   }


}
