# Clock source: one clock output running at clockFrequency (Hz).
set_module clock_source
set_module_property DISPLAY_NAME "Clock Source"
set_module_property VERSION 1.0
set_module_property GROUP "Clocks"
set_module_property DESCRIPTION "Drives a clock into the system"
add_parameter clockFrequency LONG 50000000
set_parameter_property clockFrequency ALLOWED_RANGE 1:1000000000
add_interface clk clock start
set_interface_property clk clockRate 50000000
bind_interface_property clk clockRate clockFrequency
