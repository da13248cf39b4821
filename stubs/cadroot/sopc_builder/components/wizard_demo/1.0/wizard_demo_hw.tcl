# FIFO with its own editor, first version: its parameters are set in an outside editor program.
set_module wizard_demo
set_module_property DISPLAY_NAME "FIFO (own editor)"
set_module_property VERSION 1.0
set_module_property GROUP "Memories"
set_module_property DESCRIPTION "A register FIFO whose parameters are set in an outside editor"
set_module_property EDITOR external
add_parameter depth INTEGER 16
set_parameter_property depth ALLOWED_RANGE 2:1024
add_interface clk clock end
add_interface s1 avalon end clk
set_interface_property s1 addressSpan 8
