# A sub-system: an editable component whose class carries the system in sample_subsystem.sopc,
# which Edit Component opens in a second editor window.
set_module sample_subsystem
set_module_property DISPLAY_NAME "Sample Subsystem"
set_module_property VERSION 1.0
set_module_property GROUP "User Logic"
set_module_property EDITABLE true
set_module_property SYSTEM sample_subsystem.sopc
add_interface clk clock end
