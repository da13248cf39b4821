/*
 * Read-only table column adapter that displays each File row of a List<File>-backed
 * ColumnTableModel as the string File.getPath() returns.
 */
package com.torrazo.sopceditor.tools.library.preferences;

import com.torrazo.ui.components.columntable.ColumnTableModel;
import com.torrazo.ui.components.columntable.ReadOnlyDataWrangler;

import java.io.File;
import java.util.List;

public class DirectoryNameDataWrangler extends ReadOnlyDataWrangler<List<File>, File>
{
    @Override
    public Object getValue(
            ColumnTableModel<List<File>, File> model,
            File entry)
    {
        return entry.getPath();
    }
}
