# Parallel I/O, second version: adds edge capture, an interrupt and the pins as a conduit.
set_module parallel_io
set_module_property DISPLAY_NAME "PIO (Parallel I/O)"
set_module_property VERSION 1.1
set_module_property GROUP "Peripherals"
add_parameter width INTEGER 8
set_parameter_property width ALLOWED_RANGE 1:32
add_parameter edgeCapture BOOLEAN false
add_interface clk clock end
add_interface s1 avalon end clk
set_interface_property s1 addressSpan 16
add_interface irq interrupt end clk
add_interface external_connection conduit end
