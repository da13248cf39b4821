# A user's own component, editable in the component editor.
set_module custom_register_bank
set_module_property DISPLAY_NAME "Custom Register Bank"
set_module_property VERSION 1.0
set_module_property GROUP "User Logic"
set_module_property AUTHOR "Project user"
set_module_property EDITABLE true
add_parameter registerCount INTEGER 4
set_parameter_property registerCount ALLOWED_RANGE 1:64
add_interface clk clock end
add_interface s1 avalon end clk
set_interface_property s1 addressSpan 16
add_interface export conduit end
