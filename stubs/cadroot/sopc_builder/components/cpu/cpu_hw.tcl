# Processor: an Avalon data master and an interrupt receiver, both clocked by clk.
set_module cpu
set_module_property DISPLAY_NAME "Processor"
set_module_property VERSION 1.0
set_module_property GROUP "Processors"
set_module_property DESCRIPTION "A small 32-bit processor"
add_parameter resetAddress LONG 0
add_parameter dataCacheSize INTEGER 2048
set_parameter_property dataCacheSize ALLOWED_RANGE 0:65536
add_interface clk clock end
add_interface data_master avalon start clk
add_interface irq interrupt start clk
set_interface_property irq irqMin 0
set_interface_property irq irqMax 31
