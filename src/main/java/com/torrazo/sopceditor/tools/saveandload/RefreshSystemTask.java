/*
 * Rebuilds the current system against a freshly loaded component library. The ensemble is written
 * to a string, a new library is created from the Quartus root and project directory, and the
 * string is read back against that library. The model then gets both the new ensemble and the new
 * library, and the Quartus project info is applied again. Progress messages go to the logger
 * before each step.
 */
package com.torrazo.sopceditor.tools.saveandload;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcdocument.ReadDocument;
import com.torrazo.sopcdocument.WriteDocument;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.LibraryFactory;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;

import java.io.File;
import java.io.StringWriter;
import java.util.logging.Logger;

public class RefreshSystemTask implements IEditorTask
{
  private EnsembleModel model;

  public RefreshSystemTask(EnsembleModel model)
  {
    this.model = model;
  }

  public String getDescription()
  {
    return EditorResource.REFRESH_SYSTEM_TASKNAME.toString();
  }

  public void run(Logger log) {
    IMessageLogger logger = new MessageLoggerAdapter(log);

    logger.receiveMessage(Messages.createProgress(
            EditorResource.REFRESH_SYSTEM_SERIALIZING_SYSTEM.toString()));
    // serialize the ensemble
    Ensemble ensemble = model.getEnsemble();

    // Writing to an in-memory string keeps the old ensemble's state without touching any file on
    // disk.
    StringWriter writer = new StringWriter();
    WriteDocument.write(ensemble, writer);
    String ensembleString = writer.getBuffer().toString();

    logger.receiveMessage(Messages.createProgress(
        EditorResource.REFRESH_SYSTEM_UPDATE_LIBRARY.toString()));

    // create a new library
    String projectDir = model.getProjectProperties().getProjectDirectory().getAbsolutePath();

    File quartusRootdir = model.getProjectProperties().getQuartusRootdir();

    // The same logger receives messages produced while the library is loaded.
    Conan library = LibraryFactory.createLibrary(
            quartusRootdir, projectDir, logger);

    logger.receiveMessage(Messages.createProgress(
            EditorResource.REFRESH_SYSTEM_DESERIALIZING_SYSTEM.toString()));

    // deserialize the ensemble
    ensemble = ReadDocument.read(ensembleString, library, logger);

    // The ensemble and library are set together, so the model ends with the ensemble that was read
    // against this same library.
    model.setEnsemble(ensemble);
    model.setLibrary(library);
    // apply the quartus project info to the refreshed ensemble
    EditorUtils.setQuartusProjectInfo(ensemble, model.getProjectProperties());
  }

  public boolean showProgress()
  {
    return true;
  }
}
