// Stand-in for the system model's data sheet hook: renders a system's data sheet to a file.
package com.torrazo.sopcmodel.datasheet;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.io.File;
import java.util.List;

public interface IDataSheetBuilder {
    /** Writes name + ".html" into dir (null: the current directory), listing the messages too. */
    void renderToFile(Ensemble ensemble, File dir, String name, List<IMessage> messages);
}
