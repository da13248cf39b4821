# Serial port (classic): an Avalon register slave that raises an interrupt.
set_module altera_avalon_uart_classic
set_module_property DISPLAY_NAME "UART (RS-232 Serial Port)"
set_module_property VERSION 1.0
set_module_property GROUP "Communication"
set_module_property DESCRIPTION "Serial port with eight registers"
add_parameter baudRate INTEGER 115200
set_parameter_property baudRate ALLOWED_RANGE 300:921600
add_parameter dataBits INTEGER 8
set_parameter_property dataBits ALLOWED_RANGE 7:9
add_interface clk clock end
add_interface s1 avalon end clk
set_interface_property s1 addressSpan 32
add_interface irq interrupt end clk
