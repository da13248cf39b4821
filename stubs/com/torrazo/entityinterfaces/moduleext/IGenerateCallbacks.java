// Stand-in for the system model's module extensions: where generation writes its files.
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

public interface IGenerateCallbacks {
    enum FileCategory { FILESET }

    interface IInstantiationInfo {
        String getChildModuleName();
    }

    OutputStream getOutputStream(String leafName, FileType type, FileCategory category) throws IOException;

    void registerFiles(Collection<File> files);

    void registerName(String moduleHdlName, String instanceName, File file, int line);

    IInstantiationInfo triggerChildInstantiation(IModule module, FileType type);
}
