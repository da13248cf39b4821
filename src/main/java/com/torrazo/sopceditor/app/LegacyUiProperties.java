/*
 * String keys for legacy settings: simulator type and directories, the Quartus root, SOPC Builder
 * home, help source, UI debug and component path.
 */
package com.torrazo.sopceditor.app;

public class LegacyUiProperties
{
   /**
    * The keys are bare literals, so a lookup must use these exact strings.
    */
   public static final String LEGACY_SIMULATOR_TYPE = "sopc_simulator_type";

   public static final String LEGACY_SIMULATOR_PATH = "sopc_simulator_dir";

   public static final String LEGACY_MODELSIM_PATH = "sopc_modelsim_dir";

   public static final String LEGACY_QUARTUS_ROOTDIR = "sopc_quartus_dir";
   
   public static final String LEGACY_SOPC_BUILDER_HOME = "sopc_builder";

   public static final String LEGACY_HELP_SOURCE = "sopc_help_source";

   public static final String LEGACY_UI_DEBUG = "sopc_ui_debug";

   public static final String LEGACY_COMPONENT_PATH = "sopc_component_path";
}
