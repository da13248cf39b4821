package com.torrazo.sopceditor.tools;

import com.torrazo.ui.app.IToolPreferencesUi;

/**
 * Extension of {@link com.torrazo.ui.app.IToolPreferencesUi} that allows tools to do 
 * extra cleanup when preferences editing is finished.
 */
public interface IToolPreferencesUiWithCleanup extends IToolPreferencesUi  {
  
  /**
   * Called once preferences editing has finished, so the tool can do its extra cleanup.
   */
  void editingFinished();

}
