package com.torrazo.sopceditor.resources;

import com.torrazo.utilities.StringResource;

/**
 * Resource keys for sopc_editor library.
 */
public enum EditorResource {
	/**
	 * For example, "SOPC Builder"
	 */
	WINDOW_TITLE,

	/**
	 * {0} is the window title without module information, {1} is the full path to
	 * the project file, for example, "SOPC Builder - <i>project file full path</i>".
	 */
	WINDOW_TITLE_FORMAT,

	/**
	 * Same as WINDOW_TITLE_FORMAT, but an asterisk is added at the beginning.
	 */
	WINDOW_TITLE_UNSAVED_FORMAT,

	/**
	 * Menu actions follow one family of keys. The bare key is the label, _MNEMONIC is a KeyEvent
	 * virtual key code, and _ACCELERATOR is a keystroke string such as "control N", in the text
	 * form javax.swing.KeyStroke.getKeyStroke(String) accepts. A new action needs each of these
	 * keys it uses added here and given text among the resource strings StringResource reads.
	 */
	FILE_MENU_NAME,       // "File"
	FILE_MENU_MNEMONIC,   // KeyEvent.VK_F
	EDIT_MENU_NAME,       // "Edit"
	EDIT_MENU_MNEMONIC,   // KeyEvent.VK_E
	MODULE_MENU_NAME,	  // "Modules"
	MODULE_MENU_MNEMONIC, // KeyEvent.VK_M
	SYSTEM_MENU_NAME,     // "System"
	SYSTEM_MENU_MNEMONIC, // KeyEvent.VK_S
	TOOLS_MENU_NAME,      // "Tools"
	TOOLS_MENU_MNEMONIC,  // KeyEvent.VK_T
	VIEW_MENU_NAME,       // "View"
	VIEW_MENU_MNEMONIC,	  // KeyEvent.VK_V
	DEBUG_MENU_NAME,      // "Debug"
	DEBUG_MENU_MNEMONIC,  // KeyEvent.VK_D
	HELP_MENU_NAME,       // "Help"
	HELP_MENU_MNEMONIC,   // KeyEvent.VK_H
	NEW_SYSTEM,           // "New"
	NEW_SYSTEM_MNEMONIC,  // KeyEvent.VK_N
	NEW_SYSTEM_ACCELERATOR, //"control N",
	OPEN_SYSTEM,          // "Open..."
	OPEN_SYSTEM_MNEMONIC, // KeyEvent.VK_O
	OPEN_SYSTEM_ACCELERATOR, // "control O"

	SAVE_SYSTEM,          // "Save"
	SAVE_SYSTEM_MNEMONIC, // KeyEvent.VK_S
	SAVE_SYSTEM_ACCELERATOR, // "control S"
	SAVE_AS_SYSTEM,          // "Save As..."
	SAVE_AS_SYSTEM_MNEMONIC, // KeyEvent.VK_A
	SAVE_AS_SYSTEM_ACCELERATOR, // "control alt S"

	EXIT,                 // "Exit"
	EXIT_MNEMONIC,        // KeyEvent.VK_X
	EXIT_ACCELERATOR,     // "alt F4"
	ABOUT_BOX,            // "About..."
	ABOUT_BOX_MNEMONIC,   // KeyEvent.VK_A
	ABOUT_BOX_ACCELERATOR,// ""
	COLUMN_ENABLED,       // "Use"
	COLUMN_CONNECTIONS,   // "Connections"
	COLUMN_CLOCK,         // "Clock"
	COLUMN_NAME,          // "Name"
	COLUMN_DESCRIPTION,   // "Description"
	COLUMN_BASEADDRESS,   // "Base"
	COLUMN_ENDADDRESS,    // "End"
	COLUMN_TAGS,          // "Core"
	COLUMN_AVALON_IRQ,    // "IRQ"

	SET_TAGS_UNDONAME,    // "Edit core settings"

	ADD_MODULE,           // "Add"
	ADD_MODULE_UNDONAME,  // "Add module"
	/**
	 * Keys whose text holds {0}, {1} and so on take positional arguments. If such text is
	 * formatted with java.text.MessageFormat, a single quote opens a quoted section in which
	 * braces are literal. An apostrophe meant to appear must then be written as two quotes in the
	 * resource text.
	 */
	ADD_MODULE_FORMAT,    // "Add {0} to system"
	ADD_CLASSIC_MODULE_FORMAT, // "Add Classic {0} to system"
	ADD_MODULE_MENU_TITLE_FORMAT,    // "Add {0}"
	ADD_CLOCK,            // "Add Clock"
	ADD_CLOCK_UNDONAME,   // "Add clock"

	LIBRARY_TITLE,        // "Available Components"
	MODULE_AND_VERSION_FORMAT, // "{0} {1}" combining module name and version
	REMOVE_MODULE,        // "Remove"
	REMOVE_MODULE_ACCELERATOR,// "DELETE"
	REMOVE_MODULE_MNEMONIC,
	REMOVE_MODULE_UNDONAME,   // "Remove module"
	DUPLICATE_MODULE,         // "Duplicate"
	DUPLICATE_MODULE_ACCELERATOR, // "control D"
	DUPLICATE_MODULE_MNEMONIC,  // KeyEvent.VK_D
	DUPLICATE_MODULE_UNDONAME,  // "Duplicate module"
	REMOVE_CLOCK,             // "Remove Clock"
	REMOVE_CLOCK_UNDONAME,    // "Remove clock"
	EDIT_MODULE,              // "Edit Core..."
	EDIT_MODULE_MNEMONIC,     // KeyEvent.VK_E
	EDIT_MODULE_ACCELERATOR,  // "control ENTER"
	EDIT_MODULE_UNDONAME,     // "Edit module"
	ERROR_EDITING_MODULE,     // "Error editing module"
	CONNECTION_OUT_OF_BOUNDS_DEBUG_MESSAGE,


	ABOUT_TITLE,
	ABOUT_NAME_AND_VERSION,
	ABOUT_COPYRIGHT_AND_PATENT_NOTICES,
	ABOUT_PATENT_LIST,
	ABOUT_MORE_INFO,

	SYSTEM_CONTENTS_TAB,     // "System Contents"
	GENERATE_TAB,            // "Generation"
	NEXT_TAB,                // "Next"
	PREVIOUS_TAB,            // "Previous"
	START_GENERATION,        // "Generate"
	STOP_GENERATION,         // "Stop"
	/**
	 * With arguments ("Timing not met", 2) this yields "Timing not met (Level 2)".
	 */
	MESSAGE_AND_LEVEL_FORMAT,// "{0} (Level {1})"
	/**
	 * This key and CONSOLE_MESSAGE_FORMAT share the same text but are separate keys, so the
	 * on-screen layout and the console layout can be changed independently.
	 */
	DISPLAY_MESSAGE_FORMAT,  // "{0}{1}"
	/**
	 * {0} sits inside bold tags, so it shows bold only where the text is rendered as HTML.
	 * Elsewhere the tags appear literally.
	 */
	DISPLAY_MESSAGE_FORMAT2,    // "<b>{0}</b>:{1}"
	DISPLAY_MESSAGE_PROBLEM_AND_SUGGESTION_FORMAT, // {0} is problem, {1} is suggestion
	CONSOLE_MESSAGE_FORMAT,  // "{0}{1}"
	OK,                      // "OK"
	SAVE,                    // "Save"
	DONT_SAVE,               // "Don't Save"
	CANCEL,                  // "Cancel"
	FINISH,                  // "Finish"
	CLOSE,                   // "Close"
	DEFAULT_MODULE_NAME,     // "core"
	DEFAULT_MODULE_NAME_FORMAT,     // "Name for new {0} core"
	SAVE_CHANGES_TITLE,      // "Save system changes?"
	SAVE_CHANGES_MESSAGE_FORMAT, // "{0} contains changes.  Would you like to save before proceeding?"
	LOCK_BASE_ADDRESS,       // "Lock base address"
	LOCK_BASE_ADDRESS_MNEMONIC, // KeyEvent.VK_L
	LOCK_BASE_ADDRESS_ACCELERATOR, // "control L"
	UNLOCK_BASE_ADDRESS,     // "UnLock base address"
	SET_BASE_ADDRESS,        // "Set base address"
	EXPAND_ALL,              // "Expand All"
	EXPAND_ALL_MNEMONIC,     // KeyEvent.VK_E
	EXPAND_ALL_ACCELERATOR,  // "control E"
	COLLAPSE_ALL,            // "Collapse All"
	COLLAPSE_ALL_MNEMONIC,   // KeyEvent.VK_C
	COLLAPSE_ALL_ACCELERATOR,// "control C"
	EXPAND_MODULE,           // "Expand <name>"
	COLLAPSE_MODULE,         // "Collapse <name>"
	RENAME_MODULE,           // "Rename"
	RENAME_MODULE_MNEMONIC,  // KeyEvent.VK_R
	RENAME_MODULE_ACCELERATOR, // "control R"
	MOVE_TO_TOP,             // "Move to top"
	MOVE_TO_TOP_MNEMONIC,    // KeyEvent.VK_T
	MOVE_TO_TOP_ACCELERATOR, // KeyEvent.VK_T
	MOVE_UP,                 // "Move up one"
	MOVE_UP_MNEMONIC,        // KeyEvent.VK_U
	MOVE_UP_ACCELERATOR,     // KeyEvent.VK_U
	MOVE_DOWN,               // "Move down one"
	MOVE_DOWN_MNEMONIC,      // KeyEvent.VK_D
	MOVE_DOWN_ACCELERATOR,   // KeyEvent.VK_D
	MOVE_TO_BOTTOM,          // "Move to bottom"
	MOVE_TO_BOTTOM_MNEMONIC, // KeyEvent.VK_B
	MOVE_TO_BOTTOM_ACCELERATOR, // "control B"
	DEBUG_SHOW_CATALOG,      // "Show Catalog"
	DEBUG_SHOW_CATALOG_TITLE,// "Component Catalog"
	DEBUG_SHOW_SERIALIZED_ENSEMBLE, // "Show Serialized Ensemble"
	DEBUG_SHOW_SERIALIZED_ENSEMBLE_ACCELERATOR, // "alt W"
	DEBUG_SHOW_SERIALIZED_ENSEMBLE_MNEMONIC,    // KeyEvent.VK_W
	DEBUG_SHOW_SOPCINFO,      // "Show SOPC info"
	DEBUG_SHOW_SOPCINFO_ACCELERATOR, // "alt S"
	DEBUG_SHOW_SOPCINFO_MNEMONIC,    // KeyEvent.VK_S
	DEBUG_SHOW_SOPCINFO_TITLE,// "SOPC info"
	DEBUG_SHOW_GENERATED_HDL, // "Show Generated HDL"
	DEBUG_SHOW_GENERATED_HDL_ACCELERATOR, // "alt H"
	DEBUG_SHOW_GENERATED_HDL_MNEMONIC,    // KeyEvent.VK_H
	DEBUG_GENERATE_MERLIN,      // "Generate Merlin Interconnect"
	DEBUG_GENERATE_MERLIN_ACCELERATOR, // "alt M"
	DEBUG_GENERATE_MERLIN_MNEMONIC,    // KeyEvent.VK_M
	DEBUG_SET_DEFAULT_BORDER,  // "Default Border"
	DEBUG_GENERATE_HTML_DATASHEET,      // "Generate html Datasheet"
	DEBUG_GENERATE_HTML_DATASHEET_ACCELERATOR, // "alt D"
	DEBUG_GENERATE_HTML_DATASHEET_MNEMONIC,    // KeyEvent.VK_D
	DEBUG_SHOW_GENERATED_PTF,      // "Show Generated PTF"
	DEBUG_SHOW_GENERATED_PTF_ACCELERATOR, // "alt P"
	DEBUG_SHOW_GENERATED_PTF_MNEMONIC,    // KeyEvent.VK_P
	DEBUG_EDIT_ENSEMBLE_PROPERTIES, // "Edit Ensemble Properties"
	DEBUG_EDIT_ENSEMBLE_PROPERTIES_ACCELERATOR, // "alt E"
	DEBUG_EDIT_ENSEMBLE_PROPERTIES_MNEMONIC,    // KeyEvent.VK_E

	ENABLE_MODULE,           // "Enable"
	DISABLE_MODULE,          // "Disable"
	CREATE_CONNECTION,       // "Create connection"
	REMOVE_CONNECTION,       // "Remove connection"
	UNEXPECTED_ERROR_WRITING_ENSEMBLE,
	UNEXPECTED_ERROR_READING_ENSEMBLE,
	UNEXPECTED_ERROR_IMPORTING_PTF,

	MEGAWIZARD_EDITOR_SOPC_TITLE_FORMAT,
	MEGAWIZARD_EDITOR_STANDALONE_TITLE_FORMAT,

	COLUMN_CLOCK_NAME, //"Name"
	COLUMN_CLOCK_SOURCE,   // "Source"
	COLUMN_CLOCK_FREQUENCY,// "Frequency"
	COLUMN_CLOCK_PIPELINE, // "Pipelining"

	CLOCK_TABLE_TOOLTIP,

	SET_CLOCK_PIPELINING_UNDONAME, // "Set clock input pipelining"

	EXTERNAL_CLOCK_SOURCE,

	UNDEFINED_CLOCK_RATE,

	SYSTEM_PROPERTIES_TITLE, // "System Properties"

	HARDCOPY_COMPATIBLE, // "Hardcopy Compatible"
	DEVICE_FAMILY,
	SET_DEVICE_FAMILY_UNDONAME,
	SET_HARDCOPY_COMPATIBLE_UNDONAME,

	SPLASH_VERSION_FORMAT,
	SPLASH_COPYRIGHT,
	SPLASH_INITIALIZING_LIBRARY,
	SPLASH_LOADING_SYSTEM,
	SPLASH_RUNNING_SCRIPT,
	SPLASH_INITIALIZING_EDITOR,
	REDUCING_STARTUP_TIME_HELP,

	/**
	 * The suffix and description keys hold file-type data rather than menu text. Because toString
	 * returns the resource text, that text is the suffix value itself, so changing it changes the
	 * suffix, not just a label.
	 */
	SOPC_FILE_SUFFIX,
	SOPC_FILE_DESCRIPTION,
	PTF_FILE_SUFFIX,
	PTF_FILE_DESCRIPTION,
	VERILOG_FILE_SUFFIX,
	VHDL_FILE_SUFFIX,
	ANY_SYSTEM_FILE_DESCRIPTION,

	SET_CLOCK_NAME_UNDONAME,
	SET_CLOCK_INPUT_UNDONAME,
	SET_CLOCK_RATE_UNDONAME,

	SET_VALUE_DEBUG_FORMAT,

	STARTING_GENERATION_FORMAT, // "Starting HDL Generation from {0}"
	IRQ_NUMBER_FORMAT, // "irq {0}"
	/**
	 * With arguments ("clk_0", "50.0", "0") this yields "clk_0 from 50.0 Mhz, 0ps".
	 * CLOCK_SOURCE_FORMAT below is the same text without the leading name, with each index shifted
	 * down by one.
	 */
	CLOCK_NAME_FORMAT, // "{0} from {1} Mhz, {2}ps"
	CLOCK_SOURCE_FORMAT, // "from {0} Mhz, {1}ps"
	CONNECTION_POINT_FORMAT, // "{0}<{1}>"
	CONNECTION_DESCRIPTION_FORMAT, // "{0} --> {1}"
	/**
	 * With arguments ("cpu.data_master", "uart", "s1") this yields "cpu.data_master -->
	 * uart.s1_Connections". Only {2} gets the "_Connections" tail.
	 */
	CONNECTION_NAME_FORMAT, // "{0} --> {1}.{2}_Connections"
	SHOW_COLUMN_FORMAT,  // "Show {0}"

	ACCESSING_HELP,          // "Accessing Help"
	ACCESSING_HELP_ACCELERATOR, // "alt shift H"
	ACCESSING_HELP_MNEMONIC, // KeyEvent.VK_H
	ACCESSING_HELP_WINDOW_TITLE, // "SOPC Builder Help"
	ONLINE_DOCUMENTATION,
	ONLINE_DOCUMENTATION_ACCELERATOR, // "alt shift D"
	ONLINE_DOCUMENTATION_MNEMONIC, // KeyEvent.VK_D
	/**
	 * Like the other _URL keys, this resolves through toString to the address itself, not to a
	 * caption for it.
	 */
	ONLINE_DOCUMENTATION_URL,
	ALTERA_HOME_PAGE,
	ALTERA_HOME_PAGE_ACCELERATOR, // "alt shift H"
	ALTERA_HOME_PAGE_MNEMONIC, // KeyEvent.VK_H
	ALTERA_HOME_PAGE_URL,
	SOPC_BUILDER_HOME_PAGE,
	SOPC_BUILDER_HOME_PAGE_ACCELERATOR, // "alt shift S"
	SOPC_BUILDER_HOME_PAGE_MNEMONIC, // KeyEvent.VK_S
	SOPC_BUILDER_HOME_PAGE_URL,
	SOPC_BUILDER_HANDBOOK,
	SOPC_BUILDER_HANDBOOK_ACCELERATOR, // "alt shift D"
	SOPC_BUILDER_HANDBOOK_MNEMONIC, // KeyEvent.VK_H
	SOPC_BUILDER_HANDBOOK_URL,

	ACCESSING_HELP_LIBRARY_TEXT,
	ACCESSING_HELP_MODULES_TEXT,
	BROWSE_PROJECT_DIRECTORY,
	BROWSE_PROJECT_DIRECTORY_ACCELERATOR,
	BROWSE_PROJECT_DIRECTORY_MNEMONIC,
	MW_ABOUT,
	MW_DOCUMENTATION,
	MW_FINISH,
	MW_VERSION_FORMAT,  // "Version {0}"
	MW_MODULE_NAME_FORMAT, // "{0} Core"
	UNCONNECTED_CLOCK,
	MULTIPLE_CLOCKS,

	MULTIPLE_ADDRESSES,
	MULTIPLE_IRQ_MASTERS,

	COMPONENT_DETAILS,
	COMPONENT_INFO_FORMAT_START,
	COMPONENT_INFO_FORMAT_NEXT,
	COMPONENT_INFO_FORMAT_LINE,
	DEFAULT_EDITOR_COMPONENT_INFO_FORMAT,
	LICENSE_DESCRIPTION,
	INSTALLED_VERSION_DESCRIPTION,
	LOCATION_DESCRIPTION,

	DEFAULT_SYSTEM_NAME,

	VALIDATION_FAILED,

	UNSUPPORTED_LEGACY_COMPONENT_FORMAT,
	UNSUPPORTED_LEGACY_COMPONENT_DIALOG_TITLE,

	SHOW_ARBITRATION,
	FILTER_CONNECTED,
	FILTER_CONNECTED_MNEMONIC,
	FILTER_CONNECTED_ACCELERATOR,
	CURRENT_FILTER_FORMAT,

	AUTO_ASSIGN_BASE_ADDRESSES,
	AUTO_ASSIGN_BASE_ADDRESSES_MNEMONIC,
	AUTO_ASSIGN_BASE_ADDRESSES_ACCELERATOR,

	AUTO_ASSIGN_IRQS,
	AUTO_ASSIGN_IRQS_MNEMONIC,
	AUTO_ASSIGN_IRQS_ACCELERATOR,

	SOPC_BUILDER_SETUP,
	SOPC_BUILDER_SETUP_MNEMONIC,
	SOPC_BUILDER_SETUP_ACCELERATOR,
	SOPC_BUILDER_SETUP_CATEGORIES,   // "Tool Preferences"
	SOPC_BUILDER_SETUP_TITLE,        // "SOPC Builder Setup"
	SOPC_BUILDER_SETTINGS_FORMAT,    // "{0} Settings"
	DEBUG_TOOL_PREFERENCES_LABEL,    // "Debug"
	ENABLE_DEBUG_MENU,               // "Enable Debug Menu"
	ENABLE_DEBUG_LOGGING,            // "Enable Debug Logging (Advanced)"

	REMOVE_DANGLING_CONNECTIONS,
	REMOVE_DANGLING_CONNECTIONS_ACCELERATOR,
	REMOVE_DANGLING_CONNECTIONS_MNEMONIC,
	REMOVE_DANGLING_CONNECTIONS_UNDONAME,
	DEBUG_ELEMENT_CLASS_HAS_NULL_DISPLAY_NAME_FORMAT, // "ElementClass with no display name is on the path: {}" - used for generating a unique key for debugging
	DEBUG_CATALOG_CARD_HAS_QUESTIONABLE_SUBTYPE_FORMAT,
	DEBUG_CATALOG_CARD_HAS_NULL_DISPLAY_NAME_FORMAT,

	SYSTEM_COULD_NOT_BE_LOADED_FORMAT,
	OPEN_SYSTEM_TASK_DESCRIPTION, // "System Loading"
	SAVE_SYSTEM_TASK_DESCRIPTION, // "System Saving"

	CREATE_NEW_COMPONENT,
	CREATE_NEW_COMPONENT_BUTTON_LABEL,
	CREATE_NEW_COMPONENT_MENUITEM, // "Create Custom Component..."
	CREATE_NEW_COMPONENT_MNEMONIC, // KeyEvent.VK_C
	CREATE_NEW_COMPONENT_ACCELERATOR, // "control I"
	RUNNING_COMPONENT_EDITOR_TASKNAME,  // "Running Component Editor {0}"
	UPGRADE_COMPONENT,
	EDIT_COMPONENT,

	DEBUG_GENERATED_PTF_TITLE,
	DEBUG_SERIALIZED_ENSEMBLE_TITLE,

	INTERNAL_ERROR_DURING_SYSTEM_GENERATION_FORMAT,

	GENERATION_CANCELLED,
	GENERATION_SUCCEEDED,
	GENERATION_FAILED, // "Generation failed"

	NEW_SYSTEM_WINDOW_TITLE, // "Create New System"
	SYSTEM_NAME_LABEL,	// "New System Name:"
	TARGET_HDL,			// "Target HDL"
	VERILOG,			// "Verilog"
	VHDL,				// "VHDL"

	MULTIPLE_SYSTEMS_IN_DIRECTORY_TITLE,
	SYSTEM_ALREADY_IN_PROJECT_DIRECTORY_WARNING_FORMAT, // "<BR><B>{0}.sopc</B> already exists in the project directory.  Changing, adding, generating or duplicating modules will permanently alter this system."
	SPECIFY_A_SYSTEM_NAME,			
	NO_SLASHES_IN_SYSTEM_NAME,		// "Slash characters are not allowed in the system name."
	NO_DOUBLE_UNDERSCORE_IN_SYSTEM_NAME, // "Cannot use \"__\" in the system name."
	NO_SPACES_IN_SYSTEM_NAME,           // "System name cannot contain spaces"
	NO_RESERVED_KEYWORDS_IN_SYSTEM_NAME, // "You cannot use the verilog reserved keyword: {0} as a system name."
	SYSTEM_NAME_ALREADY_EXISTS_FORMAT, // {0} is the current filename of the system
	ILLEGAL_CHARACTERS_IN_SYSTEM_NAME,
	NO_SYSTEM_IN_PROJECT_DIRECTORY,
	MULTIPLE_SYSTEMS_IN_PROJECT_DIRECTORY,

	RUNNING_TCL_SCRIPT_TASK_DESCRIPTION,
	NULL_CONNECTION_POINT,
	DIFFERENT_VERSION_IN_SYSTEM_FORMAT,  // "This system (version {0}) is newer than the currently installed version of SOPC Builder (version {1}).  All the components in your system will be marked as missing when you open the system in this version of SOPC Builder."
	DIFFERENT_VERSION_IN_SYSTEM_TITLE,  // "System version newer than currently installed version of SOPC Builder"
	ADD_MODULE_TASK_DESCRIPTION,
	EDIT_MODULE_TASK_DESCRIPTION,

	INITIALLY_FILTERED_CONNECTION_TYPES,

	/**
	 * {1} appears twice, so two arguments fill all three family slots. With ("Cyclone III",
	 * "Cyclone II") both the project's family and the recommended family read "Cyclone II".
	 */
	DEVICE_FAMILY_DIFFERENT_FROM_QUARTUS_FORMAT, // "The system being edited by SOPC Builder uses a device family of {0}, yet the project directory has a Quartus project file using a device family of {1}.  We recommend modifying the system to use a device family of {1}." {0} = "Cyclone III", {1} "Cyclone II"

	INTERNAL_ERROR_FORMAT, // "{0}"

	SORT_BY_CATEGORY_PATH,			// "Sort view by category path"
	SORT_BY_CATEGORY_TOP_LEVEL,		// "Sort view by top-level path"
	SORT_BY_LOCATION,  // "Sort view by location"
	SORT_BY_NAME,  //   A checkbox menu item which controls whether or not the view of the models is sorted by display name

	SHOW_HIDDEN_LIBRARY_CONTENTS,
	HIDE_HIDDEN_LIBRARY_CONTENTS,

	GENERATION_OPTIONS_TITLE, // "Generation Options"
	GENERATION_LANGUAGE_FORMAT,
	GENERATION_SIMULATION_OPTION,
	HDL_SIMULATOR_PREFERENCES_LABEL, // "HDL Simulator"

	MODELSIM_SIMULATOR_DISPLAYNAME, // "ModelSim"
	/**
	 * This key is an identifier kept apart from MODELSIM_SIMULATOR_DISPLAYNAME. Localizing its
	 * text would change the identifier value, not a label.
	 */
	MODELSIM_SIMULATOR_ID, // "mentor"

	// UI Strings for HDLSimulatorPreferencesPanel
	SIMULATOR_APP_DIRECTORY_LABEL, // "Simulator executable directory:"
	BROWSE_HDL_SIMULATOR_PATH, // "..."
	// Error Strings
	HDL_SIMULATOR_PATH_MUST_SPECIFY_DIRECTORY,
	HDL_SIMULATOR_EXECUTABLE_MISSING_FORMAT, // "Cannot find {0} executable.  Please change directory."

	RUN_HDL_SIMULATOR_BUTTON_LABEL, // "Simulate"
	RUN_HDL_SIMULATOR_TASK_DESCRIPTION, // "Running Simulator Script"
	HDL_SIMULATOR_PATH_NOT_SET_ERROR, //  "HDL simulator executable directory must be set in Tool Preferences."
	HDL_SIMULATOR_LAUNCH_SCRIPT_NOT_FOUND_FORMAT, //  "Could not locate '{0}'"
	COULD_NOT_FIND_HDL_SIMULATOR_FILE_FORMAT, // "Could not locate: {0} script, {1}'{2}'"
	ERROR_LAUNCHING_HDL_SIMULATOR,  // "Error launching HDL Simulator"
	SET_HDL_SIMULATOR_PATH_SUGGESTION,	//  "Open Tool Preferences page and set the simulator executable directory."

	DEBUG_SHOW_UI_PROPERTIES, // "Show UI Properties"
	DEBUG_UI_PROPERTIES_TITLE, // "Dialog Properties"
	DEBUG_SHOW_UI_PROPERTIES_ACCELERATOR, // "alt U"
	DEBUG_SHOW_UI_PROPERTIES_MNEMONIC, // KeyEvent.VK_U
	DEBUG_SHOW_LEGACY_UI_PROPERTIES, // "Show Dialog Properties"
	DEBUG_LEGACY_UI_PROPERTIES_TITLE, // "Dialog Properties"
	DEBUG_SHOW_LEGACY_UI_PROPERTIES_ACCELERATOR, // "alt F"
	DEBUG_SHOW_LEGACY_UI_PROPERTIES_MNEMONIC, // KeyEvent.VK_F

	INTERNAL_ERROR_NO_SYSTEM_WHEN_SAVING,   // "Internal Error: No system defined when trying to save the current design."
	INTERNAL_ERROR_NO_CONNECTION_TYPES,     // "Internal Error: System contains no connection types, an Avalon Memory Mapped connection type was added to the system."
	NO_QUARTUS_PROJECT_WINDOW_TITLE,        // "Missing Quartus Project"
	/**
	 * This key has no FORMAT suffix, yet its text takes two arguments. {0} is the project
	 * directory, and {1} appears three times, so one value fills all three spots. The suffix is a
	 * naming habit, not a promise about arguments.
	 */
	NO_QUARTUS_PROJECT_ERROR_MESSAGE,       // "You must have a valid Quartus project file (<i>your_project</i>.quartus) in project directory <b>{0}</b>.<center><br/><br/><b><i>Please  exit {1} and create a valid project.</i></b><BR><BR><DIV ALIGN='left'>{1} will not operate properly if there is no valid project file.<BR><BR>If there is an existing project file, but is corrupted, simply delete it and create a new project.<BR><BR>You can create a new project file by selecting <b><i>Tools->New Project Wizard...</i></b> within Quartus II.</DIV></center>"
	CLOCK_SETTINGS_TITLE,
	INTERNAL_ERROR_WITH_EXCEPTION_FORMAT, // internal error occurred, exception was {0}
	INTERNAL_ERROR_CONTEXT_LIBRARY_INITIALIZATION,

	UPGRADE_PROJECT_FILE_TITLE,             // "Upgrade Project File?"
	UPGRADE_PTF_FILE_QUESTION_FORMAT,       // "SOPC Builder has detected a system in the old format:<BR><BR><BR><BR> - <B>{0}</B><BR><BR><BR><BR>This system should be upgraded to the new <i>*.sopc</i> format."
	UPGRADE_PTF_MORE_INFORMATION,           // "More Information..."
	UPGRADE_PTF_MORE_INFORMATION_TEXT,      // HTML text explaining the new *.sopc project file format and that an upgraded design cannot be opened by prior versions
	UPGRADE_PTF_MORE_INFORMATION_TITLE, //"Upgrade *.ptf Project File to *.sopc?"

	UNKNOWN_PTF_VERSION,                    // "Unknown Version Number" - appears when upgraded version is still unknown.  This string is used when asking a question.
	NO_QUARTUS_ROOTDIR_WINDOW_TITLE,        // "QUARTUS_ROOTDIR not set" - appears as a window title
	NO_QUARTUS_ROOTDIR_ERROR_MESSAGE,

	SET_IRQ_NUMBER,         // "IRQ number change"

	PROJECT_DIRECTORY_DOES_NOT_EXIST,    // "The existing project directory {0} doesn't exist, please enter a new location."

	EXITING_COMMAND_LINE_FORMAT,          //"Warning: Exiting {0} in command line mode.  Files will not be written to disk because -script was specified."
	LIBRARY_INITIALIZATION_FAILED,
	ERROR_LOADING_SYSTEM,
	ERROR_RUNNING_TCL_SCRIPT,
	NO_COMMAND_LINE_ACTION_SPECIFIED,
	MUST_SPECIFY_A_SYSTEM,
	LIBRARY_SEARCH_PATH_TITLE,
	LIBRARY_SEARCH_PATH_HELP,
	DEFAULT_EXPANDED_CATEGORIES,
	GENERATION_SUCCEEDED_YET_REPORTED_ERRORS,
	DEBUG_SHOW_COMMAND_LINE_ARGUMENTS,
	DEBUG_SHOW_COMMAND_LINE_ARGUMENTS_ACCELERATOR,
	DEBUG_SHOW_COMMAND_LINE_ARGUMENTS_MNEMONIC,
	DEBUG_SHOW_COMMAND_LINE_ARGUMENTS_TITLE,  // "Command Line Arguments"
	NO_ERRORS_IN_SYSTEM,                // "There are no errors in the system."

	MAIN_CONTEXT_HELP,

	DOWNLOAD_COMPONENTS,
	DOWNLOAD_COMPONENTS_ACCELERATOR,
	DOWNLOAD_COMPONENTS_MNEMONIC,
	DOWNLOAD_COMPONENTS_URL,
	LAUNCH_IP_MEGASTORE,
	LAUNCH_IP_MEGASTORE_ACCELERATOR,
	LAUNCH_IP_MEGASTORE_MNEMONIC,
	IP_MEGASTORE_CONFIRMATION_MESSAGE,
	IP_MEGASTORE_CONFIRMATION_TITLE,
	SHOW_ADDRESS_MAP,
	SHOW_ADDRESS_MAP_MNEMONIC,
	SHOW_ADDRESS_MAP_ACCELERATOR,
	ADDRESS_MAP_TITLE,
	PREVIOUSLY_UPGRADED_PTF_TITLE,
	OPENING_PREVIOUSLY_UPGRADED_PTF_FILE_WARNING,
	OPEN_SOPC_FILE,
	OPEN_PTF_FILE,
	UPGRADE_PTF_SYSTEM,
	OPEN_PTF_SYSTEM_IN_CLASSIC_SOPC_BUILDER,
	ERROR_RUNNING_CLASSIC_SOPC_BUILDER,

	DEBUG_SHOW_ENSEMBLE_CHANGES, // "Show Ensemble Changes"
	DEBUG_HIDE_ENSEMBLE_CHANGES, // "Hide Ensemble Changes"
	DEBUG_SHOW_ENSEMBLE_CHANGES_ACCELERATOR,  // alt C
	DEBUG_SHOW_ENSEMBLE_CHANGES_MNEMONIC,     // KeyEvent.VK_C
	DEBUG_ENSEMBLE_CHANGES_TITLE,
	DEBUG_ENSEMBLE_CHANGE_FORMAT,

	AUTO_CONNECT_MODULE_UNDONAME, // "auto-connecting module"
	TCL_ERROR_ID,
	TCL_UNEXPECTED_ERROR,

	DEBUG_MAKE_MODEL_EDITABLE,  // "Make design editable"
	DEBUG_MAKE_MODEL_UNEDITABLE,  // "Make design uneditable"
	DEBUG_MAKE_MODEL_EDITABLE_ACCELERATOR, // "alt X"
	DEBUG_MAKE_MODEL_EDITABLE_MNEMONIC,    // KeyEvent.VK_X

	DEBUG_SCREENSHOT,  // "Take screenshot"
	DEBUG_SCREENSHOT_ACCELERATOR, // "alt T"
	DEBUG_SCREENSHOT_MNEMONIC,    // KeyEvent.VK_T
	DEBUG_SCREENSHOT_FILE_SUFFIX,
	DEBUG_SCREENSHOT_FILE_DESCRIPTION,

	DEBUG_SCREENSHOT_FAILED_TITLE,
	DEBUG_ERROR_TAKING_SCREENSHOT_FORMAT,
	DEBUG_ERROR_SAVING_SCREENSHOT_FORMAT,

	SCRIPT_TOOL_PREFERENCES_LABEL, // "Scripts"
	SCRIPT_DIRECTORY_LABEL,           // "Script root directory:"
	SCRIPT_DIRECTORY_DOES_NOT_EXIST_FORMAT, // "The directory {0} does not exist"

	DEBUG_RUN_TCL_SCRIPT,             //"Run Tcl Script..."
	DEBUG_RUN_TCL_SCRIPT_ACCELERATOR, // "control T"
	DEBUG_RUN_TCL_SCRIPT_MNEMONIC,    // KeyEvent.VK_T
	DEBUG_SAVE_AS_TCL_SCRIPT,
	DEBUG_SAVE_AS_TCL_SCRIPT_ACCELERATOR, // "control alt T"
	DEBUG_SAVE_AS_TCL_SCRIPT_MNEMONIC,    // KeyEvent.VK_A
	SAVING_TCL_SCRIPT_TASK_DESCRIPTION,
	TCL_FILE_SUFFIX,

	DEBUG_INSERT_STREAMING_ADAPTERS,        // "Insert Streaming Adapters..."
	INSERT_STREAMING_ADAPTERS_TASK_DESCRIPTION,   // "Inserting Streaming Adapters"
	DEBUG_ERROR_CANT_FIND_STREAMING_TRANSFORMER,  //"Can not find a streaming adapter for the connection {0}."

	CANT_IMPORT_GENERATED_PTF_FILE_FORMAT,  // {0} is the system file that can only be imported into the Classic SOPC Builder tool
	CANT_IMPORT_GENERATED_PTF_FILE_TITLE,  // "Unusual *.ptf File Detected"
	VALIDATING_SYSTEM,
	TCL_COMMENT_MODULE_INSTANTIATION,
	TCL_COMMENT_MODULE_PARAMETERIZATION,
	TCL_COMMENT_MODULE_TITLE,
	TCL_COMMENT_CONNECTION_INSTANTIATION,
	TCL_COMMENT_CONNECTION_PARAMETERIZATION,
	TCL_COMMENT_CONNECTION_TITLE,
	TCL_COMMENT_SYSTEM_PARAMETERS,
	DIRECTORY_COLUMN_NAME,

	ADD_SEARCH_PATH_DIRECTORY, // "Add search path directory"
	REMOVE_SEARCH_PATH_DIRECTORY, // "Remove search path directory {0}" {0} is the name of the directory
	SET_IP_SEARCH_PATH_UNDONAME, // "Change search path directory from {0} to {1}" {0} is the name of the old directory {1} is the name of the new directory
	OPEN_COMPONENT_DIRECTORY,
	NULL_ELEMENT_CLASS_ERROR_FORMAT, // "Coding error: no ElementClass was found for the component at the following listing indices: {0}"
	COULD_NOT_CREATE_COMPONENT_TASK_TITLE, // "Error creating new component"

	NULL_COMPONENT_INSTANCE_ERROR_FORMAT,   // "Coding error: no NIosElementInstance was found for the node at the following listing indices: {0}"
	CANT_WRITE_ENSEMBLE_FILE_FORMAT, // "We couldn't write to the file \"{0}\""
	FILE_NOT_WRITABLE,      // "The selected file or directory is an existing file but not writable."
	GENERATING_SYSTEM_TASK_NAME, // "System Generation"

	MISSING_COMPONENT_FILE_INTERNAL_ERROR,	// "Coding error: no filename information available but component at {0} claims to be missing."

	ERROR_READING_COMPONENT_FILE_FORMAT, // Text of error when reading a component failed.  {0} is component name, {1} is error message, {2} is file name, {3} is plain message in preformatted HTML
	ERROR_MISSING_COMPONENT_FILE_FORMAT, // Text of error when a component file is missing.  {0} is component name, {1} is file name, {2} is plain message in preformatted HTML
	QUARTUS_SOPC_BUILDER_HELP,
	NO_BACK_END_COMPONENTS_ERROR, // "SOPC Builder did not find any components for your device family.  This can occur when the Quartus II software cannot verify that you have a valid Quartus II license."

	SET_ENSEMBLE_NAME_UNDONAME, // "Change System Name"

	SCRIPT_MENU_NAME,
	SCRIPT_MENU_MNEMONIC,
	NO_SCRIPTS_IN_SCRIPT_DIR_FORMAT, // "(empty directory)"
	UNNAMED_SYSTEM_FILE,             // "Untitled"

	SET_COLOR,
	SET_COLOR_DIALOG_TITLE, // "Select a color"
	SET_COLOR_UNDONAME, //  "Set System Color"

	REFRESH_SYSTEM,	// "Refresh System Library"
	REFRESH_SYSTEM_ACCELERATOR, // "control F5"
	REFRESH_SYSTEM_MNEMONIC, // "R"
	REFRESH_SYSTEM_TASKNAME,
	REFRESH_SYSTEM_SERIALIZING_SYSTEM, // "Serializing system"
	REFRESH_SYSTEM_UPDATE_LIBRARY, // "Updating library"
	REFRESH_SYSTEM_DESERIALIZING_SYSTEM, // "Deserializing system"

	SOPCREPORT_YEA, // "View Resource Usage"
	SOPCREPORT_NAY, // "Resource Usage"
	DATASHEET_YEA, // "Generate Device Datasheet"
	DATASHEET_NAY, // "Device Datasheet"

	DEBUG_SHOW_SYSTEM_INSPECTOR,
	SYSTEM_INSPECTOR_TITLE,
	PORT_NAME,
	PORT_ROLE,
	PORT_DIRECTION,
	PORT_WIDTH,
	PORT_NAME_FORMAT, // "{0} Signals"
	/**
	 * The two placeholders are independent, so either one may be reordered in a translation
	 * without changing the caller's argument order.
	 */
	PORT_NAME_AND_WIDTH_FORMAT, //{0} = name, {1} = width
	PORT_LIST_LABEL,
	PARAMETER_LIST_LABEL,

	PTF_IS_NOT_SYSTEM_PTF_FILE_FORMAT,
	PTF_IS_NOT_SYSTEM_PTF_FILE_TITLE,

	CUSTOM_COMPONENT_UPGRADE_TITLE,
	COMPONENT_UPGRADE_INSTRUCTIONS,
	COMPONENT_LIST_TITLE,
	UPGRADE_COMPONENT_BUTTON_FORMAT,
	RUNNING_COMPONENT_EDITOR,
	COMPONENT_UPGRADED,
	CANCEL_SYSTEM_UPGRADE,
	UPGRADE_SYSTEM,
	REPLACE_MODULE_UNDONAME, // "Replace module"
	REPLACE_MODULE_TASKNAME, // {0} is the name of the new module
	REPLACE_WITH_DIFFERENT_VERSION_FORMAT,      // "Replacing {0} with {1}"
	/**
	 * Placeholders are filled by argument index, not by the order they appear in, and {2} is used
	 * twice, so the caller must pass four arguments. With ("pio_0", "8", "width", "pio_1") the
	 * text reads "Can't replace because the new module, pio_1, is missing the width parameter
	 * which must be the same as pio_0's width parameter, 8."
	 */
	REPLACE_MODULE_MISSING_PARAMETER_FORMAT,    // "Can't replace because the new module, {3}, is missing the {2} parameter which must be the same as {0}'s {2} parameter, {1}."
	REPLACE_MODULE_NO_PTF_IMPORTER_FORMAT,      //"Can't replace because {0} has no ptf upgrader and has the same version as {1}."
	REPLACE_MODULE_UNMATCHED_INTERFACE_FORMAT,  // {0} is the original module, {1} is the replacement, {2} is the full name of the interface which doesn't match.
	UNKNOWN_MODULE_VERSION,

	LAUNCH_SYSTEM_CONSOLE,
	LAUNCH_SYSTEM_CONSOLE_MNEMONIC,
	LAUNCH_SYSTEM_CONSOLE_ACCELERATOR,
	LAUNCH_SYSTEM_CONSOLE_TASKNAME,
	ERROR_LAUNCHING_PROCESS_FORMAT, // "Error launching process: {0}: {1}"
	COULD_NOT_CREATE_FILE_FORMAT, // {0} is the full path to the non-created file
	COULD_NOT_COPY_FILE_FORMAT, // {0} is the full path to the non-copied file, {1} is the exception thrown doing the copy
	USER_FILTERS_FILE,
	ERROR_CREATING_FILE_FORMAT,
	ERROR_CREATING_IP_SEARCH_PATH_FILE_FORMAT, // "Error creating IP search path file {0}"
	SYSTEM_CONSOLE_OUTPUT_WINDOW_TITLE,

	CREATED_DATA_SHEET_FORMAT,
	TALKBACK_FILE_CREATED,
	TALKBACK_FILE_FAILED,
	UPGRADING_COMPONENT_SEARCH_PATH_DIALOG_FORMAT,     // "Replace search path '{0}' with a reference to new files in '{1}'?"
	UPGRADING_COMPONENT_SEARCH_PATH_TITLE,             // "Upgrade First Component Search Path?"
	UPGRADING_COMPONENT_SEARCH_PATH_MESSAGE_FORMAT,    //{0} and {1} contain library urls

	FILTER_TABLE,
	FILTER_TABLE_MNEMONIC,
	FILTER_TABLE_ACCELERATOR,
	FILTER_TABLE_DIALOG_TITLE,
	FILTER_TABLE_DESCRIPTION,
	
	FILTER_ALL_NAME,
	FILTER_DEFAULT_NAME,
	CUSTOM_FILTER_NAME,
	SHOW_FILTER_FORMAT,
	FILTER_LIST_LABEL,
	REMOVE_FILTER,
	CREATE_FILTER,
	FILTER_NAME_LABEL,
	FILTER_MATCH_ANY_LABEL,
	FILTER_MATCH_ALL_LABEL,
	FILTER_ADD_RULE,
	FILTER_REMOVE_RULE,
	FILTER_WHAT_COLUMN,
	FILTER_HOW_COLUMN,
	FILTER_VALUE_COLUMN,
	FILTER_TABLE_NO_RULES,
	FILTER_DEFAULT_TAG,
	ADD_FILTER_UNDONAME,
	REMOVE_FILTER_UNDONAME,
	UPDATE_FILTER_UNDONAME, // Used for rename or for rule changes
	/**
	 * This semicolon ends the constant list. It has to stay because the enum declares a method
	 * after it. New keys go above it, and the trailing comma before it is legal Java.
	 */
	;

	/**
	 * Without this override an enum constant prints as its own name. Here it prints as the
	 * looked-up resource text instead, so string concatenation, String.valueOf and Swing
	 * components that render an object through toString all show that text. Use name() when the
	 * key itself is wanted, for example to store it or log it.
	 */
	@Override
	public String toString()
	{
		// Every call goes to StringResource again and nothing is cached here, so callers always
		// get whatever that lookup returns at that moment.
		return StringResource.getResourceString(this);
	}
}
