# Clock generator: makes a second clock (c0, at outputFrequency Hz) from its input clock.
set_module pll
set_module_property DISPLAY_NAME "PLL"
set_module_property VERSION 1.0
set_module_property GROUP "Clocks"
set_module_property DESCRIPTION "Makes a second clock from its input clock"
add_parameter outputFrequency LONG 100000000
set_parameter_property outputFrequency ALLOWED_RANGE 1:1000000000
add_interface inclk clock end
add_interface c0 clock start
bind_interface_property c0 clockRate outputFrequency
