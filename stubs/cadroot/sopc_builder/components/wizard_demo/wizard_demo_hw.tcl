# FIFO with its own editor, second version: its parameters are set in the component's wizard.
set_module wizard_demo
set_module_property DISPLAY_NAME "FIFO (own editor)"
set_module_property VERSION 2.0
set_module_property GROUP "Memories"
set_module_property DESCRIPTION "A register FIFO whose parameters are set in its own wizard"
set_module_property EDITOR wizard
add_parameter depth INTEGER 16
set_parameter_property depth ALLOWED_RANGE 2:1024
add_parameter width INTEGER 32
set_parameter_property width ALLOWED_RANGE 8:64
add_interface clk clock end
add_interface s1 avalon end clk
set_interface_property s1 addressSpan 8
add_interface irq interrupt end clk
