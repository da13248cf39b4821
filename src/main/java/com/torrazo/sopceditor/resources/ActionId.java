package com.torrazo.sopceditor.resources;

/**
 * This is an ENUM for specifying the Action ID. The Action ID is used maintain
 * a unique instance of an Action object within the system.
 * 
 */
public enum ActionId {
    /**
     * Each constant names one editor action. Adding, removing or reordering constants changes
     * their ordinal() values, which EnumMaps and switches over this type follow.
     */
    NEW_SYSTEM,
    OPEN_SYSTEM,
    SAVE_SYSTEM,
    SAVE_AS_SYSTEM,
    REFRESH_SYSTEM,
    
    NEW_COMPONENT,
    BROWSE_PROJECT_DIRECTORY,
    SOPC_BUILDER_SETUP,
    
    CLOSE,
    EXIT,
    
    EDIT_MODULE,
    RENAME_MODULE,
    REMOVE_MODULE,
    LOCK_AVALON_BASE_ADDRESS,
    MOVE_TO_TOP,
    MOVE_UP,
    MOVE_DOWN,
    MOVE_TO_BOTTOM,

    AUTO_ASSIGN_BASE_ADDRESSES,
    AUTO_ASSIGN_IRQS,
    GENERATE,
    
    SHOW_CONNECTIONS,
    SHOW_ARBITRATION,
    SHOW_BUS_TYPE,
    SHOW_CLOCK_SOURCE,
    EXPAND_ALL,
    COLLAPSE_ALL,
    FILTER_TABLE,

    ACCESSING_HELP_AND_DOCUMENTATION,
    SOPC_BUILDER_HANDBOOK,
    ONLINE_DOCUMENTATION,
    ALTERA_HOME_PAGE,
    SOPC_BUILDER_HOME_PAGE,
    ABOUT,
    
    DEBUG_PRINT_TO_CONSOLE,
    DEBUG_GENERATE_PTF_TO_CONSOLE,
    DEBUG_EDIT_ENSEMBLE_PROPERTIES,
    REMOVE,

    SHOW_ADDRESS_MAP,
    DOWNLOAD_COMPONENTS
    
    ;
}
