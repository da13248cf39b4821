// Stand-in for the system model's utilities: receives the CAD tool project location.
package com.torrazo.sopcmodel.util;

import java.io.File;

public interface ISetQuartusProjectInfo {
    void setQuartusRootDir(File rootDir);

    void setProjectName(String name);

    void setProjectDirectory(File dir);
}
